/*
 * Lets the user pick a translation target language from the names array on a number picker,
 * starting at the index stored under "ai_trans_target_language_index". Picker changes and the
 * confirm button are handed to SwitchedCallback and ActivityClickListener. If the names array is
 * empty, the screen logs an error and closes.
 */
package com.brirevan.xtcime.activity;

import app.asr.SwitchedCallback;

import app.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brirevan.ui.widget.numberpicker.view.NumberPickerView;
import com.brirevan.xtcime.R;
import com.brirevan.xtcime.view.RoundButton;

import listener.ActivityClickListener;

public class AiTranslateTargetActivity extends Activity {
    public static final int DEFAULT_INDEX = 0;
    public NumberPickerView languagePicker;
    public RoundButton confirmButton;
    public int selectedIndex = DEFAULT_INDEX;

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ai_translate_target_setting_layout);
        View titleItem = this.findViewById(R.id.title_view);
        titleItem.setSelected(true);
        this.languagePicker = this.findViewById(R.id.language_picker);
        this.confirmButton = this.findViewById(R.id.confirm_btn);

        String[] targetLanguage = this.getResources().getStringArray(R.array.ai_trans_target_language_name);

        // Without names the picker would have no valid range, so the activity finishes instead.
        if (targetLanguage != null && targetLanguage.length != 0) {
            int savedPosition = this.getApplicationContext().
                getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).
                getInt("ai_trans_target_language_index", DEFAULT_INDEX + 1);
            // An out-of-range stored index falls back to 0; for example, a stored 4 with three
            // names selects index 0. When the key is missing, the default read is 1.
            this.selectedIndex = (savedPosition < targetLanguage.length ? savedPosition : DEFAULT_INDEX);
            this.languagePicker.setDisplayedValues(targetLanguage);
            this.languagePicker.setMinValue(DEFAULT_INDEX);
            // The picker range covers every array position, from 0 to length minus one.
            this.languagePicker.setMaxValue(targetLanguage.length - 1);
            this.languagePicker.setValue(savedPosition >= targetLanguage.length ? DEFAULT_INDEX : savedPosition);
            this.languagePicker.setOnValueChangedListener(new SwitchedCallback(2, this));
            this.confirmButton.setOnClickListener(new ActivityClickListener(this,0));
        } else {
            Logger.error("AiTranslateTargetActivity", "translate language is null !");
            this.finish();
        }
    }
}
