/*
 * Text view whose height is measured under the width's spec instead of its own, which gives a
 * square box when the width is exact.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class RectTextView extends AppCompatTextView {
    public RectTextView(Context context) {
        this(context, null, 0);
    }

    public RectTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded; under AT_MOST the text's height can still end up
        // shorter than the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
