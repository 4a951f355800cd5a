package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Placeholder until the GSY player stand-in lands: the members NewsAdapter calls, doing nothing. */
class SampleCoverVideo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun loadCoverImage(url: String?, res: Int) {}
    fun setUp(url: String?, cache: Boolean, title: String?) = true
    fun setPlayTag(tag: String) {}
}
