/*
 * Bottom bar of the half keyboard with back, return, switch, space and send controls. The
 * constructor inflates the layout, reads the host IME's editor action to label the send button,
 * and wires every control to one click listener that forwards to the CommFunctionListener given
 * through setCommFunctionClickListener; until that is set, clicks do nothing. The space control
 * also feeds its touches to a gesture detector, so an upward fling on it opens the function panel
 * through the same listener. Visibility setters let the owner show or hide each control.
 */
package com.brirevan.xtcime.view;

import app.util.Logger;

import keyboard.CommFunctionListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcIme;

/**
 * 键盘底部功能按钮
 */
public class CommBottomView extends FrameLayout {

    public ImageButton backButton;
    public ImageButton returnButton;
    public ImageButton switchButton;
    public TextView spaceButton;
    public TextView sendButton;
    public GestureDetector gestureDetector;
    public XtcIme ime;
    public CommFunctionListener functionListener;

    public CommBottomView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float xVelocity, float yVelocity) {
                float xVelocityAbs = Math.abs(xVelocity);
                float yVelocityAbs = Math.abs(yVelocity);
                float moveY = e2.getY() - e1.getY();
                int height = getHeight() / 2;
                // A fling counts only when it is more vertical than horizontal and moved upward by
                // more than half the bar's height: with a height of 80, moveY must be below -40,
                // so -50 opens the function panel.
                if ((xVelocityAbs < yVelocityAbs) && (moveY < -height)) {
                    if (functionListener != null) {
                        functionListener.showFunctionPanel();
                    }
                }
                return false;
            }
        };
        inflate(context, R.layout.xtc_half_keyboard_common_bottom, this);
        // The view must be created with the XtcIme service as its context; any other context makes
        // this cast throw ClassCastException.
        ime = (XtcIme) context;
        backButton = findViewById(R.id.common_back);
        returnButton = findViewById(R.id.common_return);
        switchButton = findViewById(R.id.common_switch);
        spaceButton = findViewById(R.id.common_space);
        sendButton = findViewById(R.id.common_send);
        gestureDetector = new GestureDetector(context, listener);
        // clickListener and touchListener are field initializers, which run after super() and
        // before this constructor body, so they are already set here.
        backButton.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        spaceButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        spaceButton.setOnTouchListener(touchListener);
        CharSequence sendString = null;
        if (ime != null && ime.getCurrentInputEditorInfo() != null) {
            int imeOptions = ime.getCurrentInputEditorInfo().imeOptions;
            // Only these six actions relabel the send button with the IME's text for that action;
            // any other action, or a null label, leaves the text from the layout.
            switch (imeOptions & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_PREVIOUS:
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_SEND:
                    sendString = ime.getTextForImeAction(imeOptions);
                    break;
                default:
                    break;
            }
            if (sendString != null) {
                sendButton.setText(sendString);
            }
        } else {
            Logger.warn("CommBottomView", "setActionViewText mIme:" + ime);
        }
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (functionListener == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.common_back:
                    functionListener.switchBack();
                    break;
                case R.id.common_return:
                    functionListener.close();
                    break;
                case R.id.common_switch:
                    functionListener.showModePanel();
                    break;
                case R.id.common_send:
                    functionListener.send();
                    break;
                case R.id.common_space:
                    functionListener.inputSpace();
                    break;
                default:
                    break;
            }
        }
    };

    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the detector does not consume the event, returning false lets the space view
            // handle it itself, so its click still reaches clickListener.
            if (gestureDetector != null) {
                return gestureDetector.onTouchEvent(event);
            }
            return false;
        }
    };

    /**
     * Each setter takes a View visibility constant such as View.VISIBLE or View.GONE and applies
     * it to a single control.
     */
    public void setBackViewVisible(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setReturnViewVisible(int visibility) {
        returnButton.setVisibility(visibility);
    }

    public void setSwitchViewVisible(int visibility) {
        switchButton.setVisibility(visibility);
    }

    public void setSendViewVisible(int visibility) {
        sendButton.setVisibility(visibility);
    }

    public void setSpaceViewVisible(int visibility) {
        spaceButton.setVisibility(visibility);
    }

    public void setCommFunctionClickListener(CommFunctionListener functionListener) {
        this.functionListener = functionListener;
    }

}
