/*
 * Accepts an error item only when its code is one of a fixed set of ten codes. ErrorMonitor
 * installs it when started.
 */
package com.vivo.speechsdk.core.internal.monitor;

import android.util.SparseArray;

public class DefErrorFilter implements IErrFilter {

    // 匹配的错误码集合
    public static final SparseArray<Object> FILTER = new SparseArray<>();
    public static final Object OBJECT = new Object();

    static {
        FILTER.append(15001, OBJECT);
        FILTER.append(15102, OBJECT);
        FILTER.append(15103, OBJECT);
        FILTER.append(15104, OBJECT);
        FILTER.append(15105, OBJECT);
        FILTER.append(15106, OBJECT);
        FILTER.append(15107, OBJECT);
        FILTER.append(15108, OBJECT);
        FILTER.append(15109, OBJECT);
        FILTER.append(15110, OBJECT);
    }

    @Override
    public boolean filter(ErrorItem item) {

        if (item == null) {
            return false;
        }

        // FILTER works as a set, and the keys were appended in ascending order, so indexOfKey's
        // binary search finds them. A null item is rejected.
        return FILTER.indexOfKey(item.getErrorCode()) >= 0;
    }
}
