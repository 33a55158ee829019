/*
 * Stores a result in a shared holder, then counts down a latch so a waiting thread can read the
 * holder.
 */
package loader;

import androidx.lifecycle.k_2;

import java.util.concurrent.CountDownLatch;

import response.Response;

public final class LatchCallback implements LoaderHolder.ResultCallback {
    public final LoaderHolder.ResultHolder holder;
    public final k_2 latch;

    public LatchCallback(LoaderHolder.ResultHolder holder, k_2 latch) {
        this.holder = holder;
        this.latch = latch;
    }

    @Override
    public final void onResult(final Response result) {
        // The write comes before countDown, so a thread released from await on that latch sees the
        // stored result.
        this.holder.result = result;
        ((CountDownLatch) latch.a).countDown();
    }
}
