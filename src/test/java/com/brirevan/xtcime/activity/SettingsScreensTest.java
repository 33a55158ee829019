/*
 * Reaches the settings screens the way a user does. openFunctionPanel starts a host, taps "同意" and
 * swipes up on the GHI key to show the panel whose entries open these screens. It also assigns
 * host, which tearDown closes, so every test must call it first. Prefs are read from "xtcime_sp",
 * and any platform module switch is written into PlatformSettings before the host starts.
 */
package com.brirevan.xtcime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brirevan.common.PlatformSettings;
import com.brirevan.ui.widget.privacy.PrivacyUriActivity;
import com.brirevan.xtcime.ImeHost;
import com.brirevan.xtcime.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * J23-J25, from the keyboard's "more functions" panel (a swipe up on the keys): the settings
 * screen's policy row shows its URL as a QR code, the AI translate switch and its target-language
 * picker, and the face-suggestion switch.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = app.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
    private ImeHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void openFunctionPanel() {
        host = new ImeHost().start();
        host.tap("同意");
        host.swipe("GHI", "up");
    }

    @Test
    public void thePolicyRowShowsItsUrlAsAQrCodeWithTheWarning() throws Exception {
        openFunctionPanel();
        host.tap("设置");
        assertTrue(host.screen() instanceof SettingsActivity);
        host.tap("privacy_policy_item");
        PrivacyUriActivity qr = (PrivacyUriActivity) host.screen();
        Bitmap code = ((BitmapDrawable) qr.bitmapView.getDrawable()).getBitmap();
        // The bitmap's pixels are decoded with ZXing's QRCodeReader, so the assertion compares the
        // text the code really carries with the privacy_url string.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(app.getString(R.string.privacy_url), read);
        assertEquals("请用手机扫描二维码查看隐私政策", qr.textView.getText().toString());
    }

    @Test
    public void theAiSwitchShowsTheTargetRowWhosePickerStoresTheLanguage() {
        // the platform offers AI translation
        PlatformSettings.prefs(app).edit().putString("module_switch_extra_3575", "{\"ai_trans\":true}").commit();
        openFunctionPanel();
        host.tap("AI翻译");
        AiTranslateSettingActivity settings = (AiTranslateSettingActivity) host.screen();
        // The target-language row stays hidden while the switch is off and is shown once the tap
        // turns it on.
        assertEquals(View.GONE, settings.targetLanguageItem.getVisibility());
        host.tap("rsi_click_area");
        assertTrue(sp.getBoolean("ai_trans_local_switch", false));
        assertEquals(View.VISIBLE, settings.targetLanguageItem.getVisibility());

        host.tap("target_language_item");
        AiTranslateTargetActivity target = (AiTranslateTargetActivity) host.screen();
        // The picker starts at index 1, the same default the getInt below falls back to, so the
        // drag must move it away from 1 for the stored value to prove a write.
        assertEquals(1, target.languagePicker.getValue());
        host.drag("language_picker");
        int picked = target.languagePicker.getValue();
        assertNotEquals(1, picked);
        host.tap("确定");
        // Confirming returns to the same settings instance, whose row then shows "目标语言" and the
        // name at the picked index of ai_trans_target_language_name.
        assertSame(settings, host.screen());
        assertEquals(picked, sp.getInt("ai_trans_target_language_index", 1));
        String[] names = app.getResources().getStringArray(R.array.ai_trans_target_language_name);
        assertEquals(Arrays.asList("目标语言", names[picked]), host.texts("target_language_item"));
        host.back();
        // The changed flag is checked only after back leaves the settings screen.
        assertTrue(sp.getBoolean("ai_trans_target_language_changed", false));
    }

    @Test
    public void theFaceSwitchStoresItsPref() {
        openFunctionPanel();
        host.tap("表情推荐");
        FaceSuggestSettingActivity face = (FaceSuggestSettingActivity) host.screen();
        // The face switch starts checked, and the getBoolean default is true, so reading false
        // proves the tap stored the new state.
        assertTrue(face.localSwitchItem.getSwitchButton().isChecked());
        host.tap("rsi_click_area");
        assertFalse(sp.getBoolean("face_suggest_local_switch", true));
        host.back();
        // back from the face screen returns to the keyboard with its input view shown.
        assertTrue(host.ime.isInputViewShown());
    }
}
