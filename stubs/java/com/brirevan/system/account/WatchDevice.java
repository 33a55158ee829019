package com.brirevan.system.account;

import android.content.Context;
import android.os.Build;

import com.brirevan.common.PlatformSettings;

/**
 * Stand-in for the maker's watch-account platform library (com.brirevan.system.account.WatchDevice):
 * the watch firmware version, from setting {@code watch_version} (see {@link PlatformSettings}),
 * else {@code Build.DISPLAY}.
 */
public class WatchDevice {
    private final Context context;

    public WatchDevice(Context context) {
        this.context = context;
    }

    public String getWatchVersion() {
        return PlatformSettings.getString(context, "watch_version", Build.DISPLAY);
    }
}
