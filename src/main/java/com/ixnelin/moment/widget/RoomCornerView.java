/*
 * Builds a centred horizontal row at construction time, made of a small icon and a count label,
 * and lets callers update the count later. Two styled attributes set the icon drawable and whether
 * the icon comes before or after the label. setText finds the label again through the id given to
 * it here, so no other child of this view should use that id.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import moment.res.values.Colors;
import moment.res.values.ViewIds;
import moment.res.values.Styleables;

public final class RoomCornerView extends LinearLayout {
    public RoomCornerView(Context context) {
        this(context, null);
    }

    public RoomCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                Styleables.RoomCornerView
        );
        // Both attributes have defaults: without isRight the icon goes after the label, and
        // without imgSrc the ImageView stays empty but still takes up its 6 × 8 dp space.
        boolean isRight = a.getBoolean(Styleables.RoomCornerView_isRight, false);
        Drawable drawable = a.getDrawable(Styleables.RoomCornerView_imgSrc);
        a.recycle();

        setGravity(Gravity.CENTER);
        if (isRight) {
            ImageView img = new ImageView(context);
            // The icon box is 6 × 8 dp truncated to pixels, for example 12 × 16 px at density 2,
            // and the 3 dp end margin keeps it apart from the label that follows.
            LayoutParams params = new LayoutParams(
                    (int) (context.getResources().getDisplayMetrics().density * 6),
                    (int) (context.getResources().getDisplayMetrics().density * 8)
            );
            params.setMarginEnd((int) (context.getResources().getDisplayMetrics().density * 3));
            img.setImageDrawable(drawable);
            addView(img, params);
        }

        TextView textView = new TextView(context);
        textView.setTextSize(8f);
        textView.setIncludeFontPadding(false);
        textView.setText("0");
        textView.setId(ViewIds.tv_count);
        textView.setTextColor(ContextCompat.getColor(context, Colors.text_color8));
        addView(textView);

        if (!isRight) {
            ImageView img = new ImageView(context);
            LayoutParams params = new LayoutParams(
                    (int) (context.getResources().getDisplayMetrics().density * 6),
                    (int) (context.getResources().getDisplayMetrics().density * 8)
            );
            // Here the icon sits after the label, so the 3 dp gap goes on its start side instead.
            params.setMarginStart((int) (context.getResources().getDisplayMetrics().density * 3));
            img.setImageDrawable(drawable);
            addView(img, params);
        }
    }

    /**
     * Shows the integer in plain decimal, for example 12 → "12", with no cap or formatting.
     */
    public final void setText(int count) {
        TextView tv = findViewById(ViewIds.tv_count);
        tv.setText(String.valueOf(count));
    }

}
