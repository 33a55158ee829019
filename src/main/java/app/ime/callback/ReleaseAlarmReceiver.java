/*
 * Handles one broadcast action: it frees the engines, then sends three separate statistics reports
 * from in-memory counters, then requests a GC. Each report follows the same steps: skip it if all
 * its counters are zero, skip it if its own timestamp key in the "xtcime_sp" preferences is less
 * than a day old, otherwise send a string map through BehaviorUtil.customEvent, zero the counters
 * and store the current time. Each report has its own key, so holding back one report does not
 * hold back the others.
 */
package app.ime.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirevan.common.bigdata.BehaviorUtil;
import com.brirevan.xtcime.XtcIme;

import java.util.HashMap;

import app.statistics.AsrStatistics;
import stats.InputModeManager;
import stats.InputPerfStatistics;
import app.util.Logger;

/**
 * Alarm-driven receiver. On the release action it frees the engine and voice engine of the bound XtcIme,
 * sends up to three statistics events at most once a day each, then asks for a GC.
 */
public final class ReleaseAlarmReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor. It is also used as the Context for the preferences and events,
     * in place of the broadcast's own context.
     */
    public final XtcIme ime;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // For any other action the method only logs it.
        String action = intent.getAction();
        Logger.log("XtcImeService", "mReleaseAlarmReceiver action:" + action);
        if ("com.brirevan.xtcime.release_ime".equals(action)) {
            this.ime.releaseEngine();
            this.ime.releaseVoiceEngine();
            // XtcIme is assignable to Context, so the preference reads and the events below go
            // through the bound ime, not the receiver's context argument.
            context = this.ime;
            if (context != null) {
                InputModeManager useTimes = InputModeManager.getInstance();
                // When all nine counters are zero, nothing is sent and the timestamp is left
                // alone. The next release that has data then sends at once if a day has passed.
                if (useTimes.k9Count > 0 || useTimes.k26Count > 0 || useTimes.handwriteCount > 0
                        || useTimes.numberSymCount > 0 || useTimes.voiceCount > 0
                        || useTimes.commCandidateCount > 0 || useTimes.recommendGifCount > 0
                        || useTimes.emojiCount > 0 || useTimes.faceEmojiCount > 0) {
                    // A missing key reads as 0, so the first report ever is never held back,
                    // because the current time minus 0 is far above 86400000 ms, which is 24
                    // hours.
                    long lastSendTime = context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).getLong("keyboard_use_times_send_time", 0);
                    // reported at most once a day
                    if (System.currentTimeMillis() - lastSendTime >= 86400000) {
                        // The counts are sent as decimal strings under these exact keys. Changing
                        // a key changes the field name in the event.
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("k9Cnt", String.valueOf(useTimes.k9Count));
                        hashMap.put("k26Cnt", String.valueOf(useTimes.k26Count));
                        hashMap.put("handwriteCnt", String.valueOf(useTimes.handwriteCount));
                        hashMap.put("voiceCnt", String.valueOf(useTimes.voiceCount));
                        hashMap.put("numberSymCnt", String.valueOf(useTimes.numberSymCount));
                        hashMap.put("commCandidateCnt", String.valueOf(useTimes.commCandidateCount));
                        hashMap.put("recommendGifCnt", String.valueOf(useTimes.recommendGifCount));
                        hashMap.put("emojiCnt", String.valueOf(useTimes.emojiCount));
                        hashMap.put("faceEmojiCnt", String.valueOf(useTimes.faceEmojiCount));
                        BehaviorUtil.customEvent(context, "xtc_ime_use_times", hashMap);
                        // Counters are cleared only after the event is sent. Six Active flags are
                        // cleared as well; commCandidate, recommendGif and faceEmoji have no flag
                        // to clear.
                        useTimes.k9Count = 0;
                        useTimes.k26Count = 0;
                        useTimes.handwriteCount = 0;
                        useTimes.numberSymCount = 0;
                        useTimes.voiceCount = 0;
                        useTimes.commCandidateCount = 0;
                        useTimes.recommendGifCount = 0;
                        useTimes.emojiCount = 0;
                        useTimes.faceEmojiCount = 0;
                        useTimes.k9Active = false;
                        useTimes.k26Active = false;
                        useTimes.handwriteActive = false;
                        useTimes.numberSymActive = false;
                        useTimes.voiceActive = false;
                        useTimes.emojiActive = false;
                        // commit writes synchronously on the receiver's thread. The stored time is
                        // read after the reset, so the next report is allowed 24 hours from this
                        // moment.
                        context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("keyboard_use_times_send_time", System.currentTimeMillis()).commit();
                    } else {
                        // When held back, the counters are left as they are and keep adding up
                        // into the next report that gets sent.
                        Logger.log("BigdataUtil", "keyboardUseTimes time limit.");
                    }
                } else {
                    Logger.log("BigdataUtil", "keyboardUseTimes no collect data");
                }
            }
            context = this.ime;
            if (context != null) {
                AsrStatistics asr = AsrStatistics.getInstance();
                // Any one of the three ASR counts above zero makes the report eligible.
                if (asr.initCount > 0 || asr.firstLetterCount > 0 || asr.lastLetterCount > 0) {
                    long lastSendTime = context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).getLong("asr_perf_send_time", 0);
                    if (System.currentTimeMillis() - lastSendTime >= 86400000) {
                        HashMap<String, String> hashMap2 = new HashMap<>();
                        hashMap2.put("asrInitCnt", String.valueOf(asr.initCount));
                        String format = "%.2f";
                        // The average is total divided by count, formatted to two decimals. For
                        // example 350.0 over 4 gives "87.50". String.format without a Locale uses
                        // the default locale's decimal separator. The zero check keeps an empty
                        // count at 0.00 instead of dividing by zero.
                        hashMap2.put("asrInitAvgDur", String.format(format, new Object[]{Double.valueOf(asr.initCount == 0 ? 0.0d : asr.initTotalDuration / asr.initCount)}));
                        hashMap2.put("asrInitMaxDur", String.format(format, new Object[]{Double.valueOf(asr.initMaxDuration)}));
                        hashMap2.put("asrFirstLetterCnt", String.valueOf(asr.firstLetterCount));
                        hashMap2.put("asrFirstLetterAvgDur", String.format(format, new Object[]{Double.valueOf(asr.firstLetterCount == 0 ? 0.0d : asr.firstLetterTotalDuration / asr.firstLetterCount)}));
                        hashMap2.put("asrFirstLetterMaxDur", String.format(format, new Object[]{Double.valueOf(asr.firstLetterMaxDuration)}));
                        hashMap2.put("asrLastLetterCnt", String.valueOf(asr.lastLetterCount));
                        hashMap2.put("asrLastLetterAvgDur", String.format(format, new Object[]{Double.valueOf(asr.lastLetterCount == 0 ? 0.0d : asr.lastLetterTotalDuration / asr.lastLetterCount)}));
                        hashMap2.put("asrLastLetterMaxDur", String.format(format, new Object[]{Double.valueOf(asr.lastLetterMaxDuration)}));
                        BehaviorUtil.customEvent(context, "xtc_ime_asr_perf", hashMap2);
                        // Totals and maxima go back to 0.0 together with the counts, so the
                        // averages and maxima cover only the time since the last report.
                        asr.initCount = 0;
                        asr.initTotalDuration = 0.0d;
                        asr.initMaxDuration = 0.0d;
                        asr.firstLetterCount = 0;
                        asr.firstLetterTotalDuration = 0.0d;
                        asr.firstLetterMaxDuration = 0.0d;
                        asr.lastLetterCount = 0;
                        asr.lastLetterTotalDuration = 0.0d;
                        asr.lastLetterMaxDuration = 0.0d;
                        // Separate key from the other two reports, so this report's 24-hour window
                        // is tracked on its own.
                        context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("asr_perf_send_time", System.currentTimeMillis()).commit();
                    } else {
                        Logger.log("BigdataUtil", "asrPerformance time limit.");
                    }
                } else {
                    Logger.log("BigdataUtil", "asrPerformance no collect data");
                }
            }
            context = this.ime;
            if (context != null) {
                // Double-checked lazy creation under the class lock. A new instance is checked in
                // the same way as an existing one.
                if (InputPerfStatistics.instance == null) {
                    synchronized (InputPerfStatistics.class) {
                        if (InputPerfStatistics.instance == null) {
                            InputPerfStatistics.instance = new InputPerfStatistics();
                        }
                    }
                }
                InputPerfStatistics perf = InputPerfStatistics.instance;
                // otherCount makes the report eligible, but no other* value is put in the map.
                // Other input therefore triggers a report without appearing in it.
                if (perf.k9Count > 0 || perf.k26Count > 0 || perf.handwriteCount > 0
                        || perf.numberSymCount > 0 || perf.otherCount > 0) {
                    long lastSendTime = context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).getLong("input_perf_send_time", 0);
                    if (System.currentTimeMillis() - lastSendTime >= 86400000) {
                        HashMap<String, String> hashMap3 = new HashMap<>();
                        hashMap3.put("k9Cnt", String.valueOf(perf.k9Count));
                        String format2 = "%.2f";
                        hashMap3.put("k9AvgDur", String.format(format2, new Object[]{Double.valueOf(perf.k9Count == 0 ? 0.0d : perf.k9TotalDuration / perf.k9Count)}));
                        // The capital K in K9MaxDur and K26MaxDur is part of the sent field name,
                        // unlike k9Cnt and k9AvgDur.
                        hashMap3.put("K9MaxDur", String.format(format2, new Object[]{Double.valueOf(perf.k9MaxDuration)}));
                        hashMap3.put("k26Cnt", String.valueOf(perf.k26Count));
                        hashMap3.put("k26AvgDur", String.format(format2, new Object[]{Double.valueOf(perf.k26Count == 0 ? 0.0d : perf.k26TotalDuration / perf.k26Count)}));
                        hashMap3.put("K26MaxDur", String.format(format2, new Object[]{Double.valueOf(perf.k26MaxDuration)}));
                        hashMap3.put("handwriteCnt", String.valueOf(perf.handwriteCount));
                        hashMap3.put("handwriteAvgDur", String.format(format2, new Object[]{Double.valueOf(perf.handwriteCount == 0 ? 0.0d : perf.handwriteTotalDuration / perf.handwriteCount)}));
                        hashMap3.put("handwriteMaxDur", String.format(format2, new Object[]{Double.valueOf(perf.handwriteMaxDuration)}));
                        hashMap3.put("numberSymCnt", String.valueOf(perf.numberSymCount));
                        hashMap3.put("numberSymAvgDur", String.format(format2, new Object[]{Double.valueOf(perf.numberSymCount == 0 ? 0.0d : perf.numberSymTotalDuration / perf.numberSymCount)}));
                        hashMap3.put("numberSymMaxDur", String.format(format2, new Object[]{Double.valueOf(perf.numberSymMaxDuration)}));
                        BehaviorUtil.customEvent(context, "xtc_ime_input_perf", hashMap3);
                        // All four reported groups are cleared, and otherCount and
                        // otherTotalDuration are cleared with them. Nothing is left from before
                        // the send.
                        perf.k9Count = 0;
                        perf.k9TotalDuration = 0.0d;
                        perf.k9MaxDuration = 0.0d;
                        perf.k26Count = 0;
                        perf.k26TotalDuration = 0.0d;
                        perf.k26MaxDuration = 0.0d;
                        perf.handwriteCount = 0;
                        perf.handwriteTotalDuration = 0.0d;
                        perf.handwriteMaxDuration = 0.0d;
                        perf.numberSymCount = 0;
                        perf.numberSymTotalDuration = 0.0d;
                        perf.numberSymMaxDuration = 0.0d;
                        perf.otherCount = 0;
                        perf.otherTotalDuration = 0.0d;
                        // Stored only after a successful build and send of the map; throttled or
                        // empty runs never move this time.
                        context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("input_perf_send_time", System.currentTimeMillis()).commit();
                    } else {
                        Logger.log("BigdataUtil", "inputPerformance time limit.");
                    }
                } else {
                    Logger.log("BigdataUtil", "inputPerformance no collect data");
                }
            }
            // Runs after the engines are released, as a request to the runtime to reclaim memory.
            // It is a hint and does not force a collection.
            Runtime.getRuntime().gc();
            Logger.log("XtcImeService", "msg_release_ime_engine");
        }
    }

    /**
     * The receiver is bound to one XtcIme for its lifetime; the field is final.
     */
    public ReleaseAlarmReceiver(XtcIme xtcIme) {
        this.ime = xtcIme;
    }
}
