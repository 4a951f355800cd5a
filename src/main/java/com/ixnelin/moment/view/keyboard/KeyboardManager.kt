package com.ixnelin.moment.view.keyboard

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the window's visible area under [root] and reports the soft keyboard showing (with its height, and
 * whether the root also lost a navigation bar, [isVirtual]) or hiding. Both listener forms are served.
 */
class KeyboardManager @JvmOverloads constructor(private val root: View, private val isVirtual: Boolean = false) {

    interface OnKeyboardChangeListener {
        fun onKeyboardShown(softKeyboardHeight: Int, isVirtualKeyboard: Boolean)
        fun onKeyboardHidden()
    }

    interface OnKeyboardListener {
        fun onKeyboardShow(height: Int, isVirtual: Boolean)
        fun onKeyboardHide()
    }

    private var changeListener: OnKeyboardChangeListener? = null
    private var listener: OnKeyboardListener? = null
    private var shown = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        val height = root.rootView.height - visible.bottom
        // A quarter of the screen or more hidden at the bottom is the keyboard.
        if (height > root.rootView.height / 4) {
            if (!shown) {
                shown = true
                changeListener?.onKeyboardShown(height, isVirtual)
                listener?.onKeyboardShow(height, isVirtual)
            }
        } else if (shown) {
            shown = false
            changeListener?.onKeyboardHidden()
            listener?.onKeyboardHide()
        }
    }

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun setOnKeyboardChangeListener(l: OnKeyboardChangeListener?) {
        changeListener = l
    }

    fun setListener(l: OnKeyboardListener?) {
        listener = l
    }
}
