package com.vivo.speechsdk.base.utils;

import java.lang.reflect.Method;

/**
 * Reads system properties through reflection on the hidden android.os.SystemProperties class.
 */
public class SystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";
    private static Class<?> sSystemProperties;
    private static Method sSystemProperties_get;

    static {
        // Any lookup failure is swallowed. The fields then stay null and every getter returns its
        // default.
        try {
            sSystemProperties = Class.forName("android.os.SystemProperties");
            // Only the get(String, String) overload is kept. The int and String getters invoke
            // it; the boolean getter looks up getBoolean(String, boolean) when it is called.
            sSystemProperties_get = sSystemProperties.getDeclaredMethod("get", new Class[]{String.class, String.class});
            if(sSystemProperties_get != null) {
                sSystemProperties_get.setAccessible(true);
            }
        } catch (Exception e) {
        }
    }

    public static int getSystemProperty(String key, int def) {
        if(sSystemProperties_get != null && sSystemProperties != null) {
            try {
                return Integer.parseInt((String)sSystemProperties_get.invoke(sSystemProperties, new Object[]{key, String.valueOf(def)}));
            } catch (Exception e) {
                // Errors during invoke, including a value that is not a number, fall back to def
                // instead of propagating.
                return def;
            }
        } else {
            return def;
        }
    }

    public static String getSystemProperty(String key, String def) {
        if(sSystemProperties_get != null && sSystemProperties != null) {
            try {
                return (String)sSystemProperties_get.invoke(sSystemProperties, new Object[]{key, def});
            } catch (Exception e) {
                return def;
            }
        } else {
            return def;
        }
    }

    public static boolean getSystemProperty(String key, boolean def) {
        if(sSystemProperties_get != null && sSystemProperties != null) {
            try {
                return ((Boolean)sSystemProperties.getDeclaredMethod("getBoolean", new Class[]{String.class, boolean.class}).invoke(sSystemProperties, new Object[]{key, Boolean.valueOf(def)})).booleanValue();
            } catch (Exception e) {
                return def;
            }
        } else {
            return def;
        }
    }

}
