/*
 * Every write goes through commit to the xtcime_sp preferences, so the stored value is on disk
 * before the method returns. onCompleted does nothing because the whole outcome arrives through
 * onNext or onError.
 */
package app.ime.serve;

import android.content.Context;

import com.brirevan.xtcime.XtcIme;

import rx.Subscriber;

import app.ime.serve.SensitiveWordServeImpl.SensitiveWordCallback;

/**
 * The final step of a sensitive dictionary update. true stores the current time and reloads the
 * engine dictionary, and false or an error stores 0.
 */
public final class SensitiveUpdateSubscriber extends Subscriber<Boolean> {
    public final SensitiveWordCallback callback;
    public final SensitiveWordServeImpl owner;

    public SensitiveUpdateSubscriber(SensitiveWordServeImpl owner, SensitiveWordCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable throwable) {
        owner.context.getApplicationContext().
                getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                .edit()
                .putLong("sensitive_update_time", 0)
                .commit();
    }

    @Override
    public void onNext(Boolean success) {
        // Unboxing means a null value would throw here.
        if (success) {
            owner.context.getApplicationContext().
                    getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("sensitive_update_time", System.currentTimeMillis())
                    .commit();
            if (callback != null) {
                // The cast holds on the path from SensitiveVersionSubscriber, whose constructor
                // only accepts XtcIme.SensitiveUpdateListener. Any other SensitiveWordCallback
                // would throw ClassCastException.
                XtcIme ime = ((XtcIme.SensitiveUpdateListener) callback).ime;
                // Only the flag is set; no reload happens in this method.
                ime.setNeedReInit(true);
            }
        } else {
            owner.context.getApplicationContext().
                    getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("sensitive_update_time", 0)
                    .commit();
        }
    }
}
