/*
 * Keeps a head node in front of the handlers and delivers each fired event to the first handler
 * after it. addHandler inserts every new handler right after the head, so the handler added last
 * runs first. Once stop has been called, fired events are ignored, and release detaches the nodes
 * from the head.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.speechsdk.base.utils.log.LogUtil;

/**
 * @Description: 责任链的事件分发
 */
public final class RealChain implements Chain {

    private final static String LOG_TAG = "RealChannelChain";

    /**
     * Starts at STATE_INIT; stop moves it to STATE_STOPPED, and no code moves it back.
     */
    private volatile int state = STATE_INIT;

    private static final int STATE_INIT = 1;

    private static final int STATE_STOPPED = 2;

    private ChainNode head = new HeadNode();

    public RealChain() {}

    private boolean isActive() {
        return state == STATE_INIT;
    }

    @NonNull
    @Override
    public final Chain addHandler(@Nullable String name, @NonNull EventHandler handler) {
        LogUtil.d(LOG_TAG, "addFirst Handler name =" + name);
        // Handlers with a null or empty name are not added. Example: adding A and then B gives the
        // order head, B, A.
        if (!TextUtils.isEmpty(name)) {
            ChainNode node = new HandlerNode(name, handler);
            node.next = head.next;
            head.next = node;
        }
        return this;
    }

    /**
     * 事件的传递
     */
    @NonNull
    @Override
    public final Chain fireEvent(@Nullable String name, Object param) {
        // Locks on this chain, as stop and release do, so the chain cannot be stopped or released
        // while an event is passed on.
        synchronized (this) {
            LogUtil.d(LOG_TAG, "fireProcess event==" + name);
            if (TextUtils.isEmpty(name) || !isActive()) {
                return this;
            }
            // The head's handler is null, so its sendEvent goes straight to the first real
            // handler.
            head.sendEvent(name, param);
            return this;
        }
    }

    public final synchronized void stop() {
        state = STATE_STOPPED;
    }

    public final synchronized void release() {
        head.next = null;
        head = null;
    }

    /**
     * Anchor node at the front of the chain; its handler is always null.
     */
    public static final class HeadNode extends HandlerNode {

        private static final String HEAD_NAME = "HEAD";

        public HeadNode() {
            super(HEAD_NAME, null);
        }
    }
}
