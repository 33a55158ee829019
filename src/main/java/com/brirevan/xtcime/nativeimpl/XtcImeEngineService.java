/*
 * Wraps a native input-method engine behind a Java facade with one current session, covering key
 * input, pinyin, zones A/B/C, candidates, handwriting, cursor control and commit. The constructor
 * initializes and starts the NativeService and records whether initialization returned 0.
 * createSession, or setInputMode on its first call, must then supply a session id before the
 * per-session methods reach native code. Most session methods follow one guard pattern: with no
 * session or a failed init they log a warning and return a neutral default (null, 0 or false), and
 * otherwise they forward to the service and often log the elapsed time. release destroys the
 * session, stops the service and de-initializes the engine, after which the init flag reads false.
 */
package com.brirevan.xtcime.nativeimpl;

import app.util.Logger;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import app.sellatro.NativeLibLoader;

/**
 * Holds one NativeService and at most one stored session id; createSession overwrites that id, and
 * only destroySession and release hand an id back to the service for destruction.
 */
public class XtcImeEngineService {
    private static final String TAG = "XtcImeEngineService";

    /**
     * 无效的会话id，调用前必须先创建一个会话.
     */
    public static final long INVALID_SESSION_ID = 0;
    /**
     * The constructor also treats an initEngine result of 0 as success; INIT_ENGINE_ERROR is what
     * initHwEngine returns whenever it does not reach native code.
     */
    public static final int INIT_ENGINE_SUCCESS = 0;
    public static final int INIT_ENGINE_ERROR = 1;

    /**
     * Assigned once in the constructor, so every call, including release and the handwriting
     * methods, goes to the same service instance.
     */
    private final NativeService mService;
    /**
     * 当前会话id
     */
    private long mSessionId = INVALID_SESSION_ID;
    /**
     * IME引擎初始化状态,true-初始化成功；false-初始化失败
     */
    private volatile boolean mHasEngineInit = false;

    static {
        // Forces the loader class to initialize before the engine is used.
        int ignored = NativeLibLoader.loadStatus;
    }

    /**
     * initEngine runs before start, and start runs even when initialization fails; in that case
     * the service is started but guarded methods still refuse to call it because mHasEngineInit
     * stays false.
     */
    public XtcImeEngineService(NativeTraits nativeTraits) {
        long startTime = System.nanoTime();
        mService = new NativeService();
        int initState = mService.initEngine(nativeTraits);
        // Only an exact 0 counts as success; any other code, for example 1 or -1, leaves the flag
        // false and shows up only in the log line below.
        mHasEngineInit = initState == 0;
        mService.start();

        Logger.info(TAG, "Engine init:" + mHasEngineInit + ", engineState:" + initState);
        Logger.timing(startTime, "Engine_init");
    }

    /**
     * 处理输入
     */
    public void onInput(String inputChar) throws RuntimeException {
        long startTime = System.nanoTime();
        // The session check comes first, so when both the session and the init are missing, only
        // the session warning is logged.
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For onInput");
            return;
        }
        if (hasEngineInit()) {
            mService.onInput(mSessionId, inputChar);
        } else {
            Logger.warn(TAG, "engine not init ! For onInput");
            return;
        }
        // Reached only after a native call, since both guard branches return early and skip the
        // timing log.
        Logger.timing(startTime, "Engine_onInput, mSessionId:" + mSessionId);
    }

    /**
     * 创建会话
     */
    public void createSession() {
        long startTime = System.nanoTime();
        // The service chooses the id; if it hands back 0, which equals INVALID_SESSION_ID, every
        // guarded method keeps acting as if no session exists.
        mSessionId = mService.createSession();
        Logger.timing(startTime, "Engine_createSession:" + mSessionId);
    }

    /**
     * Seeds the session with starting content; without a session or a successful init the content
     * is dropped and only a warning is logged.
     */
    public void setInitContent(String initContent) throws RuntimeException {
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For setInitContent");
            return;
        }
        if (hasEngineInit()) {
            mService.setInitContent(mSessionId, initContent);
        } else {
            Logger.warn(TAG, "engine not init ! For setInitContent");
        }
    }

    /**
     * 获取当前输入
     */
    public String getCurrentInput() throws RuntimeException {
        // Stays null when either guard fails, so a null result cannot be told apart from a null
        // the engine itself returns.
        String result = null;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getCurrentContent");
        } else {
            if (hasEngineInit()) {
                result = mService.currentInput(mSessionId);
            } else {
                Logger.warn(TAG, "engine not init ! For getCurrentInput");
            }
        }
        return result;
    }


    /**
     * 分页获取候选词
     */
    public NativeCandidate[] getCandidates(int pageIndex, int pageSize) throws RuntimeException {
        // The start time is taken before the guards, but timing is logged only on the success
        // path.
        long startTime = System.nanoTime();
        NativeCandidate[] result = null;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getCandidates");
        } else {
            if (hasEngineInit()) {
                // pageIndex and pageSize are forwarded without range checks, so out-of-range
                // values are handled entirely by the native side.
                result = mService.getCandidates(mSessionId, pageIndex, pageSize);
                Logger.timing(startTime, "Engine_getCandidates index:" + pageIndex + ", count:" + pageSize);
            } else {
                Logger.warn(TAG, "engine not init ! For getCandidates");
            }
        }
        return result;
    }

    /**
     * 获取完整内容
     */
    public String getContent() throws RuntimeException {
        // Same guard pattern as getCurrentInput: null on a missing session or failed init.
        String result = null;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getContent");
        } else {
            if (hasEngineInit()) {
                result = mService.getContent(mSessionId);
            } else {
                Logger.warn(TAG, "engine not init ! For getContent");
            }
        }
        return result;
    }

    /**
     * 获取A区内容
     */
    public String getZoneAContent() throws RuntimeException {
        String result = null;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getZoneAContent");
        } else {
            if (hasEngineInit()) {
                result = mService.zoneAContent(mSessionId);
            } else {
                Logger.warn(TAG, "engine not init ! For getZoneAContent");
            }
        }
        return result;
    }

    /**
     * 获取A区大小
     */
    public int getZoneASize() throws RuntimeException {
        // The 0 fallback matches an empty zone A, so callers cannot use this value alone to tell a
        // guard failure from real content.
        int result = 0;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getZoneASize");
        } else {
            if (hasEngineInit()) {
                result = mService.getZoneASize(mSessionId);
            } else {
                Logger.warn(TAG, "engine not init ! For getZoneASize");
            }
        }
        return result;
    }

    /**
     * 获取A区起始位置
     */
    public int getZoneAStartPos() throws RuntimeException {
        // A fallback of 0 is also a legitimate start position, so the warning log is the only sign
        // that the call was refused.
        int result = 0;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getZoneAStartPos");
        } else {
            if (hasEngineInit()) {
                result = mService.getZoneAStartPos(mSessionId);
            } else {
                Logger.warn(TAG, "engine not init ! For getZoneAStartPos");
            }
        }
        return result;
    }

    /**
     * 获取B区内容
     */
    public String[] getZoneBContent() throws RuntimeException {
        long startTime = System.nanoTime();
        // Stays null on guard failure; callers iterating the result must handle null as well as an
        // empty array.
        String[] result = null;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getZoneBContent");
        } else {
            if (hasEngineInit()) {
                result = mService.zoneBContent(mSessionId);
                Logger.timing(startTime, "Engine_getZoneBContent");
            } else {
                Logger.warn(TAG, "engine not init ! For getZoneBContent");
            }
        }
        return result;
    }

    /**
     * 获取B区索引
     */
    public int getZoneBIndex() throws RuntimeException {
        long startTime = System.nanoTime();
        // The 0 fallback is indistinguishable from a real first index in zone B.
        int result = 0;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getZoneBIndex");
        } else {
            if (hasEngineInit()) {
                result = mService.zoneBIndex(mSessionId);
                Logger.timing(startTime, "Engine_getZoneBIndex");
            } else {
                Logger.warn(TAG, "engine not init ! For getZoneBIndex");
            }
        }
        return result;
    }

    /**
     * 获取A区纠错内容
     */
    public String getZoneACorrectionContent() throws RuntimeException {
        long startTime = System.nanoTime();
        String result = null;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getZoneACorrectionContent");
        } else {
            if (hasEngineInit()) {
                // Returns whatever string the engine reports for the zone A correction, or null
                // when a guard fails.
                result = mService.zoneACorrectionContent(mSessionId);
                Logger.timing(startTime, "Engine_getZoneACorrectionContent");
            } else {
                Logger.warn(TAG, "engine not init ! For getZoneACorrectionContent");
            }
        }
        return result;
    }
    /**
     * 获取当前选中文本
     */
    public String getCurrentSelectedText() throws RuntimeException {
        String result = null;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getCurrentSelectedText");
        } else {
            if (hasEngineInit()) {
                result = mService.currentSelectedText(mSessionId);
            } else {
                Logger.warn(TAG, "engine not init ! For getCurrentSelectedText");
            }
        }
        return result;
    }

    /**
     * 获取当前拼音
     */
    public String getCurrentPinyin() throws RuntimeException {
        String result = null;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getCurrentPinyin");
        } else {
            if (hasEngineInit()) {
                result = mService.currentPinyin(mSessionId);
            } else {
                Logger.warn(TAG, "engine not init ! For getCurrentPinyin");
            }
        }
        return result;
    }

    /**
     * 获取光标位置
     */
    public int getCursorPos() throws RuntimeException {
        // A fallback of 0 looks like a cursor at the start of the text.
        int result = 0;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getCursorPos");
        } else {
            if (hasEngineInit()) {
                result = mService.getCursorPos(mSessionId);
            } else {
                Logger.warn(TAG, "engine not init ! For getCursorPos");
            }
        }
        return result;
    }

    /**
     * 手写识别
     */
    public void onHandwrite(byte[] imageBuf) throws RuntimeException {
        long startTime = System.nanoTime();
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For onHandwrite");
        } else {
            if (hasEngineInit()) {
                // A null buffer is rejected here before the native call; an empty but non-null
                // array still passes through.
                if (imageBuf != null) {
                    mService.onHandwrite(mSessionId, imageBuf);
                    Logger.timing(startTime, "Engine_onHandwrite");
                } else {
                    Logger.warn(TAG, "imageBuf is null for onHandwrite ! ");
                }
            } else {
                Logger.warn(TAG, "engine not init ! For onHandwrite");
            }
        }
    }

    /**
     * 设置光标位置
     */
    public boolean setCursorPos(int position) throws RuntimeException {
        long startTime = System.nanoTime();
        boolean result = false;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For setCursorPos");
        } else {
            if (hasEngineInit()) {
                // The boolean comes straight from the service; false also results from either
                // guard failing, with no native call made.
                result = mService.setCursorPos(mSessionId, position);
                Logger.timing(startTime, "Engine_setCursorPos");
            } else {
                Logger.warn(TAG, "engine not init ! For setCursorPos");
            }
        }
        return result;
    }

    /**
     * 退格
     */
    public boolean onBack() {
        long startTime = System.nanoTime();
        boolean backSuccess = false;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For onBack");
        } else {
            // Unlike most session methods, this path checks only the session and not
            // mHasEngineInit, so it calls native code even after a failed init; onClear and commit
            // follow the same shape.
            backSuccess = mService.onBack(mSessionId);
            Logger.timing(startTime, "Engine_onBack");
        }
        return backSuccess;
    }

    /**
     * 清除内容
     */
    public boolean onClear() {
        long startTime = System.nanoTime();
        boolean clearSuccess = false;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For onClear");
        } else {
            // Called with only the session check, the same as onBack.
            clearSuccess = mService.onClear(mSessionId);
            Logger.timing(startTime, "Engine_onClear");
        }
        return clearSuccess;
    }

    /**
     * The feature toggles, version queries and dictionary builders below check neither session nor
     * init state, so they can be called before any session exists.
     */
    public boolean setMemEnable(boolean enable) {
        return mService.setMemEnable(enable);
    }

    public boolean setRecommendWordsEnable(boolean enable) {
        return mService.setRecommendWordsEnable(enable);
    }

    public boolean setSensitiveEnable(boolean enable, boolean star) {
        return mService.setSensitiveEnable(enable, star);
    }

    public NativeSensitiveVersion getSensitiveVersion() {
        return mService.getSensitiveVersion();
    }

    public NativeMemDictVersion getMemeDictVersion() {
        return mService.getMemeDictVersion();
    }

    public String getAsrAppKey() {
        return mService.getAsrAppKey();
    }

    /**
     * The four version numbers and the listener go through unchanged; the returned boolean is the
     * service's own result.
     */
    public boolean makeSensitiveDict(String file, int majorVersion, int minorVersion, int revisionVersion, int serverVersion, INativeMakeDictListener listener) {
        return mService.makeSensitiveDict(file, majorVersion, minorVersion, revisionVersion, serverVersion, listener);
    }

    public boolean makeMemeDict(String file, int majorVersion, int minorVersion, int revisionVersion, INativeMakeDictListener listener) {
        return mService.makeMemeDict(file, majorVersion, minorVersion, revisionVersion, listener);
    }

    /**
     * set default recommend words
     */
    public void setDefaultRecommendWords(List<String> result) {
        // A null or empty list returns quietly, before the session check, so no warning is logged
        // in that case.
        if (result == null || result.isEmpty()) {
            return;
        }
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For setDefaultRecommendWords");
        } else {
            // A presized array lets toArray fill it in place, giving the native call a String[]
            // holding the words in list order.
            String[] words = new String[result.size()];
            mService.setDefaultRecommendWords(mSessionId, result.toArray(words));
        }
    }

    /**
     * set default recommend words function
     */
    public void setDefaultRecommendWordsFunc(Context context) {
        // Checks only the session, not the engine init flag, before passing the Context through.
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For setDefaultRecommendWordsFunc");
        } else {
            mService.setDefaultRecommendWordsFunc(mSessionId, context);
        }
    }

    /**
     * 按索引选中C区候选词
     */
    public boolean zoneCSelected(int index) {
        long startTime = System.nanoTime();
        boolean result = false;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For zoneCSelected");
        } else {
            if (hasEngineInit()) {
                // Selects a zone C entry by position; the index is forwarded unchecked.
                result = mService.onZoneCSelected(mSessionId, index);
                Logger.timing(startTime, "Engine_zoneCSelected");
            } else {
                Logger.warn(TAG, "engine not init ! For zoneCSelected");
            }
        }
        return result;
    }

    /**
     * 按文本选中C区候选词
     */
    public boolean zoneCSelected(String correcteWord) {
        long startTime = System.nanoTime();
        boolean result = false;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For zoneCSelected");
        } else {
            if (hasEngineInit()) {
                // The text overload shares this method name with the index version; Java picks
                // between them by argument type.
                result = mService.onZoneCSelected(mSessionId, correcteWord);
                Logger.timing(startTime, "Engine_zoneCSelected");
            } else {
                Logger.warn(TAG, "engine not init ! For zoneCSelected");
            }
        }
        return result;
    }

    /**
     * 选中B区候选词
     */
    public boolean zoneBSelect(String word) {
        long startTime = System.nanoTime();
        boolean result = false;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For zoneBSelect");
        } else {
            if (hasEngineInit()) {
                // The chosen word is passed as given, and the result is the service's boolean, or
                // false on guard failure.
                result = mService.onZoneBSelected(mSessionId, word);
                Logger.timing(startTime, "Engine_zoneBSelect");
            } else {
                Logger.warn(TAG, "engine not init ! For zoneBSelect");
            }
        }
        return result;
    }

    /**
     * 提交
     */
    public boolean commit() {
        long startTime = System.nanoTime();
        boolean commitSuccess = false;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For commit");
        } else {
            // Like onBack, commit checks only the session, not the engine init flag.
            commitSuccess = mService.onCommit(mSessionId);
            Logger.timing(startTime, "Engine_commit");
        }
        return commitSuccess;
    }

    /**
     * 结束会话释放资源
     */
    public boolean release() {
        long startTime = System.nanoTime();
        // The session is destroyed while the service is still running, then the service is
        // stopped, and only then is the engine de-initialized.
        destroySession();
        mService.stop();
        boolean deInit = mService.deInitEngine();
        // The flag is cleared whatever deInitEngine returns, so after release every guarded method
        // logs a warning instead of calling native code.
        mHasEngineInit = false;
        Logger.timing(startTime, "Engine_release");
        return deInit;
    }

    /**
     * 结束当前会话
     */
    public void destroySession() {
        long startTime = System.nanoTime();
        // The current id is passed even when it is INVALID_SESSION_ID, and the field is reset to
        // that value afterwards in every case.
        mService.destroySession(mSessionId);
        mSessionId = INVALID_SESSION_ID;
        Logger.timing(startTime, "Engine_destroySession");
    }

    /**
     * 获取过滤分隔符后的内容
     */
    public String getContentFilterDelimiters() {
        long startTime = System.nanoTime();
        String result = null;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getContentFilterDelimiters");
        } else {
            if (hasEngineInit()) {
                // Returns the session content with delimiters filtered out by the engine, or null
                // when a guard fails.
                result = mService.getContentFilterDelimiters(mSessionId);
                Logger.timing(startTime, "Engine_getContentFilterDelimiters");
            } else {
                Logger.warn(TAG, "engine not init ! For getContentFilterDelimiters");
            }
        }
        return result;
    }

    /**
     * 获取敏感词以*替换后的内容
     */
    public String getContentAsteriskSensitiveWord(String illword) throws RuntimeException {
        long startTime = System.nanoTime();
        String result = null;
        if (mSessionId == INVALID_SESSION_ID) {
            Logger.warn(TAG, "Need make a new session before start. For getContentAsteriskSensitiveWord");
        } else {
            if (hasEngineInit()) {
                // The word is forwarded as given; the returned string is the engine's content with
                // sensitive words replaced by asterisks.
                result = mService.getContentAsteriskSensitiveWord(mSessionId, illword);
                Logger.timing(startTime, "Engine_getContentAsteriskSensitiveWord");
            } else {
                Logger.warn(TAG, "engine not init ! For getContentAsteriskSensitiveWord");
            }
        }
        return result;
    }

    public int initHwEngine(String modelFile, String tokenizerFile) {
        int result = INIT_ENGINE_ERROR;
        // TextUtils.isEmpty is true for both null and the empty string, so either missing path
        // returns INIT_ENGINE_ERROR (1) without a native call.
        if (TextUtils.isEmpty(modelFile) || TextUtils.isEmpty(tokenizerFile)) {
            Logger.warn(TAG, "initHwEngine modelFilePath or tokenizerPath is null.");
        } else {
            if (hasEngineInit()) {
                Logger.info(TAG, "initHwEngine:" + modelFile + ", tokenizerPath:" + tokenizerFile);
                // On this path the native code from initHandWrite is returned unchanged, so values
                // other than 0 and 1 can reach callers.
                result = mService.initHandWrite(modelFile, tokenizerFile);
            } else {
                Logger.warn(TAG, "engine not init ! For initHwEngine");
            }
        }
        return result;
    }

    public boolean releaseHwEngine() {
        Logger.info(TAG, "releaseHwEngine");
        // Goes straight to the service with no init or session check, and is independent of the
        // main engine flag.
        return mService.deInitHandWrite();
    }

    public boolean hasHwEngineInit() {
        // Reports the handwriting engine's state as the service tracks it, separate from
        // mHasEngineInit.
        return mService.hasHandWriteInit();
    }

    public boolean hasEngineInit() {
        // The field is volatile, so a change made by the constructor or release on one thread is
        // visible to readers on another.
        return mHasEngineInit;
    }

    /**
     * 设置输入模式
     */
    public void setInputMode(NativeInputMode mode) {
        // A null mode returns before timing starts and before any session is created.
        if (mode == null) {
            return;
        }
        long startTime = System.nanoTime();
        // The only method that creates a session on demand, so calling it first removes the need
        // for a separate createSession call.
        if (mSessionId == INVALID_SESSION_ID) {
            createSession();
        }
        NativeInputMode modeSure = mode;
        // Any mode whose value is lower than kInputModeK9Pinyin is replaced by kInputModeK9Pinyin;
        // modes at or above that value are passed through unchanged.
        if (mode.getValue() < NativeInputMode.kInputModeK9Pinyin.getValue()) {
            modeSure = NativeInputMode.kInputModeK9Pinyin;
        }
        // Unlike most session methods, this call is not guarded by hasEngineInit.
        mService.setInputMode(mSessionId, modeSure);
        Logger.timing(startTime, "Engine_setInputMode");
    }

    /**
     * 获取当前会话id
     */
    public long getCurrentSessionId() {
        // Returns 0 (INVALID_SESSION_ID) before the first session and after destroySession or
        // release.
        return mSessionId;
    }

}
