package com.brirevan.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Stand-in helper (no counterpart in the maker's platform): where the platform library stand-ins under
 * stubs/java read the values that the watch platform would hand them (server address, watch id, module
 * switches, watch version, app info).
 *
 * A value is read from the SharedPreferences file {@value #PREFS} under its key; when that holds nothing,
 * from the Java system property {@value #PROPERTY_PREFIX}{@code <key>}; else the caller's default is used.
 * Preference values may be stored as their own type or as a String.
 *
 * Keys: {@code server_base_url} (http base of the backend, e.g. http://127.0.0.1:8080/),
 * {@code ime_ws_url} (websocket base; default derived from server_base_url), {@code watch_id},
 * {@code watch_version}, {@code grey}, {@code enc_switch}, {@code rsa_public_key}, {@code app_version},
 * {@code module_switch_<id>}, {@code module_switch_extra_<id>}, {@code fun_switch_<package>}.
 */
public final class PlatformSettings {
    public static final String PREFS = "platform_settings";
    public static final String PROPERTY_PREFIX = "platform.";

    private PlatformSettings() {
    }

    public static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Object raw(Context context, String key) {
        if (context != null) {
            Map<String, ?> all = prefs(context).getAll();
            Object value = all.get(key);
            if (value != null) {
                return value;
            }
        }
        return System.getProperty(PROPERTY_PREFIX + key);
    }

    public static String getString(Context context, String key, String def) {
        Object value = raw(context, key);
        return value == null ? def : String.valueOf(value);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        Object value = raw(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value != null) {
            String s = value.toString().trim();
            if ("1".equals(s)) {
                return true;
            }
            if ("0".equals(s)) {
                return false;
            }
            return Boolean.parseBoolean(s);
        }
        return def;
    }

    public static int getInt(Context context, String key, int def) {
        Object value = raw(context, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }
}
