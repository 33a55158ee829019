/*
 * One recognition job bound to a VivoAsrRequest: init takes the job id from the request's id and
 * resets the state, which is an integer from STATE_READY (0) to STATE_RECOGNIZE_DESTROY (7) read
 * and written under mStateSyncLock.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrRequest;

public class AsrJob extends BaseAsrJob {

    private static final String TAG = "AsrJob";
    public static final int STATE_READY = 0;
    public static final int STATE_RECORDER_START = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_RECOGNIZING_ASR_START = 3;
    public static final int STATE_RECORDER_STOP = 4;
    public static final int STATE_RECOGNIZE_ERROR = 5;
    public static final int STATE_RECOGNIZE_END = 6;
    public static final int STATE_RECOGNIZE_DESTROY = 7;

    /**
     * Guards every get and set of mState; volatile also makes the latest value visible to any
     * thread that reads the field.
     */
    private final Object mStateSyncLock = new Object();
    private volatile int mState = STATE_READY;
    public VivoAsrRequest mRequest;

    public AsrJob() {
    }

    public void destroyJob() {
    }

    public AsrJob(VivoAsrRequest request) {
        init(request);
    }

    /**
     * request must not be null; calling init again rebinds the job and returns it to STATE_READY.
     */
    public void init(VivoAsrRequest request) {
        mRequest = request;
        mJobId = request.getReqId();
        mState = STATE_READY;
    }

    public int getState() {
        synchronized (mStateSyncLock) {
            return mState;
        }
    }

    /**
     * Accepts any value with no transition check, and logs each change.
     */
    public void setState(int state) {
        synchronized (mStateSyncLock) {
            mState = state;
            LogUtil.i(TAG, "asr job state ==" + state);
        }
    }

}
