/*
 * Handles the database stage of face-emoji loading for FaceEmojiKeyboardView. A non-empty
 * DbFaceEmoji list replaces the adapter contents and hides the empty layout in favour of the grid.
 * Success and failure both then call loadFaceEmojis, passing whether cached items are now visible.
 */
package app.keyboard.ui;

import android.view.View;

import app.ime.serve.FaceEmojiServeImpl;
import app.util.Logger;
import adapter.FaceEmojiAdapter;

import com.brirevan.xtcime.database.DbFaceEmoji;

import java.util.List;

public final class FaceEmojiDbCallback implements FaceEmojiServeImpl.FaceEmojiListCallback {
    public final FaceEmojiKeyboardView owner;
    public FaceEmojiDbCallback(FaceEmojiKeyboardView owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(List<DbFaceEmoji> dbList) {
        boolean hasDbCache = dbList != null && !dbList.isEmpty();
        Logger.info("FaceEmojiKeyboardView", "loadFaceEmojiFromDb hasDbCache:" + hasDbCache);
        if (hasDbCache) {
            FaceEmojiAdapter adapter = owner.adapter;
            if (dbList != null && !dbList.isEmpty()) {
                // Clear then addAll replaces the list; notifyDataSetChanged rebinds every visible
                // item.
                adapter.dataList.clear();
                adapter.dataList.addAll(dbList);
                adapter.notifyDataSetChanged();
            }
            owner.emptyLayout.setVisibility(View.GONE);
            owner.recyclerView.setVisibility(View.VISIBLE);
        }
        // Passing hasDbCache lets the next stage skip its error message while these items are on
        // screen.
        FaceEmojiKeyboardView.loadFaceEmojis(owner, hasDbCache);
    }

    @Override
    public void onFailure() {
        Logger.info("FaceEmojiKeyboardView", "loadFaceEmojiFromDb onFailure");
        // false means the next stage will show its error if it also gets nothing.
        FaceEmojiKeyboardView.loadFaceEmojis(owner, false);
    }
}
