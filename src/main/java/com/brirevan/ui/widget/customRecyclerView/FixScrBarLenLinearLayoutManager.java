/*
 * Measures the first adapter item when the adapter reports at least one, then hands the measure
 * pass to LinearLayoutManager in every case. An exception raised while getting or measuring that
 * item is caught and dropped, so the superclass call still runs. With no adapter, or an adapter
 * that reports no items, it logs a warning instead.
 */
package com.brirevan.ui.widget.customRecyclerView;

import app.util.Logger;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager that measures its first item itself when the adapter reports items; its own size
 * then comes from the superclass, as it does with no items.
 */
public class FixScrBarLenLinearLayoutManager extends LinearLayoutManager {

    @Override
    public final void Y(RecyclerView.s_2 recycler, RecyclerView.w_2 state, int widthSpec, int heightSpec) {
        RecyclerView.e_2 adapter;
        int itemCount;
        // With no attached RecyclerView there is no adapter, so the item count falls back to 0.
        RecyclerView recyclerView = this.b;
        if (recyclerView != null) {
            adapter = recyclerView.getAdapter();
        } else {
            adapter = null;
        }
        if (adapter != null) {
            itemCount = adapter.a();
        } else {
            itemCount = 0;
        }
        if (itemCount > 0) {
            int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            int makeMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(0, 0);
            if (itemCount > 0) {
                // Measure the first item view with unspecified specs
                try {
                    View view = recycler.i(0, Long.MAX_VALUE).a_5;
                    if (view != null) {
                        RecyclerView.n_2 layoutParams = (RecyclerView.n_2) view.getLayoutParams();
                        // getChildMeasureSpec takes off the two padding-like sums. Under an
                        // unspecified parent, a fixed child size such as width 48 gives an EXACTLY
                        // spec of 48. MATCH_PARENT or WRAP_CONTENT gives an unspecified spec of
                        // size 0.
                        view.measure(ViewGroup.getChildMeasureSpec(makeMeasureSpec, z() + A(), layoutParams.width), ViewGroup.getChildMeasureSpec(makeMeasureSpec2, B() + y(), layoutParams.height));
                        view.getMeasuredWidth();
                        throw null;
                    }
                } catch (Exception unused) {
                }
            } else {
                Logger.error("FixScrBarLenLinearLayoutManager", "\u5b50view \u4e0b\u6807\u8d8a\u754c { 0 >= " + itemCount + " }");
            }
            // Runs after the catch, so a failure while measuring the item never skips the
            // superclass measure.
            super.Y(recycler, state, widthSpec, heightSpec);
        } else {
            Logger.warn("FixScrBarLenLinearLayoutManager", "RecyclerView totalHeight = 0");
            super.Y(recycler, state, widthSpec, heightSpec);
        }
    }
}
