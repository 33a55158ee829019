/*
 * Links one node of a singly linked event chain to the next node. sendEvent hands an event only to
 * the next node's handler, so each handler must call sendEvent on its context to pass the event
 * further on. A next node with a null handler ends the event there, and events with empty names
 * are dropped.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @Description: 抽象链节点
 */
public abstract class ChainNode implements EventHandler.HandlerContext {

    private final String name;
    public @Nullable ChainNode next;
    public ChainNode(String name) {
        this.name = name;
    }

    private String getName() {
        return name;
    }

    private void dispatch(@NonNull String event, Object param) {
        EventHandler handle = this.getHandler();
        if (handle != null) {
            handle.handle(this, event, param);
        }
    }

    @Override
    @NonNull
    public final EventHandler.HandlerContext sendEvent(@NonNull String name, Object param) {
        if (TextUtils.isEmpty(name)) {
            return this;
        }
        ChainNode ctx = next;
        if (ctx != null) {
            EventHandler handler = ctx.getHandler();
            if (handler != null) {
                handler.handle(ctx, name, param);
            }
        }
        return this;
    }

    @Override
    @Nullable
    public EventHandler getHandler() { return null; }
}
