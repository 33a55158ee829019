/*
 * Runs the voice keyboard end to end with the vivo SDK as recogniser. setUp points switch 3577's
 * extra at the vivo server and presets consent, the voice keyboard as last mode, the microphone
 * permission and the tone, so the service starts straight into voice. The test checks the partial
 * and final text, then changes the key VivoAccountRoute accepts so the server rejects the next
 * session. tearDown restores the key and releases the SDK helper.
 */
package app.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.keyboard.ui.VoiceKeyboardViewTest.greyText;
import static app.keyboard.ui.VoiceKeyboardViewTest.recording;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import backend.MicFeed;
import backend.VivoAccountRoute;

import com.brirevan.asr.AsrManagerHelper;
import com.brirevan.common.PlatformSettings;
import com.brirevan.xtcime.ImeHost;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * J13 voice input through the bundled vivo speech SDK, from the keyboard: the watch's module switch 3577
 * names the vivo server, the stand-in backend (started by ImeHost) serves its account and recognition
 * websocket, and the microphone plays asr/tone.wav (0.1 s of silence, then 0.8 s of a 200 Hz voiced tone).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceKeyboardViewVivoTest {
    /** What the stand-in recogniser makes of the tone: 0.8 s of voice at about -18 dBFS. */
    private static final String TONE_TEXT = "语音0\\.[789]秒，音量-1[6-9]分贝";

    private final Application app = RuntimeEnvironment.getApplication();
    private ImeHost host;

    @Before
    public void setUp() throws Exception {
        // a new Application (and ime) per test: drop the toast that holds the previous ime
        ReflectionHelpers.setStaticField(XtcImeToast.class, "instance", null);
        // asr_server vivo in the extra selects the SDK, and the first assertion shows the service
        // copying it into xtcime_sp.
        PlatformSettings.prefs(app).edit().putString("module_switch_extra_3577", "{\"asr_server\":\"vivo\"}").commit();
        // consent given, and the voice keyboard was the last one used
        app.getSharedPreferences("xtcime_sp", 0).edit().putBoolean("privacy_allowed", true)
                .putString("last_input_mode", "4").commit();
        // Granted before start, so the mic tap records at once.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MicFeed.install(getClass().getResourceAsStream("/asr/tone.wav"));
    }

    @After
    public void tearDown() throws Exception {
        // apiKey is static, so it is reset here even when the test failed midway, before another
        // test reads it.
        VivoAccountRoute.apiKey = VivoAccountRoute.DEFAULT_API_KEY;
        // host stays null if ImeHost's start threw, so it is closed only when set.
        if (host != null) {
            host.close();
        }
        // AsrManagerHelper is reached through getInstance, so it outlives host.close and is
        // released here.
        AsrManagerHelper.getInstance(app).release();
    }

    @Test
    public void micTapShowsThePartialAndFinalTextAndAnErrorAnswerItsTip() throws Exception {
        host = new ImeHost().start();
        // Shows that the start copied the switch's asr_server value into xtcime_sp.
        assertEquals("vivo", app.getSharedPreferences("xtcime_sp", 0).getString("asr_server", null));

        host.tap("voice_btn");
        await(() -> greyText(host) != null, "a grey partial");
        assertTrue(greyText(host), greyText(host).startsWith("语音"));
        // the SDK ends the session itself: its VAD hears the silence after the tone
        await(() -> host.text().matches(TONE_TEXT) && greyText(host) == null && !recording(host), "the final text");

        // the server no longer takes the account's key: its error answer is shown
        VivoAccountRoute.apiKey = "changed-key";
        // The account now carries a key the server refuses, so this session fails.
        host.tap("voice_btn");
        // The tip must show the server's 40003 error, and recording must have ended.
        await(() -> host.toast() != null && host.toast().contains("40003") && !recording(host), "the error tip");
        // The failed session leaves the earlier text as it was.
        assertTrue(host.text(), host.text().matches(TONE_TEXT));
    }

    /** Runs the app, its clock in step with the real one (so the SDK's timers run as on a device), until done. */
    private void await(BooleanSupplier done, String what) throws InterruptedException {
        // At most 15 s of wall time; each pass moves the main looper 10 ms on, in step with the
        // real 10 ms sleep.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The failure message also gives the toast, since the error path reports through it.
        assertTrue("no " + what + "; text '" + host.text() + "', toast " + host.toast(), done.getAsBoolean());
    }
}
