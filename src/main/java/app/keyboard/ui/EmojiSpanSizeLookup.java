/*
 * Gives every position a span of one, so each emoji fills exactly one column.
 */
package app.keyboard.ui;

import androidx.recyclerview.widget.GridLayoutManager;

public final class EmojiSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
