/*
 * Drives AsrManagerHelper's init through a websocket and token server started on a local port for
 * each test. Every listener callback is logged as a short string, so a test can compare the exact
 * event sequence. Each step seeds or clears the cached token in xtcime_sp, may arm a server fault
 * through AsrSocketHandler.nextFault, calls init, then polls with await until the expected
 * callback arrives. restart releases the shared helper and clears the log, so several handshakes
 * can run in one test against the same server and preferences.
 */
package com.brirevan.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import backend.AsrSocketHandler;
import backend.BackendServer;

import com.brirevan.common.PlatformSettings;
import com.brirevan.httplib.HttpManager;
import com.brirevan.httplib.net.BaseUrlManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The platform ASR backend (AsrManagerHelper → AsrManager → AsrServiceImpl/AsrWebSocket) against the
 * stand-in websocket server and JWT endpoint: the handshake's failures and the token cache rules.
 * Recognition itself is tested from the voice keyboard (app.keyboard.ui.VoiceKeyboardViewTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AsrManagerHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks arrive on other threads, so the log is synchronized. Each entry is a kind plus,
     * for errors and events, its code, e.g. "error 3003".
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private BackendServer server;
    private SharedPreferences sp;

    private final IAsrListener listener = new IAsrListener() {
        public void onInit() { events.add("init"); }
        public void onAsrResult(AsrInfo info) { events.add((info.isFinish() ? "final " : "partial ") + info.getText()); }
        public void onAudioProcess(byte[] data, int index) { }
        public void onError(int code, String msg) { events.add("error " + code); }
        public void onRecordStart() { events.add("recordStart"); }
        public void onRecordEnd() { events.add("recordEnd"); }
        public void onEvent(int event, Bundle bundle) { events.add("event " + event); }
        public void onClose() { events.add("close"); }
        public void onStopEvent(int event, Bundle bundle) { events.add("stop " + event); }
    };

    @Before
    public void setUp() throws Exception {
        // a new Application per test: drop the http singleton that holds the previous one
        ReflectionHelpers.setStaticField(HttpManager.class, "instance", null);
        // Port 0 lets the system pick a free port.
        server = new BackendServer().start(0);
        server.pointAppAt(app);
        // This is the platform's account id. The helper compares it with asr_watch_id to decide
        // whether a cached token still belongs to this account, as the second test shows.
        PlatformSettings.prefs(app).edit().putString("watch_id", "watch-1").commit();
        sp = app.getSharedPreferences("xtcime_sp", 0);
    }

    @After
    public void tearDown() throws Exception {
        // getInstance hands back the same helper throughout a test, so releasing it here ends
        // whatever session the last init opened before the server closes.
        AsrManagerHelper.getInstance(app).release();
        server.close();
    }

    private AsrManagerHelper init() {
        AsrManagerHelper helper = AsrManagerHelper.getInstance(app);
        // The websocket address is BaseUrlManager's IME socket base with ws appended.
        helper.init(AsrManager.ASR_TYPE.TYPE_XTC, "app-key", BaseUrlManager.getImeWsUrl(app) + "ws", listener);
        return helper;
    }

    private void await(String event) throws InterruptedException {
        await(() -> has(event), event);
    }

    private void await(BooleanSupplier done, String what) throws InterruptedException {
        // the app's clock follows the real one, so its timers (net VAD) run as on a device
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms for up to 10 s of real time. Each round also advances the main looper
        // by 10 ms, so callbacks posted there get to run.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The failure message includes the whole log, which shows what arrived instead.
        assertTrue("no " + what + " in " + events, done.getAsBoolean());
    }

    private boolean has(String prefix) {
        // Iterating a synchronized list needs its lock held by hand; otherwise a callback adding
        // an entry could break the loop.
        synchronized (events) {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void restart() {
        AsrManagerHelper.getInstance(app).release();
        // Clearing the log lets the next step compare its events starting from empty.
        events.clear();
    }

    @Test
    public void handshakeFailuresReachTheListener() throws Exception {
        // an unexpired cached token that the service did not issue: jwtAuthResp 401 -> 3003
        sp.edit().putString("asr_watch_id", "watch-1").putString("asr_jwt_token",
                "{\"jwtToken\":\"forged\",\"expireTime\":" + (System.currentTimeMillis() + 3600_000L) + "}").commit();
        AsrManagerHelper helper = init();
        await("error");
        // The exact list proves the forged token led straight to the error, with no init before
        // it.
        assertEquals("[error 3003]", events.toString());
        assertFalse(helper.hasInit());
        assertEquals(AsrManagerHelper.InitState.NOT_INITIALIZED, helper.mInitState);

        // a text frame is only a warning: the handshake still completes
        restart();
        // Drops the forged token so this handshake fetches a valid one.
        sp.edit().remove("asr_jwt_token").commit();
        AsrSocketHandler.nextFault = AsrSocketHandler.Fault.TEXT_FRAME;
        init();
        await("init");
        // Code 3004 arrives as an event, not as an error, and init still follows it.
        assertEquals("[event 3004, init]", events.toString());

        // the server closes the socket instead of answering: its close code
        restart();
        AsrSocketHandler.nextFault = AsrSocketHandler.Fault.CLOSE;
        helper = init();
        await("error");
        assertEquals("[error 4001]", events.toString());
        // This failure also leaves the helper uninitialized, as the forged token did.
        assertEquals(AsrManagerHelper.InitState.NOT_INITIALIZED, helper.mInitState);
    }

    @Test
    public void cachedTokenIsReusedUntilItExpiresOrTheAccountChanges() throws Exception {
        init();
        await("init");
        // The token is cached as a JSON object holding jwtToken and expireTime.
        String first = sp.getString("asr_jwt_token", "");
        assertTrue(first, first.contains("jwtToken"));

        // same account, token valid: used as is
        restart();
        init();
        await("init");
        // An unchanged string shows the second handshake neither fetched nor rewrote the token.
        assertEquals(first, sp.getString("asr_jwt_token", ""));

        // another account: the cached token is dropped and a new one fetched
        restart();
        PlatformSettings.prefs(app).edit().putString("watch_id", "watch-2").commit();
        init();
        await("init");
        String second = sp.getString("asr_jwt_token", "");
        assertNotEquals(first, second);
        assertEquals("watch-2", sp.getString("asr_watch_id", ""));

        // expiring within 30 s counts as expired: a new one is fetched
        restart();
        // Pulls the jwtToken value out of the cached JSON so it can be stored again with a shorter
        // expiry.
        String token = second.replaceAll(".*\"jwtToken\":\"([^\"]*)\".*", "$1");
        // The expiry is 10 000 ms ahead, which is below the 30 000 ms margin, so the helper must
        // treat this token as expired.
        sp.edit().putString("asr_jwt_token", "{\"jwtToken\":\"" + token + "\",\"expireTime\":"
                + (System.currentTimeMillis() + 10_000L) + "}").commit();
        init();
        await("init");
        // The new cache no longer contains the old token string, which proves a fetch took place.
        assertFalse(sp.getString("asr_jwt_token", "").contains(token));
    }
}
