/*
 * Forwards an AsyncTask's untyped result, cast to Response, to a LatchCallback so a blocking
 * caller can collect it.
 */
package loader;

import async.AsyncTask;

import response.Response;

public final class ResultForwarder implements AsyncTask.Callback {
    public final LoaderHolder.ResultCallback callback;
    public ResultForwarder(LatchCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(final Object result) {
        Response response = (Response) result;
        callback.onResult(response);
    }
}
