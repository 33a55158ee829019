/*
 * Rx action that closes the websocket and resets the helper state only when the shared flag shows
 * the JWT fetch failed. The caller owns the flag, and when the flag is false the call does
 * nothing.
 */
package app.asr;

import asr.support.AsrUtils;
import com.brirevan.asr.AsrManagerHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action0;

public final class JwtFailAction implements Action0 {

    public final AsrServiceImpl connection;
    public final AtomicBoolean tokenFailed;

    public JwtFailAction(AsrServiceImpl connection, AtomicBoolean tokenFailed) {
        this.connection = connection;
        this.tokenFailed = tokenFailed;
    }

    @Override
    public void call() {
        if (tokenFailed.get()) {
            AsrUtils.logWarning("XtcAsrSerImpl", "connect websocket but get jwtToken fail !");
            connection.webSocketUtil.close();
            AsrManagerHelper.getInstance(connection.context).resetState();
        }
    }
}
