package com.ixnelin.moment.widget.chatPop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/** A message's long-press menu: a row of entries over the message, right-aligned for one's own messages. */
class ChatPopWindow(private val context: Context) : PopupWindow(context) {
    private var items: List<PopItem> = emptyList()
    private var listener: OnPopItemClickListener? = null

    fun setItems(list: List<PopItem>) {
        items = list
    }

    fun setPopList(list: List<PopItem>) = setItems(list)

    fun setOnItemClickListener(l: OnPopItemClickListener) {
        listener = l
    }

    fun setOnPopClickListener(l: OnPopItemClickListener) = setOnItemClickListener(l)

    /** Forward is offered only when [canForward]; orientation 1 (own message) aligns the menu to the right. */
    fun show(anchor: View, canForward: Boolean, orientation: Int) {
        val row = LinearLayout(context).apply { setBackgroundColor(Color.parseColor("#CC000000")) }
        items.filter { canForward || it.type != PopType.Forward }.forEach { item ->
            row.addView(TextView(context).apply {
                text = item.title
                setTextColor(Color.WHITE)
                setPadding(24, 16, 24, 16)
                setOnClickListener {
                    dismiss()
                    listener?.onItemClick(item)
                }
            })
        }
        contentView = row
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        showAsDropDown(anchor, 0, 0, if (orientation == 1) Gravity.END else Gravity.START)
    }
}
