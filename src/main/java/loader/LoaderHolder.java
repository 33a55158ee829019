/*
 * Groups shared loader pieces: a mutable result box, per-fetch counters, the result callback
 * interface, a single-thread scheduler for timeouts and a shared AsyncTask.
 */
package loader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import async.AsyncTask;
import response.Response;

public final class LoaderHolder {

    public static final class ResultHolder {
        public Response result;
    }

    public static final class FetchState {
        public int total = 0;
        public int completed = 0;
        public boolean finished = false;
    }

    public static interface ResultCallback {
        void onResult(final Response result);
    }

    /**
     * A single thread runs every scheduled timeout task, so those tasks run one at a time.
     */
    public static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static AsyncTask<Response> loader = new AsyncTask<Response>();
}
