package com.brirevan.utils.encode;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

/**
 * Stand-in for the maker's platform utils library (com.brirevan.utils.encode.JSONUtil): Gson
 * conversion. {@link #fromJson} gives null for null, "" or text that does not parse.
 */
public class JSONUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            Log.w("JSONUtil", "fromJson failed: " + e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
