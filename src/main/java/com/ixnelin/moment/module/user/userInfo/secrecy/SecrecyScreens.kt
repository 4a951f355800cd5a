package com.ixnelin.moment.module.user.userInfo.secrecy

import android.app.Activity
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** A lock screen ("type": 1 = set the lock again after a reset). */
abstract class LockActivity(private val title: Int) : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).setText(title)
    }
}

/** The number lock. */
class NumberSecrecyActivity : LockActivity(R.string.lock_number)

/** The gesture lock. */
class GestureActivity : LockActivity(R.string.lock_gesture)

/** The lock check shown when the app is opened; the wipe screen closes it. */
class CertActivity : LockActivity(R.string.lock_cert) {
    override fun initBefore() {
        instance = this
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        var instance: Activity? = null
    }
}
