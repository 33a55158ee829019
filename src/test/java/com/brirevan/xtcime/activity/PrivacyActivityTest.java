/*
 * Each test starts a fresh host without tapping "同意", so it begins on PrivacyActivity, and
 * tearDown closes that host. Agree, disagree and the two links are checked through the "xtcime_sp"
 * pref privacy_allowed and the screen shown afterwards.
 */
package com.brirevan.xtcime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.brirevan.ui.widget.privacy.PrivacyUriActivity;
import com.brirevan.xtcime.ImeHost;
import com.brirevan.xtcime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * J26 first use, from the consent screen the first show opens (StartUpTest): agreeing stores the
 * consent and brings the keyboard back, disagreeing leaves it unset, and the links show the
 * manifest's URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    private ImeHost host;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        host = new ImeHost().start();
        sp = host.app.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void agreeStoresTheConsentAndTheKeyboardComesBack() {
        // the manifest's required_permissions puts the microphone among the required ones
        assertEquals(Arrays.asList("麦克风：用于语音输入"), host.texts("permission_must_layout"));
        host.tap("同意");
        assertTrue(sp.getBoolean("privacy_allowed", false));
        // After agreeing, no screen remains open and the keyboard's input view is shown.
        assertNull(host.screen());
        assertTrue(host.ime.isInputViewShown());
    }

    @Test
    public void disagreeLeavesTheConsentUnsetAndTheKeyboardHidden() {
        host.tap("不同意");
        // contains, rather than getBoolean, tells an unset consent from a stored false.
        assertFalse(sp.contains("privacy_allowed"));
        assertNull(host.screen());
        assertFalse(host.ime.isInputViewShown());
    }

    @Test
    public void theLinksShowTheManifestUrlsAsQrCodes() throws Exception {
        PrivacyActivity consent = (PrivacyActivity) host.screen();
        // The expected URLs come from the manifest's meta-data, so they follow whatever the
        // manifest holds.
        Bundle meta = host.app.getPackageManager().getApplicationInfo(host.app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        host.tap("icon");
        PrivacyUriActivity privacy = (PrivacyUriActivity) host.screen();
        assertEquals(meta.getString("privacy_url"), privacy.getIntent().getStringExtra("url"));
        // A non-null drawable shows that the QR bitmap was set on the screen.
        assertNotNull(privacy.bitmapView.getDrawable());
        // back returns to the consent screen, so the next link is tapped there.
        host.back();
        host.tap("agreement");
        assertEquals(meta.getString("agreement_url"), host.screen().getIntent().getStringExtra("url"));
        host.back();
        // no disclaimer URL in the manifest: no link
        assertSame(consent, host.screen());
        assertEquals(View.GONE, consent.privacyDialog.findViewById(R.id.disclaimer).getVisibility());
        // Following the links must leave the consent unset.
        assertFalse(sp.contains("privacy_allowed"));
    }
}
