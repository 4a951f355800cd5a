/*
 * Shown after lock verification fails, this screen offers to wipe the account's local chat data
 * and sign the user out. The title and the forget label depend on whether the per-user pref keyed
 * by App.userId starts with "1:". Clearing needs a confirmation dialog. After confirmation the
 * local database is cleared first and then "login_out" is posted. Only a 200 reply resets the
 * per-user lock prefs, removes the cached user and token, closes CertActivity and MainActivity,
 * disconnects the socket and opens LoginActivity.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.callback.ErrorMessageExtractor
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.dialog.ConfirmDialog
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.user.login.LoginActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.server.SocketThread
import com.ixnelin.moment.utils.LogUtils
import com.ixnelin.moment.utils.ObjectCache
import com.ixnelin.moment.utils.Prefs
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

class VerifyErrorActivity : BaseAct() {
    override fun getLayoutId(): Int = R.layout.activity_verify_error

    override fun initData() {
        findViewById<TextView>(R.id.tvTitle).text =
            if (!Prefs.getString(this,"" + App.userId, "")!!.startsWith("1:")) {
                findViewById<TextView>(R.id.tvForget).text = "忘记手势密码"
                "忘记手势密码"
            } else {
                findViewById<TextView>(R.id.tvForget).text = ""
                ""
            }
    }

    override fun initListeners() {
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener(::onBackClicked)
        findViewById<TextView>(R.id.tvClearData).setOnClickListener(::onClearDataClicked)
    }

    override fun initView() {
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun onClearDataClicked(v: View) {
        ConfirmDialog(this).apply {
            // Asking for confirmation first matters because the clear cannot be undone.
            setContent("再次确定后将会清除当前账户的所有聊天数据", "")
            setOnConfirm(::onClearDataConfirmed)
            show()
        }
    }

    private fun onClearDataConfirmed(v: View) {
        LogUtils.write("VerifyErrorActivity  销毁所有本地数据", System.currentTimeMillis())
        // The database is cleared before the server logout, so if login_out fails the local data
        // is already gone while the session and prefs stay as they were.
        DbDao.getInstance(applicationContext).clearAll()
        logout(0)
    }

    fun logout(type : Int) {
        // All clean-up runs inside the success callback, and on a network error only a toast is
        // shown.
        OkClientHelper.post(this, "login_out", FormBody.Builder().build(), BaseResData::class.java, object : NetCallback {

            override fun onSuccess(o: Any?) {
                val res = o as BaseResData
                if(res.code == 200){
                    // Resets the per-user lock state. Cert is disabled, the lock key is set to "",
                    // and the auto-lock time and error date are set to 0. The remaining verify
                    // count goes back to 5.
                    App.lastActiveTime = 0
                    Prefs.putBoolean(this@VerifyErrorActivity, "certEnable" + App.userId, false)
                    Prefs.putString(this@VerifyErrorActivity, "" + App.userId, "")
                    Prefs.putLong(applicationContext, "autoLockTime" + App.userId, 0)
                    CertActivity.instance?.finish()
                    Prefs.getString(applicationContext, "dev" + App.userId, "null")
                    Prefs.putLong(this@VerifyErrorActivity, "pwdErrorStatusDate" + App.userId, 0)
                    Prefs.putInt(this@VerifyErrorActivity, "pwdSurplusVerifyCount" + App.userId, 5)

                    // Removing the cached user and token makes the next launch start without a
                    // signed-in session.
                    ObjectCache.remove(this@VerifyErrorActivity, "userCache")
                    Prefs.putString(this@VerifyErrorActivity, "token", "")
                    //关闭MainActivity
                    MainActivity.instance?.finish()
                    //断开连接
                    SocketThread.instance.disconnect()
                    //重新登录
                    startActivity<LoginActivity>()
                    // This screen is finished after LoginActivity is started, so LoginActivity
                    // remains as the visible screen.
                    finish()

                }else{
                    showToast(res.msg)
                }
            }

            override fun onError(o: Any?) {
                showToast(ErrorMessageExtractor.extract(o))
            }
        })
    }
}
