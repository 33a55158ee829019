package com.brirevan.ui.widget.numberpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Stand-in for the maker's platform UI library (com.brirevan.ui.widget.numberpicker.view.NumberPickerView):
 * a wheel picker on {@link android.widget.NumberPicker}. Its own listener gets the old and new value
 * after each change made by the user.
 */
public class NumberPickerView extends NumberPicker {

    public interface OnValueChangedListener {
        void onValueChanged(int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        super(context);
        init();
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWrapSelectorWheel(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChanged(oldVal, newVal);
            }
        });
    }
}
