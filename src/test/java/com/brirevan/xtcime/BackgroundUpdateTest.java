package com.brirevan.xtcime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.ime.serve.ResourceOnSubscribe;
import app.ime.serve.ResourceServe;
import app.storage.FileUtil;
import app.util.Logger;

import com.brirevan.common.PlatformSettings;
import com.brirevan.httplib.HttpManager;
import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.xtcime.bean.ResourceBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import rx.Observable;
import stats.InputModeManager;
import stats.InputPerfStatistics;

/**
 * J18-J22: the background updates that run when the keyboard hides, and the engine release alarm. Most
 * tests start the program (keyboard shown on a text field, then hidden, as a user would) against the
 * stand-in backend on 127.0.0.1, on Wi-Fi. The updates that a test is not about are
 * held back by their 24 h gates (their last-update prefs set to now), since all of them start on a hide.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {
    private static final String RESOURCE_INFO = "/watch-func/inputmethod/resource/info";
    private static final String[] GATES = {"resource_update_time", "comm_candidate_update_time",
            "rec_gif_keyword_update_time", "sensitive_update_time"};

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences sp;
    private ImeHost host;
    private ResourceBean offered;

    @Before
    public void setUp() throws Exception {
        // a new Application per test: drop the http singleton that holds the previous one
        ReflectionHelpers.setStaticField(HttpManager.class, "instance", null);
        sp = app.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
        sp.edit().putBoolean("privacy_allowed", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    // ---- J18 dictionary update ----

    @Test
    public void newerDictionaryIsInstalledOnHideAndItsWordIsOfferedAfterReInit() throws Exception {
        onlyUpdate("resource_update_time");
        ImeHost host = show(new ImeHost());
        typeK9(host, "shijie");
        assertFalse(host.texts("rv_line_candidate").contains("世界"));
        for (int i = 0; i < 6; i++) {
            host.tap("删除");
        }

        hide(host);
        await(host, () -> sp.getBoolean("resource_fetch_end", false) && host.ime.needReInit);
        assertTrue(read(Logger.getDictDir(app) + "dict_version.json").contains("\"revision\":8"));

        host.ime.requestShowSelf(0);
        awaitEngine(host);
        typeK9(host, "shijie");
        assertEquals("世界", host.texts("rv_line_candidate").get(0));
    }

    @Test
    public void aZipFailingItsMd5OrUnzipLeavesTheOldDictionaryInPlace() throws Exception {
        byte[] broken = "PK\u0003\u0004 not a zip".getBytes(StandardCharsets.UTF_8);
        onlyUpdate("resource_update_time");
        ImeHost host = show(new ImeHost());
        String name = "dict_V1.2.9_1767398400.zip";
        AtomicInteger downloads = new AtomicInteger();
        host.server.addRoute("/broken/" + name, request -> {
            downloads.incrementAndGet();
            return new MockResponse().setBody(new Buffer().write(broken));
        });
        // md5 mismatch: the zip is fetched again, then the fetch gives up
        offerDictionary(name, "00000000000000000000000000000000");
        hide(host);
        await(host, () -> sp.getBoolean("resource_fetch_end", false) && sp.getLong("resource_update_time", 1) == 0);
        assertEquals(2, downloads.get());
        assertOldDictionary();

        // the md5 matches but the zip does not unpack (a failed fetch is tried again at the next hide)
        offerDictionary(name, md5(broken));
        host.ime.requestShowSelf(0);
        awaitEngine(host);
        hide(host);
        await(host, () -> sp.getBoolean("resource_fetch_end", false) && sp.getLong("resource_update_time", 1) == 0);
        assertEquals(3, downloads.get());
        assertOldDictionary();
    }

    @Test
    public void noNewerDictionaryDownloadsNothingAndWaitsADay() throws Exception {
        onlyUpdate("resource_update_time");
        ImeHost host = show(new ImeHost());
        // the backend describes its zip but says the watch's dictionary is current
        String name = "dict_V1.2.8_1767312000.zip";
        offerDictionary(name, "c296cb9151644215b3351a764c73d783");
        offered.setExistsUpdate(false);
        AtomicInteger downloads = new AtomicInteger();
        host.server.addRoute("/broken/" + name, request -> {
            downloads.incrementAndGet();
            return new MockResponse().setResponseCode(404);
        });
        hide(host);
        await(host, () -> sp.getBoolean("resource_fetch_end", false));
        assertEquals(0, downloads.get());
        assertTrue(System.currentTimeMillis() - sp.getLong("resource_update_time", 0) < 60_000);
        assertOldDictionary();
    }

    @Test
    public void aFailedInstallMovePutsTheInstalledDictionaryBack() throws Exception {
        new ImeHost().onWifi();
        ResourceServe serve = new ResourceServe(app);
        // a plain file stands where the unpacked download should be: its version file cannot be written
        FileUtil.deletePath(serve.tmpDir);
        assertTrue(new File(serve.tmpDir).createNewFile());
        ResourceBean bean = new ResourceBean();
        bean.setFileName("dict_V1.2.9_1767398400.zip");
        assertFalse((Boolean) Observable.create(new ResourceOnSubscribe(1, bean, serve)).toBlocking().first());
        assertOldDictionary();
    }

    // ---- J19 sensitive words ----

    @Test
    public void downloadedSensitiveListMasksAListedWordInWhatIsSent() {
        // the watch platform turns masking on for this device (module 3028, asterisks)
        PlatformSettings.prefs(app).edit().putBoolean("module_switch_3028", true)
                .putString("module_switch_extra_3028", "{\"sensitive_dismiss\":false,\"sensitive_asterisk\":true}").commit();
        onlyUpdate("sensitive_update_time");
        ImeHost host = show(new ImeHost());
        hide(host);
        await(host, () -> host.ime.needReInit && sp.getLong("sensitive_update_time", 0) > 0);

        // 傻瓜 is only on the downloaded list
        host.field.setText("你是傻瓜");
        host.ime.requestShowSelf(0);
        awaitEngine(host);
        assertEquals(1, host.ime.engine.getSensitiveVersion().getServerVersion());
        host.tap("common_send");
        assertEquals("你是**", host.text());
    }

    // ---- J20 meme keywords ----

    @Test
    public void downloadedMemeKeywordIsOfferedAsMemeCandidate() {
        onlyUpdate("rec_gif_keyword_update_time");
        // a chat field that takes images: memes are offered there
        ImeHost host = show(new ImeHost().acceptingImages());
        hide(host);
        await(host, () -> host.ime.needReInit);
        assertTrue(sp.getString("rec_gif_keyword", "").contains("开心"));

        host.ime.requestShowSelf(0);
        awaitEngine(host);
        typeK9(host, "kaixin");
        View row = ImeHost.findId(host.root(), "rv_line_candidate");
        assertTrue(memeShown((ViewGroup) row, "开心"));
    }

    // ---- J21 common candidates ----

    @Test
    public void commonCandidatesAreStoredAndShownWithNothingTyped() {
        onlyUpdate("comm_candidate_update_time");
        ImeHost host = show(new ImeHost());
        assertFalse(host.texts("rv_line_candidate").contains("马上回来"));
        hide(host);
        await(host, () -> !sp.getString("comm_candidate_list", "").isEmpty());
        assertTrue(sp.getString("comm_candidate_list", "").startsWith("好的,我在上课,马上回来"));

        host.ime.requestShowSelf(0);
        awaitEngine(host);
        List<String> row = host.texts("rv_line_candidate");
        assertEquals("", host.composing());
        assertEquals("好的", row.get(0));
        assertTrue(row.contains("马上回来"));
    }

    // ---- J22 release alarm and daily events ----

    @Test
    public void engineIsReleasedThreeMinutesAfterHidingAndDailyEventsCarryTheCounts() {
        onlyUpdate(null);
        ShadowAlarmManager.setAutoSchedule(true);
        ImeHost host = show(new ImeHost());
        typeK9(host, "ni");
        long k9Uses = InputModeManager.getInstance().k9Count;
        long k9Timed = InputPerfStatistics.instance.k9Count;
        assertTrue(k9Uses > 0 && k9Timed >= 2);
        hide(host);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertTrue(host.ime.hasEngineInit());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(host.ime.engine);
        assertTrue(event("xtc_ime_use_times").contains("k9Cnt=" + k9Uses));
        assertTrue(event("xtc_ime_input_perf").contains("k9Cnt=" + k9Timed));
        assertEquals(0, InputPerfStatistics.instance.k9Count);

        host.ime.requestShowSelf(0);
        awaitEngine(host);
        assertTrue(host.ime.hasEngineInit());
    }

    // ---- helpers ----

    /** Holds back every background update but the given one (its pref name), as done within the day. */
    private void onlyUpdate(String gate) {
        SharedPreferences.Editor e = sp.edit();
        for (String g : GATES) {
            if (!g.equals(gate)) {
                e.putLong(g, System.currentTimeMillis());
            }
        }
        e.commit();
    }

    private ImeHost show(ImeHost newHost) {
        // the watch's storage is mounted and it is on Wi-Fi
        host = newHost.onWifi().start();
        awaitEngine(host);
        return host;
    }

    private static void awaitEngine(ImeHost host) {
        await(host, () -> !host.ime.engineIniting && host.ime.hasEngineInit());
    }

    /** The user leaves the keyboard (the watch's back gesture): the framework hides its window. */
    private static void hide(ImeHost host) {
        host.ime.hideWindow();
        host.settle();
    }

    /** Taps the K9 keys of the pinyin's letters. */
    private static void typeK9(ImeHost host, String pinyin) {
        for (char c : pinyin.toCharArray()) {
            for (String key : new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"}) {
                if (key.indexOf(Character.toUpperCase(c)) >= 0) {
                    host.tap(key);
                }
            }
        }
    }

    /** Whether a candidate of the row shows the text with the meme mark. */
    private static boolean memeShown(ViewGroup row, String text) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View item = row.getChildAt(i);
            View icon = item.findViewById(R.id.icon_recommend_expression);
            android.widget.TextView label = item.findViewById(R.id.item_txt);
            if (label != null && text.contentEquals(label.getText()) && icon != null && icon.isShown()) {
                return true;
            }
        }
        return false;
    }

    private void assertOldDictionary() throws Exception {
        assertTrue(read(Logger.getDictDir(app) + "dict_version.json").contains("\"revision\":7"));
    }

    /** The backend offers a dictionary zip served from /broken/. */
    private void offerDictionary(String name, String md5) {
        ResourceBean bean = new ResourceBean();
        offered = bean;
        bean.setExistsUpdate(true);
        bean.setFileName(name);
        bean.setZipUrl(host.server.baseUrl() + "broken/" + name);
        bean.setFileMD5(md5);
        bean.setResVer("1.2.9");
        bean.setResTimeStamp(1767398400L);
        host.server.addRoute(RESOURCE_INFO, request -> ok(bean));
    }

    private static MockResponse ok(Object data) {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new Gson().toJson(Map.of("code", NetBaseResult.SUCCESS_CODE, "desc", "success", "data", data)));
    }

    /** The last analytics event of that id, as the analytics stand-in logged it. */
    private static String event(String id) {
        String found = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BehaviorUtil")) {
            if (item.msg.startsWith("customEvent " + id + " ")) {
                found = item.msg;
            }
        }
        return found;
    }

    private static void await(ImeHost host, BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
