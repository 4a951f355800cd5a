package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** One row of the Me tab's menu: its title (android:text) with the row's icon and arrow as compound drawables. */
class UserItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
