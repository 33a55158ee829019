package com.brirevan.system.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brirevan.common.PlatformSettings;

import java.util.UUID;

/**
 * Stand-in for the maker's watch-account platform library (com.brirevan.system.account.WatchAccountBase):
 * the watch id and the module/function switches the launcher pushes. Values come from settings (see
 * {@link PlatformSettings}): {@code watch_id}; {@code module_switch_<id>} (boolean);
 * {@code module_switch_extra_<id>} (string); {@code fun_switch_<package>} (int status, 1 = on).
 * Without a {@code watch_id} setting a random id is made once and stored there, as a bound watch has one.
 */
public class WatchAccountBase {
    private static final String TAG = "WatchAccountBase";

    public static synchronized String getAccountWatchId(Context context) {
        String id = PlatformSettings.getString(context, "watch_id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PlatformSettings.prefs(context).edit().putString("watch_id", id).apply();
            Log.i(TAG, "no watch_id set, made " + id);
        }
        return id;
    }

    public static boolean queryModuleSwitchByBoolean(Context context, int moduleId, boolean def) {
        return PlatformSettings.getBoolean(context, "module_switch_" + moduleId, def);
    }

    public static String queryModuleSwitchExtraByInt(Context context, int moduleId, String def) {
        return PlatformSettings.getString(context, "module_switch_extra_" + moduleId, def);
    }

    public static FunSwitch queryFunSwitchByPackageName(Context context, String packageName, boolean def) {
        return new FunSwitch(PlatformSettings.getInt(context, "fun_switch_" + packageName, def ? 1 : 0));
    }
}
