/*
 * Runs the voice keyboard end to end against the test backend, with audio from the source MicFeed
 * installs, and waits in real time rather than in fixed steps. Each test starts a fresh ImeHost
 * whose saved last mode is the voice keyboard, taps voice_btn and voice_area, and polls the field
 * through await. A partial result is found by its grey span, and recording by the mic button being
 * hidden. setUp resets static singletons and seeds the watch id, consent and audio; tearDown
 * releases the recogniser before closing the host.
 */
package app.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import backend.MicFeed;

import com.brirevan.common.PlatformSettings;
import com.brirevan.httplib.HttpManager;
import com.brirevan.xtcime.ImeHost;
import com.brirevan.xtcime.R;
import com.brirevan.xtcime.activity.RequestPermissionActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * J12 voice input through the app's own websocket recogniser and J27 the microphone permission
 * screen, from the keyboard: the stand-in backend answers, the microphone plays asr/tone.wav
 * (0.1 s of silence, then 0.8 s of a 200 Hz voiced tone, written with python's wave module).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceKeyboardViewTest {
    /** What the stand-in recogniser makes of the tone: 0.8 s of speech at about -18 dBFS. */
    private static final String TONE_TEXT = "语音0\\.[789]秒，音量-1[6-9]分贝";

    private final Application app = RuntimeEnvironment.getApplication();
    private ImeHost host;

    @Before
    public void setUp() throws Exception {
        // a new Application per test: drop the singletons that hold the previous one
        ReflectionHelpers.setStaticField(HttpManager.class, "instance", null);
        // The toast singleton likewise holds views of the previous Application.
        XtcImeToast.instance = null;
        // The platform settings get a watch id, as a device would have.
        PlatformSettings.prefs(app).edit().putString("watch_id", "watch-1").commit();
        // consent given, and the voice keyboard was the last one used
        app.getSharedPreferences("xtcime_sp", 0).edit().putBoolean("privacy_allowed", true)
                .putString("last_input_mode", "4").commit();
        // Every test starts with the tone; the silence test and the lost-microphone test swap in
        // other audio later.
        MicFeed.install(getClass().getResourceAsStream("/asr/tone.wav"));
    }

    @After
    public void tearDown() throws Exception {
        // as when the service is destroyed: the voice view and the recogniser are released
        host.ime.releaseVoiceEngine();
        host.close();
    }

    @Test
    public void micTapShowsGreyPartialsCommitsTheFinalAndTheWaveStopsIt() throws Exception {
        // Granted before start, so the first tap records instead of opening the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host = new ImeHost().start();

        host.tap("voice_btn");
        // Partials show in grey before the final text replaces them.
        await(() -> greyText(host) != null, "a grey partial");
        assertTrue(greyText(host), greyText(host).startsWith("语音"));
        // TONE_TEXT matches e.g. 语音0.8秒，音量-18分贝; durations 0.7 to 0.9 and volumes -16 to -19 are
        // accepted, and the grey must be gone.
        await(() -> host.text().matches(TONE_TEXT) && greyText(host) == null, "the final text");
        // Tapping voice_area stops recording; recording() stays true until the mic button shows
        // again.
        host.tap("voice_area");
        await(() -> !recording(host), "the stop");
        String first = host.text();

        // a second session in the same keyboard: its text follows the first
        host.tap("voice_btn");
        // A second session in the same field comes after the first text and a ， separator.
        await(() -> host.text().matches(first + "，" + TONE_TEXT) && greyText(host) == null, "the second final text");
        host.tap("voice_area");
        await(() -> !recording(host), "the second stop");
        String second = host.text();

        // no speech: the recogniser answers an error, which the keyboard shows
        MicFeed.installSilence();
        host.tap("voice_btn");
        host.tap("voice_area");
        await(() -> "Recognize fail".equals(host.toast()), "the error tip");
        assertEquals(second, host.text());
    }

    @Test
    public void micTapWithoutPermissionAsksForItThenTheKeyboardReturnsAndRecords() throws Exception {
        host = new ImeHost().start();

        host.tap("voice_btn");
        // Without the permission the tap opens RequestPermissionActivity asking for RECORD_AUDIO,
        // and the keyboard is hidden meanwhile.
        assertTrue(host.screen() instanceof RequestPermissionActivity);
        assertFalse(host.ime.isInputViewShown());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(host.screen()).getLastRequestedPermission().requestedPermissions[0]);

        // the user allows it
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ((RequestPermissionActivity) host.screen()).onRequestPermissionsResult(100,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // settle lets the granted result finish the screen and lets the result receiver bring the
        // keyboard back.
        host.settle();
        assertNull(host.screen());
        assertTrue(host.ime.isInputViewShown());

        // With the permission now held, the same tap records.
        host.tap("voice_btn");
        await(() -> host.text().matches(TONE_TEXT), "the recognised text");
    }

    @Test
    public void afterTheMicrophoneIsLostTheNextTapRecordsAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 1 s of a 200 Hz tone, then the microphone is lost: reads answer an error code
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Bytes handed out so far; at 2 bytes a sample it is also the sample clock.
            int at;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // 32000 bytes is 16000 16-bit samples, 1 s at the 16 kHz rate the sleep assumes;
                // after that every read fails as a dead microphone would.
                if (at >= 32000) {
                    return AudioRecord.ERROR_DEAD_OBJECT;
                }
                try {
                    // size / 32 ms means 32 bytes a millisecond, so e.g. a 3200-byte read takes
                    // 100 ms.
                    Thread.sleep(size / 32); // as fast as a microphone gives it
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 bytes without advancing at.
                    return 0;
                }
                for (int i = 0; i < size; i += 2, at += 2) {
                    // at counts bytes, so a period of 160 bytes is 80 samples, 200 Hz at 16000
                    // samples a second, with amplitude 6000 of 32767.
                    short sample = (short) (6000 * Math.sin(Math.PI * at / 80));
                    // Little-endian 16-bit PCM: the low byte first, then the high byte.
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
        host = new ImeHost().start();

        host.tap("voice_btn");
        // The read error ends the session by itself: the text so far is committed, the grey is
        // gone and the mic button is back.
        await(() -> host.text().startsWith("语音") && greyText(host) == null && !recording(host), "the lost mic's text");
        String first = host.text();

        // the recording ended by itself; the user taps the mic again and speaks
        MicFeed.install(getClass().getResourceAsStream("/asr/tone.wav"));
        host.tap("voice_btn");
        await(() -> host.text().matches(first + "，" + TONE_TEXT) && greyText(host) == null, "the next text");
    }

    @Test
    public void releasingTheVoiceEngineEndsTheVadThread() throws Exception {
        // Threads alive before the service starts, so only the new ones are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // the voice keyboard shows and makes the recogniser
        host = new ImeHost().start();
        List<Thread> made = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Exactly one new thread with this name, made when the saved voice keyboard shows at
            // start.
            if (!before.contains(thread) && thread.getName().equals("XtcAsr audio HandlerThread")) {
                made.add(thread);
            }
        }
        assertEquals(1, made.size());

        host.ime.releaseVoiceEngine();
        // Waits up to 2 s for the thread to end after the release.
        made.get(0).join(2000);
        assertFalse(made.get(0).isAlive());
    }

    @Test
    public void micTapWithNoRecogniserAddressKeepsTheIdleState() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With no saved mode the service starts in K9, so voice is reached through the switch
        // panel below.
        app.getSharedPreferences("xtcime_sp", 0).edit().remove("last_input_mode").commit();
        host = new ImeHost().start();
        // no base address, so no recogniser can be set up: nothing records, and the mic stays
        PlatformSettings.prefs(app).edit().remove(HttpManager.KEY_BASE_URL).commit();

        // The voice keyboard is reached only after the base address was removed.
        host.tap("切换");
        host.tap("btn_voice");
        host.tap("voice_btn");
        // The mic button stays visible, which recording() reads as idle.
        assertFalse(recording(host));
    }

    /** The text shown in the partial result's grey, or null. */
    static String greyText(ImeHost host) {
        // The field's text with its spans; a partial is marked by a ForegroundColorSpan in the
        // speech_hint colour.
        Spanned text = host.field.getText();
        int grey = host.app.getColor(R.color.speech_hint);
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // Empty spans are skipped, so a grey span that has shrunk to zero length reads as no
            // partial.
            if (span.getForegroundColor() == grey && text.getSpanEnd(span) > text.getSpanStart(span)) {
                return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            }
        }
        return null;
    }

    static boolean recording(ImeHost host) {
        // Recording is read from the mic button being hidden in the IME window; a button that is
        // not shown for any other reason also counts as recording.
        return !host.ime.getWindow().getWindow().getDecorView().findViewById(R.id.voice_btn).isShown();
    }


    /** Runs the app, its clock in step with the real one (so its timers run as on a device), until done. */
    private void await(BooleanSupplier done, String what) throws InterruptedException {
        // At most 10 s of wall time; each pass sleeps 10 ms and moves the paused main looper 10 ms
        // on, so posted delays fire about when they would on a device.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked once more after the loop; on failure the message names the wait and the current
        // field text.
        assertTrue("no " + what + "; text '" + host.text() + "'", done.getAsBoolean());
    }
}
