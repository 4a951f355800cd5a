// Stand-in for the floating-window library (not served): floating views kept by tag; built, got and destroyed by tag.
package com.yhao.floatwindow

import android.content.Context
import android.view.View
import android.view.ViewGroup

object FloatWindow {
    private val windows = HashMap<String, View>()

    /** Registers a floating view under a tag. */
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

    @JvmStatic
    fun with(context: Context) = Builder()

    class Builder {
        private var view: View? = null
        private var tag = "default_float_window_tag"

        fun setView(v: View) = apply { view = v }

        fun setTag(t: String) = apply { tag = t }

        fun build() {
            view?.let { put(tag, it) }
        }
    }
}
