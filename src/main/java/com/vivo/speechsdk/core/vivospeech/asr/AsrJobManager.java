/*
 * Holds the active recognition jobs in a LinkedList guarded by lock; both are public, and
 * VivoRecognizeEngine.destroyEngine locks the same object to destroy and clear the jobs directly.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import java.util.LinkedList;
import java.util.List;

public final class AsrJobManager {

    private static final String TAG = "AsrJobManager";

    public final List<AsrJob> jobs = new LinkedList<>();
    /**
     * Every access to jobs, inside this class or outside, must hold this monitor, because
     * LinkedList itself is not synchronized.
     */
    public final Object lock = new Object();

    private void addJob(AsrJob job) {
        synchronized (lock) {
            jobs.add(job);
        }
    }

    private void removeJob(AsrJob job) {
        synchronized (lock) {
            jobs.remove(job);
        }
    }

    public final boolean isEmpty() {
        synchronized (lock) {
            return jobs.isEmpty();
        }
    }

    private void destroyAllJobs() {
        synchronized (lock) {
            for (AsrJob job : jobs) {
                job.destroyJob();
            }
            jobs.clear();
        }

    }
}
