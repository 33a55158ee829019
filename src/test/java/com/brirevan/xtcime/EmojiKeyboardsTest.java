/*
 * Starts the keyboard inside ImeHost against a backend on a local port, then checks what the
 * emoji, sticker, GIF and translate paths show, store and send. A test may first override one of
 * the four routes with addRoute, or seed the face_emoji and recommend_gif tables through
 * RecommendGifSync's DAOs. It then calls start, which taps consent, and drives the UI by tapping
 * view ids or labels. Results are read from the field text, the toast, the ContentInfo the chat
 * field received, and the database rows.
 */
package com.brirevan.xtcime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.ContentInfo;

import app.ime.serve.FaceEmojiDeleteFunc;
import app.ime.serve.FaceEmojiServeImpl;
import app.keyboard.ui.XtcImeToast;
import app.util.Logger;

import com.brirevan.common.PlatformSettings;
import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.xtcime.bean.AiTranslateBean;
import com.brirevan.xtcime.bean.EmojiBean;
import com.brirevan.xtcime.database.DbFaceEmoji;
import com.brirevan.xtcime.database.DbRecommendGif;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import db.BaseDao;
import db.DatabaseManager;
import ime.sync.RecommendGifSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;

/**
 * J14-J17: the emoji, face-emoji (sticker) and recommended-GIF keyboards and AI translate, from the
 * program's start (consent, then the keyboard on a chat app's message field) against the stand-in
 * backend on 127.0.0.1; plus the rules they rest on: the database caches, the mapping of the
 * server's lists, the read-permission check, the translate failure paths.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiKeyboardsTest {
    /**
     * These are the routes a test overrides to make the server fail or to answer with its own
     * data.
     */
    private static final String EMOJI_LIST = "/watch-func/inputmethod/emoji/list";
    private static final String FACE_LIST = "/watch-func/inputmethod/face/list";
    private static final String GIF_LIST = "/watch-func/inputmethod/gifKeyword/listByKeyword";
    private static final String TRANSLATE = "/watch-func/inputmethod/trans";

    private ImeHost host;

    @Before
    public void setUp() {
        // the watch's storage is mounted (Glide's disk cache and the image dirs live there); the
        // process-wide singletons start afresh with this test's application
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Glide keeps one process-wide instance tied to an application. Tearing it down makes the
        // next use build a new one for this test's application.
        Glide.tearDown();
        XtcImeToast.instance = null;
        RecommendGifSync.instance = null;
        // Deleting the rows makes every test begin with empty caches, so the row counts asserted
        // below count only this test's rows.
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication(), "xtcime.db");
        db.getWritableDatabase().execSQL("DELETE FROM face_emoji");
        db.getWritableDatabase().execSQL("DELETE FROM recommend_gif");
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    /** Consent given, the keyboard up on a field that takes pictures from an app allowed to read them. */
    private ImeHost start(boolean acceptsImages) {
        host = acceptsImages ? new ImeHost().acceptingImages() : new ImeHost();
        host.start();
        // Consent must be given before the keyboard is used at all.
        host.tap("同意");
        return host;
    }

    // ---- J14 emoji keyboard ----

    @Test
    public void emojiKeyboardInsertsTheTappedEmojiOfTheServersList() {
        start(false);
        host.tap("切换");
        host.tap("btn_emoji");
        host.tap("🎂"); // only in the server's list, which replaced the local one
        assertEquals("🎂", host.text());
    }

    @Test
    public void emojiKeyboardKeepsTheLocalListWhenTheServerFails() {
        start(false);
        host.server.addRoute(EMOJI_LIST, r -> new MockResponse().setResponseCode(500));
        host.tap("切换");
        host.tap("btn_emoji");
        host.tap("😁"); // only in the local list (res/xml/emoji)
        assertEquals("😁", host.text());
    }

    @Test
    public void serverEmojisOutsideTheirTimeWindowAreDroppedAndTheRestSortedAndDecoded() {
        start(false);
        long now = System.currentTimeMillis();
        // The first entry has zero effect and expire times and is still kept, because zero counts
        // as no limit. The window starting in an hour and the one ending 1000 ms after the epoch
        // are dropped.
        host.server.addRoute(EMOJI_LIST, r -> envelope(Arrays.asList(
                emoji("&#127881;", 2, 0, 0),
                emoji("&#128557;", 0, now + 3600_000, now + 7200_000), // not yet in effect
                emoji("&#128077;", 0, 0, 1000), // expired
                emoji("&#128512;", 1, now - 1000, now + 3600_000))));
        host.tap("切换");
        host.tap("btn_emoji");
        List<String> shown = new ArrayList<>();
        for (EmojiBean e : host.ime.emojiView.getAllEmoji()) {
            shown.add(e.getHtmlCode());
        }
        // The two kept entries come out in ascending sort order, 1 before 2, with their HTML
        // entities decoded into characters.
        assertEquals(Arrays.asList("😀", "🎉"), shown);
    }

    // ---- J15 face emoji (stickers) ----

    @Test
    public void faceEmojiTapSendsTheStickerToTheChatApp() {
        start(true);
        openFaceKeyboard();
        // each sticker fetched once through Glide's disk cache, then kept in the face-emoji dir
        await(() -> cachedFiles(Logger.getFaceEmojiDir(host.app)) == 3);
        // Glide's disk cache under image_cache holds more than the three stickers, showing the
        // images passed through it.
        assertTrue(cachedFiles(host.app.getExternalFilesDir(null) + "/image_cache") > 3);
        assertEquals(3, faceRows().size());
        // Tapping the first sticker sends a ContentInfo whose clip carries the app's content URI
        // and whose link URI is the server's image address.
        host.tap("iv_face_emoji");
        assertEquals(1, host.received.size());
        ContentInfo sent = host.received.get(0);
        assertEquals("content://xtcime_content", sent.getClip().getItemAt(0).getUri().toString());
        assertEquals(host.server.baseUrl() + "files/face/smile.png", sent.getLinkUri().toString());
        assertEquals("微笑", sent.getExtras().getString("name"));
        // A successful send closes the input view.
        assertFalse(host.ime.isInputViewShown());
    }

    @Test
    public void faceEmojisComeFromTheDatabaseWhenTheServerFailsAndExpiredOnesAreDeleted() {
        // An expire of 0 means no expiry, while 1000 ms after the epoch is long past.
        DbFaceEmoji kept = face("f9", "kept", 0);
        DbFaceEmoji expired = face("f8", "expired", 1000);
        ((BaseDao) RecommendGifSync.getInstance(RuntimeEnvironment.getApplication()).emojiDao)
                .insertAll(Arrays.asList(expired, kept));
        start(true);
        host.server.addRoute(FACE_LIST, r -> new MockResponse().setResponseCode(500));
        openFaceKeyboard();
        // The adapter holds only the unexpired row, and faceRows shows the expired one is also
        // gone from the table.
        assertEquals(1, host.ime.faceEmojiView.adapter.dataList.size());
        assertEquals("kept", host.ime.faceEmojiView.adapter.dataList.get(0).getName());
        assertEquals(1, faceRows().size());
    }

    @Test
    public void noFaceListKeepsTheCachedStickers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File sticker = new File(Logger.getFaceEmojiDir(app), "smile");
        sticker.getParentFile().mkdirs();
        assertTrue(sticker.createNewFile());
        // Called with null, the delete step removes nothing from the sticker dir.
        new FaceEmojiDeleteFunc(new FaceEmojiServeImpl(app), 0).call(null);
        assertTrue(sticker.exists());
    }

    @Test
    public void stickerIsNotSentToAnAppWithoutTheReadPermission() {
        start(true);
        // the chat app's field takes pictures, but the app does not hold READ_URI
        PackageInfo info = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName());
        List<String> held = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        held.remove("com.brirevan.xtcime.permission.READ_URI");
        info.requestedPermissions = held.toArray(new String[0]);
        // A zero flag for every remaining permission marks none of them as granted. The flags
        // array must match the length of the permission list.
        info.requestedPermissionsFlags = new int[held.size()];
        openFaceKeyboard();
        host.tap("iv_face_emoji");
        // Nothing was sent. The failure is reported by toast and the keyboard stays up, unlike
        // after a successful send.
        assertTrue(host.received.isEmpty());
        assertEquals(host.app.getString(R.string.ime_commit_failed), host.toast());
        assertTrue(host.ime.isInputViewShown());
    }

    // ---- J16 meme candidate and recommended GIFs ----

    @Test
    public void memeCandidateOpensTheGifKeyboardAndATapSendsTheGif() {
        start(true);
        // The keys for n-i-h-a-o make the meme candidate appear.
        typeNihao();
        host.tap("icon_recommend_expression");
        assertEquals(1, gifRows().size()); // the server's list for the keyword, now in the database
        host.tap("item_image");
        assertEquals(1, host.received.size());
        assertEquals(host.server.baseUrl() + "files/gif/hello.gif", host.received.get(0).getLinkUri().toString());
        assertEquals("", host.text()); // the pinyin that led to the meme is taken back
        assertFalse(host.ime.isInputViewShown());
    }

    @Test
    public void gifsOfTheKeywordComeFromTheDatabaseWhenTheServerFails() {
        // The two rows have different keywords, and only the one matching the typed 你好 may be
        // shown.
        DbRecommendGif other = gif("g8", "晚安");
        DbRecommendGif mine = gif("g9", "你好");
        ((BaseDao) RecommendGifSync.getInstance(RuntimeEnvironment.getApplication()).gifDao)
                .insertAll(Arrays.asList(other, mine));
        start(true);
        host.server.addRoute(GIF_LIST, r -> new MockResponse().setResponseCode(500));
        typeNihao();
        host.tap("icon_recommend_expression");
        List<DbRecommendGif> shown = host.ime.expressionView.gifAdapter.dataList;
        assertEquals(1, shown.size());
        assertEquals("g9", shown.get(0).getServerId());
    }

    // ---- J17 AI translate ----

    @Test
    public void translateLabelReplacesTheFieldTextWithTheTranslation() {
        // the watch platform allows AI translate; the user turns it on in its settings screen
        PlatformSettings.prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("module_switch_extra_3575", "{\"ai_trans\":true}").commit();
        start(false);
        // Opens the settings screen where the local translate switch lives, and back then returns
        // to the keyboard.
        host.swipe("MNO", "up");
        host.tap("ai_translate_switch");
        host.tap("rsi_click_area");
        host.back();
        typeNihao();
        // Committing the candidate puts 你好 in the field, which is the text the translate label
        // acts on.
        host.tap("你好");
        showTranslateLabel();
        host.tap("tv_to_translate");
        assertEquals("hello", host.text());
    }

    @Test
    public void translateFailuresLeaveTheTextAndSayTranslateFailed() {
        startWithTranslate();
        typeNihao();
        host.tap("你好");
        showTranslateLabel();
        // The route fails only from here, after the label is shown, so only the translate request
        // itself fails.
        host.server.addRoute(TRANSLATE, r -> new MockResponse().setResponseCode(500));
        host.tap("tv_to_translate");
        assertEquals("你好", host.text());
        assertEquals(host.app.getString(R.string.translate_fail), host.toast());
        // The label returns to the prefix plus the name at index 1 of the target-language list,
        // ready for another try.
        assertEquals(host.app.getString(R.string.ai_trans_to_prefix)
                + host.app.getResources().getStringArray(R.array.ai_trans_target_language_name)[1], host.texts("tv_to_translate").get(0));

        // a text the backend refuses to pass (censorResult false) is not put in the field either
        AiTranslateBean refused = new AiTranslateBean();
        refused.setTransResult("hello");
        refused.setCensorResult(false);
        host.server.addRoute(TRANSLATE, r -> envelope(refused));
        // Clears the first toast so the next assertion can only pass on a new one.
        XtcImeToast.instance.dismissToast();
        host.tap("tv_to_translate");
        assertEquals("你好", host.text());
        assertEquals(host.app.getString(R.string.translate_fail), host.toast());
    }

    @Test
    public void translateIsRefusedWithoutAskingForATranslatedTextOrABlankField() throws Exception {
        startWithTranslate();
        typeNihao();
        host.tap("你好");
        showTranslateLabel();
        host.tap("tv_to_translate");
        assertEquals("hello", host.text());
        // This is the request count so far, and the refusals below must add none to it.
        int asked = host.server.mockWebServer().getRequestCount();

        // one translation until the text changes
        host.tap("tv_to_translate");
        // A second tap on text that is already translated is refused locally with ai_trans_failed.
        assertEquals(host.app.getString(R.string.ai_trans_failed), host.toast());
        assertEquals("hello", host.text());

        for (String blank : new String[]{"  ", ""}) {
            XtcImeToast.instance.dismissToast();
            // Finishes composing before the text is replaced, so no composing span is left over
            // the new text.
            host.connection.finishComposingText();
            host.field.setText(blank);
            host.ime.hasTranslate = false; // as new input would, so only the blank text is checked
            host.ime.lineCandidateView.translateText.performClick();
            // settle lets the click's work and its toast run before the check.
            host.settle();
            assertEquals(host.app.getString(R.string.ai_trans_failed), host.toast());
        }
        // An equal count proves none of the refusals reached the server.
        assertEquals(asked, host.server.mockWebServer().getRequestCount());
    }

    // ---- helpers ----

    private void startWithTranslate() {
        // the module switch comes from the watch platform, the local one from the settings screen
        PlatformSettings.prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("module_switch_extra_3575", "{\"ai_trans\":true}").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("ai_trans_local_switch", true).commit();
        start(false);
    }

    /** With the more button in the row, the to-translate icon stands for the label until tapped. */
    private void showTranslateLabel() {
        // find returns null when the icon is absent; in that case the label is already shown.
        if (ImeHost.find(host.root(), "ib_to_translate") != null) {
            host.tap("ib_to_translate");
        }
    }

    private void openFaceKeyboard() {
        host.tap("切换");
        host.tap("btn_emoji");
        host.tap("tab_face_emoji");
    }

    private void typeNihao() {
        for (String key : new String[]{"MNO", "GHI", "GHI", "ABC", "MNO"}) {
            host.tap(key);
        }
    }


    private void await(BooleanSupplier done) {
        // Runs up to 50 settle rounds and stops early once done holds.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static int cachedFiles(String dir) {
        // A null path or a missing dir counts as zero files, since File.list returns null for
        // anything that is not a directory.
        String[] names = dir == null ? null : new File(dir).list();
        return names == null ? 0 : names.length;
    }

    private List<DbFaceEmoji> faceRows() {
        // Reads every row straight from the table through the sync's DAO, without going through
        // the keyboard.
        return ((BaseDao) RecommendGifSync.getInstance(host.app).emojiDao).queryAll();
    }

    private List<DbRecommendGif> gifRows() {
        return ((BaseDao) RecommendGifSync.getInstance(host.app).gifDao).queryAll();
    }

    /**
     * Wraps the data in the backend's success envelope of code, desc and data, as the app's client
     * parses it.
     */
    private static MockResponse envelope(Object data) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(new Gson().toJson(Map.of("code", NetBaseResult.SUCCESS_CODE, "desc", "success", "data", data)));
    }

    private static EmojiBean emoji(String htmlCode, int sort, long effect, long expire) {
        EmojiBean bean = new EmojiBean();
        // The html code doubles as the id, so each entry stays distinct.
        bean.setId(htmlCode);
        bean.setHtmlCode(htmlCode);
        bean.setSort(sort);
        bean.setEffectTime(effect);
        bean.setExpireTime(expire);
        return bean;
    }

    private static DbFaceEmoji face(String id, String name, long expire) {
        DbFaceEmoji row = new DbFaceEmoji();
        row.setServerId(id);
        row.setName(name);
        row.setUrl("http://127.0.0.1:9/" + id + ".png");
        row.setEffectTime(0L);
        row.setExpireTime(expire);
        return row;
    }

    private static DbRecommendGif gif(String id, String keyword) {
        DbRecommendGif row = new DbRecommendGif();
        row.setServerId(id);
        row.setKeyword(keyword);
        row.setName(keyword);
        row.setUrl("http://127.0.0.1:9/" + id + ".gif");
        row.setEffectTime(0L);
        // Zero effect and expire times keep the GIF valid, as with the emoji list.
        row.setExpireTime(0L);
        return row;
    }
}
