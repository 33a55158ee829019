package storage;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's platform storage library (storage.StorageManager): the app initialises it
 * once at start-up while holding {@link #getLock}. What the real one sets up is not known; this one
 * only remembers the application context and logs.
 */
public class StorageManager {
    private static final String TAG = "StorageManager";
    private static final Object LOCK = new Object();
    private static volatile Context appContext;

    public static Object getLock(Context context) {
        return LOCK;
    }

    public static void init(Context context, Object config) {
        synchronized (LOCK) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Log.i(TAG, "init config=" + config);
        }
    }

    public static Context getContext() {
        return appContext;
    }
}
