package storage;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's platform storage library (storage.StorageManager): the app initialises it
 * once at start-up while holding {@link #getLock}. What the real one sets up is not known; this one
 * only logs.
 */
public class StorageManager {
    private static final String TAG = "StorageManager";
    private static final Object LOCK = new Object();

    public static Object getLock(Context context) {
        return LOCK;
    }

    public static void init(Context context, Object config) {
        synchronized (LOCK) {
            Log.i(TAG, "init " + context.getPackageName() + " config=" + config);
        }
    }
}
