/*
 * Reports a websocket connect result to one Rx subscriber. Failure becomes onError, and success
 * becomes onNext(true) followed by onCompleted.
 */
package app.asr;

import asr.support.AsrUtils;
import com.brirevan.asr.AsrManagerHelper;

import rx.Subscriber;

/**
 * Passes the websocket connection result to the subscriber.
 */
public final class ConnectResultNotifier {

    public final Subscriber subscriber;
    public final AsrServiceImpl connection;

    public ConnectResultNotifier(AsrServiceImpl connection, Subscriber subscriber) {
        this.connection = connection;
        this.subscriber = subscriber;
    }

    public void notifyFailure() {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onError(new RuntimeException("webscoket connect fail."));
        }
    }

    /**
     * When the subscriber has already unsubscribed, the successful connection is not kept. The
     * socket is closed and the helper state is reset instead.
     */
    public void notifySuccess() {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(true);
            subscriber.onCompleted();
            return;
        }

        AsrUtils.logDebug("XtcAsrSerImpl", "connectWebSocket release when " + "subscriber isUnsubscribed");
        connection.webSocketUtil.close();
        AsrManagerHelper.getInstance(connection.context).resetState();
    }

}
