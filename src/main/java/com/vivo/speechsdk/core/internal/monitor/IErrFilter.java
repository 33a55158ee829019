package com.vivo.speechsdk.core.internal.monitor;

/**
 * Returns true when an item should be queued for upload. One matching filter among those
 * registered is enough.
 */
public interface IErrFilter {

    boolean filter(ErrorItem item);
}
