/*
 * Gives every position a span of one, so each cell is a single column.
 */
package app.keyboard.ui;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GifSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
