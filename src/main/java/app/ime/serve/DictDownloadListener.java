/*
 * Receives the outcome of one dictionary zip download started by ResourceServe.downloadResource.
 * Both outcomes store the retry count captured at download start plus one under
 * "resource_retry_times" in the "xtcime_sp" preferences. An error then re-enters downloadResource,
 * while a finish hands the bean to ResourceServe.runUnzipPipeline.
 */
package app.ime.serve;

import app.util.Logger;

import com.brirevan.qiniu.ICloudManager;
import com.brirevan.xtcime.bean.ResourceBean;

public final class DictDownloadListener implements ICloudManager.OnDownLoadListener {
    public final int retryTimes;
    public final ResourceBean bean;
    public final ResourceServe resourceServe;

    public DictDownloadListener(int retryTimes, ResourceBean bean, ResourceServe resourceServe) {
        this.resourceServe = resourceServe;
        this.retryTimes = retryTimes;
        this.bean = bean;
    }

    @Override
    public final void onProgress(long current, long total) {
    }

    @Override
    public final void onError(int errCode, String message) {
        Logger.logError("ResourceServeImpl","onError i:"+errCode+", str:"+message);
        this.resourceServe.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0)
                .edit().putInt("resource_retry_times",retryTimes + 1).commit();
        // Starting from a stored count of 0, this allows two attempts: the second failure writes
        // 2, and downloadResource then marks the fetch ended instead of downloading again.
        this.resourceServe.downloadResource(this.bean);
    }

    @Override
    public final void onFinish(byte[] data) {
        Logger.logInfo("ResourceServeImpl","onFinish");
        this.resourceServe.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", 0)
                .edit().putInt("resource_retry_times",retryTimes + 1).commit();
        ResourceServe.runUnzipPipeline(this.resourceServe, this.bean);
    }
}
