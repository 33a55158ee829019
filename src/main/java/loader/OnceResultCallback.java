/*
 * Merges answers from several hosts into one callback: the first successful response wins, and if
 * none succeeds, the answer that brings completed up to total is passed on. The finished flag lets
 * only one result through.
 */
package loader;

import response.Response;

// 保证只处理一次请求结果
// 当状态码不大于 99 时视为失败，继续等待其余结果，直到全部返回。
public final class OnceResultCallback implements LoaderHolder.ResultCallback {
    public final LoaderHolder.FetchState counter;
    public final LoaderHolder.ResultCallback callback;

    public OnceResultCallback(LoaderHolder.FetchState counter, CallbackAdapter callback) {
        this.counter = counter;
        this.callback = callback;
    }

    @Override
    public final void onResult(final Response result) {
        final boolean ok = result != null && result.info != null && result.info.code > 99;

        LoaderHolder.FetchState fetchState = this.counter;
        int completed;
        synchronized (fetchState) {
            completed = ++fetchState.completed;
        }

        // Example: with 3 hosts all failing, calls 1 and 2 return silently; the third makes
        // completed equal 3 and forwards its result.
        if (ok || completed == fetchState.total) {
            synchronized (fetchState) {
                if (fetchState.finished) {
                    return;
                }
                fetchState.finished = true;
            }
            callback.onResult(result);
        }
    }
}
