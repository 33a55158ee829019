/*
 * Owns the single process-wide OkHttpClient and resolves the backend addresses. getInstance
 * creates the singleton lazily. init builds a client from the given timeouts, and getOkHttpClient
 * falls back to 5 s connect and 60 s read and write if init has not run. Pool switches are not
 * stored here but passed straight to WebSocketConnectionPool's static settings. The URL methods
 * read the base setting on every call, so a changed setting applies to the next URL built.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import android.text.TextUtils;

import com.brirevan.common.PlatformSettings;
import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient of the SDK (websockets and the small HTTP posts) and forwards the
 * connection-pool settings to {@link WebSocketConnectionPool}.
 *
 * The SDK's own service addresses (error reports, hot words, the default ASR websocket) are not
 * fixed: {@link #getServerUrl(String)} builds them on the setting {@code server_base_url} (see
 * {@link PlatformSettings}), which runs and tests point at 127.0.0.1. Without that setting they
 * resolve under the reserved ".invalid" domain, so no request leaves the machine.
 */
public final class OkHttpWsUtils {

    private static final String TAG = "OkHttpWsUtils";

    public static final String KEY_SERVER_BASE_URL = "server_base_url";
    private static final String UNSET_BASE_URL = "http://speech-server-unset.invalid/";

    private static final long DEFAULT_CONNECT_TIMEOUT_MS = 5 * 1000;
    private static final long DEFAULT_READ_WRITE_TIMEOUT_MS = 60 * 1000;

    private static volatile OkHttpWsUtils sInstance;

    /**
     * volatile so that getOkHttpClient can read it without the lock and still see a fully built
     * client.
     */
    private volatile OkHttpClient mOkHttpClient;

    private OkHttpWsUtils() {
    }

    public static OkHttpWsUtils getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpWsUtils.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpWsUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the client with these timeouts (milliseconds); a later call replaces it for new calls.
     */
    public synchronized void init(long connectTimeOut, long readTimeOut, long writeTimeOut) {
        LogUtil.i(TAG, "init connect=" + connectTimeOut + " read=" + readTimeOut + " write=" + writeTimeOut);
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                .build();
    }

    public void setConnPoolEnable(boolean enable) {
        WebSocketConnectionPool.setPoolEnabled(enable);
    }

    public void setConnPoolConnKeepTime(long keepTime) {
        WebSocketConnectionPool.setConnKeepTime(keepTime);
    }

    /**
     * The client built by init, or one with the default timeouts when init has not run yet.
     */
    public OkHttpClient getOkHttpClient() {
        OkHttpClient client = mOkHttpClient;
        if (client == null) {
            // This is the same lock that init holds. Two first callers therefore build only one
            // default client, and a concurrent init is never overwritten by the defaults.
            synchronized (this) {
                if (mOkHttpClient == null) {
                    init(DEFAULT_CONNECT_TIMEOUT_MS, DEFAULT_READ_WRITE_TIMEOUT_MS, DEFAULT_READ_WRITE_TIMEOUT_MS);
                }
                client = mOkHttpClient;
            }
        }
        return client;
    }

    /**
     * http(s) address of path on the speech backend, e.g. "datacollect/upload".
     */
    public static String getServerUrl(String path) {
        String base = PlatformSettings.getString(VivoAsrSpeechCore.getContext(), KEY_SERVER_BASE_URL, null);
        // An empty setting counts as missing, the same as null.
        if (TextUtils.isEmpty(base)) {
            base = UNSET_BASE_URL;
        }
        base = base.trim();
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + path;
    }

    /**
     * ws(s) address of path on the speech backend (the http(s) address with the websocket scheme).
     */
    public static String getWsServerUrl(String path) {
        String url = getServerUrl(path);
        if (url.startsWith("https://")) {
            return "wss://" + url.substring("https://".length());
        }
        if (url.startsWith("http://")) {
            return "ws://" + url.substring("http://".length());
        }
        return url;
    }
}
