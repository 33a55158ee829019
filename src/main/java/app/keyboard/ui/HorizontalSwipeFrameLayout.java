/*
 * Frame layout that checks for the swipe while the touch is still moving, not when it is released.
 * It measures rightward travel from the down point against a threshold that onSizeChanged derives.
 * It then calls onSwipeRight and takes the gesture from its children.
 */
package app.keyboard.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Reports a swipe to the right once a drag exceeds a quarter of the view's width.
 */
public abstract class HorizontalSwipeFrameLayout extends FrameLayout {
    public float downX;
    public int threshold;

    public HorizontalSwipeFrameLayout(Context context) {
        super(context, null, 0);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // e.g. a 320 px wide view needs more than 80 px of rightward travel.
        threshold = w / 4;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - downX;
                // Only rightward movement counts; leftward and vertical drags pass on to the
                // children.
                if (deltaX > threshold) {
                    onSwipeRight();
                    // Returning true intercepts the rest of the gesture, so the children stop
                    // receiving it.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public abstract void onSwipeRight();
}
