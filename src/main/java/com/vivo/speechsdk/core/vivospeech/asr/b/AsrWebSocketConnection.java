/*
 * Specializes the pooled WebSocket connection for ASR. It marks itself idle when the server sends
 * a result whose is_last is true, or an error with a nonzero code. It also decides whether a new
 * request URL may reuse this connection.
 */
package com.vivo.speechsdk.core.vivospeech.asr.b;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

// asr websocket连接，根据云端返回结果将连接置为空闲
public final class AsrWebSocketConnection extends WebSocketConnection {

    private static final String TAG = "AsrWebSocketConnection";

    public AsrWebSocketConnection(String connectUrl) {
        super(connectUrl);
    }

    @Override
    public synchronized void handleMessageEvent(WebSocket webSocket, String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                String action = jsonObject.optString("action");
                String data = jsonObject.optString("data");
                int code = jsonObject.optInt("code");
                if ("result".equals(action) && !TextUtils.isEmpty(data)) {
                    JSONObject dataJson = new JSONObject(data);
                    boolean isLast = dataJson.optBoolean("is_last");
                    if (isLast) {//云端回复is_last = true，连接置为空闲
                        LogUtil.i(TAG, "AsrWebSocketConnection handleMessage is_last true");
                        setConnIntoIdle(System.currentTimeMillis());
                    }
                } else if ("error".equals(action) && 0 != code) { //服务器返回错误
                    setConnIntoIdle(System.currentTimeMillis());

                }

            } catch (JSONException e) {
            }
        }


    }

    @Override
    public synchronized boolean isAvailable(String url) { //判断是否可用
        boolean isSameAsr = false;
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri newAsrBaseUrl = Uri.parse(URLDecoder.decode(url, "utf-8"));
            Uri oldAsrBaseUrl = Uri.parse(URLDecoder.decode(mHandShakeUrl, "utf-8"));
            String newBaseUrl = newAsrBaseUrl.getScheme() + newAsrBaseUrl.getAuthority() + newAsrBaseUrl.getPath();
            String oldBaseUrl = oldAsrBaseUrl.getScheme() + oldAsrBaseUrl.getAuthority() + oldAsrBaseUrl.getPath();

            isSameAsr = newBaseUrl.equals(oldBaseUrl);
            LogUtil.d(TAG, "AsrWebSocketConnection newAsrBaseUrl =" + newBaseUrl);
            LogUtil.d(TAG, "AsrWebSocketConnection oldAsrBaseUrl =" + oldBaseUrl);

        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, "isAvailable error e =" + e.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "isAvailable error e =" + e.toString());
        }
        return mIsIdle.get() && mIsHealthy.get() && isSameAsr;

    }

}
