package com.brirevan.ui.widget.item.clickScale;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the maker's platform UI library (com.brirevan.ui.widget.item.clickScale.RightIconItem):
 * a clickable settings row with a title on the left ({@code android:text}) and an icon on the right
 * ({@code android:src}; a small arrow shape when none is given). It darkens while pressed.
 */
public class RightIconItem extends FrameLayout {
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.src};
    private final TextView titleView;
    private final ImageView iconView;

    public RightIconItem(Context context) {
        this(context, null);
    }

    public RightIconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, round(0xFF3A3A3A));
        background.addState(new int[]{}, round(0xFF222222));
        setBackground(background);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.START);
        titleParams.rightMargin = dp(28);
        addView(titleView, titleParams);

        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(dp(16), dp(16), Gravity.CENTER_VERTICAL | Gravity.END));

        TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence title = array.getText(0);
        Drawable icon = array.getDrawable(1);
        array.recycle();
        if (title != null) {
            titleView.setText(title);
        }
        if (icon == null) {
            GradientDrawable arrow = new GradientDrawable();
            arrow.setShape(GradientDrawable.OVAL);
            arrow.setColor(0xFF9E9E9E);
            icon = arrow;
        }
        iconView.setImageDrawable(icon);
    }

    private GradientDrawable round(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(12));
        return drawable;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
