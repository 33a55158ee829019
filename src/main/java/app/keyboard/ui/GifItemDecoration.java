/*
 * Spaces the cells of RecommendGifKeyboardView's three-column grid. Each cell gets half of
 * itemSpacing on its left and right, and every cell from position 3 on gets a full itemSpacing
 * above it. The first three cells therefore sit flush with the top.
 */
package app.keyboard.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds horizontal spacing to every GIF item and top spacing from the second row on.
 */
public final class GifItemDecoration extends RecyclerView.ItemDecoration {
    public final RecommendGifKeyboardView keyboard;

    public GifItemDecoration(RecommendGifKeyboardView keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Read from the keyboard on each call, so it is the same value that getItemWidth
        // subtracts.
        int spacing = keyboard.itemSpacing;
        outRect.right = spacing / 2;
        outRect.left = spacing / 2;
        if (position >= 3) {
            outRect.top = spacing;
        }
    }

}
