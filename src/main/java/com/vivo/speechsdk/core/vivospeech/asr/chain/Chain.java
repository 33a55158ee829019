/*
 * Defines a chain that takes named event handlers and passes fired events along them in order.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @Description: 处理事件调用的链
 */
public interface Chain {
    @NonNull Chain addHandler(@Nullable String name, @NonNull EventHandler handler);

    @NonNull
    Chain fireEvent(@Nullable String eventName, Object param);
}
