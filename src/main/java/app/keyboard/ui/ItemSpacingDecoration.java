/*
 * Spaces grid items: each side gets half the spacing, so neighbours sit one full spacing apart,
 * and items from position 4 on get a top gap. Example: spacing 10 gives 5 per side; positions 0 to
 * 3 get no top gap.
 */
package app.keyboard.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        rect.left = spacing / 2;
        rect.right = spacing / 2;
        if (position >= 4) {
            rect.top = spacing;
        }
    }
}
