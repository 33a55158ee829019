package com.brirevan.qiniu;

/**
 * Stand-in for the maker's platform cloud-storage library (com.brirevan.qiniu, on Qiniu): the
 * callbacks of one file download started by {@link ICloudService#downLoadForFile}.
 */
public class ICloudManager {

    public interface OnDownLoadListener {
        /** Bytes written so far and the total (-1 when the server does not say). */
        void onProgress(long current, long total);

        /** An HTTP status code, or -1 for a network/file error, and a message. */
        void onError(int code, String message);

        /** The file is complete on disk; a file download hands no bytes here (an empty array). */
        void onFinish(byte[] data);
    }
}
