/*
 * Fills a fixed-height strip with a solid colour wherever the content-background drawable is
 * transparent, and leaves it clear wherever that drawable is opaque. The colour comes from a
 * styled attribute, or from a colour resource when the attribute is absent, and it is set into
 * colorPaint in the constructor. The drawable is loaded once and stretched to the view's measured
 * size on each draw.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import moment.res.values.Colors;
import moment.res.values.Drawables;
import moment.res.values.Styleables;

public final class RoundTopView extends View {
    /**
     * Read only during construction; assigning it later changes neither colorPaint nor what is
     * drawn.
     */
    public int backgroundColor;
    public final Paint colorPaint;
    public final Paint clearPaint;
    public final Drawable drawable;

    public RoundTopView(Context context) {
        this(context, null, 0);
    }

    public RoundTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundColor = ContextCompat.getColor(context, Colors.background_color1);
        colorPaint = new Paint();
        colorPaint.setColor(backgroundColor);
        colorPaint.setDither(true);
        colorPaint.setAntiAlias(true);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.RoundTopView);
        backgroundColor = a.getColor(Styleables.RoundTopView_colorBackground, backgroundColor);
        a.recycle();

        colorPaint.setColor(backgroundColor);
        clearPaint = new Paint();
        clearPaint.setDither(true);
        clearPaint.setAntiAlias(true);
        // As a layer paint, SRC_OUT keeps the layer's pixels only where the content below is
        // transparent, and the result replaces that content.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        drawable = ContextCompat.getDrawable(context, Drawables.ic_content_background);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            canvas.saveLayer(
                    0F, 0F,
                    getMeasuredWidth(),
                    getMeasuredHeight(),
                    null
            );
            Drawable d = this.drawable;
            if (d != null) {
                d.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                d.draw(canvas);
            }
            // On restore, this layer's solid rect is merged into the drawable's layer with
            // SRC_OUT: an opaque drawable pixel becomes clear and a transparent one takes the
            // colour.
            canvas.saveLayer(
                    0f, 0f, getMeasuredWidth(),
                    getMeasuredHeight(), clearPaint
            );
            canvas.drawRect(
                    0f, 0f, getMeasuredWidth(),
                    getMeasuredHeight(), colorPaint
            );
            // The two restores match the two saveLayer calls, inner one first; the outer restore
            // then draws the result onto the view normally.
            canvas.restore();
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly 46 dp, for example 138 px at density 3, while the width keeps
        // the parent's spec.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        (int) (getResources().getDisplayMetrics().density * 46),
                        MeasureSpec.EXACTLY
                )
        );
    }
}
