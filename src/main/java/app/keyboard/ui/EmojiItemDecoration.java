package app.keyboard.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds horizontal spacing to every item and top spacing from the second row of four on.
 */
public final class EmojiItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public EmojiItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int position = recyclerView.getChildAdapterPosition(view);
        // Half the spacing on each side makes a full gap between neighbours.
        outRect.right = spacing / 2;
        outRect.left = spacing / 2;
        // Positions 0 to 3 form the first row of the four-column grid and get no top gap.
        if (position >= 4) {
            outRect.top = spacing;
        }
    }
}
