/*
 * Probes each configured host with a HEAD request and emits the first usable response through the
 * AsyncTask emitter. Each host gets a prepared Response, a timeout task on the shared scheduler
 * and an HTTP request, linked by a one-element flag so only one of the two reports. All hosts
 * share one FetchState, so the first success or the last failure decides the result.
 */
package loader;

import async.AsyncTask;

import java.util.concurrent.TimeUnit;

import config.Config;
import http.Client;
import http.Request;
import response.Response;
import transport.HttpClient;

public final class RemoteLoader implements AsyncTask.Worker<Response> {
    @Override
    public final void work(final AsyncTask.Emitter emitter) throws Exception {
        final CallbackAdapter adapter = new CallbackAdapter(emitter);

        final String[] hosts = Config.settings.hosts;
        // With no hosts, null is emitted at once, since no answers would ever arrive to reach the
        // total.
        if (hosts == null || hosts.length == 0) {
            adapter.onResult(null);
            return;
        }

        // The loop runs over the copy, so total matches the number of requests sent.
        final String[] hostsCopy = hosts.clone();

        LoaderHolder.FetchState state = new LoaderHolder.FetchState();
        state.total = hostsCopy.length;
        state.completed = 0;
        state.finished = false;

        for (final String host : hostsCopy) {

            final OnceResultCallback callback = new OnceResultCallback(state, adapter);
            // Shared only by this host's timeout task and reply callback.
            final boolean[] token = {false};
            final int timeout = Config.settings.timeoutSeconds;
            Response response = new Response();
            response.prepare();

            // 超时后以当前结果回调
            LoaderHolder.scheduler.schedule(new FetchTask(token, response, callback), timeout, TimeUnit.SECONDS);

            final Request request = new Request(host, "HEAD", null, null, timeout, timeout, timeout);
            new HttpClient().send(request, new Client.Options(null, true), null, new JsonResultCallback(token, host, callback));
        }
    }

}
