/*
 * An Action0 whose constructor and call both throw NullPointerException.
 */
package rx.internal.operators;

import rx.functions.Action0;

class TimeoutAction implements Action0{
    public TimeoutAction() {
        throw null;
    }

    @Override
    public final void call() {
        throw null;
    }
}
