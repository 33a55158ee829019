/*
 * Rx subscriber for the auth step of voice recognition. It reads the service's webSocketUtil at
 * each call rather than holding it, so it acts on whatever socket the service has at that moment.
 */
package app.asr;

import android.text.TextUtils;

import asr.error.ErrorResult;
import asr.socket.AsrWebSocket;
import asr.support.AsrUtils;
import com.brirevan.asr.R;
import com.brirevan.asr.net.bean.XtcAsrJwtTokenBean;

import rx.Subscriber;

/**
 * Receives the zip of the token stream and the socket stream. With a JWT and an open socket it
 * stores the token in the session and starts the handshake (RSA key, AES key, JWT auth); the
 * socket then reports onReady. Without a token, or when either stream fails, the socket's state
 * machine fails with 2010 and the listener gets the error.
 */
public final class AuthResultAction extends Subscriber<Object> {

    public final AsrServiceImpl service;

    public AuthResultAction(AsrServiceImpl service) {
        this.service = service;
    }

    @Override
    public void onNext(Object result) {
        // The cast fails with ClassCastException if the zipped stream emits anything else.
        XtcAsrJwtTokenBean bean = (XtcAsrJwtTokenBean) result;
        AsrWebSocket socket = service.webSocketUtil;
        // Without a socket there is nowhere to report to, so the result is only logged.
        if (socket == null) {
            AsrUtils.logError("XtcAsrSerImpl", "auth result but mWebSocketUtil is null.");
            return;
        }
        if (bean == null || TextUtils.isEmpty(bean.getJwtToken())) {
            AsrUtils.logError("XtcAsrSerImpl", "auth result without jwtToken.");
            socket.notifyError(new ErrorResult(2010, service.context.getString(R.string.asr_fail_tip)));
            return;
        }
        // The token itself is never written to the log.
        AsrUtils.logDebug("XtcAsrSerImpl", "auth result jwtToken:***, start handshake");
        // The token goes into the session before processState runs. currentState is set to the RSA
        // key state, so the machine starts its handshake from there.
        socket.session.jwtToken = bean.getJwtToken();
        socket.stateMachine.currentState = socket.stateMachine.rsaKeyState;
        socket.stateMachine.processState();
    }

    @Override
    public void onError(Throwable e) {
        AsrUtils.logError("XtcAsrSerImpl", "auth fail:" + e);
        AsrWebSocket socket = service.webSocketUtil;
        if (socket != null) {
            socket.notifyError(new ErrorResult(2010, service.context.getString(R.string.asr_fail_tip)));
        }
    }

    /**
     * Nothing happens on completion, and a stream that completes without onNext leaves the socket
     * as it was.
     */
    @Override
    public void onCompleted() {
    }
}
