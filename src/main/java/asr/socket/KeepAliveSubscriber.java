/*
 * Receives each tick from KeepAliveTimer and sends a heartbeat when the AsrWebSocket for the
 * timer's context is set up and connected. Otherwise it logs a warning that names the first unmet
 * precondition. Completion and error signals from the timer are ignored.
 */
package asr.socket;

import android.text.TextUtils;

import asr.support.AsrUtils;

import com.brirevan.proto.XtcAsr$NetDataWrapper;

import rx.Subscriber;

public final class KeepAliveSubscriber extends Subscriber<Long> {
    public final KeepAliveTimer timer;

    public KeepAliveSubscriber(KeepAliveTimer timer) {
        this.timer = timer;
    }

    @Override 
    public final void onCompleted() {
    }

    @Override 
    public final void onError(Throwable e) {
    }

    @Override 
    public final void onNext(Long tick) {
        // tick is the tick count from the periodic timer.
        AsrUtils.logDebug("KeepAliveUtil", "keep alive:" + this.timer.periodSeconds + ", times:" + tick);
        // The socket is looked up through getInstance on every tick rather than stored in this
        // subscriber.
        AsrWebSocket webSocket = AsrWebSocket.getInstance(this.timer.context);
        String logError;
        // The checks run in order: empty app key, then null socket, then connection state; only
        // the first one that fails is logged.
        if (TextUtils.isEmpty(webSocket.session.appKey)) {
            logError = "you must init ASR before keepAlive(appKey is null).";
        } else if (webSocket.session.socket == null) {
            logError = "you must init ASR before keepAlive(ws is null).";
        } else {
            if (webSocket.isConnected()) {
                // 发送心跳包
                XtcAsr$NetDataWrapper.NetDataWrapperBuilder builder = XtcAsr$NetDataWrapper.newBuilder();
                builder.setAppKey(webSocket.session.appKey);
                builder.setType("heartbeat");
                builder.setAccountId(webSocket.accountId);
                // Each heartbeat takes a fresh message id from nextSequence, and the built wrapper
                // goes through encryptNetData before it is sent.
                builder.setMsgId(webSocket.nextSequence());
                webSocket.sendData(webSocket.encryptNetData(builder.build(), true));
                // Returning here skips the warning below, which only the three failure branches
                // reach.
                return;
            }
            logError = "you must init ASR before keepAlive. CurrentState:" + webSocket.stateMachine.currentState.getStateCode();
        }
        AsrUtils.logWarning("WebSocketUtil", logError);
    }
}
