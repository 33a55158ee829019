/*
 * Decides from the server's sensitive word record whether to download a new dictionary. The server
 * version string is compared with the engine's native server version, which is taken as 0 when the
 * engine reports none. A newer version with a download URL starts a download of sensitive_word.txt
 * into the sensitive dir, handled by SensitiveDownloadListener. An equal version leaves everything
 * untouched, and every other outcome, including errors, resets sensitive_update_time to 0.
 */
package app.ime.serve;

import app.util.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.brirevan.qiniu.ICloudService;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.bean.SensitiveWord;
import com.brirevan.xtcime.nativeimpl.NativeSensitiveVersion;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;

import rx.Subscriber;

import app.ime.serve.SensitiveWordServeImpl.SensitiveWordCallback;

public final class SensitiveVersionSubscriber extends Subscriber<SensitiveWord> {
    public final SensitiveWordCallback callback;
    public final XtcImeEngineService engine;
    public final SensitiveWordServeImpl owner;

    /**
     * Accepts only XtcIme.SensitiveUpdateListener but stores it under the wider interface;
     * SensitiveUpdateSubscriber relies on this when it casts the callback back.
     */
    public SensitiveVersionSubscriber(SensitiveWordServeImpl owner, XtcIme.SensitiveUpdateListener callback,
                                      XtcImeEngineService engine) {
        this.owner = owner;
        this.callback = callback;
        this.engine = engine;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable ex) {
        // Stores 0 before logging, matching the other failure paths.
        owner.context.getApplicationContext().
                getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                .edit()
                .putLong("sensitive_update_time", 0)
                .commit();
        Logger.e("SensitiveWordServeImpl", "getSensitiveWord err:" + ex.getMessage());
    }

    @Override
    public void onNext(SensitiveWord sensitiveWord) {
        String netVersion = sensitiveWord.getVersion();
        NativeSensitiveVersion nativeSensitiveVersion =
                engine.getSensitiveVersion();
        Logger.d("SensitiveWordServeImpl", "netVersion:" + netVersion + ", nativeSensitiveVersion:" + nativeSensitiveVersion);
        int version = nativeSensitiveVersion != null ? nativeSensitiveVersion.getServerVersion() : 0;
        // Empty and older versions reset the time. For example, with native version 5, "7"
        // downloads, "5" changes nothing and "3" resets. A non-numeric string throws
        // NumberFormatException from parseInt.
        if (!TextUtils.isEmpty(netVersion) && (Integer.parseInt(netVersion) >= version)) {
            if (Integer.parseInt(netVersion) > version) {
                // A newer version without a URL cannot be fetched, so it is treated as a failure.
                if (TextUtils.isEmpty(sensitiveWord.getDownloadUrl())) {
                    Logger.d("SensitiveWordServeImpl", "downloadSensitive fail but bean:" + sensitiveWord);
                    owner.context.getApplicationContext().
                            getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                            .edit()
                            .putLong("sensitive_update_time", 0)
                            .commit();
                } else {
                    Logger.d("SensitiveWordServeImpl", "start downloadSensitive:" + sensitiveWord);
                    String downloadDir = Logger.getSensitiveDir(owner.context);
                    ICloudService.downLoadForFile(owner.context, sensitiveWord.getDownloadUrl(), downloadDir,
                            "sensitive_word.txt",
                            new SensitiveDownloadListener(owner, sensitiveWord, engine, callback));
                }
            }
        } else {
            owner.context.getApplicationContext().
                    getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("sensitive_update_time", 0)
                    .commit();
        }
    }
}
