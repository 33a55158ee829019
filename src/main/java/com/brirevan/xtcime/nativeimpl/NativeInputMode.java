/*
 * Names the input modes and ties each one to the integer code held in value. The negative codes -4
 * to -1 sit below the five ordinary modes, which are numbered 0 to 4. fromValue turns a code back
 * into a constant, and the static toString(mode) returns each constant's name as text.
 */
package com.brirevan.xtcime.nativeimpl;

public enum NativeInputMode {
    kInputModeRecommendExpressionExt(-4),
    kInputModeFaceEmojiExt(-3),
    kInputModeEmojiExt(-2),
    kInputModeMoreCandidateExt(-1),
    kInputModeK9Pinyin(0),
    kInputModeK26Pinyin(1),
    kInputModeNumberSymbolLetter(2),
    kInputModeHandwrite(3),
    kInputModeVoice(4);
    private final int value;

    private NativeInputMode(int value) {
        this.value = value;
    }

    // Unknown values fall back to the 9-key pinyin mode.
    public static NativeInputMode fromValue(int value) {
        // Scans all nine constants on every call. For example, fromValue(-3) stops at
        // kInputModeFaceEmojiExt, while fromValue(7) matches nothing and drops to the return after
        // the loop.
        NativeInputMode[] nativeInputModeArray = NativeInputMode.values();
        int count = nativeInputModeArray.length;
        for (int i = 0; i < count; ++i) {
            NativeInputMode nativeInputMode = nativeInputModeArray[i];
            if (nativeInputMode.value != value) continue;
            return nativeInputMode;
        }
        return kInputModeK9Pinyin;
    }

    public static String toString(NativeInputMode nativeInputMode) {
        // A null argument throws NullPointerException when the switch reads it. Every constant has
        // a case, so "undef" is reached only by a constant added without one.
        switch (nativeInputMode) {
            case kInputModeRecommendExpressionExt: {
                return "kInputModeRecommendExpressionExt";
            }
            case kInputModeFaceEmojiExt: {
                return "kInputModeFaceEmojiExt";
            }
            case kInputModeEmojiExt: {
                return "kInputModeEmojiExt";
            }
            case kInputModeMoreCandidateExt: {
                return "kInputModeMoreCandidateExt";
            }
            case kInputModeK9Pinyin: {
                return "kInputModeK9Pinyin";
            }
            case kInputModeK26Pinyin: {
                return "kInputModeK26Pinyin";
            }
            case kInputModeNumberSymbolLetter: {
                return "kInputModeNumberSymbolLetter";
            }
            case kInputModeHandwrite: {
                return "kInputModeHandwrite";
            }
            case kInputModeVoice: {
                return "kInputModeVoice";
            }
        }
        return "undef";
    }

    public int getValue() {
        return value;
    }
}
