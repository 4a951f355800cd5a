/*
 * Draws the image stretched over the whole view, then erases an 8 dp band along the bottom edge
 * whose ends are quarter circles of radius 8 dp, so the image tapers to a point at each bottom
 * corner. Each piece to erase is drawn with fillPaint in its own layer, and clearPaint composites
 * that layer with DST_OUT onto an outer layer that holds the image. super.onDraw is never called,
 * so scale type, image matrix and padding have no effect.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import moment.res.values.Colors;

public final class SRCINImageView extends AppCompatImageView {
    public final Paint fillPaint;
    /**
     * As a layer paint, DST_OUT removes the content below wherever the restored layer has content,
     * scaled by that content's alpha; only the alpha of this paint's colour matters.
     */
    public final Paint clearPaint;

    public SRCINImageView(Context context) {
        this(context, null, 0);
    }

    public SRCINImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SRCINImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint();
        fillPaint.setColor(ContextCompat.getColor(context, Colors.background_color2));
        fillPaint.setDither(true);
        fillPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setDither(true);
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(ContextCompat.getColor(context, Colors.background_color2));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (canvas != null) {
                canvas.saveLayer(
                        0F, 0F,
                        getMeasuredWidth(),
                        getMeasuredHeight(), null
                );
            }
            // Bounds are reset to the measured size on every draw, which stretches the image to
            // fill the view whatever its aspect ratio.
            drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            if (canvas != null) {
                drawable.draw(canvas);
            }
            if (canvas != null) {
                // Middle band: x runs from 8 dp to width − 8 dp over the bottom 8 dp; at density 2
                // on a 200 × 100 px view that is x 16–184, y 84–100.
                canvas.saveLayer(
                        getContext().getResources().getDisplayMetrics().density * 8,
                        getMeasuredHeight() - getContext().getResources().getDisplayMetrics().density * 8,
                        getMeasuredWidth() - getContext().getResources().getDisplayMetrics().density * 8,
                        getMeasuredHeight(), clearPaint
                );
            }
            if (canvas != null) {
                canvas.drawRect(
                        getContext().getResources().getDisplayMetrics().density * 8,
                        getMeasuredHeight() - getContext().getResources().getDisplayMetrics().density * 8,
                        getMeasuredWidth() - getContext().getResources().getDisplayMetrics().density * 8,
                        getMeasuredHeight(),
                        fillPaint
                );
            }

            if (canvas != null) {
                canvas.restore();
            }

            if (canvas != null) {
                // This layer clips the half-disc below to the bottom-left 8 dp square, so only a
                // quarter circle is erased.
                canvas.saveLayer(
                        0F,
                        getMeasuredHeight() - getContext().getResources().getDisplayMetrics().density * 8,
                        getContext().getResources().getDisplayMetrics().density * 8,
                        getMeasuredHeight(),
                        clearPaint
                );
            }
            if (canvas != null) {
                // The oval is a circle of radius 8 dp centred at (8 dp, height); starting at −90°
                // (the top) and sweeping −180° counter-clockwise with useCenter gives its left
                // half-disc.
                canvas.drawArc(
                        0F,
                        getMeasuredHeight() - getContext().getResources().getDisplayMetrics().density * 8,
                        getContext().getResources().getDisplayMetrics().density * 8 * 2,
                        getMeasuredHeight() + getContext().getResources().getDisplayMetrics().density * 8,
                        -90f, -180f, true, fillPaint
                );
            }

            if (canvas != null) {
                canvas.restore();
            }

            if (canvas != null) {
                canvas.saveLayer(
                        getMeasuredWidth() - getContext().getResources().getDisplayMetrics().density * 8,
                        getMeasuredHeight() - getContext().getResources().getDisplayMetrics().density * 8,
                        getMeasuredWidth(),
                        getMeasuredHeight(), clearPaint
                );
            }

            if (canvas != null) {
                // Mirror image of the left corner: a circle centred at (width − 8 dp, height),
                // swept +180° clockwise from the top to give the right half, which the layer clips
                // to a quarter.
                canvas.drawArc(
                        getMeasuredWidth() - getContext().getResources().getDisplayMetrics().density * 8 * 2,
                        getMeasuredHeight() - getContext().getResources().getDisplayMetrics().density * 8,
                        getMeasuredWidth(),
                        getMeasuredHeight() + getContext().getResources().getDisplayMetrics().density * 8,
                        -90f, 180f, true, fillPaint
                );
            }


            if (canvas != null) {
                canvas.restore();
            }
            // Closes the outer layer opened first and draws the trimmed image onto the view; the
            // four restores must stay paired with the four saveLayer calls.
            if (canvas != null) {
                canvas.restore();
            }
        }
    }

    // Drawable invalidation requests are ignored.
    @Override
    public void invalidateDrawable(Drawable dr) {
    }

}
