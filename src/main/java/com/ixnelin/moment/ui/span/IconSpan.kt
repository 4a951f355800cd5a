package com.ixnelin.moment.ui.span

import android.content.Context
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat

/** A small icon in a line of text. */
class IconSpan(context: Context, res: Int) : ImageSpan(ContextCompat.getDrawable(context, res)!!.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }, ALIGN_BASELINE)
