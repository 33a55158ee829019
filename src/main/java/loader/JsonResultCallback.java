/*
 * Receives the HTTP reply for one host and reports its response, unless the timeout task for that
 * host already claimed the shared flag.
 */
package loader;

import org.json.JSONObject;

import error.ErrorInfo;
import http.Client;
import response.Response;

public final class JsonResultCallback implements Client.Listener {
    public final boolean[] done;
    public final LoaderHolder.ResultCallback callback;

    public JsonResultCallback(boolean[] done, String host, OnceResultCallback callback) {
        this.done = done;
        this.callback = callback;
    }

    @Override
    public final void onResult(ErrorInfo e, Response r, JSONObject json) {
        synchronized (done) {
            if (done[0]) {
                return;
            }
            done[0] = true;
        }
        // The error and JSON arguments are not passed on; only the response goes to the callback.
        callback.onResult(r);
    }
}
