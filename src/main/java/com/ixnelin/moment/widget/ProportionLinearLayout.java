/*
 * LinearLayout that forces its height to a fixed fraction of the width it is offered, and measures
 * its children against that exact height.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class ProportionLinearLayout extends LinearLayout {
    public ProportionLinearLayout(Context context) {
        this(context, null, 0);
    }

    public ProportionLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This pass uses the parent's own specs; the second call below replaces its measured size,
        // so only the second result is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the width spec's size × 0.4745098, truncated and made EXACTLY: a 1000 px width
        // gives 474.5 → 474.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4745098F),
                        MeasureSpec.EXACTLY
                )
        );
    }

}
