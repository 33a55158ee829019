/*
 * Tells the four-column candidate grid how many columns each item spans, reading the colCount that
 * CandidateView's grouping stored on the adapter's candidate at that position.
 */
package app.keyboard.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import app.keyboard.adapter.CandidateAdapter;

public final class CandidateSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final CandidateAdapter adapter;

    public CandidateSpanSizeLookup(CandidateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int getSpanSize(int position) {
        return adapter.candidates.get(position).colCount;
    }
}
