/*
 * Handles the network stage of recommended-GIF loading. A non-empty list replaces the grid through
 * updateData and reverses any earlier showError. An empty result or a failure shows the
 * data-failed message only when hasDbCache is false, so GIFs from the database stay on screen.
 */
package app.keyboard.ui;

import android.view.View;

import app.ime.serve.RecommendGifService;
import app.util.Logger;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.database.DbRecommendGif;

import java.util.List;

public final class RecommendGifNetCallback implements RecommendGifService.RecommendGifCallback {
    public final RecommendGifKeyboardView owner;
    /**
     * True when RecommendGifDbCallback already put a non-empty list in the grid.
     */
    public final boolean hasDbCache;
    public RecommendGifNetCallback(RecommendGifKeyboardView owner, boolean hasDbCache) {
        this.owner = owner;
        this.hasDbCache = hasDbCache;
    }

    @Override
    public void onSuccess(List<DbRecommendGif> netList) {
        boolean hasNetData = netList != null && !netList.isEmpty();
        Logger.info(RecommendGifKeyboardView.TAG, "loadRecommendGifFromNet hasNetData:" + hasNetData + ", hasDbCache:" + hasDbCache);
        if (hasNetData) {
            // setData also resets the load-more counters, so paging starts over from this list.
            RecommendGifKeyboardView.updateData(owner, netList);
            owner.errorLayout.setVisibility(View.GONE);
            owner.gifRecycler.setVisibility(View.VISIBLE);
        } else if (!hasDbCache) {
            owner.showError(owner.getContext().getString(R.string.wx_data_failed));
        }
    }

    @Override
    public void onFailure() {
        Logger.info(RecommendGifKeyboardView.TAG, "loadRecommendGifFromNet onFailure");
        // A failed request is silent when database GIFs are visible, and shows the data-failed
        // message otherwise.
        if (!hasDbCache) {
            owner.showError(owner.getContext().getString(R.string.wx_data_failed));
        }
    }
}
