/*
 * Java side of a native input engine. Each public method forwards directly to a private native
 * method with the same name plus a "do" prefix, adding no checks and keeping no state. Editing
 * calls take a session handle, a long that createSession returns and that destroySession or
 * cleanupAllSessions releases. Engine-wide calls such as initEngine, handwriting setup, dictionary
 * building, the enable switches, start and stop take no handle. The native library must already be
 * loaded before the first call, or the JVM throws UnsatisfiedLinkError; this class does not load
 * it.
 */
package com.brirevan.xtcime.nativeimpl;

import android.content.Context;

public class NativeService {
    /**
     * The dictionary types that makeMemeDict and makeSensitiveDict pass to doMakeDict; native code
     * reads the same numbers.
     */
    public static final int DICT_TYPE_MEME = 1;
    public static final int DICT_TYPE_SENSITIVE = 2;

    private native void doCleanupAllSessions();

    /**
     * Produces the handle that each per-session native method below takes as its first argument.
     */
    private native long doCreateSession();

    private native String doCurrentContent(long session);

    private native String doCurrentInput(long session);

    private native String doCurrentPinyin(long session);

    private native int doCurrentPinyinAffectNum(long session);

    private native String doCurrentSelectedText(long session);

    private native int doCurrentSelectedTextAffectNum(long session);

    private native int doCurrentSelectedTextAffectPinyinNum(long session);

    private native boolean doDeInitEngine();

    private native boolean doDeInitHandWrite();

    private native boolean doDestroySession(long session);

    private native String doGetAsrAppKey();

    /**
     * Declared as Object[] and narrowed by the public wrapper, so the runtime type of the array
     * native code creates decides whether that cast succeeds.
     */
    private native Object[] doGetCandidates(long session, int offset, int count);

    private native String doGetContent(long session);

    private native String doGetContentAsteriskSensitiveWord(long session, String text);

    private native String doGetContentFilterDelimiters(long session);

    private native int doGetCursorPos(long session);

    private native NativeMemDictVersion doGetMemeDictVersion();

    private native NativeSensitiveVersion doGetSensitiveVersion();

    private native int doGetZoneASize(long session);

    private native int doGetZoneAStartPos(long session);

    private native boolean doHasHandWriteInit();

    private native int doInitEngine(NativeTraits traits);

    private native int doInitHandWrite(String modelPath, String tokenizerPath);

    /**
     * The listener goes to native code, which reports through its onCallback. That result is
     * separate from the boolean this method returns.
     */
    private native boolean doMakeDict(String path, int dictType, int majorVersion, int minorVersion, int revisionVersion, int serverVersion, INativeMakeDictListener listener);

    private native boolean doOnBack(long session);

    private native boolean doOnClear(long session);

    private native boolean doOnCommit(long session);

    private native boolean doOnHandwrite(long session, byte[] data);

    private native boolean doOnInput(long session, String input);

    private native boolean doOnZoneBSelected(long session, String text);

    private native boolean doOnZoneCIndexSelected(long session, int index);

    private native boolean doOnZoneCTextSelected(long session, String text);

    private native boolean doSetCursorPos(long session, int position);

    private native void doSetDefaultRecommendWords(long session, String[] words);

    private native void doSetDefaultRecommendWordsFunc(long session, Context context);

    private native boolean doSetInitContent(long session, String content);

    private native void doSetInputMode(long session, NativeInputMode mode);

    private native boolean doSetMemEnable(boolean enable);

    private native boolean doSetRecommendWordsEnable(boolean enable);

    private native boolean doSetSensitiveEnable(boolean enable, boolean flag);

    private native void doStart();

    private native void doStop();

    private native String doZoneAContent(long session);

    private native String doZoneACorrectionContent(long session);

    private native Object[] doZoneBContent(long session);

    private native int doZoneBIndex(long session);

    public void cleanupAllSessions() {
        this.doCleanupAllSessions();
    }

    /**
     * The handle means something only to the native side. Java never checks it, so a stale or zero
     * handle goes straight to native code.
     */
    public long createSession() {
        return this.doCreateSession();
    }

    public String currentContent(long session) {
        return this.doCurrentContent(session);
    }

    public String currentInput(long session) {
        return this.doCurrentInput(session);
    }

    public String currentPinyin(long session) {
        return this.doCurrentPinyin(session);
    }

    public int currentPinyinAffectNum(long session) {
        return this.doCurrentPinyinAffectNum(session);
    }

    public String currentSelectedText(long session) {
        return this.doCurrentSelectedText(session);
    }

    public int currentSelectedTextAffectNum(long session) {
        return this.doCurrentSelectedTextAffectNum(session);
    }

    public int currentSelectedTextAffectPinyinNum(long session) {
        return this.doCurrentSelectedTextAffectPinyinNum(session);
    }

    public boolean deInitEngine() {
        return this.doDeInitEngine();
    }

    public boolean deInitHandWrite() {
        return this.doDeInitHandWrite();
    }

    /**
     * Ends one session. cleanupAllSessions ends every session in a single call.
     */
    public boolean destroySession(long session) {
        return this.doDestroySession(session);
    }

    public String getAsrAppKey() {
        return this.doGetAsrAppKey();
    }

    /**
     * offset and count are passed unchanged, so all paging through the candidate list happens on
     * the native side.
     */
    public NativeCandidate[] getCandidates(long session, int offset, int count) {
        // The cast works only if native code created a NativeCandidate[]. An array created as
        // Object[] throws ClassCastException here even when every element is a candidate. A null
        // return passes through as null.
        return (NativeCandidate[]) this.doGetCandidates(session, offset, count);
    }

    public String getContent(long session) {
        return this.doGetContent(session);
    }

    public String getContentAsteriskSensitiveWord(long session, String text) {
        return this.doGetContentAsteriskSensitiveWord(session, text);
    }

    public String getContentFilterDelimiters(long session) {
        return this.doGetContentFilterDelimiters(session);
    }

    public int getCursorPos(long session) {
        return this.doGetCursorPos(session);
    }

    public NativeMemDictVersion getMemeDictVersion() {
        return this.doGetMemeDictVersion();
    }

    public NativeSensitiveVersion getSensitiveVersion() {
        return this.doGetSensitiveVersion();
    }

    public int getZoneASize(long session) {
        return this.doGetZoneASize(session);
    }

    public int getZoneAStartPos(long session) {
        return this.doGetZoneAStartPos(session);
    }

    public boolean hasHandWriteInit() {
        return this.doHasHandWriteInit();
    }

    /**
     * Expects the paths that NativeTraits.resourcePath builds and returns the native int result
     * unchanged.
     */
    public int initEngine(NativeTraits nativeTraits) {
        return this.doInitEngine(nativeTraits);
    }

    /**
     * The two arguments match what NativeTraits.hwModelPath and hwTokenizerPath build.
     */
    public int initHandWrite(String modelPath, String tokenizerPath) {
        return this.doInitHandWrite(modelPath, tokenizerPath);
    }

    // Dictionary type 1 is the meme dictionary; it has no server version.
    public boolean makeMemeDict(String path, int majorVersion, int minorVersion, int revisionVersion, INativeMakeDictListener listener) {
        // The listener is passed on without wrapping, so onCallback runs on whichever thread
        // native code calls it from.
        return this.doMakeDict(path, DICT_TYPE_MEME, majorVersion, minorVersion, revisionVersion, 0, listener);
    }

    // Dictionary type 2 is the sensitive word dictionary.
    public boolean makeSensitiveDict(String path, int majorVersion, int minorVersion, int revisionVersion, int serverVersion, INativeMakeDictListener listener) {
        return this.doMakeDict(path, DICT_TYPE_SENSITIVE, majorVersion, minorVersion, revisionVersion, serverVersion, listener);
    }

    public boolean onBack(long session) {
        return this.doOnBack(session);
    }

    public boolean onClear(long session) {
        return this.doOnClear(session);
    }

    public boolean onCommit(long session) {
        return this.doOnCommit(session);
    }

    public boolean onHandwrite(long session, byte[] data) {
        return this.doOnHandwrite(session, data);
    }

    public boolean onInput(long session, String input) {
        return this.doOnInput(session, input);
    }

    public boolean onZoneBSelected(long session, String text) {
        return this.doOnZoneBSelected(session, text);
    }

    /**
     * This overload and the next both pick a zone C entry, one by index and one by text, and they
     * reach different native methods.
     */
    public boolean onZoneCSelected(long session, int index) {
        return this.doOnZoneCIndexSelected(session, index);
    }

    public boolean onZoneCSelected(long session, String text) {
        return this.doOnZoneCTextSelected(session, text);
    }

    public boolean setCursorPos(long session, int position) {
        return this.doSetCursorPos(session, position);
    }

    public void setDefaultRecommendWords(long session, String[] words) {
        this.doSetDefaultRecommendWords(session, words);
    }

    /**
     * Gives native code a Context to work with instead of the fixed word list that
     * setDefaultRecommendWords takes.
     */
    public void setDefaultRecommendWordsFunc(long session, Context context) {
        this.doSetDefaultRecommendWordsFunc(session, context);
    }

    public boolean setInitContent(long session, String content) {
        return this.doSetInitContent(session, content);
    }

    /**
     * Passes the enum object itself, not getValue(), so native code reads the constant directly.
     */
    public void setInputMode(long session, NativeInputMode nativeInputMode) {
        this.doSetInputMode(session, nativeInputMode);
    }

    public boolean setMemEnable(boolean enable) {
        return this.doSetMemEnable(enable);
    }

    public boolean setRecommendWordsEnable(boolean enable) {
        return this.doSetRecommendWordsEnable(enable);
    }

    /**
     * Both flags are passed through unchanged, and this method gives the second one no meaning of
     * its own.
     */
    public boolean setSensitiveEnable(boolean enable, boolean flag) {
        return this.doSetSensitiveEnable(enable, flag);
    }

    public void start() {
        this.doStart();
    }

    public void stop() {
        this.doStop();
    }

    public String zoneAContent(long session) {
        return this.doZoneAContent(session);
    }

    public String zoneACorrectionContent(long session) {
        return this.doZoneACorrectionContent(session);
    }

    public String[] zoneBContent(long session) {
        // Same rule as getCandidates: the cast holds only if native code created a String[], and a
        // null return passes through as null.
        return (String[]) this.doZoneBContent(session);
    }

    public int zoneBIndex(long session) {
        return this.doZoneBIndex(session);
    }
}
