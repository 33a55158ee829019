/*
 * Triggers paging of candidate lists: on each scroll it checks how close the last visible position
 * is to the adapter's item count and, once it is within visibleThreshold, posts a load-more
 * runnable to the matching IME view. The loading flag and previousTotal work together: after a
 * request, loading stays true until the item count grows, so one request is posted per batch. A
 * shrinking count resets the page counter. The listener must be a CandidateClickListener, whose
 * type picks the view that receives the runnable.
 */
package keyboard;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ime.callback.CandidateClickListener;
import app.ime.callback.HandwriteLoadMoreRunnable;
import app.ime.callback.ZoneBLoadMoreRunnable;
import app.ime.callback.ZoneCLoadMoreRunnable;
import app.util.Logger;

import com.brirevan.xtcime.XtcIme;

public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Incremented for each request and reset when the list shrinks; it only appears in the log
     * messages.
     */
    public int currentPage = 0;
    public LinearLayoutManager layoutManager;
    public LoadMoreListener listener;

    /**
     * Item count recorded when the last batch arrived; a larger count ends the wait for that
     * batch.
     */
    public int previousTotal = 0;
    public boolean loading = true;
    public int visibleThreshold = 8;

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (layoutManager == null) {
            return;
        }
        // 获取最后一个可见 view 的位置
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // A smaller count means the list was replaced, so paging restarts; when it is empty,
        // loading is set so the next nonzero count counts as a new batch.
        if (totalItemCount < previousTotal) {
            this.currentPage = 0;
            this.previousTotal = totalItemCount;
            if(totalItemCount == 0)
                this.loading = true;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // With threshold 8 and 20 items, last visible position 12 gives 20, not above 20, so
        // nothing happens; position 13 gives 21 and fires a request.
        if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
            currentPage++;

            if(listener != null) {
                // Types 4 and 6 post to their own views, and any other type posts to the zone-C
                // candidate view.
                CandidateClickListener handler = (CandidateClickListener) listener;
                XtcIme ime = handler.ime;
                // 按候选栏类型在对应的 view 上加载更多
                switch (handler.type) {
                    case 4: {
                        Logger.log("ImeService",
                                "mHandWriteCandidateLoadMoreListener page:" + currentPage + ", totalCount:" + totalItemCount);
                        View candidateView = ime.handwriteView;
                        if (candidateView != null) {
                            candidateView.post(new HandwriteLoadMoreRunnable(ime, totalItemCount));
                        }
                        break;
                    }
                    case 6: {
                        Logger.log("ImeService",
                                "mLineCandidateViewLoadMoreListener page:" + currentPage + ", totalCount:" + totalItemCount);
                        View candidateView = ime.lineCandidateView;
                        if (candidateView != null) {
                            candidateView.post(new ZoneBLoadMoreRunnable(ime, totalItemCount));
                        }
                        break;
                    }
                    default: {
                        Logger.log("ImeService",
                                "mMoreCandidateViewLoadMoreListener page:" + currentPage + ", totalCount:" + totalItemCount);
                        View candidateView = ime.candidateView;
                        if (candidateView != null) {
                            candidateView.post(new ZoneCLoadMoreRunnable(ime, totalItemCount));
                        }
                        break;
                    }
                }
            }
            // Blocks further requests until a later scroll sees the item count rise above
            // previousTotal.
            loading = true;
        }
    }

    public LoadMoreScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
}
