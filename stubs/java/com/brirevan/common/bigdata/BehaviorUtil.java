package com.brirevan.common.bigdata;

import android.content.Context;
import android.util.Log;

import com.brirevan.bigdata.collector.BehaviorCollector;

import java.util.Map;

/**
 * Stand-in for the maker's platform analytics SDK (com.brirevan.common.bigdata.BehaviorUtil): every
 * event is written as one log line (tag "BehaviorUtil") and goes nowhere else.
 */
public class BehaviorUtil {
    private static final String TAG = "BehaviorUtil";
    private static volatile BehaviorCollector collector;

    public static void init(BehaviorCollector behaviorCollector) {
        collector = behaviorCollector;
        Log.i(TAG, "init " + behaviorCollector);
    }

    public static void customEvent(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, "customEvent " + eventId + " " + params);
    }

    public static void countEvent(Context context, String eventId, String functionName, String viewName,
                                  Map<String, String> params) {
        Log.i(TAG, "countEvent " + eventId + " function=" + functionName + " view=" + viewName + " " + params);
    }

    public static void customEventByCustomTime(Context context, String eventId, long time,
                                               Map<String, String> params) {
        Log.i(TAG, "customEventByCustomTime " + eventId + " time=" + time + " " + params);
    }
}
