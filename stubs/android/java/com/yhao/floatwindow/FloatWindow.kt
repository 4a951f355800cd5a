// Stand-in for the floating-window library (not served): keeps the floating views by tag; get and destroy.
package com.yhao.floatwindow

import android.view.View
import android.view.ViewGroup

object FloatWindow {
    private val windows = HashMap<String, View>()

    /** Registers a floating view under a tag (the app's showFloatVideo adds its player this way). */
    @JvmStatic
    fun put(tag: String, view: View) {
        windows[tag] = view
    }

    @JvmStatic
    fun get(tag: String): View? = windows[tag]

    @JvmStatic
    fun destroy(tag: String) {
        windows.remove(tag)?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}
