/*
 * Frame layout that turns a finished drag into one of four abstract swipe callbacks. onSizeChanged
 * derives the per-axis thresholds. onInterceptTouchEvent saves the down point and takes the
 * gesture away from the children once either axis moves past touchSlop. onTouchEvent then uses the
 * release point, clamped to the view's bounds, and fires at most one callback for whichever axis
 * moved more.
 */
package app.keyboard.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Intercepts drags beyond the touch slop and reports swipes longer than a third of the view's size.
 */
public abstract class FourWaySwipeFrameLayout extends FrameLayout {
    /**
     * Both thresholds stay 0 until the view first gets a size.
     */
    public int verticalThreshold;
    public int horizontalThreshold;
    /**
     * 10 dp in pixels, e.g. 20 px at density 2.0. Field initializers run after FrameLayout's
     * constructor, so getResources() is available here.
     */
    public float touchSlop = getResources().getDisplayMetrics().density * 10f;
    /**
     * Written only in onInterceptTouchEvent at ACTION_DOWN and read at ACTION_UP in onTouchEvent.
     */
    public float downX;
    public float downY;
    public FourWaySwipeFrameLayout(Context context) {
        super(context, null, 0);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // e.g. a 300 x 240 view needs more than 100 px of horizontal or 80 px of vertical travel.
        horizontalThreshold = w / 3;
        verticalThreshold = h / 3;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, so later events,
                // ACTION_UP included, go to onTouchEvent.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int width = getWidth();
                int height = getHeight();
                // A release outside the view counts as at its edge: with width 300, down at x 50
                // and up at x 420, upX is 300 and deltaX is 250.
                float upX = Math.max(0f, Math.min(width, event.getX()));
                float upY = Math.max(0f, Math.min(height, event.getY()));
                float deltaX = upX - downX;
                float deltaY = upY - downY;
                // When the two deltas are equal the vertical branch is taken. e.g. deltaX 120 and
                // deltaY -40 on a 300 x 240 view: 120 > 100, so onSwipeRight fires.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX > horizontalThreshold) {
                        onSwipeRight();
                    } else if (deltaX < -horizontalThreshold) {
                        onSwipeLeft();
                    }
                } else {
                    // Screen y grows downward, so a negative deltaY is an upward swipe.
                    if (deltaY < -verticalThreshold) {
                        onSwipeUp();
                    } else if (deltaY > verticalThreshold) {
                        onSwipeDown();
                    }
                }
                break;
        }
        // Consumes every event so that this view keeps receiving the gesture until ACTION_UP.
        return true;
    }

    public abstract void onSwipeDown();

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();

    public abstract void onSwipeUp();
}
