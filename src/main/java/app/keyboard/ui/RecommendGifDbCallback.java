/*
 * Handles the database stage of recommended-GIF loading. A non-empty list goes into the grid
 * through updateData and reverses any error view. Success and failure both then start the network
 * load for the same keyword, passing whether cached GIFs are now visible.
 */
package app.keyboard.ui;

import android.view.View;

import app.ime.serve.RecommendGifService;
import app.util.Logger;

import com.brirevan.xtcime.database.DbRecommendGif;

import java.util.List;

public final class RecommendGifDbCallback implements RecommendGifService.RecommendGifCallback {
    public final RecommendGifKeyboardView owner;
    /**
     * Kept so that the network request searches for the same candidate text.
     */
    public final String keyword;
    public RecommendGifDbCallback(RecommendGifKeyboardView owner, String keyword) {
        this.owner = owner;
        this.keyword = keyword;
    }

    @Override
    public void onSuccess(List<DbRecommendGif> dbList) {
        boolean hasDbCache = dbList != null && !dbList.isEmpty();
        Logger.info(RecommendGifKeyboardView.TAG, "loadRecommendGifFromDb hasDbCache:" + hasDbCache);
        if (hasDbCache) {
            RecommendGifKeyboardView.updateData(owner, dbList);
            owner.errorLayout.setVisibility(View.GONE);
            owner.gifRecycler.setVisibility(View.VISIBLE);
        }
        RecommendGifKeyboardView.loadRecommendGifFromNet(owner, keyword, hasDbCache);
    }

    @Override
    public void onFailure() {
        Logger.info(RecommendGifKeyboardView.TAG, "loadRecommendGifFromDb onFailure");
        // false lets the network stage show the error if it finds nothing either.
        RecommendGifKeyboardView.loadRecommendGifFromNet(owner, keyword, false);
    }
}
