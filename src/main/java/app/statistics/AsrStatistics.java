/*
 * A lazily created singleton holding three groups of counters, each a count, a total and a
 * maximum.
 */
package app.statistics;

/**
 * Process-wide voice-input timing counters (count, total and maximum in milliseconds): engine
 * init, time to the first recognised letter, and time from the end of recording to the last
 * (final) result. ReleaseAlarmReceiver reports and resets them once a day.
 */
public final class AsrStatistics {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile AsrStatistics instance;

    public long initCount;
    public double initTotalDuration;
    public double initMaxDuration;
    public long firstLetterCount;
    public double firstLetterTotalDuration;
    public double firstLetterMaxDuration;
    public long lastLetterCount;
    public double lastLetterTotalDuration;
    public double lastLetterMaxDuration;

    public static AsrStatistics getInstance() {
        if (instance == null) {
            // The second null check, inside the lock, stops two threads that both saw null from
            // creating two instances.
            synchronized (AsrStatistics.class) {
                if (instance == null) {
                    instance = new AsrStatistics();
                }
            }
        }
        return instance;
    }
}
