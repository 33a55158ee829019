/*
 * Shows a single switch for face suggestions, bound to the "face_suggest_local_switch" preference
 * in "xtcime_sp", plus a hint text. The switch starts from the stored value, or on when nothing
 * was saved. Each toggle is written back only when it differs from what is stored. Destroying the
 * screen notifies the caller through the inherited receiver.
 */
package com.brirevan.xtcime.activity;

import app.util.Logger;

import android.os.Bundle;
import android.widget.TextView;

import com.brirevan.ui.widget.item.clickScale.RightSwitchItem;
import com.brirevan.ui.widget.toggleswitch.SwitchButton;
import com.brirevan.xtcime.R;

import asr.support.ModuleSwitchSync;

public class FaceSuggestSettingActivity extends BackImeBaseActivity {
    public RightSwitchItem localSwitchItem;
    public TextView hintTextView;
    public ModuleSwitchSync appHolder;

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_suggest_setting_layout);
        this.localSwitchItem = this.findViewById(R.id.face_suggest_switch_item);
        this.hintTextView = this.findViewById(R.id.hint_view);
        // Preferences are reached through appHolder's context, so it is created before the switch
        // state is read.
        this.appHolder = new ModuleSwitchSync(this, 2);
        this.localSwitchItem.getSwitchButton().setOnCheckedChangeListener(this.checkedListener);
        this.hintTextView.setText(this.getString(R.string.face_suggest_setting_hint));
        this.localSwitchItem.getTextView().setText(this.getString(R.string.face_suggest_local_item));
        this.localSwitchItem.getSwitchButton().setChecked(this.appHolder.context.getSharedPreferences("xtcime_sp", 0)
            .getBoolean("face_suggest_local_switch", true));
    }

    public SwitchButton.OnCheckedChangeListener checkedListener = new SwitchButton.OnCheckedChangeListener() {
        public final void onCheckedChanged(boolean isChecked) {
            Logger.debug("FaceSuggestSettingActivity", "checked:" + isChecked);
            // Uses the same default, true, as the initial read, so an unsaved key counts as on in
            // both places; commit() writes synchronously.
            if (appHolder.context.getSharedPreferences("xtcime_sp", 0)
                .getBoolean("face_suggest_local_switch", true) != isChecked) {
                appHolder.context.getSharedPreferences("xtcime_sp", 0)
                    .edit().putBoolean("face_suggest_local_switch", isChecked).commit();
            }
        }
    };
}
