package com.brirevan.system.account;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.brirevan.common.PlatformSettings;

/**
 * Stand-in for the maker's watch-account platform library (com.brirevan.system.account.AppInfoImpl):
 * the app info the platform keeps for the http library. Settings (see {@link PlatformSettings}):
 * {@code grey} (default "": no grey header), {@code enc_switch} (default 0: bodies not encrypted),
 * {@code rsa_public_key} (default ""), {@code app_version} (default the package's versionName).
 */
public class AppInfoImpl {
    private static volatile AppInfoImpl defaultInstance;
    private final Context context;

    private AppInfoImpl(Context context) {
        this.context = context;
    }

    /** One instance per application context (a test host makes a new Application per test). */
    public static AppInfoImpl getDefaultInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppInfoImpl current = defaultInstance;
        if (current == null || current.context != app) {
            synchronized (AppInfoImpl.class) {
                if (defaultInstance == null || defaultInstance.context != app) {
                    defaultInstance = new AppInfoImpl(app);
                }
                current = defaultInstance;
            }
        }
        return current;
    }

    public String getGrey() {
        return PlatformSettings.getString(context, "grey", "");
    }

    public int getEncSwitch() {
        return PlatformSettings.getInt(context, "enc_switch", 0);
    }

    public String getRsaPublicKey() {
        return PlatformSettings.getString(context, "rsa_public_key", "");
    }

    public String getVersion() {
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception ignored) {
        }
        return PlatformSettings.getString(context, "app_version", versionName == null ? "" : versionName);
    }
}
