/*
 * RelativeLayout measured with the width spec passed in place of the height spec, so the height
 * gets the same size and mode as the width.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class RectRelativeView extends RelativeLayout {
    public RectRelativeView(Context context) {
        this(context, null, 0);
    }

    public RectRelativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectRelativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an EXACTLY width of 300 px the layout is 300 × 300; under AT_MOST the height may
        // still wrap to less.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
