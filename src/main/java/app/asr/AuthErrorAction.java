/*
 * Rx error handler that hands the throwable straight to a SwitchedCallback built from the given
 * kind and the shared AtomicBoolean. It keeps no other state.
 */
package app.asr;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;

/**
 * The token stream's error action: marks the shared flag as failed (SwitchedCallback kind 0), so
 * that JwtFailAction closes the socket when the socket stream ends.
 */
public final class AuthErrorAction implements Action1<Throwable> {

    public final SwitchedCallback callback;

    public AuthErrorAction(int kind, AtomicBoolean tokenFailed) {
        this.callback = new SwitchedCallback(kind, tokenFailed);
    }

    @Override
    public void call(Throwable e) {
        callback.call(e);
    }
}
