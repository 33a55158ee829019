/*
 * Collects error reports and uploads them to the speech server in the background. report runs each
 * item through the filter list and queues the ones it keeps. start adds DefErrorFilter and runs a
 * single worker that takes items one at a time, posts them as form data and requeues failures with
 * a higher upload count. stop sets the stop flag, clears the filters and offers an empty item so
 * the blocked worker wakes and exits.
 */
package com.vivo.speechsdk.core.internal.monitor;

import android.text.TextUtils;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMonitor {

    private static final String TAG = "ErrorMonitor";

    /**
     * The only status accepted. Any other code closes the response and requeues the item without
     * waiting.
     */
    public static final int HTTP_OK = 200;

    // Path on the speech server set by the server_base_url setting (see OkHttpWsUtils).
    private static final String PATH = "datacollect/asr/errorcodev2";

    private static final String PROTOCOL_IMEI = "imei";

    private static final String PROTOCOL_SYS_VER = "sysVer";

    private static final String PROTOCOL_PRODUCT = "product";

    private static final String PROTOCOL_MODEL = "model";

    private static final String PROTOCOL_APP_VER = "appVer";

    private static final String PROTOCOL_ERROR_CODE = "errorCode";

    private static final String PROTOCOL_ENGINE = "engine";

    private static final String PROTOCOL_APPID = "appId";

    private static final String PROTOCOL_LOCATION = "location";

    private static final String CHARSET = "UTF-8";

    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";


    /**
     * Milliseconds the worker sleeps before requeuing an item whose request produced no response
     * at all.
     */
    private static final int WAIT_UPLOAD_TIME = 5 * 1000;
    /**
     * Items at this count are dropped when taken. Count 0 is sent; a failure makes it 1 and it is
     * sent again; a second failure makes it 2 and it is discarded. So each item gets at most two
     * attempts.
     */
    private static final int MAX_UPLOAD_COUNT = 2;


    private static MediaType TYPE = MediaType.parse(CONTENT_TYPE);

    /**
     * Unbounded, so offer never blocks or fails. report, tryAgain and stop feed it, and only the
     * worker drains it.
     */
    private LinkedBlockingQueue<ErrorItem> sErrorItemQueue = new LinkedBlockingQueue<>();

    private List<IErrFilter> mFilterList = new ArrayList<>();

    private static ErrorMonitor mInstance;

    /**
     * mIsStart is never reset, so start runs the worker at most once, even after stop.
     */
    private boolean mIsStart = false;
    private boolean mIsStoped = false;

    private Call mRequestCall;

    /**
     * Builds the x-www-form-urlencoded body, encoding each value as UTF-8, for example
     * ...&errorCode=15001&engine=2&appId=... . Location is added only when it is non-empty.
     */
    private String getParam(ErrorItem errorItem) throws UnsupportedEncodingException {

        StringBuilder builder = new StringBuilder();
        builder.append(PROTOCOL_IMEI).append('=');
        builder.append(URLEncoder.encode(errorItem.getImei(), CHARSET));
        builder.append('&').append(PROTOCOL_SYS_VER).append("=");
        builder.append(URLEncoder.encode(errorItem.getSysVer(), CHARSET));
        builder.append('&').append(PROTOCOL_PRODUCT).append("=");
        builder.append(URLEncoder.encode(errorItem.getProduct(), CHARSET));
        builder.append('&').append(PROTOCOL_MODEL).append("=");
        builder.append(URLEncoder.encode(errorItem.getModel(), CHARSET));
        builder.append('&').append(PROTOCOL_APP_VER).append("=");
        builder.append(URLEncoder.encode(errorItem.getAppVer(), CHARSET));
        builder.append('&').append(PROTOCOL_ERROR_CODE).append('=');
        builder.append(URLEncoder.encode(errorItem.getErrorCode() + "", CHARSET));
        builder.append('&').append(PROTOCOL_ENGINE).append('=');
        builder.append(URLEncoder.encode(errorItem.getEngine() + "", CHARSET));
        builder.append('&').append(PROTOCOL_APPID).append('=');
        builder.append(URLEncoder.encode(errorItem.getAppId(), CHARSET));
        if (!TextUtils.isEmpty(errorItem.getLocation())) {
            builder.append('&').append(PROTOCOL_LOCATION).append('=');
            builder.append(URLEncoder.encode(errorItem.getLocation(), CHARSET));
        }
        return builder.toString();
    }


    private ErrorMonitor() {

    }

    public synchronized static ErrorMonitor getInstance() {
        if (mInstance == null) {
            mInstance = new ErrorMonitor();
        }
        return mInstance;
    }

    private Call makeRequestCall(String url, String param) {

        okhttp3.RequestBody body = okhttp3.RequestBody.create(TYPE, param);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(body)
                .build();
        return OkHttpWsUtils.getInstance().getOkHttpClient().newCall(request);
    }


    /**
     * Runs the POST synchronously on the worker thread. It returns null instead of throwing when
     * building or sending fails, and the worker treats null as a reason to wait before retrying.
     */
    private Response request(ErrorItem errorItem) {

        Response response = null;
        try {
            String param = getParam(errorItem);
            mRequestCall = makeRequestCall(OkHttpWsUtils.getServerUrl(PATH), param);

            LogUtil.d(TAG, "request start | " + errorItem.getErrorCode());
            response = mRequestCall.execute();

        } catch (Exception e) {
            LogUtil.w(TAG, "request failed | " + e.getMessage());
        }

        return response;
    }

    /**
     * Requeues at the tail, so items already waiting are tried first. The new count drives the
     * MAX_UPLOAD_COUNT cut-off.
     */
    private void tryAgain(ErrorItem errorItem) {
        // 尝试下一次
        int uploadCount = errorItem.getUploadCount() + 1;
        errorItem.setUploadCount(uploadCount);
        LogUtil.d(TAG, "tryAgain UploadCount " + uploadCount + " | " + errorItem.toString());
        sErrorItemQueue.offer(errorItem);
    }


    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            LogUtil.d(TAG, "monitor start ");
            try {

                ErrorItem item;
                // take never returns null and blocks while the queue is empty. The stop flag is
                // checked only after an item arrives, so the item that wakes the loop after stop
                // is discarded unsent.
                while ((item = sErrorItemQueue.take()) != null && !mIsStoped) {

                    if (item.getUploadCount() >= MAX_UPLOAD_COUNT) {
                        continue;
                    }

                    Response response = request(item);
                    if (response == null ) {
                        Thread.sleep(WAIT_UPLOAD_TIME);
                        tryAgain(item);
                        continue;
                    }

                    if (response.code() != HTTP_OK) {
                        response.close();
                        tryAgain(item);
                        continue;
                    }

                    boolean isUpload = false;
                    String responseText = "";
                    try {
                        responseText = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseText);
                        // Success needs a JSON body whose code is 0. A missing code or non-JSON
                        // text throws JSONException, and the finally block then requeues the item.
                        isUpload = jsonObject.getInt("code") == 0;
                        LogUtil.d(TAG, "report result | " + responseText);
                    } catch (IOException e) {
                        LogUtil.w(TAG, "read response string failed");
                    } catch (JSONException e) {
                        LogUtil.d(TAG, "read response json failed | " + responseText);
                    } finally {
                        // 需要重试
                        if (!isUpload) {
                            tryAgain(item);
                        } else {
                            LogUtil.d(TAG, "report success | " + item.toString());
                        }
                    }
                }
            } catch (Exception e) {
                // Any escaping exception, including an interrupt during take or sleep, ends the
                // worker for good.
                LogUtil.e(TAG, "monitor error !! ", e);
            }

            LogUtil.d(TAG, "monitor end !! ");
        }
    };


    /**
     * Runs on the caller's thread and only enqueues, so it returns without waiting for the upload.
     */
    public void report(ErrorItem errorItem) {

        // 无过滤器或任一过滤器匹配时上报
        boolean isAdd = true;
        for (IErrFilter iErrorFilter : mFilterList) {
            if (iErrorFilter.filter(errorItem)) {
                isAdd = true;
                break;
            }
            isAdd = false;
        }
        if (isAdd) {
            sErrorItemQueue.offer(errorItem);
        }
    }

    public void addFilter(IErrFilter errFilter) {
        mFilterList.add(errFilter);
    }

    public void removeFilter(IErrFilter errFilter) {
        mFilterList.remove(errFilter);
    }

    /**
     * Adds DefErrorFilter before launching the worker. From then on, only items with its codes, or
     * items matching filters added by callers, are queued.
     */
    public synchronized void start() {
        if (!mIsStart) {
            mIsStart = true;
            mFilterList.add(new DefErrorFilter());
            DefaultThreadCachePool.getInstance().execute(mRunnable);
        }
    }

    /**
     * The empty ErrorItem wakes a worker blocked in take so that it sees the flag and exits.
     */
    public synchronized void stop() {
        mIsStoped = true;
        mFilterList.clear();
        sErrorItemQueue.offer(new ErrorItem());
    }
}
