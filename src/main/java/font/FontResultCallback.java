/*
 * Hands a loaded Typeface to the subclass's onTypefaceLoaded by posting to a Handler. When the
 * caller passes no handler, a new Handler on the main looper is used.
 */
package font;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

public abstract class FontResultCallback {

    public abstract void onTypefaceLoaded(Typeface typeface);

    public final void notifyError(final int reason, Handler handler) {
        Handler targetHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        targetHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public final void notifyTypeface(final Typeface typeface, Handler handler) {
        Handler targetHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        targetHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the target handler's looper thread, not on the thread that called
                // notifyTypeface.
                onTypefaceLoaded(typeface);
            }
        });
    }

}
