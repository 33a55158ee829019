/*
 * Keeps per-keyboard latency sums, counts and maxima in public fields with no methods, so writers
 * update them directly.
 */
package stats;

/**
 * Input response times (ms from a key to the redrawn field) per keyboard, filled by
 * XtcIme.updateShowInputText and sent once a day by ReleaseAlarmReceiver ("xtc_ime_input_perf").
 * Other keyboards (emoji) go into other*.
 */
public final class InputPerfStatistics {

    /**
     * Public and volatile with no factory in this class, so it is created outside it.
     */
    public static volatile InputPerfStatistics instance;

    public long k9Count;
    public double k9TotalDuration;
    public double k9MaxDuration;
    public long k26Count;
    public double k26TotalDuration;
    public double k26MaxDuration;
    public long handwriteCount;
    public double handwriteTotalDuration;
    public double handwriteMaxDuration;
    public long numberSymCount;
    public double numberSymTotalDuration;
    public double numberSymMaxDuration;
    /**
     * The other keyboards keep only a count and a total, with no maximum; the average is total
     * over count, e.g. 5 responses summing 400 ms give 80 ms.
     */
    public long otherCount;
    public double otherTotalDuration;
}
