/*
 * Custom View that draws a KeyboardLayout stretched to its width and turns touches into listener
 * calls. ACTION_DOWN finds the key under the finger with keyAt, marks it pressed and, for a
 * repeatable key, posts MSG_REPEAT on a main-looper handler. ACTION_UP clears the press and then
 * reports either a swipe or the key through sendKey. The handler, onTouchEvent and onDraw share
 * downKey, repeated and each key's pressed flag, so repeats and the pressed look follow the
 * current touch. Only horizontal positions are scaled by scaleX; vertical ones are used as laid
 * out, both when drawing and when hit testing.
 */
package com.brirevan.xtcime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brirevan.xtcime.R;

/**
 * Draws a {@link KeyboardLayout} and turns touches into key codes and swipes, after
 * android.inputmethodservice.KeyboardView. A tap reports the key's first code through
 * {@link OnKeyboardActionListener#onKey(int)}; a repeatable key (delete) repeats while held; a
 * fling across a quarter of the view reports a swipe instead of a key.
 */
public class BaseKeyboardView extends View {

    private static final int MSG_REPEAT = 1;
    /**
     * Milliseconds before the first repeat; after it a repeat fires every REPEAT_INTERVAL ms, so
     * by one second of holding, 1 + (1000 - 400) / 50 = 13 keys have been sent.
     */
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;

    private KeyboardLayout keyboard;
    private Drawable keyBackground;
    private int keyTextColor = Color.BLACK;
    private int keyTextSize;
    private int labelTextSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnKeyboardActionListener listener;

    /**
     * Key under the initial touch, or null when the touch began in a gap; clearing it stops the
     * handler's repeat chain.
     */
    private KeyboardLayout.Item downKey;
    private float downX;
    private float downY;
    /**
     * Set once the held key has auto-repeated, so releasing it does not send it one extra time.
     */
    private boolean repeated;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each repeat re-posts itself, so the chain runs until removeMessages clears it or
            // downKey becomes null.
            if (msg.what == MSG_REPEAT && downKey != null) {
                repeated = true;
                sendKey(downKey);
                sendEmptyMessageDelayed(MSG_REPEAT, REPEAT_INTERVAL);
            }
        }
    };

    public BaseKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styled attributes override the resource defaults; labelTextSize falls back to
        // keyTextSize, so multi-character labels match single-character ones unless set
        // separately.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyleAttr, 0);
        keyBackground = a.getDrawable(R.styleable.KeyboardView_keyBackground);
        keyTextColor = a.getColor(R.styleable.KeyboardView_keyTextColor, context.getResources().getColor(R.color.key_text));
        keyTextSize = a.getDimensionPixelSize(R.styleable.KeyboardView_keyTextSize,
                context.getResources().getDimensionPixelSize(R.dimen.xtc_half_keyboard_key_26key_text_size));
        labelTextSize = a.getDimensionPixelSize(R.styleable.KeyboardView_labelTextSize, keyTextSize);
        a.recycle();
        // Centre alignment lets onDraw pass each key's centre x straight to drawText.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKeyboard(KeyboardLayout keyboard) {
        this.keyboard = keyboard;
        // The measured size depends on the keyboard's totals, so a new keyboard needs a new layout
        // pass as well as a redraw.
        requestLayout();
        invalidate();
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public void setKeyBackground(Drawable drawable) {
        keyBackground = drawable;
        invalidate();
    }

    public void setLabelTextSize(int px) {
        labelTextSize = px;
        // Both sizes are set, so afterwards single- and multi-character labels draw at the same
        // size.
        keyTextSize = px;
        invalidate();
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getPaddingTop() + getPaddingBottom();
        if (keyboard != null) {
            // Only an UNSPECIFIED width takes the keyboard's own width plus padding; any other
            // width is kept and the keys are stretched to it by scaleX.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = keyboard.totalWidth + getPaddingLeft() + getPaddingRight();
            }
            // The height is padding plus the unscaled totalHeight, then limited by resolveSize
            // against the parent's spec.
            height += keyboard.totalHeight;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * Factor from layout units to pixels across the content width; for example, 360 px of content
     * over a totalWidth of 300 gives 1.2. It falls back to 1 with no keyboard, a zero layout
     * width, or before the view has a width.
     */
    private float scaleX() {
        int content = getWidth() - getPaddingLeft() - getPaddingRight();
        if (keyboard == null || keyboard.totalWidth <= 0 || content <= 0) {
            return 1f;
        }
        return content / (float) keyboard.totalWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (keyboard == null) {
            return;
        }
        float sx = scaleX();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (Object o : keyboard.layout) {
            KeyboardLayout.Item key = (KeyboardLayout.Item) o;
            // Only x and width are scaled; y and height stay in layout units, the same mapping
            // keyAt undoes.
            int kl = left + Math.round(key.x * sx);
            int kr = left + Math.round((key.x + key.width) * sx);
            int kt = top + key.y;
            int kb = kt + key.height;
            if (keyBackground != null) {
                // One background drawable is shared by all keys, so its state and bounds are reset
                // before each key is drawn.
                keyBackground.setState(key.pressed ? PRESSED_STATE : EMPTY_STATE_SET);
                keyBackground.setBounds(kl, kt, kr, kb);
                keyBackground.draw(canvas);
            }
            float cx = (kl + kr) / 2f;
            float cy = (kt + kb) / 2f;
            if (key.label != null) {
                String label = key.label.toString();
                paint.setColor(keyTextColor);
                // Labels longer than one character use labelTextSize.
                paint.setTextSize(label.length() > 1 ? labelTextSize : keyTextSize);
                // Shifting by half of descent plus ascent centres the glyphs on cy; with ascent
                // -20 and descent 6, the baseline lands 7 px below cy.
                canvas.drawText(label, cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
            } else if (key.icon != null) {
                int iw = key.icon.getIntrinsicWidth();
                int ih = key.icon.getIntrinsicHeight();
                // Icons with no intrinsic size, or larger than the key, are drawn at half the
                // key's size; for example, a 96 px icon on an 80 px key is drawn 40 px wide.
                if (iw <= 0 || iw > kr - kl) {
                    iw = (kr - kl) / 2;
                }
                if (ih <= 0 || ih > kb - kt) {
                    ih = (kb - kt) / 2;
                }
                int il = Math.round(cx - iw / 2f);
                int it = Math.round(cy - ih / 2f);
                key.icon.setBounds(il, it, il + iw, it + ih);
                key.icon.draw(canvas);
            }
        }
    }

    private static final int[] PRESSED_STATE = {android.R.attr.state_pressed};

    /**
     * Maps a touch back into layout units and returns the first key in xml order whose rectangle
     * holds it, or null for a gap.
     */
    private KeyboardLayout.Item keyAt(float px, float py) {
        if (keyboard == null) {
            return null;
        }
        float sx = scaleX();
        // Only x is divided by the scale; with scale 1.2 and a left padding of 10, a touch at x
        // 130 maps to round(120 / 1.2) = 100.
        int x = Math.round((px - getPaddingLeft()) / sx);
        int y = Math.round(py - getPaddingTop());
        for (Object o : keyboard.layout) {
            KeyboardLayout.Item key = (KeyboardLayout.Item) o;
            if (key.isInside(x, y)) {
                return key;
            }
        }
        return null;
    }

    private void sendKey(KeyboardLayout.Item key) {
        // Keys with no codes send nothing, and only the first code is ever sent.
        if (listener != null && key.codes != null && key.codes.length > 0) {
            listener.onKey(key.codes[0]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                repeated = false;
                // A touch in a gap leaves downKey null but still returns true, so the UP event
                // arrives and a swipe starting there can be reported.
                downKey = keyAt(downX, downY);
                if (downKey != null) {
                    downKey.pressed = true;
                    if (downKey.repeatable) {
                        handler.sendEmptyMessageDelayed(MSG_REPEAT, REPEAT_START_DELAY);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the key only stops the repeating; the key stays pressed and is still
                // sent on release unless a swipe wins or it already repeated.
                if (downKey != null && !downKey.isInside(Math.round((event.getX() - getPaddingLeft()) / scaleX()),
                        Math.round(event.getY() - getPaddingTop()))) {
                    handler.removeMessages(MSG_REPEAT);
                }
                return true;
            case MotionEvent.ACTION_UP: {
                // Repeats are cancelled before anything else, so no queued repeat fires after
                // release.
                handler.removeMessages(MSG_REPEAT);
                KeyboardLayout.Item key = downKey;
                downKey = null;
                if (key != null) {
                    key.pressed = false;
                    invalidate();
                }
                // Travel is measured from the down point, regardless of what happened in between.
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                float absX = Math.abs(dx);
                float absY = Math.abs(dy);
                // A horizontal swipe needs more than a quarter of the width and more horizontal
                // than vertical travel; on a 400 px view, 120 px right and 30 px down is
                // swipeRight. A swipe replaces the key press.
                if (listener != null && absX > getWidth() / 4f && absX > absY) {
                    if (dx > 0) {
                        listener.swipeRight();
                    } else {
                        listener.swipeLeft();
                    }
                } else if (listener != null && absY > getHeight() / 4f && absY > absX) {
                    // Screen y grows downward, so a negative dy is an upward swipe.
                    if (dy < 0) {
                        listener.swipeUp();
                    } else {
                        listener.swipeDown();
                    }
                } else if (key != null && !repeated) {
                    sendKey(key);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the press and reports neither a key nor a swipe.
                handler.removeMessages(MSG_REPEAT);
                if (downKey != null) {
                    downKey.pressed = false;
                    downKey = null;
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler lives on the main looper, so pending repeats are dropped here, or they would
        // keep sending keys for a detached view.
        handler.removeMessages(MSG_REPEAT);
        super.onDetachedFromWindow();
    }

    /**
     * Receives key codes and swipes from the keyboard.
     */
    public interface OnKeyboardActionListener {
        void onKey(int primaryCode);

        void swipeLeft();

        void swipeRight();

        void swipeDown();

        void swipeUp();
    }
}
