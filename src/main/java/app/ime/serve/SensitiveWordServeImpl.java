/*
 * Holds the context that the sensitive word subscribers and download listener read through their
 * owner field, plus an ApiClient built with the value 5.
 */
package app.ime.serve;

import android.content.Context;

import app.net.ApiClient;

public final class SensitiveWordServeImpl {
    public Context context;
    public final ApiClient apiClient;

    public interface SensitiveWordCallback {
    }

    public SensitiveWordServeImpl(Context context) {
        this.context = context;
        apiClient = new ApiClient(context, 5);
    }
}
