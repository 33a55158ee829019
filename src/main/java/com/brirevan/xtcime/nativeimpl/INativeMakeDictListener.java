/*
 * Callback passed to NativeService's dictionary-building calls to report success or failure.
 */
package com.brirevan.xtcime.nativeimpl;

public interface INativeMakeDictListener {
    void onCallback(boolean success);
}
