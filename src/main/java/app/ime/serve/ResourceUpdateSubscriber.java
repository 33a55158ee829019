/*
 * Handles the server's answer to a resource-update query. A bean with a zip URL, a file name and
 * the update flag set starts the download-and-unzip pipeline. Any other answer counts as up to
 * date. An error resets the stored update time to zero and sets "resource_fetch_end".
 */
package app.ime.serve;

import app.util.Logger;

import android.text.TextUtils;

import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.bean.ResourceBean;

import rx.Subscriber;

public final class ResourceUpdateSubscriber extends Subscriber {
    public final ResourceServe service;

    public ResourceUpdateSubscriber(ResourceServe service) {
        this.service = service;
    }

    @Override
    public void onCompleted() {
        Logger.debug("ResourceServeImpl", "getResources onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        this.service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("resource_update_time", 0L).commit();
        this.service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putBoolean("resource_fetch_end", true).commit();
        // The listener check only logs; no callback is invoked on error.
        if (this.service.listener != null) {
            Logger.debug("ResourceServeImpl", "getResources onError callback");
        }
    }

    @Override
    public void onNext(Object o) {
        ResourceBean bean = (ResourceBean) o;
        Logger.debug("ResourceServeImpl", "getResources bean:" + bean);
        if (bean != null && !TextUtils.isEmpty(bean.getZipUrl()) && !TextUtils.isEmpty(bean.getFileName()) && bean.isExistsUpdate()) {
            // Example: the file name "dict_v2" becomes "dict_v2.zip", while "dict_v2.zip" is kept
            // as it is. Later steps join tmpDir and this name to reach the archive.
            if (!bean.getFileName().endsWith(".zip")) {
                bean.setFileName(bean.getFileName() + ".zip");
            }
            // "resource_fetch_end" is not set on this path; the pipeline's own steps and
            // subscribers write it.
            ResourceServe.runUnzipPipeline(service, bean);
        } else {
            this.service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putBoolean("resource_fetch_end", true).commit();
            // Recording now as the update time marks this check as done, and the engine is
            // marked for re-init.
            this.service.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("resource_update_time", System.currentTimeMillis()).commit();
            if (this.service.listener != null) {
                XtcIme ime = ((XtcIme.ResourceUpdateCallback) this.service.listener).ime;
                ime.setNeedReInit(true);
            }
            Logger.debug("ResourceServeImpl", "NO need update.");
        }
    }
}
