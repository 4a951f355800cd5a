package com.ixnelin.moment.msgType;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnelin.moment.widget.BaseLayout;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Base for message views that only need a Context; each subclass supplies its layout through
 * getLayoutId.
 */
public abstract class BaseTypeMsgView extends BaseLayout {

    public BaseTypeMsgView(final Context context) {
        this(context, null, 0, 6, null);
    }

    public BaseTypeMsgView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public BaseTypeMsgView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // view cache is created here but never kept by the base class
        new LinkedHashMap<>();
    }

    /**
     * Mask bit 2 replaces attrs with null and bit 4 replaces defStyleAttr with 0, so the mask 6
     * used by subclasses ignores both arguments.
     */
    public BaseTypeMsgView(Context context, AttributeSet attrs, int i, int i2, DefaultConstructorMarker marker) {
        this(context, (i2 & 2) != 0 ? null : attrs, (i2 & 4) != 0 ? 0 : i);
    }

}
