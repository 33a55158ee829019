/*
 * Handles the network stage of face-emoji loading. A non-empty list replaces every item in the
 * owner's adapter and brings the grid into view. An empty result or a failure calls
 * showErrorMessage only when hasDbCache is false, so items already loaded from the database stay
 * visible.
 */
package app.keyboard.ui;

import android.view.View;

import app.ime.serve.FaceEmojiServeImpl;
import app.util.Logger;
import adapter.FaceEmojiAdapter;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.database.DbFaceEmoji;

import java.util.List;

public final class FaceEmojiNetCallback implements FaceEmojiServeImpl.FaceEmojiListCallback {
    public final FaceEmojiKeyboardView owner;
    /**
     * True when FaceEmojiDbCallback already showed a non-empty list.
     */
    public final boolean hasDbCache;
    public FaceEmojiNetCallback(FaceEmojiKeyboardView owner, boolean hasDbCache) {
        this.owner = owner;
        this.hasDbCache = hasDbCache;
    }

    @Override
    public void onSuccess(List<DbFaceEmoji> netList) {
        boolean hasNetData = netList != null && !netList.isEmpty();
        Logger.info("FaceEmojiKeyboardView", "loadFaceEmojiFromNet hasNetData:" + hasNetData + ", hasDbCache:" + hasDbCache);
        if (hasNetData) {
            FaceEmojiAdapter adapter = owner.adapter;
            if (netList != null && !netList.isEmpty()) {
                // The whole list is replaced, not merged with the database items.
                adapter.dataList.clear();
                adapter.dataList.addAll(netList);
                adapter.notifyDataSetChanged();
            }
            // Undoes the empty state so the new items can be seen.
            owner.emptyLayout.setVisibility(View.GONE);
            owner.recyclerView.setVisibility(View.VISIBLE);
        } else if (!hasDbCache) {
            owner.showErrorMessage(owner.getContext().getString(R.string.wx_data_failed));
        }
    }

    @Override
    public void onFailure() {
        Logger.info("FaceEmojiKeyboardView", "loadFaceEmojiFromNet onFailure");
        // A failed request is silent when database items are visible, and shows the data-failed
        // message otherwise.
        if (!hasDbCache) {
            owner.showErrorMessage(owner.getContext().getString(R.string.wx_data_failed));
        }
    }
}
