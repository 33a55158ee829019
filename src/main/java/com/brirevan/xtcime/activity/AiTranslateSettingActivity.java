/*
 * Shows the AI translation settings screen: a switch backed by the "ai_trans_local_switch"
 * preference, and a row that shows the current target language name and opens
 * AiTranslateTargetActivity to pick a new one. onCreate loads both from the "xtcime_sp"
 * preferences and records the starting target index. Returning with RESULT_OK refreshes the label.
 * onStop writes whether the index now differs from that starting value to
 * "ai_trans_target_language_changed". Switch changes are written straight to the preferences.
 */
package com.brirevan.xtcime.activity;

import app.asr.UiStateHelper;

import app.util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirevan.ui.widget.item.clickScale.RightSwitchItem;
import com.brirevan.ui.widget.toggleswitch.SwitchButton;
import com.brirevan.xtcime.R;
import com.brirevan.xtcime.view.RightTextIconItem;

import asr.support.ModuleSwitchSync;

public class AiTranslateSettingActivity extends BackImeBaseActivity {
    public RightSwitchItem localSwitchItem;
    public RightTextIconItem targetLanguageItem;
    public TextView hintTextView;
    public ModuleSwitchSync appHolder;
    /**
     * Target index captured in onCreate; onStop compares against it and nothing refreshes it
     * afterwards, so every stop compares with the value read at creation.
     */
    public int lastTargetLanguage = 1;

    /**
     * Maps the stored index onto the display array; with three names, index 1 gives the second
     * name, while index 3 or a missing array gives an empty string.
     */
    public final String getTargetLanguageName() {
        String[] language = this.getResources().getStringArray(R.array.ai_trans_target_language_name);
        int index = this.appHolder.getTargetLanguageIndex();
        Logger.verbose("AiTranslateSettingActivity", "index: " + index + ", language.len:" +
            (language == null ? -1 : language.length));
        if (language != null && index < language.length) {
            return language[index];
        } else {
            return "";
        }
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ai_translate_setting_layout);
        this.localSwitchItem = this.findViewById(R.id.local_switch_item);
        this.targetLanguageItem = this.findViewById(R.id.target_language_item);
        this.hintTextView = this.findViewById(R.id.hint_view);

        // Preferences are read through appHolder's context, so appHolder must exist before the
        // switch state and language name below are read.
        this.appHolder = new ModuleSwitchSync(this, 2);
        this.localSwitchItem.getSwitchButton().setOnCheckedChangeListener(this.checkedListener);
        this.targetLanguageItem.setOnClickListener(this.targetClickListener);

        this.hintTextView.setText(this.getString(R.string.translate_setting_hint));
        this.localSwitchItem.getTextView().setText(this.getString(R.string.ai_translate_local_item));
        // Mode 0 is Context.MODE_PRIVATE; the switch starts off when the key was never written.
        this.localSwitchItem.getSwitchButton().setChecked(this.appHolder.context.getSharedPreferences("xtcime_sp", 0).getBoolean("ai_trans_local_switch", false));
        this.targetLanguageItem.setLeftText(this.getString(R.string.ai_translate_target_language_item));
        this.targetLanguageItem.setRightText(this.getTargetLanguageName());
        // Read from the same source as the label set just above, so it matches what the row shows.
        this.lastTargetLanguage = this.appHolder.getTargetLanguageIndex();
    }

    public SwitchButton.OnCheckedChangeListener checkedListener = new SwitchButton.OnCheckedChangeListener() {
        public final void onCheckedChanged(boolean isChecked) {
            Logger.debug("AiTranslateSettingActivity", "checked: " + isChecked);
            // The target language row is shown only while the switch is on.
            targetLanguageItem.setVisibility((isChecked ? View.VISIBLE : View.GONE));
            // Writes only when the value differs; commit() saves synchronously before the listener
            // returns.
            if (appHolder.context.getSharedPreferences("xtcime_sp", 0)
                .getBoolean("ai_trans_local_switch", false) != isChecked) {
                appHolder.context.getSharedPreferences("xtcime_sp", 0)
                    .edit().putBoolean("ai_trans_local_switch", isChecked).commit();
            }
        }
    };

    public final void onStop() {
        super.onStop();
        int newTargetLanguage = this.appHolder.getTargetLanguageIndex();
        Logger.debug("AiTranslateSettingActivity", UiStateHelper.newBuilder("lastTranslateTargetLanguage:")
            .append(this.lastTargetLanguage)
            .append(", newTargetLanguage")
            .append(newTargetLanguage)
            .toString());

        // Overwritten on every stop, so picking a new language and then the original one again
        // leaves the flag false.
        boolean targetLanguageChanged = lastTargetLanguage != newTargetLanguage;
        this.appHolder.context.getSharedPreferences("xtcime_sp", 0)
            .edit().putBoolean("ai_trans_target_language_changed", targetLanguageChanged).commit();
    }

    public View.OnClickListener targetClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            Intent intent = new Intent(AiTranslateSettingActivity.this, AiTranslateTargetActivity.class);
            // 100 is the request code that onActivityResult checks for.
            AiTranslateSettingActivity.this.startActivityForResult(intent, 100);
        }
    };

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // The label is re-read from the stored index rather than from the returned intent.
            if (this.targetLanguageItem != null && resultCode == Activity.RESULT_OK) {
                this.targetLanguageItem.setRightText(this.getTargetLanguageName());
            }
        }
    }
}
