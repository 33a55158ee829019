/*
 * Timeout action for one host request: it claims the shared done flag and, if the HTTP reply has
 * not claimed it first, executes the prepared response and reports it.
 */
package loader;

import java.util.concurrent.Callable;

import response.Response;

public final class FetchTask implements Callable<Object> {
    public final boolean[] done;
    public final Response response;
    public final LoaderHolder.ResultCallback callback;

    public FetchTask(boolean[] done, Response response, OnceResultCallback callback) {
        this.done = done;
        this.response = response;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        // Checked and set under the same lock as JsonResultCallback, so exactly one of the timeout
        // and the reply reports for this host.
        synchronized (done) {
            if (done[0]) {
                return null;
            }
            done[0] = true;
        }
        response.execute();
        callback.onResult(response);
        return null;
    }
}
