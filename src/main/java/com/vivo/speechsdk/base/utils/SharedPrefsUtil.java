/*
 * Persists a handful of SDK settings as key-value pairs in the private preferences file
 * "speech_sdk", with one getter and one setter per key. init must run first, since every getter
 * and setter goes through sharedPrefs, which only init assigns. Getters return a fixed default
 * when a key was never written. Setters use apply, which updates the in-memory values at once and
 * writes to disk in the background.
 */
package com.vivo.speechsdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.speechsdk.base.utils.log.LogUtil;

public class SharedPrefsUtil {

    private static final String TAG = "SharedPrefsUtil";

    /**
     * The int values stored under ENGINE_TYPE; ENGINE_VIVO is also the fallback whenever reading
     * fails.
     */
    public static final int ENGINE_IFLY = 0;//科大讯飞
    public static final int ENGINE_VIVO = 1;//vivo
    public static final int ENGINE_SBC = 2;

    private static final String ENGINE_TYPE = "engine_type";
    /**
     * This exact string is the stored key; renaming it leaves the old entry unread, so
     * getGrammarsFlush falls back to true.
     */
    private static final String GRAMMARS_FLUSH = "grammars_flush_20190129";
    private static final String HOT_WORD = "hot_word";
    private static final String HOT_WORD_RESULT = "hot_word_result";
    private static final String USER_ID = "user_id";
    // 科大讯飞引擎
    private static final String XUNFEI_INIT_COUNT = "xunfei_init_count";
    private static final String XUNFEI_LAST_INIT_TIME = "xunfei_last_init_time";

    private SharedPreferences sharedPrefs;
    private static volatile SharedPrefsUtil sInstance;

    private SharedPrefsUtil(){ }

    public static SharedPrefsUtil getInstance() {
        if (sInstance == null) {
            synchronized (SharedPrefsUtil.class) {
                if(sInstance == null) {
                    sInstance = new SharedPrefsUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * The only getter that catches exceptions: a missing key, an unset sharedPrefs or a non-int
     * value under the key (getInt throws ClassCastException) all yield ENGINE_VIVO.
     */
    public int getEngineType() {
        try {
            return sharedPrefs.getInt(ENGINE_TYPE, ENGINE_VIVO);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return ENGINE_VIVO;
    }

    public boolean getGrammarsFlush() {
        return sharedPrefs.getBoolean(GRAMMARS_FLUSH, true);
    }

    public String getHotWord() {
        return sharedPrefs.getString(HOT_WORD, "");
    }

    public boolean getHotWordResult() {
        return sharedPrefs.getBoolean(HOT_WORD_RESULT, false);
    }

    public String getUserId() {
        return sharedPrefs.getString(USER_ID, "");
    }

    /**
     * 获取科大讯飞引擎的init次数
     */
    public int getXunfeiInitCount() {
        return sharedPrefs.getInt(XUNFEI_INIT_COUNT, 0);
    }

    /**
     * 获取科大讯飞引擎的上次init时间
     */
    public long getXunfeiLastInitTime() {
        return sharedPrefs.getLong(XUNFEI_LAST_INIT_TIME, 0);
    }

    public void init(Context context) {
        // Calling init again just reopens the same file.
        sharedPrefs = context.getSharedPreferences("speech_sdk", Context.MODE_PRIVATE);
    }

    /**
     * 0（ENGINE_IFLY），1（ENGINE_VIVO），2（ENGINE_SBC）
     */
    public void setEngineType(int engineType) {
        // No range check: any int is written, and a failure is only logged.
        try {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(ENGINE_TYPE, engineType);
            editor.apply();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    public void setGrammarsFlush(boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(GRAMMARS_FLUSH, value);
        editor.apply();
    }

    public void setHotWord(String hotword) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(HOT_WORD, hotword);
        editor.apply();
    }

    public void setHotWordResult(boolean success) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(HOT_WORD_RESULT, success);
        editor.apply();
    }

    public void setUserId(String vaid) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(USER_ID, vaid);
        editor.apply();
    }

    /**
     * Stores the count as given; nothing here increments it, so callers read, add and write back.
     */
    public void setXunfeiInitCount(int count) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(XUNFEI_INIT_COUNT, count);
        editor.apply();
    }

    public void setXunfeiLastInitTime() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Stamps wall-clock milliseconds at the moment of the call; getXunfeiLastInitTime returns
        // 0 until this has run once.
        editor.putLong(XUNFEI_LAST_INIT_TIME, System.currentTimeMillis());
        editor.apply();
    }
}
