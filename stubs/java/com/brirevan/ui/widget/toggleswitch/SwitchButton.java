package com.brirevan.ui.widget.toggleswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Stand-in for the maker's platform UI library (com.brirevan.ui.widget.toggleswitch.SwitchButton):
 * an on/off switch on {@link android.widget.Switch}. Its own listener gets only the new state, and is
 * told whenever the state changes, by a tap or by {@link #setChecked}.
 */
public class SwitchButton extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        if (listener == null) {
            super.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
            return;
        }
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(isChecked);
            }
        });
    }
}
