/*
 * Plain view that draws nothing itself and whose measured height follows the display's width
 * rather than the width it is given.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class PlayerBackView extends View {
    public PlayerBackView(Context context) {
        this(context, null, 0);
    }

    public PlayerBackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec modes are ignored: width is the offered size, and on a 1080 px wide display the
        // height is 1080 × 0.5629 + 0.5 = 608.43, truncated to 608.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.5629F + 0.5F)
        );
    }

}
