/*
 * Checks each dictionary file extracted into the service's temporary directory against the MD5
 * listed for its name in checksum.json in that directory, and emits true when all of them match.
 * No files, a missing or empty checksum file, or unparsable JSON end in onError. The first
 * mismatch instead resets the stored fetch preferences and emits false, which the next step of the
 * resource pipeline receives.
 */
package app.ime.serve;

import app.util.Logger;

import android.text.TextUtils;

import java.io.File;

import app.storage.FileUtil;
import org.json.JSONException;
import org.json.JSONObject;

import util.PathUtil;
import rx.Observable;
import rx.Subscriber;

public final class DownloadChecksumOnSubscribe implements Observable.OnSubscribe {
    public final ResourceServe service;

    public DownloadChecksumOnSubscribe(ResourceServe service) {
        this.service = service;
    }

    @Override
    public void call(Object o) {
        ResourceServe manager = this.service;
        Subscriber<? super Boolean> subscriber = (Subscriber<? super Boolean>) o;

        // DictFileFilter decides which files are checked; a null array covers a directory that is
        // absent or unreadable.
        File[] fileList = (new File(manager.tmpDir)).listFiles(new DictFileFilter());
        if (fileList == null || fileList.length == 0) {
            subscriber.onError(new Exception("no download files to checksum"));
            return;
        }

        String jsonPath = PathUtil.concat(new StringBuilder(), manager.tmpDir, "checksum.json");

        if (!new File(jsonPath).exists()) {
            subscriber.onError(new Exception("no checksum file to checksum"));
            return;
        }

        String text = FileUtil.readTextFile(FileUtil.toFile(jsonPath));
        if (TextUtils.isEmpty(text)) {
            subscriber.onError(new Exception("checksum file read error"));
            return;
        }

        Logger.debug("ResourceServeImpl", "checkDownloadFileListSum");

        try {
            JSONObject jsonObject = new JSONObject(text);
            int length = fileList.length;
            int i = 0;

            while (i < length) {
                File file = fileList[i];
                String fileName = file.getName();
                Logger.debug("ResourceServeImpl", "checkDownloadFileListSum fileName:" + fileName);
                // JSONObject.get throws JSONException when the name has no entry, so a file not
                // listed in checksum.json reaches the catch block and becomes onError rather than
                // false.
                String sum1 = (String) jsonObject.get(fileName);

                String sum2 = Logger.getFileMd5(file.getAbsolutePath());
                Logger.debug("ResourceServeImpl", "sum1:" + sum1 + ", sum2:" + sum2);
                if (!TextUtils.isEmpty(sum1) && sum1.equals(sum2)) {
                    ++i;
                    continue;
                }

                // The fetch is recorded as finished with a zero update time, the same pair of
                // writes used by the other failure paths of this pipeline.
                manager.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putBoolean("resource_fetch_end", true).commit();
                manager.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("resource_update_time", 0L).commit();
                subscriber.onNext(Boolean.FALSE);
                subscriber.onCompleted();
                return;
            }

            subscriber.onNext(Boolean.TRUE);
            subscriber.onCompleted();
        } catch (JSONException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
