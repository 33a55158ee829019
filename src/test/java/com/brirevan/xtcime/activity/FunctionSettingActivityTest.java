/*
 * Opens FunctionSettingActivity the way another app would, by an intent on the application
 * context. open adds FLAG_ACTIVITY_NEW_TASK, which a start from a non-activity context needs, and
 * settles the host so the screen exists before it is read. Results are read from the "xtcime_sp"
 * prefs and the BehaviorUtil log.
 */
package com.brirevan.xtcime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brirevan.xtcime.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * J25, the function switch another app (the watch's settings) opens with extra func_type: it shows
 * the switch of that function, writes its pref and reports the change; without a type it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionSettingActivityTest {
    /**
     * The host is never started here: only the activity under test is opened.
     */
    private final ImeHost host = new ImeHost();
    private final SharedPreferences sp = host.app.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);

    private void open(Intent intent) {
        host.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
    }

    @Test
    public void theAiTypeShowsItsSwitchWritesThePrefAndReportsIt() {
        // func_type 2 selects the "AI翻译" switch, which starts unchecked; one tap on rsi_click_area
        // must store true and log the switch event with its name and new state.
        open(new Intent(host.app, FunctionSettingActivity.class).putExtra("func_type", 2));
        FunctionSettingActivity screen = (FunctionSettingActivity) host.screen();
        assertEquals("AI翻译", screen.switchItem.getTextView().getText().toString());
        assertFalse(screen.switchItem.getSwitchButton().isChecked());
        host.tap("rsi_click_area");
        assertTrue(sp.getBoolean("ai_trans_local_switch", false));
        assertTrue(ShadowLog.getLogsForTag("BehaviorUtil").stream().anyMatch(l -> l.msg.startsWith("customEventByCustomTime xtc_ime_fun_switch")
                && l.msg.contains("switch_name=ai_trans") && l.msg.contains("switch_state=true")));
    }

    @Test
    public void withoutATypeTheScreenClosesAtOnce() {
        open(new Intent(host.app, FunctionSettingActivity.class));
        assertNull(host.screen());
    }
}
