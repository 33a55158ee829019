/*
 * Writes raw PCM bytes to one file through a process-wide singleton. init opens the file and marks
 * the state INITIALIZED, save appends each buffer only in that state, and close flushes, closes
 * and clears the path. If opening fails, the path stays set but the stream is null, so save logs a
 * warning and drops the data. The state is volatile, but the three methods are not synchronized
 * with one another.
 */
package com.brirevan.audiowrapper.nativeimpl;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioFileSavePcm {
    private static final String TAG = "AudioFileSave";
    private FileOutputStream fos = null;//PCM解码文件
    private String mFilePath;
    /**
     * 状态
     */
    private volatile State mState = State.NOT_INITIALIZED;
    private static AudioFileSavePcm mInstance = null;

    private AudioFileSavePcm() {
    }

    public static AudioFileSavePcm getInstance() {
        if (mInstance == null) {
            synchronized (AudioFileSavePcm.class) {
                if (mInstance == null) {
                    mInstance = new AudioFileSavePcm();
                }
            }
        }
        return mInstance;
    }

    /**
     * 关闭
     */
    public void close() {
        // The state becomes CLOSED even when the early returns below fire, so it never stays
        // INITIALIZED after a close call.
        mState = State.CLOSED;
        if (null == mFilePath) {
            Log.w(TAG, "you rec pcm filePath is null.");
            return;
        }
        if (null == fos) {
            Log.w(TAG, "you must init first.");
            return;
        }
        try {
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With both fields cleared, the next init skips its close call and save returns at the
        // path check.
        fos = null;
        mFilePath = null;
    }

    /**
     * 是否已初始化
     */
    public boolean hasInit() {
        return mState == State.INITIALIZED;
    }

    /**
     * 初始化
     */
    public void init(String pcmFilePath) {
        // A file still open from an earlier init is closed first.
        if (null != fos) {
            close();
        }
        this.mFilePath = pcmFilePath;
        try {
            // FileOutputStream with only a path truncates an existing file, so each init starts an
            // empty recording.
            fos = new FileOutputStream(pcmFilePath);// 建立一个可存取字节的文件
            // Only reached when opening succeeds; on failure the state stays as before, e.g.
            // CLOSED after the close call above.
            mState = State.INITIALIZED;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存
     */
    public void save(byte[] pcm) {
        if (null == mFilePath) {
            Log.w(TAG, "you rec pcm filePath is null.");
            return;
        }
        if (null == fos) {
            Log.w(TAG, "you must init first.");
            return;
        }
        if (mState == State.INITIALIZED) {
            try {
                fos.write(pcm);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "you file save state:" + mState);
        }
    }

    public enum State {
        /**
         * 未初始化
         */
        NOT_INITIALIZED,
        /**
         * 初始化
         */
        INITIALIZED,
        /**
         * 关闭
         */
        CLOSED;
    }
}
