/*
 * Forwards the boolean result of a native dictionary build to an RxJava subscriber, logging under
 * a tag chosen by mode: 0 for the meme dictionary, and any other value for the sensitive-word one.
 */
package app.ime.serve;

import app.util.Logger;

import com.brirevan.xtcime.nativeimpl.INativeMakeDictListener;

import rx.Subscriber;

public final class DictMakeCallback implements INativeMakeDictListener {

    public final Subscriber subscriber;
    public final int mode;

    public DictMakeCallback(Subscriber subscriber, int mode) {
        this.mode = mode;
        this.subscriber = subscriber;
    }

    @Override
    public void onCallback(boolean result) {
        switch (mode) {
            case 0:
                Logger.debug("RecommendGifServeImpl", "makeMemeDict:" + result + ", threadId:" + Thread.currentThread());
                // The unsubscribe check drops the result once the consumer has gone, so onNext and
                // onCompleted are skipped for a subscriber that already unsubscribed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
                return;
            default:
                Logger.debug("SensitiveWordServeImpl", "makeSensitiveDict:" + result + ", theadId:" + Thread.currentThread());
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
        }
    }
}
