/*
 * Error filter for speech recognition that matches an error item only when its code is registered
 * as a key in the inherited FILTER table.
 */
package com.vivo.speechsdk.core.vivospeech.asr.impl;

import com.vivo.speechsdk.core.internal.monitor.DefErrorFilter;
import com.vivo.speechsdk.core.internal.monitor.ErrorItem;

public class AsrErrorFilter extends DefErrorFilter {

    static {
        // Runs once at class load and adds five recognition error codes as keys; filter checks
        // only whether a key is present, not the value stored with it.
        FILTER.append(30200, OBJECT);
        FILTER.append(30208, OBJECT);
        FILTER.append(30201, OBJECT);
        FILTER.append(30501, OBJECT);
        FILTER.append(30213, OBJECT);
    }

    @Override
    public boolean filter(ErrorItem e) {
        // A null item never matches.
        if (e == null)
            return false;
        if (FILTER.indexOfKey(e.getErrorCode()) >= 0)
            return true;
        return false;
    }
}
