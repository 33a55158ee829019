package com.brirevan.httplib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brirevan.common.PlatformSettings;
import com.brirevan.httplib.bean.AppInfo;
import com.brirevan.httplib.okhttp.OnGetAppInfoListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stand-in for the maker's platform http library (com.brirevan.httplib.HttpManager): one OkHttp client
 * and one Retrofit (RxJava 1 call adapter + Gson converter) for the app's backend.
 *
 * The base URL is a setting, never a fixed address: key {@code server_base_url} in the
 * SharedPreferences file "platform_settings", or the system property {@code platform.server_base_url}
 * (see {@link PlatformSettings}); runs and tests point it at 127.0.0.1. It is read again on each
 * {@link #getRetrofit()}, so a changed setting takes effect for the next service created. With no
 * setting every call fails with an IOException (the placeholder host {@value #UNSET_HOST} is never contacted).
 *
 * Each request carries the "Grey" and "App-Version" headers from the {@link OnGetAppInfoListener};
 * request paths not listed in {@link #setNoNeedMonitor} are logged with their duration.
 */
public class HttpManager {
    private static final String TAG = "HttpManager";
    public static final String KEY_BASE_URL = "server_base_url";
    static final String UNSET_HOST = "base-url-unset.invalid";
    static final String UNSET_BASE_URL = "http://" + UNSET_HOST + "/";

    private static volatile HttpManager instance;

    private final Context context;
    private final OkHttpClient okHttpClient;
    private final List<String> noNeedMonitor = new ArrayList<>();
    private volatile OnGetAppInfoListener appInfoListener;
    private Retrofit retrofit;
    private String retrofitBaseUrl;

    private HttpManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new PlatformInterceptor())
                .build();
    }

    /**
     * One manager per application context: a new Application (as a test host makes for each test)
     * gets a new manager that reads its own settings.
     */
    public static HttpManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        HttpManager current = instance;
        if (current == null || current.context != app) {
            synchronized (HttpManager.class) {
                if (instance == null || instance.context != app) {
                    instance = new HttpManager(app);
                }
                current = instance;
            }
        }
        return current;
    }

    /** Request paths (e.g. "/watch-func/inputmethod/trans") whose calls are not monitored. */
    public void setNoNeedMonitor(List<String> paths) {
        synchronized (noNeedMonitor) {
            noNeedMonitor.clear();
            if (paths != null) {
                noNeedMonitor.addAll(paths);
            }
        }
    }

    public void setOnGetAppInfoListener(OnGetAppInfoListener listener) {
        this.appInfoListener = listener;
    }

    /** The configured base URL (ending in "/"), or null when none is set. */
    public String getBaseUrl() {
        String url = PlatformSettings.getString(context, KEY_BASE_URL, null);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public synchronized Retrofit getRetrofit() {
        String baseUrl = getBaseUrl();
        String effective = baseUrl == null ? UNSET_BASE_URL : baseUrl;
        if (retrofit == null || !effective.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(effective)
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitBaseUrl = effective;
        }
        return retrofit;
    }

    /** A Retrofit service proxy on the current base URL. */
    public <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }

    private final class PlatformInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (UNSET_HOST.equals(request.url().host())) {
                throw new IOException("no server base URL set (" + KEY_BASE_URL + ")");
            }
            Request.Builder builder = request.newBuilder();
            OnGetAppInfoListener listener = appInfoListener;
            AppInfo info = listener == null ? null : listener.getAppInfo();
            if (info != null) {
                if (!TextUtils.isEmpty(info.getGrey())) {
                    builder.header("Grey", info.getGrey());
                }
                if (!TextUtils.isEmpty(info.getVersion())) {
                    builder.header("App-Version", info.getVersion());
                }
            }
            String path = request.url().encodedPath();
            boolean monitor;
            synchronized (noNeedMonitor) {
                monitor = !noNeedMonitor.contains(path);
            }
            long start = System.nanoTime();
            Response response = chain.proceed(builder.build());
            if (monitor) {
                Log.i(TAG, request.method() + " " + path + " -> " + response.code() + " in "
                        + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms");
            }
            return response;
        }
    }
}
