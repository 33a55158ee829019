/*
 * Handles the end of the sensitive word file download by running the dictionary update chain. On
 * finish the downloaded bytes are not used; the chain starts from the SensitiveWord bean. Its
 * background, checksum and file move steps run on the io scheduler, and the final Boolean goes to
 * SensitiveUpdateSubscriber on the main thread. A download error instead resets the stored update
 * time to 0.
 */
package app.ime.serve;

import app.util.Logger;

import android.content.Context;

import com.brirevan.qiniu.ICloudManager;
import com.brirevan.xtcime.bean.SensitiveWord;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;

import app.asr.UiStateHelper;

import java.io.File;

import app.ime.callback.BackgroundTaskFunc;

import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

import app.ime.serve.SensitiveWordServeImpl.SensitiveWordCallback;

public final class SensitiveDownloadListener implements ICloudManager.OnDownLoadListener {
    public final SensitiveWordServeImpl owner;
    public final SensitiveWord sensitiveWord;
    public final XtcImeEngineService engine;
    public final SensitiveWordCallback callback;

    public SensitiveDownloadListener(SensitiveWordServeImpl owner, SensitiveWord sensitiveWord,
                                     XtcImeEngineService engine, SensitiveWordCallback callback) {
        this.owner = owner;
        this.sensitiveWord = sensitiveWord;
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onFinish(byte[] bytes) {
        Logger.d("SensitiveWordServeImpl", "onFinish");
        String sensitiveDir = Logger.getSensitiveDir(owner.context);
        String tempDir = Logger.getTempDir(owner.context);
        // Both temp paths are built before the chain starts and are shared by the two file move
        // steps.
        File dictFile = new File(UiStateHelper.concat(tempDir, "sensitive_word.bin"));
        File backupFile = new File(UiStateHelper.concat(tempDir, "sensitive_word_bak.bin"));
        // Emits the single bean. subscribeOn keeps file and engine work off the calling thread,
        // and observeOn moves the result back to the main thread for the subscriber.
        ScalarSynchronousObservable.create(sensitiveWord)
                .subscribeOn(Schedulers.io())
                .map(new BackgroundTaskFunc(3, owner, sensitiveDir))
                .flatMap(new DictChecksumFunc(owner, engine, sensitiveWord, sensitiveDir))
                .map(new DictFileMoveFunc(dictFile, backupFile, sensitiveDir, tempDir, 1))
                .map(new DictFileMoveFunc(tempDir, sensitiveDir, backupFile, dictFile))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SensitiveUpdateSubscriber(owner, callback));
    }

    @Override
    public void onError(int errCode, String message) {
        Logger.e("SensitiveWordServeImpl", "onError i:" + errCode + ", str:" + message);
        // commit writes synchronously, so the reset is stored before this callback returns.
        owner.context.getApplicationContext().
                getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                .edit()
                .putLong("sensitive_update_time", 0)
                .commit();
    }
}
