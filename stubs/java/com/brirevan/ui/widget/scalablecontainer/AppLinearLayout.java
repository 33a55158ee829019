package com.brirevan.ui.widget.scalablecontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the maker's platform UI library (com.brirevan.ui.widget.scalablecontainer.AppLinearLayout):
 * a LinearLayout that shrinks a little while pressed, except when the touch starts on the "forbid"
 * view set by {@link #setForbidView} (that view handles its own press).
 */
public class AppLinearLayout extends LinearLayout {
    private static final float PRESSED_SCALE = 0.95f;
    private View forbidView;

    public AppLinearLayout(Context context) {
        super(context);
    }

    public AppLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForbidView(View view) {
        this.forbidView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnForbidView(event)) {
                    setScaleX(PRESSED_SCALE);
                    setScaleY(PRESSED_SCALE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScaleX(1f);
                setScaleY(1f);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isOnForbidView(MotionEvent event) {
        if (forbidView == null || forbidView.getVisibility() != VISIBLE) {
            return false;
        }
        int[] self = new int[2];
        int[] other = new int[2];
        getLocationOnScreen(self);
        forbidView.getLocationOnScreen(other);
        float x = event.getX() + self[0] - other[0];
        float y = event.getY() + self[1] - other[1];
        return x >= 0 && y >= 0 && x < forbidView.getWidth() && y < forbidView.getHeight();
    }
}
