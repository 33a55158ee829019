/*
 * Final subscriber of the resource check-and-download pipeline. On true it sets
 * "resource_fetch_end", stamps the current update time and flags the engine for re-init. On false
 * it does nothing. On error it deletes the temporary download directory, sets "resource_fetch_end"
 * and resets the update time to zero.
 */
package app.ime.serve;

import app.util.Logger;

import com.brirevan.xtcime.XtcIme;

import app.asr.UiStateHelper;
import app.storage.FileUtil;
import rx.Subscriber;

public final class ResourceCheckSubscriber extends Subscriber {
    public final ResourceServe service;

    public ResourceCheckSubscriber(ResourceServe service) {
        this.service = service;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable throwable) {
        Logger.error("ResourceServeImpl", UiStateHelper.newBuilder("checkOrDownloadResource error:").append(throwable.getMessage()).toString());
        // Deleting tmpDir discards any partial download or extraction left by the failed run.
        FileUtil.deletePath(this.service.tmpDir);
        this.service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putBoolean("resource_fetch_end", true).commit();
        this.service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("resource_update_time", 0L).commit();
    }

    @Override
    public void onNext(Object o) {
        boolean result = (Boolean) o;
        if (result) {
            this.service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putBoolean("resource_fetch_end", true).commit();
            this.service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("resource_update_time", System.currentTimeMillis()).commit();
            ResourceServe.DictCallback callback = this.service.listener;
            if (callback != null) {
                XtcIme ime = ((XtcIme.ResourceUpdateCallback) callback).ime;
                ime.setNeedReInit(true);
            }
        }
    }
}
