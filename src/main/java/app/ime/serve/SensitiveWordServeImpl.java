package app.ime.serve;

import android.content.Context;

import w4.ApiClient;

/**
 * Holds the context the sensitive word classes use for preferences and directory paths.
 */
public final class SensitiveWordServeImpl {
    public Context context;
    public final ApiClient store;

    public interface SensitiveWordCallback {
    }

    public SensitiveWordServeImpl(Context context) {
        this.context = context;
        store = new ApiClient(context, 5);
    }
}
