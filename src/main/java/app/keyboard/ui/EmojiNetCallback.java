/*
 * Handles the network stage of emoji loading for EmojiKeyboardView. A non-empty list replaces the
 * adapter contents and brings the grid back. An empty result or a failure shows the data-failed
 * error only when hasXmlCache is false, so a list already shown from the first stage stays
 * visible.
 */
package app.keyboard.ui;

import android.view.View;

import app.ime.serve.EmojiServeImpl;
import app.util.Logger;
import r4.EmojiAdapter;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.bean.EmojiBean;

import java.util.List;

public final class EmojiNetCallback implements EmojiServeImpl.EmojiListCallback {
    public final EmojiKeyboardView owner;
    /**
     * True when EmojiXmlCallback already put a non-empty list in the grid.
     */
    public final boolean hasXmlCache;
    public EmojiNetCallback(EmojiKeyboardView owner, boolean hasXmlCache) {
        this.owner = owner;
        this.hasXmlCache = hasXmlCache;
    }

    @Override
    public void onSuccess(List<EmojiBean> netList) {
        boolean hasNetData = netList != null && !netList.isEmpty();
        Logger.info(EmojiKeyboardView.TAG, "loadEmojiFromNet hasNetData:" + hasNetData + ", hasXmlCache:" + hasXmlCache);
        if (hasNetData) {
            EmojiAdapter adapter = owner.emojiAdapter;
            if (netList != null && !netList.isEmpty()) {
                // Clearing first makes the network list replace the earlier items rather than
                // append to them.
                adapter.dataList.clear();
                adapter.dataList.addAll(netList);
                adapter.notifyDataSetChanged();
            }
            // Reverses any earlier showError, which had hidden the grid.
            owner.errorLayout.setVisibility(View.GONE);
            owner.recyclerView.setVisibility(View.VISIBLE);
        } else if (!hasXmlCache) {
            owner.showError(owner.getContext().getString(R.string.wx_data_failed));
        }
    }

    @Override
    public void onFailure() {
        Logger.info(EmojiKeyboardView.TAG, "loadEmojiFromNet onFailure");
        if (!hasXmlCache) {
            owner.showError(owner.getContext().getString(R.string.wx_data_failed));
        }
    }
}
