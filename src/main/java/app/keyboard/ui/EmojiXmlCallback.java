/*
 * Handles the first stage of emoji loading for EmojiKeyboardView. It shows a non-empty list in the
 * grid, then starts the network load in both the success and the failure path. It passes whether a
 * list is now visible, so that later network errors do not cover it.
 */
package app.keyboard.ui;

import android.view.View;

import app.ime.serve.EmojiServeImpl;
import app.util.Logger;
import r4.EmojiAdapter;

import com.brirevan.xtcime.bean.EmojiBean;

import java.util.List;

public final class EmojiXmlCallback implements EmojiServeImpl.EmojiListCallback {
    public final EmojiKeyboardView owner;
    public EmojiXmlCallback(EmojiKeyboardView owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(List<EmojiBean> xmlList) {
        // Null and empty lists count the same: nothing is shown, and the network stage is told
        // there is no cache.
        boolean hasXmlCache = xmlList != null && !xmlList.isEmpty();
        Logger.info(EmojiKeyboardView.TAG, "loadEmojiFromXml hasXmlCache:" + hasXmlCache);
        if (hasXmlCache) {
            EmojiAdapter adapter = owner.emojiAdapter;
            if (xmlList != null && !xmlList.isEmpty()) {
                adapter.dataList.clear();
                adapter.dataList.addAll(xmlList);
                adapter.notifyDataSetChanged();
            }
            owner.errorLayout.setVisibility(View.GONE);
            owner.recyclerView.setVisibility(View.VISIBLE);
        }
        // Runs even when a list was shown, so the network result can replace it.
        EmojiKeyboardView.loadEmojiFromNet(owner, hasXmlCache);
    }

    @Override
    public void onFailure() {
        Logger.warn(EmojiKeyboardView.TAG, "loadEmojiFromXml failure");
        // Failure counts as having no cache, so an unsuccessful network load will show the error.
        EmojiKeyboardView.loadEmojiFromNet(owner, false);
    }
}
