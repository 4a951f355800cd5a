package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The chat input; with the enter-to-send setting its IME action is "send". */
class EnterSendEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
