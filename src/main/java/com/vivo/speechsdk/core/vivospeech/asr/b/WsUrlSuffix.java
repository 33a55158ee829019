/*
 * Builds the two strings that open an ASR session: the signed query for the websocket URL and the
 * JSON start command. build reads the identity and device values from VivoAsrSpeechCore on every
 * run, so each URL carries a fresh timestamp and signature. buildStartProtocol takes all its
 * values as arguments. Both map null strings to empty ones through nonNull, and the helpers fall
 * back to empty values instead of throwing.
 */
package com.vivo.speechsdk.core.vivospeech.asr.b;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two client-built parts of the ASR websocket protocol.
 *
 * {@link #build()} is the query appended to the websocket host:
 * {@code ?appid=&userid=&imei=&model=&sysver=&appver=&product=&anver=&pkg=&sdkver=&ts=&sign=}, values
 * URL-encoded and taken from {@link VivoAsrSpeechCore}; ts is the client time in ms and sign is the
 * lower-case hex HmacSHA256 of "appid&userid&ts" keyed with the apiKey.
 *
 * {@link #buildStartProtocol} is the text frame sent right after the socket opens, each value under the
 * name that AsrSocketClient gives it: {@code {"action":"start","request_id":..,"business_info":..,
 * "vad_front_time":..,"vad_end_time":..,"audio_format":..,"chinese_to_digital":..,"punctuation":..,"pinyin":..}}.
 * Audio follows as binary frames (one per 40 ms of 16 kHz mono 16-bit PCM, Opus-coded when audio_format is
 * "opus"), then the binary end marker "--end--".
 */
public final class WsUrlSuffix {

    private static final String TAG = "WsUrlSuffix";

    private WsUrlSuffix() {
    }

    public static String build() {
        // The same ts goes into the query and into the signed text, so the signature can be
        // recomputed from the query alone.
        String ts = String.valueOf(System.currentTimeMillis());
        String appId = VivoAsrSpeechCore.getAppId();
        String userId = VivoAsrSpeechCore.getUserId();
        StringBuilder sb = new StringBuilder("?");
        append(sb, "appid", appId);
        append(sb, "userid", userId);
        append(sb, "imei", VivoAsrSpeechCore.getImei());
        append(sb, "model", VivoAsrSpeechCore.getModel());
        append(sb, "sysver", VivoAsrSpeechCore.getSysVer());
        append(sb, "appver", VivoAsrSpeechCore.getAppVer());
        append(sb, "product", VivoAsrSpeechCore.getProduct());
        append(sb, "anver", VivoAsrSpeechCore.getAnVer());
        append(sb, "pkg", VivoAsrSpeechCore.getPkg());
        append(sb, "sdkver", VivoAsrSpeechCore.getVersionName());
        append(sb, "ts", ts);
        // The signed text uses the raw values, not the URL-encoded ones. With appid "a1", no
        // userid and ts 1000 it is "a1&&1000".
        append(sb, "sign", sign(VivoAsrSpeechCore.getApiKey(), nonNull(appId) + "&" + nonNull(userId) + "&" + ts));
        return sb.toString();
    }

    public static String buildStartProtocol(long requestId, String businessInfo, int vadFrontTime, int vadEndTime,
                                            String audioFormat, boolean cn2Num, boolean punctuation,
                                            boolean pinyinEnabled) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "start");
            json.put("request_id", requestId);
            json.put("business_info", nonNull(businessInfo));
            json.put("vad_front_time", vadFrontTime);
            json.put("vad_end_time", vadEndTime);
            json.put("audio_format", nonNull(audioFormat));
            json.put("chinese_to_digital", cn2Num);
            json.put("punctuation", punctuation);
            json.put("pinyin", pinyinEnabled);
        } catch (JSONException e) {
            LogUtil.e(TAG, "buildStartProtocol", e);
        }
        return json.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        // Before the first pair the builder holds only the leading "?", so a length of 1 means no
        // pair has been added yet. Every later pair gets a "&" separator.
        if (sb.length() > 1) {
            sb.append('&');
        }
        try {
            // URLEncoder does form encoding, so a space becomes "+" and "&" becomes "%26", and
            // values cannot break the query apart.
            sb.append(key).append('=').append(URLEncoder.encode(nonNull(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(key).append('=');
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static String sign(String key, String data) {
        // SecretKeySpec rejects an empty key, so a missing or empty apiKey sends an empty sign
        // instead of failing the build.
        if (key == null || key.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Uses the same two-digits-per-byte hex as HmacMD5. A SHA-256 digest is 32 bytes,
                // which gives 64 characters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            LogUtil.e(TAG, "sign", e);
            return "";
        }
    }
}
