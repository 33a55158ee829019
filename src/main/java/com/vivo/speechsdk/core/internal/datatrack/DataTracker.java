/*
 * Process-wide singleton created lazily through the holder idiom: the JVM initializes
 * DataTrackerHolder, and with it sDataTracker, on the first getInstance call, with no explicit
 * locking. upload writes the event id and parameter map to the debug log under the tag "VCode",
 * and prints null when the map is null.
 */
package com.vivo.speechsdk.core.internal.datatrack;

import android.app.Application;

import com.vivo.speechsdk.base.utils.log.LogUtil;

import java.util.Map;

public class DataTracker {

    private static final String SDK_PACKAGE_NAME = "com.vivo.speechsdk.external";

    public static final String MODULE_ID = "S33";

    public static class DataTrackerHolder {
        private static final DataTracker sDataTracker = new DataTracker();

        private DataTrackerHolder() {
        }
    }

    public static DataTracker getInstance() {
        return DataTrackerHolder.sDataTracker;
    }

    public void init(Application application, String appId, String appKey) {

    }

    public void upload(String eventId, Map<String, String> params) {
        LogUtil.d("VCode", "eventId: " + eventId + " params=" + (params == null ? null : params.toString()));
    }
}
