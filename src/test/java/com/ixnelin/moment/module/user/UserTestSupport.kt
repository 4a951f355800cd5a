package com.ixnelin.moment.module.user

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.server.SocketClient
import com.ixnelin.moment.utils.ObjectCache
import com.ixnelin.moment.utils.Prefs
import com.zalverio.conversation.entity.user.ExtUserBean

/** Signs the seed user in as the login screen would: the session token and the uid, optionally the cached user. */
fun login(cacheUser: Boolean = false) {
    val ctx = RuntimeEnvironment.getApplication()
    Prefs.putString(ctx, "token", "t-demo")
    App.uid = "10001"
    if (cacheUser) ObjectCache.put(ctx, "userCache", ExtUserBean().apply { uid = "10001"; username = "demo"; nickname = "演示用户"; phone = "13800000001" })
}

/** Undoes [login] for the tests that follow: no uid, and no IM subscription left on the shared socket. */
fun logout() {
    SocketClient.close()
    App.uid = null
}

/** Taps the main screen's tab titled [title]. */
fun openTab(activity: FragmentActivity, title: String) {
    val bar = activity.findViewById<LinearLayout>(R.id.main_tabs)
    (0 until bar.childCount).map { bar.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tab_title).text == title }.performClick()
}

/** The view under [root] that shows [text]. */
fun viewWithText(root: View, text: String): View? = when {
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
    else -> null
}

fun Dialog.tap(text: String) = viewWithText(window!!.decorView, text)!!.performClick()
