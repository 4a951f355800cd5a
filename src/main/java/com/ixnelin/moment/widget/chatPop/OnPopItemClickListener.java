package com.ixnelin.moment.widget.chatPop;

/** A tap on a menu entry; the Java views override onItemClick, the Kotlin ones onPopClick. */
public interface OnPopItemClickListener {
    default void onItemClick(PopItem pop) { onPopClick(pop); }

    default void onPopClick(PopItem pop) { }
}
