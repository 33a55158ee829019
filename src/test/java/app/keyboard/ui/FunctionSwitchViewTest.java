/*
 * Drives the IME end to end under Robolectric through ImeHost. Each test starts the service, taps
 * 同意, swipes up on the MNO key to open the function panel, and taps entries by name. The first
 * test follows the hand-off to a settings screen and back through the result receiver. The second
 * seeds the platform module switch before start, so the service sees it from the first build.
 */
package app.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.ResultReceiver;
import android.view.View;

import com.brirevan.common.PlatformSettings;
import com.brirevan.xtcime.ImeHost;
import com.brirevan.xtcime.activity.AiTranslateSettingActivity;
import com.brirevan.xtcime.activity.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J10: the function panel, from the program's start: an entry opens its settings screen with the
 * keyboard's result receiver, and leaving the screen brings the keyboard back; plus which entries
 * the watch's module switches show.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionSwitchViewTest {
    private ImeHost host;

    @After
    public void tearDown() throws Exception {
        // Each test creates host itself, so closing it here releases the service that test
        // started.
        host.close();
    }

    @Test
    public void aSettingsScreenOpensAndLeavingItBringsTheKeyboardBack() {
        host = new ImeHost().start();
        host.tap("同意");
        // An upward swipe on the MNO key is how these tests open the function panel.
        host.swipe("MNO", "up");
        host.tap("settings_switch");
        assertTrue(host.screen() instanceof SettingsActivity);
        // The receiver extra is what lets the screen bring the keyboard back once it finishes; the
        // input view stays hidden while the screen is open.
        assertTrue(host.screen().getIntent().getParcelableExtra("back_ime_result_receiver") instanceof ResultReceiver);
        assertFalse(host.ime.isInputViewShown());

        host.back();
        // Back closes the screen, leaving none in front, and the receiver's result shows the
        // keyboard again.
        assertEquals(null, host.screen());
        assertTrue(host.ime.isInputViewShown());
    }

    @Test
    public void theWatchsModuleSwitchesChooseTheEntries() {
        // Written before start: face_suggest false must hide that entry and ai_trans true must
        // show the translate entry.
        PlatformSettings.prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("module_switch_extra_3575", "{\"face_suggest\":false,\"ai_trans\":true}").commit();
        host = new ImeHost().start();
        host.tap("同意");
        host.swipe("MNO", "up");
        assertEquals(View.GONE, host.ime.functionSwitchView.faceSuggestEntry.getVisibility());
        assertEquals(View.VISIBLE, host.ime.functionSwitchView.aiTranslateEntry.getVisibility());
        host.tap("ai_translate_switch");
        assertTrue(host.screen() instanceof AiTranslateSettingActivity);
    }
}
