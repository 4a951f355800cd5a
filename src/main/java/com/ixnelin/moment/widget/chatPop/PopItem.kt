package com.ixnelin.moment.widget.chatPop

/** One entry of the message menu: its action and label. */
class PopItem(val type: PopType, val title: String)
