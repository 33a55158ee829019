package com.brirevan.ui.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's platform UI library (com.brirevan.ui.widget.button.DoubleFlatButton): a row
 * of two flat buttons. The left one is a grey button; the right one is a blue button inside a larger
 * "right area" that can take the clicks for it. The caller sets both texts.
 */
public class DoubleFlatButton extends LinearLayout {
    private final TextView leftButton;
    private final TextView rightButton;
    private final FrameLayout rightArea;

    public DoubleFlatButton(Context context) {
        this(context, null);
    }

    public DoubleFlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = dp(4);
        setPadding(pad, pad, pad, pad);

        leftButton = makeButton(context, 0xFF5A5A5A, 0xFF3C3C3C);
        LayoutParams leftParams = new LayoutParams(0, dp(44), 1f);
        leftParams.rightMargin = pad;
        addView(leftButton, leftParams);

        rightArea = new FrameLayout(context);
        rightArea.setClickable(true);
        rightButton = makeButton(context, 0xFF1E88E5, 0xFF1565C0);
        rightButton.setDuplicateParentStateEnabled(true);
        rightButton.setClickable(false);
        rightArea.addView(rightButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dp(44), Gravity.CENTER));
        LayoutParams rightParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        rightParams.leftMargin = pad;
        addView(rightArea, rightParams);
    }

    private TextView makeButton(Context context, int normalColor, int pressedColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setClickable(true);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, round(pressedColor));
        background.addState(new int[]{}, round(normalColor));
        button.setBackground(background);
        return button;
    }

    private GradientDrawable round(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(22));
        return drawable;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public FrameLayout getRightArea() {
        return rightArea;
    }
}
