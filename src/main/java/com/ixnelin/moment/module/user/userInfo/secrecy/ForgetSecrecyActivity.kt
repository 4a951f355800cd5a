/*
 * Lets the user confirm their identity with an SMS code and then send them on to set a new local
 * lock. On start it reads the cached user's phone. Tapping send posts it to "send_sms", and a 200
 * reply sets smsSent and starts a 60-second countdown that disables the send button. Confirm posts
 * the entered code to "check_code" only after a successful send. A passing check opens
 * NumberSecrecyActivity or GestureActivity, chosen by whether the per-user pref starts with "1:",
 * and then closes this screen.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixnelin.moment.R
import com.ixnelin.moment.callback.ErrorMessageExtractor
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.utils.ScreenUtils as InputValidator
import com.ixnelin.moment.utils.ObjectCache
import com.ixnelin.moment.utils.Prefs
import com.zalverio.conversation.entity.user.ExtUserBean
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

class ForgetSecrecyActivity : BaseAct() {

    /**
     * Set only by a 200 reply from send_sms and never reset, so after one successful send every
     * confirm tap posts check_code for as long as the activity lives.
     */
    private var smsSent = false
    /**
     * Stays null until the userCache lookup returns a user, and while it is null or empty the send
     * tap does nothing.
     */
    private var phone: String? = null

    override fun getLayoutId(): Int = R.layout.activity_forget_secrecy

    @SuppressLint("")
    override fun initData() {
        findViewById<TextView>(R.id.tvTitle).text =
            when (intent.getIntExtra("type", 1)) {
                1 -> ""
                else -> "忘记手势密码"
            }
        ObjectCache.get(this, "userCache", ExtUserBean::class.java)
            ?.also {
                phone = it.getPhone()
                // If the cached phone is empty, the label shows only the "+86" prefix.
                findViewById<TextView>(R.id.tvPhone).text = "+86  " + if (TextUtils.isEmpty(it.getPhone())) "" else it.getPhone()
            }
    }

    override fun initListeners() {
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener(::onBackClicked)
        findViewById<TextView>(R.id.tvSendCode).setOnClickListener(::onSendCodeClicked)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(::onConfirmClicked)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading the lazy timer here creates it if it was never started, and cancelling stops
        // later ticks from changing views after the activity is destroyed.
        timer.cancel()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onSendCodeClicked(view: View) {
        if (TextUtils.isEmpty(phone)) return
        sendOrCheckCode(0)
    }


    private fun onConfirmClicked(view: View) {
        // A true result skips the request and shows a toast, so check_code is never posted with a
        // blank code.
        if (InputValidator.checkEmpty(findViewById<EditText>(R.id.etContent), 0)) {
            showToast("验证码不能为空")
            return
        }
        if (smsSent) {
            sendOrCheckCode(1)
        } else {
            showToast("")
        }
    }

    override fun initView() {
    }

    /**
     * Type 0 sends an SMS to the cached phone and type 1 checks the typed code. Any other value
     * does nothing. Both results arrive in NetCallback.
     */
    fun sendOrCheckCode(type : Int) {
        when (type) {
            0 -> {
                OkClientHelper.post(this, "send_sms",
                    FormBody.Builder()
                        .add("phone", phone+"")
                        .build(),
                    BaseResData::class.java, object : NetCallback {
                        override fun onError(o: Any?) {
                            showToast(ErrorMessageExtractor.extract(o))
                        }

                        override fun onSuccess(o: Any?) {
                            val res = o as BaseResData
                            // Only code 200 counts as sent. On any other code the server message
                            // is shown and the timer is not started, so the button stays enabled
                            // and the user can resend at once.
                            if(res.code == 200){
                                smsSent = true
                                timer.start()
                            }else{
                                showToast(res.msg)
                            }
                        }

                    })
            }
            1 -> {
                OkClientHelper.post(this, "check_code",
                    FormBody.Builder()
                        .add("code", findViewById<EditText>(R.id.etContent).text.toString().trim())
                        .build(),
                    BaseResData::class.java, object : NetCallback {
                        override fun onError(o: Any?) {
                            showToast(ErrorMessageExtractor.extract(o))
                        }

                        override fun onSuccess(o: Any?) {
                            val res = o as BaseResData
                            if(res.code == 200){
                                // The key is the user id alone. If the pref is missing it returns
                                // the default "", which does not start with "1:" and so leads to
                                // GestureActivity.
                                val key : String? = Prefs.getString(this@ForgetSecrecyActivity, "" + App.userId, "")
                                if (key!!.startsWith("1:")) {
                                    startActivity<NumberSecrecyActivity>("type" to 1)
                                } else {
                                    startActivity<GestureActivity>("type" to 1)
                                }
                                // Closing here means the back button from the next screen does not
                                // return to this verification screen.
                                finish()
                            }else{
                                showToast(res.msg)
                            }
                        }

                    })
            }
        }
    }

    private val timer by lazy {
        // Runs for 60000 ms in steps of 1000 ms. With 42500 ms left, integer division gives 42, so
        // the label ends in "42)".
        object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tvSendCode).apply {
                    // Enabling the button again once the countdown ends is what allows another
                    // send after the 60 seconds.
                    isEnabled = true
                    text = ""
                    setTextColor(ContextCompat.getColor(this@ForgetSecrecyActivity, R.color.colorEnabled))
                }
            }

            @SuppressLint("")
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tvSendCode).apply {
                    text = "" + millisUntilFinished / 1000 + ")"
                    isEnabled = false
                    setTextColor(ContextCompat.getColor(this@ForgetSecrecyActivity, R.color.colorDisabled))
                }
            }
        }
    }
}
