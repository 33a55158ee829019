package com.brirevan.xtcime.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.brirevan.common.PlatformSettings;
import com.brirevan.xtcime.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J28: the launcher's module-switch broadcast makes the app read the switches again and store them
 * where the keyboard reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleSwitchReceiverTest {
    @Test
    public void thePushedSwitchesReachTheKeyboard() throws Exception {
        ImeHost host = new ImeHost();
        SharedPreferences sp = host.app.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
        sp.edit().putBoolean("privacy_allowed", true).commit();
        host.start();
        // the platform turns speech input off (with a tip, on the other server), recommendations off and AI translation on
        PlatformSettings.prefs(host.app).edit()
                .putString("module_switch_3574", "false")
                .putString("module_switch_3577", "false")
                .putString("module_switch_extra_3577", "{\"asr_server\":\"vivo\",\"close_tip\":\"语音输入已关闭\"}")
                .putString("module_switch_extra_3575", "{\"face_suggest\":false,\"ai_trans\":true}").commit();
        host.app.sendBroadcast(new Intent("com.brirevan.launcher.moduleswitch.INIT_ACTION").setPackage(host.app.getPackageName()));
        host.settle();
        assertFalse(sp.getBoolean("recommend_word_module_switch", true));
        assertFalse(sp.getBoolean("asr_module_switch", true));
        assertEquals("vivo", sp.getString("asr_server", ""));
        assertEquals("语音输入已关闭", sp.getString("close_tip", ""));
        host.swipe("GHI", "up");
        assertEquals(View.VISIBLE, host.ime.functionSwitchView.aiTranslateEntry.getVisibility());
        assertEquals(View.GONE, host.ime.functionSwitchView.faceSuggestEntry.getVisibility());
        host.close();
    }
}
