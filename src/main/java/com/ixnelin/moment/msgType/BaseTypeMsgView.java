/*
 * Abstract base for chat message views. Each of its three constructors funnels into the
 * three-argument one, passing null attributes and style 0 where they are omitted.
 */
package com.ixnelin.moment.msgType;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnelin.moment.widget.BaseLayout;

public abstract class BaseTypeMsgView extends BaseLayout {

    public BaseTypeMsgView(final Context context) {
        this(context, null, 0);
    }

    public BaseTypeMsgView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTypeMsgView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
