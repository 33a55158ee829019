/*
 * Keyboard view that acts as its own action listener and forwards key codes and right and up
 * swipes to the XtcIme service it was created with. The constructor shows the nine-key pinyin
 * layout; switchKeyboard builds a fresh KeyboardLayout from XML on every call, sets key background
 * and label size for it, installs it with setKeyboard and logs the time of each stage through
 * Logger.logCost.
 */
package com.brirevan.xtcime.view;

import app.util.Logger;

import android.content.Context;
import android.util.AttributeSet;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;

/**
 * Shows the keyboard and handles its keys.
 */
public class ImeKeyboardView extends BaseKeyboardView implements BaseKeyboardView.OnKeyboardActionListener {

    public KeyboardLayout keyboard;
    private final String TAG = "ImeKeyboardView";
    public XtcIme ime;
    public Context context;

    public ImeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // context is stored before switchKeyboard runs, because the layout is built from this
        // field; the cast below also requires an XtcIme context and throws ClassCastException for
        // any other.
        this.context = context;
        ime = (XtcIme) context;
        switchKeyboard(NativeInputMode.kInputModeK9Pinyin);
        this.setOnKeyboardActionListener(this);
    }

    /**
     * Switches the keyboard layout for the given input mode.
     */
    public void switchKeyboard(NativeInputMode mode) {
        long startTime = System.nanoTime();
        long layoutStartTime;

        switch (mode) {
            case kInputModeK9Pinyin:
                layoutStartTime = System.nanoTime();
                keyboard = new KeyboardLayout(context, R.xml.k9);
                Logger.logCost(layoutStartTime, "switchKeyboard =new K9=");
                setKeyBackground(getResources().getDrawable(R.drawable.xtc_half_keyboard_button_bg_gray));
                setLabelTextSize(getResources().getDimensionPixelSize(R.dimen.xtc_half_keyboard_key_12key_text_size));
                break;
            case kInputModeK26Pinyin:
                layoutStartTime = System.nanoTime();
                keyboard = new KeyboardLayout(context, R.xml.k26);
                Logger.logCost(layoutStartTime, "switchKeyboard =new K26=");
                setKeyBackground(getResources().getDrawable(R.drawable.xtc_half_keyboard_button_bg_white));
                setLabelTextSize(getResources().getDimensionPixelSize(R.dimen.xtc_half_keyboard_key_26key_text_size));
                break;
            // Any other mode falls back to the nine-key layout without timing it and without
            // setting key background or label size, so those keep the values of the previous
            // layout.
            default:
                keyboard = new KeyboardLayout(context, R.xml.k9);
                break;

        }
        Logger.logCost(startTime, "switchKeyboard =new Keyboard=");

        // startTime is reused to time setKeyboard on its own, apart from building the layout.
        startTime = System.nanoTime();
        this.setKeyboard(keyboard);
        Logger.logCost(startTime, "switchKeyboard =setKeyboard=");

    }

    /**
     * Left and down swipes do nothing. A right swipe closes the keyboard (handleBack) and an up
     * swipe opens the function panel.
     */
    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeRight() {
        // ime is null only if the view was built with a null context; these checks then log and
        // skip the action.
        if (ime == null) {
            Logger.error(TAG, "swipeRight But mIme is null.");
            return;
        }
        ime.handleBack();
    }

    @Override
    public void swipeUp() {
        if (ime == null) {
            Logger.error(TAG, "swipeUp But mIme is null.");
            return;
        }
        ime.updateFunctionPanel(false, true);
    }

    /**
     * Handles a key press.
     */
    public void onKey(int primaryCode) {
        if (ime == null) {
            Logger.error(TAG, "onKey But mIme is null.");
            return;
        }

        // Negative codes are control keys: -1000 is ignored, and -5 deletes through the engine, as
        // the delete button does, so the composing text and the field stay equal. Every other code
        // is committed as a character.
        switch (primaryCode) {
            case -1000:
                break;
            // -105 opens the function panel through the same method as swipeUp but with the two
            // flags reversed; -104, -102 and -101 switch the input mode, and -4 runs the send
            // action.
            case -105:
                ime.updateFunctionPanel(true, false);
                break;
            case -104:
                ime.switchInputMode(NativeInputMode.kInputModeK9Pinyin);
                break;
            case -102:
                ime.switchInputMode(NativeInputMode.kInputModeK26Pinyin);
                break;
            case -101:
                ime.switchInputMode(NativeInputMode.kInputModeNumberSymbolLetter);
                break;
            case -5:
                ime.handleDelete();
                break;
            case -4:
                ime.commSendFunction();
                break;
            default:
                // The code is narrowed to a single UTF-16 char, so 97 is sent as "a" and values
                // above 0xFFFF lose their high bits.
                char ch = (char) primaryCode;
                ime.sendInputText2Engine(63, String.valueOf(ch));
                break;
        }
    }
}
