/*
 * Uploads a caller's hot-word list to a server in the background and reports the outcome through a
 * listener on the engine's UI handler. updateHotWord hands the work to the shared thread pool,
 * where the list is de-duplicated, capped, sorted and turned into a JSON array string. That string
 * is compared with the copy saved in SharedPrefsUtil, together with a saved success flag, so an
 * unchanged list that already uploaded is reported as success without a request. Otherwise
 * getParams encrypts the JSON and builds a form body that OkHttp posts asynchronously. The
 * response then sets the saved flag, picks the callback and picks the DataTracker event.
 */
package com.vivo.speechsdk.core.vivospeech.asr.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.speechsdk.base.utils.NetworkUtil;
import com.vivo.speechsdk.base.utils.SharedPrefsUtil;
import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.base.utils.security.RandomAesKeyCryptoResult;
import com.vivo.speechsdk.base.utils.security.RandomAesKeyCryptoUtil;
import com.vivo.speechsdk.base.utils.security.RsaUtils;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.portinglayer.service.IUpdateHotWordListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热词上传
 */
public class VivoAsrAssistClient {

    private static final String TAG = "VivoAsrAssistClient";

    /**
     * Supplies the UI handler on which every listener callback of this class is posted.
     */
    private VivoRecognizeEngine mVivoRecognizeEngine;

    public VivoAsrAssistClient(VivoRecognizeEngine engine) {
        mVivoRecognizeEngine = engine;
    }

    private String[] arraySort(String[] values) {
        for(int i=0; i<values.length-1; i++)
        {
            for(int j=0; j<values.length-i-1; j++)
            {
                if(values[j].compareTo(values[j+1]) > 0)
                {
                    String str = values[j+1];
                    values[j+1] = values[j];
                    values[j] = str;
                }
            }
        }
        return values;
    }

    /**
     * Records the start of an upload with DataTracker; the two sibling methods below record
     * failure and success under their own event ids, and all three tag engineType 1.
     */
    private void dataTrackStarUploadHotWords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("engineType", "1");
        DataTracker.getInstance().upload("S33|10026", params);
    }

    private void dataTrackUploadFailed() {
        HashMap<String, String> params = new HashMap<>();
        params.put("engineType", "1");
        DataTracker.getInstance().upload("S33|10028", params);
    }

    private void dataTrackUploadSuccess() {
        HashMap<String, String> params = new HashMap<>();
        params.put("engineType", "1");
        DataTracker.getInstance().upload("S33|10027", params);
    }

    /**
     * Builds the url-encoded form body. hotwordStr is encrypted with RandomAesKeyCryptoUtil
     * against the embedded RSA public key, which gives encrypted data and an encrypted key. Both
     * are Base64-encoded and sent as dataInfo and encAesKey, next to device fields read from
     * VivoAsrSpeechCore. Returns null when hotwordStr is null, or when URL encoding throws,
     * because params is still null at that point.
     */
    private String getParams(String hotwordStr) {

        if (hotwordStr != null) {
            String publicKeyString = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDczHSImsT7UywQemtIMOxX56Cq" +
                    "1gL3ubM43xDywXt0/DCPXbh8hVEA47fKNQDQpfgBw+wMq/SJFgy6vGcDZPW3bR7T" +
                    "W1qg8rwVAEn1YMY5U63tS/5ObOfQ68L7kpRTAOL+ooFtM6835r90uEPFkXPxbYpT" +
                    "prWjz35GxrHRf48x4wIDAQAB";
            byte[] encodedKey = Base64.decode(publicKeyString, Base64.NO_WRAP);
            PublicKey publicKey = RsaUtils.readRSAPublicKey(encodedKey);
            RandomAesKeyCryptoResult result = RandomAesKeyCryptoUtil.encrypt(hotwordStr.getBytes(), publicKey);
            // Base64.DEFAULT inserts line breaks, which URLEncoder then escapes along with the +,
            // / and = characters.
            String s1 = Base64.encodeToString(result.getEncryptedData(), Base64.DEFAULT);
            String s2 = Base64.encodeToString(result.getEncryptedKey(), Base64.DEFAULT);

            String params = null;
            try {
                params = "imei=" + URLEncoder.encode(VivoAsrSpeechCore.getImei(), "utf-8") + "&sysVer=" + URLEncoder.encode(VivoAsrSpeechCore.getSysVer(), "utf-8") + "&model=" +
                        URLEncoder.encode(VivoAsrSpeechCore.getModel(), "utf-8") + "&product=" + URLEncoder.encode(VivoAsrSpeechCore.getProduct(), "utf-8") + "&appVer=" +
                        URLEncoder.encode(VivoAsrSpeechCore.getAppVer(), "utf-8") + "&type=1&dataInfo=" + URLEncoder.encode(s1, "utf-8") + "&encAesKey=" + URLEncoder.encode(s2, "utf-8")
                        + "&userId=" + URLEncoder.encode(VivoAsrSpeechCore.getUserId(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.w(TAG, "encode url", e);
            }
            return params;
        }
        return null;
    }

    /**
     * Posts onUpdateFailed to the UI thread and logs the failure event at once on the calling
     * thread, without waiting for the posted callback to run; a null listener skips only the
     * callback.
     */
    private void handleUpdateFailed(final int errorCode, final String value, final IUpdateHotWordListener mIUpdateHotWordListener) {
        mVivoRecognizeEngine.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mIUpdateHotWordListener != null) {
                    mIUpdateHotWordListener.onUpdateFailed(errorCode, value);
                }
            }
        });
        dataTrackUploadFailed();
    }

    /**
     * Always returns 0 at once; the real result arrives later through the listener. A null bundle,
     * or a bundle without a key_hotword_content array, does nothing and never calls the listener.
     */
    public int updateHotWord(Bundle bundle, final IUpdateHotWordListener mIUpdateHotWordListener) {
        LogUtil.i(TAG, "updateHotWord bundle " + bundle + " updateHotWordListener: " + mIUpdateHotWordListener);

        if (bundle != null) {
            final String[] content = bundle.getStringArray("key_hotword_content");
            if (content != null) {
                VivoAsrSpeechCore.getThreadPoolExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        dataTrackStarUploadHotWords();

                        if (LogUtil.isPrivateLog()) {
                            for (String value : content) {
                                LogUtil.d(TAG, "value: " + value);
                            }
                        }

                        //去重
                        ArrayList<String> contentList = new ArrayList<>(Arrays.asList(content));
                        // The HashSet drops duplicates but loses the caller's order; the later
                        // sort puts the words back into a fixed order.
                        HashSet<String> hs = new HashSet<>(contentList);
                        ArrayList<String> contentList1 = new ArrayList<>(hs);

                        //剔除过长词条
                        if (contentList1.size() > 5000) {
                            Iterator<String> iterator = contentList1.iterator();
                            while (iterator.hasNext()) {
                                String str = iterator.next();
                                if (str.length() > 5) {
                                    iterator.remove();
                                }
                            }
                        }

                        // If the list is still above 5000, as with 6000 entries of five characters
                        // or fewer, it is cut to its first 5000 in HashSet order, so the words
                        // that survive are not chosen by content.
                        if (contentList1.size() > 5000) {
                            contentList1.subList(5000, contentList1.size()).clear();
                        }

                        //排序
                        String[] value1 = contentList1.toArray(new String[0]);
                        // Sorting makes the same set of words always serialize to the same JSON
                        // string, which the comparison with the saved hot words depends on.
                        Arrays.sort(value1);

                        if (LogUtil.isPrivateLog()) {
                            for (String value : value1) {
                                LogUtil.d(TAG, "value1: " + value);
                            }
                        }

                        String jsonHotWord = "";
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(value1);
                            jsonHotWord = jsonArray.toString();
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "JSONException");
                        }

                        // jsonHotWord stays empty only when the JSONException was caught; an empty
                        // input array still yields "[]" and goes on to upload.
                        if (TextUtils.isEmpty(jsonHotWord)) {
                            handleUpdateFailed(30301, "参数不正确,json解析错误", mIUpdateHotWordListener);
                            return;
                        }

                        // The network is checked before the cache, so without a network even an
                        // unchanged, already uploaded list reports failure 15001.
                        if (!NetworkUtil.getInstance().isNetWorkAvailable()) {
                            handleUpdateFailed(15001, "网络不可用", mIUpdateHotWordListener);
                            return;
                        } else {
                            //判断有变化才传
                            if (jsonHotWord.equals(SharedPrefsUtil.getInstance().getHotWord())) {
                                if (SharedPrefsUtil.getInstance().getHotWordResult()) {
                                    mVivoRecognizeEngine.getUIHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mIUpdateHotWordListener != null) {
                                                mIUpdateHotWordListener.onUpdateSuccess();
                                            }
                                        }
                                    });
                                    return;
                                }
                            } else {
                                SharedPrefsUtil.getInstance().setHotWord(jsonHotWord);
                            }
                            // The flag is cleared before sending, so a failed or unfinished upload
                            // leaves it false and the next call retries; only a response code of 0
                            // sets it back to true.
                            SharedPrefsUtil.getInstance().setHotWordResult(false);
                        }

                        String params = getParams(jsonHotWord);

                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), params);
                        // Posted to the datacollect/upload path of the server URL from
                        // OkHttpWsUtils. enqueue returns at once, and the callbacks run on an
                        // OkHttp thread.
                        Request request = new Request.Builder().url(OkHttpWsUtils.getServerUrl("datacollect/upload")).post(requestBody).build();

                        OkHttpWsUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                LogUtil.e(TAG, "onFailure call: " + call + " e = " + (e == null ? "Null" : e.toString()), e);
                                handleUpdateFailed(30300, "Sonora更新热词失败", mIUpdateHotWordListener);
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                // An HTTP success alone is not enough: the JSON body's code must
                                // also be 0. A null body or any other code fails with 30300, and
                                // the return below keeps those paths from reaching the failure
                                // call at the end.
                                if (response.isSuccessful()) {
                                    if (LogUtil.isPrivateLog()) {
                                        LogUtil.d(TAG, "success call: " + call + " response: " + response.toString());
                                    }
                                    try {
                                        if (response.body() != null) {
                                            final String body = response.body().string();
                                            if (LogUtil.isPrivateLog()) {
                                                LogUtil.d(TAG, "body: " + body);
                                            }

                                            int code = new JSONObject(body).optInt("code");
                                            LogUtil.d(TAG, "code: " + code);

                                            if (code == 0) {
                                                SharedPrefsUtil.getInstance().setHotWordResult(true);
                                                mVivoRecognizeEngine.getUIHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mIUpdateHotWordListener != null)
                                                            mIUpdateHotWordListener.onUpdateSuccess();
                                                    }
                                                });
                                                dataTrackUploadSuccess();
                                            } else {
                                                handleUpdateFailed(30300, "Sonora更新热词失败", mIUpdateHotWordListener);
                                            }
                                        } else {
                                            handleUpdateFailed(30300, "Sonora更新热词失败", mIUpdateHotWordListener);
                                        }
                                        return;
                                    } catch (Exception e) {
                                        // A read error or a JSON parse error lands here and falls
                                        // through to the single failure report at the end of
                                        // onResponse.
                                        LogUtil.e(TAG, "onResponse exception", e);
                                    }
                                } else {
                                    LogUtil.e(TAG, "failed call: " + call + " response: " + response.toString());
                                    // string() closes the body on the success path; this close
                                    // covers the unsuccessful response.
                                    response.close();
                                }
                                handleUpdateFailed(30300, "Sonora更新热词失败", mIUpdateHotWordListener);
                            }
                        });
                    }
                });
            }
        }
        return 0;
    }
}
