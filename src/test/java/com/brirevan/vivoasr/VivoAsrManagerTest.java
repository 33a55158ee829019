/*
 * Runs VivoAsrManager end to end against a recognition websocket on a local port. The microphone
 * reads a WAV stream installed in MicFeed, and the app's clock is advanced by hand. initManager
 * wires a listener that logs results, errors and the end as strings, then waits for init. Each
 * test sets the socket's static finalDelayMs, starts a session, and steps the looper until "end"
 * appears, then checks which error came before it.
 */
package com.brirevan.vivoasr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;

import backend.BackendServer;
import backend.MicFeed;
import backend.VivoAccountRoute;
import backend.VivoAsrSocket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The vivo speech SDK's rules on the final result, against the stand-in recognition websocket, with the
 * microphone fed test data (asr/tone.wav: 0.1 s of silence, then a 0.8 s tone at about -18 dBFS) on the
 * app's clock. (Partial and final text and the server's error answer: VoiceKeyboardViewVivoTest, J13.)
 */
@RunWith(RobolectricTestRunner.class)
public class VivoAsrManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        server.pointAppAt(app);
        // The manager records from the microphone, which needs RECORD_AUDIO.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MicFeed.install(getClass().getResourceAsStream("/asr/tone.wav"));
    }

    @After
    public void tearDown() throws Exception {
        // finalDelayMs is static, so without this reset one test's delay would carry into the
        // next.
        VivoAsrSocket.finalDelayMs = 0;
        server.close();
    }

    /** The client's result timer (5 s after the end of audio) and its empty-final rule. */
    @Test
    public void lateOrEmptyFinalEndsWithAnError() throws IOException {
        VivoAsrManager manager = initManager();
        try {
            // A final held back 60 s is far past the 5 s result timer, so the client gives up with
            // 30201 first.
            VivoAsrSocket.finalDelayMs = 60000;
            manager.start();
            // 15 000 ms of fake time covers the 0.9 s of audio plus the 5 s timer, with room to
            // spare.
            run(() -> events.contains("end"), 15000);
            assertTrue(events.toString(), events.contains("error 30201 获取ASR结果超时"));

            VivoAsrSocket.finalDelayMs = 0;
            events.clear();
            // heard by the client's VAD, yet too faint for the server to find a voice in it
            MicFeed.install(new ByteArrayInputStream(faintToneWav()));
            manager.start();
            run(() -> events.contains("end"), 15000);
            assertTrue(events.toString(), events.contains("error 30213 get response, but no result data return"));
        } finally {
            manager.release();
        }
    }

    /** The client's 62 s cap on a session: here the end of speech is waited for 60 s and the final comes late. */
    @Test
    public void sessionEndsAtItsTotalTimeout() throws Exception {
        VivoAsrManager manager = initManager();
        try {
            VivoAsrSocket.finalDelayMs = 70000;
            // The 60000 ms wait keeps the session open on silence until the 62 s cap takes over.
            // The 70 s final delay is later still, so only the cap can end the session.
            manager.setVadTime(5000, 60000);
            manager.start();
            // Waiting for a partial first proves recognition began before the clock is pushed
            // ahead.
            run(() -> events.stream().anyMatch(e -> e.startsWith("partial")), 5000);
            // Sixty-two one-second steps reach the cap. The 50 ms real sleep after each step gives
            // the socket and recorder threads time to react to the new time.
            for (int s = 0; s < 62; s++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Thread.sleep(50);
            }
            run(() -> events.contains("end"), 5000);
            assertTrue(events.toString(), events.contains("error 30205 语音识别总时间超时"));
        } finally {
            manager.release();
        }
    }

    private VivoAsrManager initManager() {
        VivoAsrManager manager = new VivoAsrManager(app);
        manager.setRecognizeListener(new VivoAsrManager.VivoRecognizeListener() {
            @Override public void onInit() { events.add("init"); }
            @Override public void onRecordStart() { }
            @Override public void onRecordEnd() { }
            @Override public void onSpeechStart() { }
            @Override public void onSpeechEnd() { }
            @Override public void onVolumeChanged(int volume) { }
            @Override public void onAudioProcess(byte[] buffer, int length) { }
            @Override public void onAsrResult(String text, boolean isLast) { events.add((isLast ? "final " : "partial ") + text); }
            @Override public void onError(int code, String message) { events.add("error " + code + " " + message); }
            @Override public void onEnd() { events.add("end"); }
            @Override public void onEvent(int type, Bundle bundle) { }
        });
        // The path comes from the socket class, so client and server agree on it.
        String wsHost = "ws://127.0.0.1:" + server.port() + VivoAsrSocket.PATH;
        manager.init("user-1", "1.0.0", "1.0.0", wsHost, VivoAccountRoute.APP_ID, VivoAccountRoute.apiKey);
        // Init completes asynchronously, and 10 s of fake time bounds the wait for it.
        run(() -> events.contains("init"), 10000);
        return manager;
    }

    /** 0.6 s of a 16 kHz mono tone at about -33 dBFS, as a WAV file. */
    private static byte[] faintToneWav() {
        // 9600 samples at 16 000 Hz last 0.6 s, at two bytes each.
        int samples = 9600;
        // The buffer is 44 header bytes plus the samples, little-endian as WAV requires.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The numeric header fields in order are the remaining size (total minus 8), PCM format 1,
        // one channel, 16 000 Hz, a byte rate of 16 000 × 2 = 32 000, a block size of 2, and 16
        // bits per sample.
        b.putInt(0x46464952).putInt(36 + samples * 2).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .putInt(0x61746164).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A peak of 1000 out of 32 767 gives an RMS of about 707, near -33 dBFS. A step of
            // 0.08 rad per sample is about 204 Hz at 16 kHz.
            b.putShort((short) (1000 * Math.sin(i * 0.08)));
        }
        return b.array();
    }

    /** Runs the main looper and the fake clock (10 ms steps) until done, at most maxMs of fake time. */
    private static void run(BooleanSupplier done, long maxMs) {
        // maxMs counts fake time only. Each 10 ms step also sleeps 10 ms of real time so the
        // network threads keep up.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, after which later sleeps return at once and the
                // loop continues on fake time alone.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything that was posted during the final check.
        ShadowLooper.idleMainLooper();
    }
}
