package com.ixnelin.moment.module.user.login

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.callback.ErrorMessageExtractor
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.user.UserInfoData
import com.ixnelin.moment.event.LoginEvent
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.utils.ObjectCache
import com.ixnelin.moment.utils.Prefs
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

/**
 * Sign-in: a stand-in for the app's sign-in (not in this project). Posts the account name to the server's
 * `login`, keeps the session token and uid it answers, caches the signed-in user in place of the previous account's
 * (`get_user`, as the Me tab caches it), tells the app, and opens the main screen when none is open.
 */
class LoginActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_login

    override fun initListener() {
        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            val name = findViewById<EditText>(R.id.etAccount).text.toString()
            OkClientHelper.post(this, "login", FormBody.Builder().add("username", name).build(), LoginData::class.java, object : NetCallback {
                override fun onSuccess(o: Any?) {
                    val res = o as LoginData
                    if (res.code == 200 && res.data != null) {
                        Prefs.putString(this@LoginActivity, "token", res.data!!.token)
                        App.uid = res.data!!.uid
                        ObjectCache.remove(this@LoginActivity, "userCache")
                        cacheUser()
                    } else {
                        showToast(res.msg)
                    }
                }

                override fun onError(o: Any?) {
                    showToast(ErrorMessageExtractor.extract(o))
                }
            })
        }
    }

    private fun cacheUser() {
        OkClientHelper.request(this, "get_user", UserInfoData::class.java, object : NetCallback {
            override fun onSuccess(o: Any?) {
                val res = o as UserInfoData
                if (res.code == 200) ObjectCache.put(this@LoginActivity, "userCache", res.data)
                signedIn()
            }

            override fun onError(o: Any?) = signedIn()
        })
    }

    private fun signedIn() {
        EventBus.getDefault().post(LoginEvent(true))
        // After the lock screen's wipe no main screen is left under this one.
        if (MainActivity.instance == null) startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    class LoginData : BaseResData() {
        var data: Session? = null
    }

    class Session {
        var token: String? = null
        var uid: String? = null
    }
}
