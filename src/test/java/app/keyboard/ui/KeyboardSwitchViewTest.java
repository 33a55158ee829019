/*
 * Drives the input-mode panel end to end through ImeHost and checks the mode stack and the
 * xtcime_sp preferences the service writes. The tests follow push and pop through the back and
 * return buttons, restore a saved stack at start, and check that a voice mode switched off by the
 * platform module switch is refused with its tip.
 */
package app.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.brirevan.xtcime.R;

import com.brirevan.common.PlatformSettings;
import com.brirevan.xtcime.ImeHost;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * J8: the input-mode panel, from the program's start: a picked mode shows its keyboard and goes on
 * the mode stack, return brings the previous keyboard back, and the stack outlives the service in
 * pref last_input_mode; plus the voice gate of the module switch.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSwitchViewTest {
    /**
     * The IME's own preferences file, read here to check what the service saved.
     */
    private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
    private ImeHost host;

    @Before
    public void setUp() {
        // XtcImeToast keeps a static instance, so clearing it makes the voice test see only a
        // toast raised in that test.
        XtcImeToast.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void start() {
        host = new ImeHost().start();
        // The tap on 同意 gives the consent that theSavedStackIsTheNextServicesStack presets instead
        // with privacy_allowed.
        host.tap("同意");
    }

    @Test
    public void aPickedModeIsPushedAndReturnPopsIt() {
        start();
        host.tap("切换");
        // With no saved stack the service starts in K9, so the K9 button is the selected one.
        assertTrue(host.ime.keyboardSwitchView.k9PinyinButton.isSelected());
        host.tap("btn_number_symbol");
        // The picked mode goes on top of K9, and the function container is hidden while its
        // keyboard shows.
        assertEquals(Arrays.asList(NativeInputMode.kInputModeNumberSymbolLetter, NativeInputMode.kInputModeK9Pinyin),
                Arrays.asList(host.ime.inputModeStack.modes.toArray()));
        assertEquals(View.GONE, host.ime.functionContainer.getVisibility());
        host.tap("1");
        // common_back pops number-symbol, leaving K9 alone, while the typed 1 stays in the field.
        host.tap("common_back");
        assertEquals(Arrays.asList(NativeInputMode.kInputModeK9Pinyin), Arrays.asList(host.ime.inputModeStack.modes.toArray()));
        assertTrue(host.ime.keyboardBottomView.isShown());
        assertEquals("1", host.text());

        host.tap("切换");
        host.tap("btn_handwrite");
        // common_return hides the input view and saves the stack, with the top mode first and each
        // mode followed by a comma; the next test shows "1,3,0," loading as K26, handwrite, K9.
        host.tap("common_return");
        assertFalse(host.ime.isInputViewShown());
        assertEquals("3,0,", sp.getString("last_input_mode", ""));
    }

    @Test
    public void theSavedStackIsTheNextServicesStack() {
        // Preset consent and a saved stack: the new service restores it with the first entry on
        // top and starts in K26, so tapping q types q.
        sp.edit().putBoolean("privacy_allowed", true).putString("last_input_mode", "1,3,0,").commit();
        host = new ImeHost().start();
        assertEquals(Arrays.asList(NativeInputMode.kInputModeK26Pinyin, NativeInputMode.kInputModeHandwrite, NativeInputMode.kInputModeK9Pinyin),
                Arrays.asList(host.ime.inputModeStack.modes.toArray()));
        host.tap("q");
        assertEquals("q", host.text());
    }

    @Test
    public void voiceSwitchedOffByTheWatchShowsItsTipAndKeepsTheKeyboard() {
        // Switch 3577 set to 0 turns voice off, and its extra JSON supplies the close_tip text.
        PlatformSettings.prefs(RuntimeEnvironment.getApplication()).edit().putString("module_switch_3577", "0")
                .putString("module_switch_extra_3577", "{\"close_tip\":\"语音输入已关闭\"}").commit();
        start();
        host.tap("切换");
        host.tap("btn_voice");
        // The voice pick is refused, so nothing is pushed and K9 stays current.
        assertEquals(NativeInputMode.kInputModeK9Pinyin, host.ime.inputModeStack.current());
        assertTrue(XtcImeToast.instance.popupWindow.isShowing());
        // The toast shows exactly the close_tip string from the switch's extra.
        assertEquals("语音输入已关闭", ((TextView) XtcImeToast.instance.popupWindow.getContentView().findViewById(R.id.tv_text)).getText().toString());
    }
}
