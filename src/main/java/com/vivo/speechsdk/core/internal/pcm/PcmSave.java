/*
 * Records raw audio buffers to a timestamp-named file while the bbklog switch is on, and keeps the
 * directory under a total size cap. A listener's onStart opens the file, onBuffer appends to it,
 * and onEnd closes it and then prunes old files on the thread pool. All listeners from one PcmSave
 * share the single fos stream.
 */
package com.vivo.speechsdk.core.internal.pcm;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.BbklogReceiver;
import com.vivo.speechsdk.base.utils.log.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class PcmSave {
    private final static String TAG = "PcmSave";
    private String fileDir;
    private String fileFormat;

    /**
     * Total directory caps in bytes: 30 MiB normally, 1 GiB when LogUtil.isPrivateLog() is true.
     */
    private final static long MAX_PCM_LENGTH = 30 * 1024 * 1024;
    private final static long MAX_PCM_LENGTH_VERBOSE = 1024 * 1024 * 1024;
    /**
     * The field order makes file names sort chronologically as plain strings, which deletePcm
     * relies on.
     */
    private static String DATE_TO_STRING_DETAIL_PATTERN = "yyyy_MM_dd_HH_mm_ss";

    private FileOutputStream fos = null; // PCM 文件输出流

    public PcmSave(String fileDir, String fileFormat) {
        this.fileDir = fileDir;
        this.fileFormat = fileFormat;
    }

    /**
     * Walks the names newest first, adding each file's size to a running total. The first file
     * that pushes the total over the cap is deleted, along with every older file after it. For
     * example, with a 30 MiB cap and files of 20, 15 and 5 MiB from newest to oldest, the totals
     * are 20 and then 35, so the 15 and 5 MiB files are deleted.
     */
    private void deletePcm() {
        File filedir = new File(fileDir);
        boolean isDelete = false;
        long pcmLength = 0;
        if (filedir.isDirectory()) {
            String[] filelist = filedir.list();
            if (filelist != null && filelist.length != 0) {
                // 按文件名倒序，保留最新文件，超出总大小上限的旧文件删除
                Arrays.sort(filelist, Collections.reverseOrder());
                for (String fileName : filelist) {
                    File pcmFile = new File(filedir.getAbsolutePath() + File.separator + fileName);
                    if (!isDelete && (pcmLength += pcmFile.length())
                            > (LogUtil.isPrivateLog() ? MAX_PCM_LENGTH_VERBOSE : MAX_PCM_LENGTH)) {
                        isDelete = true;
                    }
                    if (isDelete) {
                        pcmFile.delete();
                        LogUtil.e(TAG, "delete file: " + fileName);
                    }
                }
            }
        }
    }

    public IPcmSaveListener getPcmSaveListener() {

        return new IPcmSaveListener() {
            @Override
            public void onBuffer(byte[] buffer, int length) {
                // fos is null when onStart skipped recording or failed to open the file, and
                // buffers are then ignored.
                if (fos != null) {
                    LogUtil.v(TAG, "onBuffer length =" + length);
                    try {
                        fos.write(buffer, 0, length); // 写入 PCM 数据
                    } catch (IOException e) {
                        LogUtil.e(TAG, "write exception", e);
                    }
                }
            }

            @Override
            public void onStart() {
                // bbklog开启状态启动
                if (!BbklogReceiver.getInstance().isBbklogOn()) {
                    return;
                }
                try {
                    File filedir = new File(fileDir);
                    if (!filedir.exists()) {
                        filedir.mkdirs();
                    }
                    // The name is the start time formatted with DATE_TO_STRING_DETAIL_PATTERN,
                    // followed by fileFormat as the extension.
                    File pcmFile = new File(filedir.getAbsolutePath() + File.separator +
                            new SimpleDateFormat(DATE_TO_STRING_DETAIL_PATTERN).format(new Date()) + "."
                            + fileFormat);

                    fos = new FileOutputStream(pcmFile);

                    LogUtil.d(TAG, "onStart filedir =" + filedir.getAbsolutePath() + " pcmFile=" + pcmFile.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    LogUtil.e(TAG, "onStart exception", e);
                }
            }

            @Override
            public void onEnd() {
                if (fos != null) {
                    LogUtil.i(TAG, "onEnd");
                    try {
                        if (fos != null) {
                            fos.close();
                            // Nulling fos turns later onBuffer calls into no-ops until the next
                            // onStart.
                            fos = null;
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, "close exception", e);
                    }
                }
                // Pruning runs off the caller's thread, even when nothing was recorded, so the cap
                // also applies to files from earlier sessions.
                DefaultThreadCachePool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        deletePcm();
                    }
                });
            }
        };
    }

}
