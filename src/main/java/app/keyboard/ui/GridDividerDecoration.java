/*
 * Draws a 1-pixel horizontal line at the top of each visible candidate that begins a grid row,
 * from the item's left edge to the list's right edge. To find row starts it replays span sizes
 * from position 0 up to each visible item, through the owner's layout manager. getItemOffsets
 * reserves the pixel above every item that the line uses.
 */
package app.keyboard.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridDividerDecoration extends RecyclerView.ItemDecoration {

    public final CandidateView owner;
    public final Paint paint;

    public GridDividerDecoration(CandidateView owner, Paint paint) {
        this.owner = owner;
        this.paint = paint;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            int pos = recyclerView.getChildAdapterPosition(view);

            boolean shouldDraw = false;
            GridLayoutManager layoutManager = owner.layoutManager;
            if (null != layoutManager) {
                GridLayoutManager.SpanSizeLookup sizeLookup = layoutManager.getSpanSizeLookup();
                int usedSpanCount = 0;
                // The replay starts at the first item, so each visible child costs time in
                // proportion to its position.
                for (int j = 0; j <= pos; j++) {
                    if (j == pos) {
                        // Draw when the item starts a new row, or does not fit in what is left
                        // of the row and wraps to a new one.
                        if (usedSpanCount == 0 || usedSpanCount + sizeLookup.getSpanSize(j) > 4) {
                            shouldDraw = true;
                        }
                        break;
                    }

                    // A running total of exactly 4 closes the row. Past 4 the item wrapped, so the
                    // new row holds only its span, and a 4-span item gives 0, closing that row
                    // too. Example: spans 2, 1, 2 total 3 after two items and 5 after the third,
                    // which resets to 2.
                    usedSpanCount += sizeLookup.getSpanSize(j);
                    if (usedSpanCount == 4) {
                        usedSpanCount = 0;
                    } else if (usedSpanCount > 4) {
                        usedSpanCount = sizeLookup.getSpanSize(j) % 4;
                    }
                }
            }

            if (shouldDraw) {
                float left = view.getLeft();
                // The line runs to the list's full width, not the item's right edge, so it spans
                // the whole row that this item starts.
                float right = recyclerView.getWidth();
                float top = view.getTop();
                canvas.drawLine(left, top, right, top, paint);
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        rect.top = 1;
    }
}
