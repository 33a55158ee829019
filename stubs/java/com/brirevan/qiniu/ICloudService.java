package com.brirevan.qiniu;

import android.content.Context;
import android.util.Log;

import com.brirevan.httplib.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the maker's platform cloud-storage library (com.brirevan.qiniu.ICloudService, on Qiniu):
 * downloads a URL into {@code dir/fileName} with OkHttp on one background thread, and reports to the
 * listener on that thread. A URL without a scheme is resolved against the http library's base URL
 * (setting {@code server_base_url}). The file is written to a ".part" name and renamed when complete.
 */
public class ICloudService {
    private static final String TAG = "ICloudService";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void downLoadForFile(Context context, String url, String dir, String fileName,
                                       ICloudManager.OnDownLoadListener listener) {
        EXECUTOR.execute(() -> download(context, url, dir, fileName, listener));
    }

    private static void download(Context context, String url, String dir, String fileName,
                                 ICloudManager.OnDownLoadListener listener) {
        HttpManager manager = HttpManager.getInstance(context);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null && url != null && manager.getBaseUrl() != null) {
            HttpUrl base = HttpUrl.parse(manager.getBaseUrl());
            httpUrl = base == null ? null : base.resolve(url);
        }
        if (httpUrl == null) {
            listener.onError(-1, "bad url: " + url);
            return;
        }
        File dirFile = new File(dir);
        File target = new File(dirFile, fileName);
        File part = new File(dirFile, fileName + ".part");
        Request request = new Request.Builder().url(httpUrl).get().build();
        try (Response response = manager.getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                listener.onError(response.code(), response.message());
                return;
            }
            ResponseBody body = response.body();
            if (body == null) {
                listener.onError(response.code(), "empty body");
                return;
            }
            if (!dirFile.isDirectory() && !dirFile.mkdirs()) {
                throw new IOException("cannot create " + dirFile);
            }
            long total = body.contentLength();
            long current = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    current += n;
                    listener.onProgress(current, total);
                }
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot rename " + part + " to " + target);
            }
        } catch (IOException e) {
            Log.w(TAG, "download " + url + " failed: " + e);
            part.delete();
            listener.onError(-1, String.valueOf(e.getMessage()));
            return;
        }
        listener.onFinish(new byte[0]);
    }
}
