package util;

import android.util.Log;

import app.util.Flags;

/**
 * Stand-in for the maker's platform log/monitor library (util.StorageMonitor): the app sets its
 * Android-side switches at start-up through {@code StorageMonitor.Android.configure(flags)}. This one
 * keeps the flags and logs them.
 */
public class StorageMonitor {

    public static final class Android {
        private static volatile Flags flags;

        public static void configure(Flags newFlags) {
            flags = newFlags;
            Log.i("StorageMonitor", "configure enabled=" + (newFlags != null && newFlags.enabled)
                    + " active=" + (newFlags != null && newFlags.active));
        }
    }
}
