/*
 * Base for jobs that carry a volatile long id, readable across threads without locking; AsrJob
 * sets it from its request.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

public abstract class BaseAsrJob {

    public volatile long mJobId;

    public long getJobId() {
        return mJobId;
    }

    public void setJobId(long mJobId) {
        this.mJobId = mJobId;
    }
}
