/*
 * Tallies keyboard mode usage in one process-wide instance. recordInput counts the six main modes
 * only on the step from inactive to active, and the three extension panels on every call. Readers
 * take the public counters directly, and the flags are cleared outside this class, never here.
 */
package stats;

import com.brirevan.xtcime.nativeimpl.NativeInputMode;

/**
 * Keyboard use counter: one count per activation of a mode. A mode counts once until its active
 * flag is cleared (XtcIme.forceSwitchKeyboard clears them on every switch; the daily report
 * clears them with the counters). The "Ext" panels count each time they are used.
 */
public final class InputModeManager {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile InputModeManager instance;

    public long k9Count;
    public long k26Count;
    public long handwriteCount;
    public long numberSymCount;
    public long voiceCount;
    public long commCandidateCount;
    public long recommendGifCount;
    public long emojiCount;
    public long faceEmojiCount;

    /**
     * While a flag is set, further records of that mode are ignored until someone clears it.
     */
    public boolean k9Active;
    public boolean k26Active;
    public boolean handwriteActive;
    public boolean numberSymActive;
    public boolean voiceActive;
    public boolean emojiActive;

    public static InputModeManager getInstance() {
        if (instance == null) {
            synchronized (InputModeManager.class) {
                if (instance == null) {
                    instance = new InputModeManager();
                }
            }
        }
        return instance;
    }

    /** Counts a use of the mode. */
    public synchronized void recordInput(NativeInputMode mode) {
        if (mode == null) {
            return;
        }
        switch (mode) {
            case kInputModeK9Pinyin:
                // Example: K9, K9, then the flag cleared, then K9 again gives k9Count 2.
                if (!k9Active) { k9Active = true; k9Count++; }
                break;
            case kInputModeK26Pinyin:
                if (!k26Active) { k26Active = true; k26Count++; }
                break;
            case kInputModeHandwrite:
                if (!handwriteActive) { handwriteActive = true; handwriteCount++; }
                break;
            case kInputModeNumberSymbolLetter:
                if (!numberSymActive) { numberSymActive = true; numberSymCount++; }
                break;
            case kInputModeVoice:
                if (!voiceActive) { voiceActive = true; voiceCount++; }
                break;
            case kInputModeEmojiExt:
                if (!emojiActive) { emojiActive = true; emojiCount++; }
                break;
            // No flag here, so each call counts; three opens of the panel give commCandidateCount
            // 3.
            case kInputModeMoreCandidateExt:
                commCandidateCount++;
                break;
            case kInputModeRecommendExpressionExt:
                recommendGifCount++;
                break;
            case kInputModeFaceEmojiExt:
                faceEmojiCount++;
                break;
            // Any other mode, including one with no case above, is ignored without counting.
            default:
                break;
        }
    }
}
