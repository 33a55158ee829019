package com.brirevan.httplib.net;

import android.content.Context;
import android.text.TextUtils;

import com.brirevan.common.PlatformSettings;
import com.brirevan.httplib.HttpManager;

/**
 * Stand-in for the maker's platform http library (com.brirevan.httplib.net.BaseUrlManager): the base
 * address of the input method's websocket service. Setting {@code ime_ws_url} (see
 * {@link PlatformSettings}); when unset it is derived from {@code server_base_url} (http -> ws,
 * https -> wss). Returns null when neither is set. The result ends in "/".
 */
public class BaseUrlManager {
    public static final String KEY_IME_WS_URL = "ime_ws_url";

    public static String getImeWsUrl(Context context) {
        String url = PlatformSettings.getString(context, KEY_IME_WS_URL, null);
        if (TextUtils.isEmpty(url)) {
            String base = HttpManager.getInstance(context).getBaseUrl();
            if (base == null) {
                return null;
            }
            if (base.startsWith("https://")) {
                url = "wss://" + base.substring("https://".length());
            } else if (base.startsWith("http://")) {
                url = "ws://" + base.substring("http://".length());
            } else {
                url = base;
            }
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }
}
