/*
 * Defines a handler that receives each event together with a context; calling sendEvent on that
 * context forwards the event to the next handler.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @Description: 事件传递处理
 */
public interface EventHandler {

    interface HandlerContext {

        @NonNull
        EventHandler.HandlerContext sendEvent(@NonNull String name, Object param);

        @Nullable
        EventHandler getHandler();
    }

    void handle(@NonNull HandlerContext ctx, @NonNull String event, Object param);

}
