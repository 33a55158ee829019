/*
 * Adapts an AsyncTask emitter to the loader's ResultCallback, so the chosen host response becomes
 * the task's result.
 */
package loader;

import async.AsyncTask;

import response.Response;

public final class CallbackAdapter implements LoaderHolder.ResultCallback {
    public final AsyncTask.Callback callback;

    public CallbackAdapter(AsyncTask.Emitter emitter) {
        this.callback = emitter;
    }

    @Override
    public final void onResult(final Response result) {
        callback.onResult(result);
    }
}
