package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

/** A FrameLayout that inflates its subclass's layout into itself when constructed. */
abstract class BaseLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    abstract val layoutId: Int

    init {
        @Suppress("LeakingThis")
        LayoutInflater.from(context).inflate(layoutId, this, true)
    }
}
