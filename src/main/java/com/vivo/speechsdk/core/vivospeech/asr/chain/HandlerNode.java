/*
 * Chain node holding the handler given at construction, so that sendEvent from the previous node
 * reaches it; the handler may be null.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import androidx.annotation.Nullable;

/**
 * @Description: 某个业务处理的结点
 */
public class HandlerNode extends ChainNode {

    private EventHandler handler;

    public HandlerNode(String name, EventHandler handler) {
        super(name);
        this.handler = handler;
    }

    @Override
    @Nullable
    public final  EventHandler getHandler() {
        return handler;
    }
}
