/*
 * Static helpers for logging, system properties, device and network checks, app storage paths,
 * dictionary file copying and hashing, image row conversion, and code-point and input-type
 * arithmetic. The path helpers all build on baseDir, so they share its choice of external or
 * internal files dir. They all return null for a null context, and every path ends in a separator.
 * The instance side exists only for AppLog and Rx error chains, and the static STRINGS map is the
 * one piece of shared state.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;

import com.brirevan.xtcime.bean.ImageEffectTime;
import com.brirevan.xtcime.database.DbImageEffectTime;

import rx.functions.Action1;

/**
 * The app's grab-bag of log, path, storage, device and text helpers. The tree calls the same helper
 * under several names (getDictDir = getResourcePath = getResourceDirectory ...); each alias hands on
 * to one body. An instance is the small logger sink that AppLog writes through, and an
 * Action1&lt;Throwable&gt; that logs an error of an Rx chain.
 */
public class Logger implements Action1<Throwable> {

    /**
     * Tag used by the helpers that take no tag, by logCost, by reportError and by call.
     */
    private static final String TAG = "XtcIme";

    /** Levels of the instance sink (AppLog). */
    public enum Level { Verbose, Debug, Info, Warn, Error }

    /**
     * ConcurrentHashMap rejects null keys and values, hence the null checks in putString and
     * getString; any thread may read and write it.
     */
    private static final ConcurrentHashMap<String, String> STRINGS = new ConcurrentHashMap<>();

    // ------------------------------------------------------------------ instance sink

    public void log(Level level, String tag, String msg, Throwable tr) {
        // Error falls to the default branch, Log.ERROR.
        int priority;
        switch (level) {
            case Verbose: priority = Log.VERBOSE; break;
            case Debug: priority = Log.DEBUG; break;
            case Info: priority = Log.INFO; break;
            case Warn: priority = Log.WARN; break;
            default: priority = Log.ERROR; break;
        }
        // With a throwable, the stack trace follows on a new line; without one, a null message
        // prints as null.
        Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(tr));
    }

    /** Rx error action: logs the throwable. */
    @Override
    public void call(Throwable throwable) {
        // Logged at error level under TAG, with the throwable's toString as the message, followed
        // by its stack trace.
        error(TAG, throwable);
    }

    // ------------------------------------------------------------------ logging

    public static void verbose(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }

    /**
     * String.valueOf passes a null message through as the text null, here and in every helper
     * below.
     */
    public static void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void info(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void error(String tag, Throwable tr) { Log.e(tag, String.valueOf(tr), tr); }

    public static void error(String tag, String msg, Throwable tr) { Log.e(tag, String.valueOf(msg), tr); }

    /**
     * log, d and D are debug aliases, w is warn, e is error, and the log-prefixed names map to the
     * level in their name.
     */
    public static void log(String tag, String msg) { debug(tag, msg); }

    public static void d(String tag, String msg) { debug(tag, msg); }

    public static void D(String tag, String msg) { debug(tag, msg); }

    public static void w(String tag, String msg) { warn(tag, msg); }

    public static void e(String tag, String msg) { error(tag, msg); }

    public static void logDebug(String tag, String msg) { debug(tag, msg); }

    public static void logInfo(String tag, String msg) { info(tag, msg); }

    public static void logWarn(String tag, String msg) { warn(tag, msg); }

    public static void logError(String tag, String msg) { error(tag, msg); }

    public static void logError(String tag, Throwable tr) { error(tag, tr); }

    /** A failed step that the caller goes on after. */
    public static void logFailure(String tag, String msg) { warn(tag, msg); }

    /** Logs the milliseconds since startNanos (a System.nanoTime() value). */
    public static void logCost(long startNanos, String what) {
        // For a start taken 2,500,000 ns earlier, this prints 2.5ms.
        Log.d(TAG, what + " cost:" + elapsedMillis(startNanos) + "ms");
    }

    public static void timing(long startNanos, String what) { logCost(startNanos, what); }

    public static double elapsedMillis(long startNanos) {
        // Dividing by a double keeps the fraction: 1,250,000 ns gives 1.25.
        return (System.nanoTime() - startNanos) / 1000000.0d;
    }

    /** Analytics stand-in for an error event: a log line. */
    public static void reportError(Context context, int code, String desc) {
        // context is not used; only code and desc reach the log.
        Log.w(TAG, "reportError code:" + code + ", desc:" + desc);
    }

    // ------------------------------------------------------------------ system properties

    public static String getSystemProperty(String key, String def) {
        // SystemProperties is a hidden class, so it is reached by reflection. Any failure, such as
        // running off-device, returns def.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            Object v = get.invoke(null, key, def);
            // A null result also falls back to def.
            return v == null ? def : (String) v;
        } catch (Throwable t) {
            return def;
        }
    }

    public static boolean getBooleanProperty(String key) {
        String v = getSystemProperty(key, "false");
        // Only true, in any case, or 1 counts as on; an absent key reads as false.
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** A debug switch ("log.tag.enable.*") set as a system property. */
    public static boolean isTagEnabled(String tag) { return getBooleanProperty(tag); }

    /** Updating the dictionary from a newer asset zip; on unless the property turns it off. */
    public static boolean isAssetUpdateEnabled() {
        // Any value other than false, in any case, keeps updating on, including an empty string.
        return !"false".equalsIgnoreCase(getSystemProperty("persist.xtcime.asset_update", "true"));
    }

    /** A process-wide string store. */
    public static void putString(String key, String value) {
        if (key == null) return;
        // A null value removes the key, so putString(key, null) clears it.
        if (value == null) STRINGS.remove(key); else STRINGS.put(key, value);
    }

    public static String getString(String key) { return key == null ? null : STRINGS.get(key); }

    // ------------------------------------------------------------------ device

    public static String getDeviceModel() { return Build.MODEL; }

    public static String getModel() { return getDeviceModel(); }

    public static String getDeviceId() {
        @SuppressWarnings("deprecation") String serial = Build.SERIAL;
        // The serialno property is read first; Build.SERIAL is used only when the lookup fails or
        // gives null.
        return getSystemProperty("ro.serialno", serial);
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context or a missing ConnectivityManager counts as offline.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports connected.
        return info != null && info.isConnected();
    }

    public static int toPixelSize(Context context, float dp) {
        // Adding 0.5 before truncating rounds a positive result to the nearest whole number: 3 dp
        // at density 1.5 is 4.5, plus 0.5, giving 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ------------------------------------------------------------------ storage and paths

    public static boolean isExternalStorageReady() {
        // Only MEDIA_MOUNTED counts; a read-only mount is not ready.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardMounted() { return isExternalStorageReady(); }

    public static boolean isStorageReady() { return isExternalStorageReady(); }

    public static boolean canUseExternalStorage() { return isExternalStorageReady(); }

    /** At least 50 MB free on the data partition. */
    public static boolean hasEnoughSpace() {
        File data = Environment.getDataDirectory();
        long free = data == null ? 0L : data.getUsableSpace();
        // When the data partition reports 0 bytes or is missing, external storage is checked
        // instead.
        if (free == 0L) {
            File ext = Environment.getExternalStorageDirectory();
            free = ext == null ? 0L : ext.getUsableSpace();
        }
        // The free space must be strictly more than 52,428,800 bytes, so exactly 50 MB fails.
        return free > 50L * 1024 * 1024;
    }

    /** The app's files dir on external storage, or the internal one when there is none. */
    private static String baseDir(Context context) {
        if (context == null) return null;
        // When there is no external files dir, for example with no mounted storage, the internal
        // files dir is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        return dir.getAbsolutePath() + File.separator;
    }

    private static String subDir(Context context, String name) {
        String base = baseDir(context);
        // A null base propagates, so every path getter returns null for a null context. For a base
        // B ending in the separator, the name dict yields B, then dict, then the separator.
        return base == null ? null : base + name + File.separator;
    }

    /** The engine's resource (dictionary) dir, ending in a separator. */
    public static String getDictDir(Context context) { return subDir(context, "dict"); }

    /**
     * getResourcePath through getTempDir all return the dict dir itself; getTempDir is not the
     * dict_tmp dir that getTempResourcePath returns.
     */
    public static String getResourcePath(Context context) { return getDictDir(context); }

    public static String getResourceDirectory(Context context) { return getDictDir(context); }

    public static String getStoragePath(Context context) { return getDictDir(context); }

    public static String getMemeDictDir(Context context) { return getDictDir(context); }

    public static String getTempDir(Context context) { return getDictDir(context); }

    /** Creates the dictionary dir. */
    public static void prepareStorage(Context context) {
        String dir = getDictDir(context);
        // mkdirs also creates missing parents, and an existing dir is left as it is.
        if (dir != null) new File(dir).mkdirs();
    }

    /** Where the previous dictionary dir is kept while a new one is installed. */
    public static String getAssetDictDir(Context context) { return subDir(context, "dict_backup"); }

    /** Where a downloaded dictionary zip is unpacked. */
    public static String getTempResourcePath(Context context) { return subDir(context, "dict_tmp"); }

    /** Work dir of the sensitive-word list. */
    public static String getSensitiveDir(Context context) { return subDir(context, "dict_sensitive"); }

    /** Image cache of the recommended GIFs (ImageLoader cache type 2). */
    public static String getRecommendGifDir(Context context) { return subDir(context, "recommend_gif"); }

    public static String getMemeCacheDir(Context context) { return getRecommendGifDir(context); }

    public static String getImageCacheDir(Context context) { return getRecommendGifDir(context); }

    /** Image cache of the face emoji (ImageLoader cache type 1). */
    public static String getFaceEmojiDir(Context context) { return subDir(context, "face_emoji"); }

    public static String getSecondaryImageCacheDir(Context context) { return getFaceEmojiDir(context); }

    /** Copies assets/dict/&lt;name&gt; into the dictionary dir. */
    public static boolean copyDictFromAssets(Context context, String name) {
        String dir = getDictDir(context);
        if (dir == null || name == null) return false;
        // The target dir is made first so that FileOutputStream can create the file; an existing
        // file of that name is overwritten.
        new File(dir).mkdirs();
        // The asset path is dict, the separator, then name. Both streams close when the block
        // exits, even on failure.
        try (InputStream in = context.getAssets().open("dict" + File.separator + name);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the asset, which ends the copy loop.
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            // Any failure, including a missing asset, is logged and reported as false.
            error(TAG, "copyDictFromAssets " + name, e);
            return false;
        }
    }

    /** Lower-case hex MD5 of a file, or null when it cannot be read. */
    public static String getFileMd5(String path) {
        if (path == null) return null;
        File file = new File(path);
        // A missing path or a directory gives null without any read.
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            // b & 0xff lifts each byte into 0 to 255 before formatting, so a byte of -1 prints as
            // ff and not as a sign-extended value. The 16-byte digest gives 32 hex characters.
            for (byte b : md.digest()) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            error(TAG, "getFileMd5 " + path, e);
            return null;
        }
    }

    public static String computeFileMd5(String path) { return getFileMd5(path); }

    // ------------------------------------------------------------------ images

    /** The picture fields of a cached DB row as the bean the image cache and keyboards use. */
    public static ImageEffectTime toImageEffectTime(DbImageEffectTime db) {
        // A null row gives null.
        if (db == null) return null;
        ImageEffectTime t = new ImageEffectTime();
        t.setId(db.serverId);
        t.setName(db.name);
        t.setUrlKey(db.urlKey);
        t.setUrl(db.url);
        t.setPicKey(db.picKey);
        t.setAppUrl(db.appUrl);
        t.setSort(db.sort);
        // Null times become 0; the other fields are copied as they are.
        t.setEffectTime(db.effectTime == null ? 0L : db.effectTime);
        t.setExpireTime(db.expireTime == null ? 0L : db.expireTime);
        return t;
    }

    // ------------------------------------------------------------------ text and input types

    /** Number of code points; 0 for null. */
    public static int codePointLength(CharSequence text) {
        // A character outside the Basic Multilingual Plane is two chars but one code point, so the
        // letter a followed by one such character has length 2.
        return text == null ? 0 : Character.codePointCount(text, 0, text.length());
    }

    public static int getTextLength(String text) { return codePointLength(text); }

    /** The char index of code point index cp in text (clamped to the text). */
    public static int codePointToCharIndex(int cp, CharSequence text) {
        // Zero or negative indices give 0.
        if (text == null || cp <= 0) return 0;
        int count = Character.codePointCount(text, 0, text.length());
        // An index at or past the code-point count gives text.length(). For a, then one two-char
        // character, then b, index 2 gives char index 3.
        if (cp >= count) return text.length();
        return Character.offsetByCodePoints(text, 0, cp);
    }

    public static boolean isSingleLineInputType(int inputType) {
        // True whenever the multi-line flag is absent, whatever the input class, so number and
        // phone fields also count as single-line.
        return (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0;
    }

    public static boolean isTextInputType(int inputType) {
        // Only the class bits are compared, so flags and variations do not matter.
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
    }

    /** Passwords, e-mail addresses and URIs: fields typed in letters and symbols, not pinyin. */
    public static boolean isSpecialInputType(int inputType) {
        int cls = inputType & InputType.TYPE_MASK_CLASS;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        // The variation bits are compared whole, because each variation is a value inside the mask
        // and not a separate flag.
        if (cls == InputType.TYPE_CLASS_TEXT) {
            return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                    || variation == InputType.TYPE_TEXT_VARIATION_URI;
        }
        // Outside the text class, only a numeric password counts.
        return cls == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }
}
