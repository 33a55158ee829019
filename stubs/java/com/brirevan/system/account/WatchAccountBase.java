package com.brirevan.system.account;

import android.content.Context;

import com.brirevan.common.PlatformSettings;

/**
 * Stand-in for the maker's watch-account platform library (com.brirevan.system.account.WatchAccountBase):
 * the watch id and the module/function switches the launcher pushes. Values come from settings (see
 * {@link PlatformSettings}): {@code watch_id}; {@code module_switch_<id>} (boolean);
 * {@code module_switch_extra_<id>} (string); {@code fun_switch_<package>} (int status, 1 = on).
 * Without a {@code watch_id} setting no watch is bound, and the id is empty.
 */
public class WatchAccountBase {
    public static String getAccountWatchId(Context context) {
        return PlatformSettings.getString(context, "watch_id", "");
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
