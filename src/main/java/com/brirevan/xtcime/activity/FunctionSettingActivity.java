/*
 * Shows one on/off setting screen picked by the "func_type" intent extra: 1 is face-driven dynamic
 * suggestion and 2 is AI retelling. The stored state is read from the "xtcime_sp" preferences into
 * the field enabled and placed on the switch, with a title and description. Each real change on
 * the switch is written back to the same preference key and reported as a "xtc_ime_fun_switch"
 * behavior event.
 */
package com.brirevan.xtcime.activity;

import app.util.Logger;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.brirevan.common.bigdata.BehaviorUtil;
import com.brirevan.ui.widget.item.clickScale.RightSwitchItem;
import com.brirevan.ui.widget.toggleswitch.SwitchButton;
import com.brirevan.xtcime.R;

import java.util.HashMap;

import asr.support.ModuleSwitchSync;

public class FunctionSettingActivity extends BackImeBaseActivity {
    public RightSwitchItem switchItem;
    public TextView descView;
    public CheckedListener switchListener = new CheckedListener();
    //1人脸动态联想 2AI转述
    public int funcType;
    public ModuleSwitchSync helper;
    public boolean enabled; //开关之前的状态

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);
        switchItem = findViewById(R.id.switchItem);
        descView = findViewById(R.id.desc);
        helper = new ModuleSwitchSync(this, 1);

        // The listener is attached before the switch is set at the end of onCreate; if that
        // setChecked call fires it, checked equals enabled, so nothing is written or reported.
        switchItem.getSwitchButton().setOnCheckedChangeListener(switchListener);

        funcType = getIntent().getIntExtra("func_type", 0);
        // A missing extra reads as 0, so the screen closes without loading any state or text.
        if(funcType == 0) {
            this.finish();
            return;
        }

        switch (funcType) {
            case 1:
                // The two keys have different defaults: face suggestion is on until saved
                // otherwise, and AI retelling is off.
                enabled = helper.context.getSharedPreferences("xtcime_sp", android.content.Context.MODE_PRIVATE)
                        .getBoolean("face_suggest_local_switch", true);
                break;
            case 2:
                enabled = helper.context.getSharedPreferences("xtcime_sp", android.content.Context.MODE_PRIVATE)
                        .getBoolean("ai_trans_local_switch", false);
                break;
            default:
                // Any other type counts as on but keeps an empty title and description.
                enabled = true;
                break;
        }
        String name = "";
        String desc = "";
        switch (funcType) {
            case 1:
                name = getString(R.string.title_face_switch);
                desc = getString(R.string.title_face_desc);
                break;
            case 2:
                name = getString(R.string.title_ai_switch);
                desc = getString(R.string.title_ai_desc);
                break;
            default:
                break;
        }
        switchItem.getTextView().setText(name);
        descView.setText(desc);
        switchItem.getSwitchButton().setChecked(enabled);
    }

    //开关发生变化的监听器
    private class CheckedListener implements SwitchButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(boolean checked) {
            Logger.debug("FunctionSettingActivity", "checked: " + checked);
            String switchName = "";
            switch (funcType) {
                case 1:
                    switchName = "face_suggest";
                    break;
                case 2:
                    switchName = "ai_trans";
                    break;
                default:
                    break;
            }
            // Only a change from the last known state is saved. For example, with enabled false
            // and the user turning the switch on, "ai_trans_local_switch" becomes true, enabled
            // becomes true, and the event carries switch_state "true". An unknown type leaves
            // switchName empty, so nothing is saved or reported.
            if(enabled != checked && !TextUtils.isEmpty(switchName)) {
                switch (funcType) {
                    case 1:
                        helper.context.getSharedPreferences("xtcime_sp", android.content.Context.MODE_PRIVATE).edit()
                                .putBoolean("face_suggest_local_switch", checked).commit();
                        break;
                    case  2:
                        helper.context.getSharedPreferences("xtcime_sp", android.content.Context.MODE_PRIVATE).edit()
                                .putBoolean("ai_trans_local_switch", checked).commit();
                        break;
                    default:
                        break;
                }
                // Updating the field here means the next callback is compared against the state
                // just saved.
                enabled = checked;
                HashMap<String, String> map = new HashMap<>();
                map.put("switch_name", switchName);
                map.put("switch_state", String.valueOf(checked));
                BehaviorUtil.customEventByCustomTime(FunctionSettingActivity.this, "xtc_ime_fun_switch", System.currentTimeMillis(), map);
            }
        }
    }
}
