/*
 * Keeps one shared BehaviorConfig in a static field, built lazily on first read and replaceable by
 * the setter.
 */
package com.brirevan.bigdata.collector.config;

import app.util.Logger;

public class ConfigAgent {
    private static final String TAG = ConfigAgent.class.getName();
    private static BehaviorConfig mConfig = null;

    // The configuration is held in memory only.
    public static void saveConfig() {
    }

    private ConfigAgent() {
    }

    public static BehaviorConfig getBehaviorConfig() {
        // Builds a default only when none was set, so the getter never returns null.
        if (mConfig == null ) {
            mConfig = new BehaviorConfig();
        }
        return mConfig;
    }

    public static void setBehaviorConfig(final BehaviorConfig config) {
        if (config == null) {

            Logger.warn(TAG,"02010605");

            // Null input keeps the current config.
            return;
        }
        mConfig = config;
        saveConfig();
    }
}
