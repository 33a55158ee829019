/*
 * Shows pinyin choices as one horizontal row in a RecyclerView, spaced by
 * CandidateSpacingDecoration. setData replaces the rows. setSelectPosition moves the highlight
 * through the adapter's selectedPosition. A tapped row's position is passed on to the
 * PinyinListClickListener if one is set.
 */
package app.keyboard.ui;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PinyinListAdapter;

import com.brirevan.xtcime.R;

import java.util.List;

public final class PinyinListView extends FrameLayout {

  public RecyclerView recyclerView;
  public PinyinListAdapter adapter;
  public LinearLayoutManager layoutManager;
  public PinyinListClickListener itemClickListener;

  /**
   * A field initializer, so it exists before the constructor body hands it to the adapter. A tap
   * before a listener is set is dropped.
   */
  public PinyinListAdapter.AdapterListener adapterListener =
      new PinyinListAdapter.AdapterListener() {
        @Override
        public void onItemClick(final int position) {
          if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
          }
        }
      };

  public PinyinListView(Context context) {
    super(context, null, 0);

    inflate(context, R.layout.view_pinyin_list, this);

    recyclerView = findViewById(R.id.pinyin_recycler_view);
    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new PinyinListAdapter();
    adapter.listener = adapterListener;
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new CandidateSpacingDecoration(this));
  }

  /**
   * size is read after the clear and reset. Example: with the list empty after reset, three
   * strings give notifyItemRangeInserted(0, 3). A null or empty list leaves the row empty.
   */
  public void setData(final List<String> data) {
    adapter.items.clear();
    adapter.reset();
    if (data != null && !data.isEmpty()) {
      int size = adapter.items.size();
      adapter.items.addAll(data);
      adapter.notifyItemRangeInserted(size, data.size());
    }
  }

  public void setSelectPosition(final int position) {
    // Only move the selection when the position is in range and actually changes
    if (position >= 0 && position < adapter.getItemCount()) {
      int selectedPosition = adapter.selectedPosition;
      if (selectedPosition != position) {
        // The old row is rebound first so it redraws unselected, then the new row is rebound with
        // the highlight. Example: with selection 1 and six rows, a call with 4 rebinds rows 1 and
        // 4, while a call with 1 or 6 does nothing.
        adapter.notifyItemChanged(selectedPosition);
        adapter.selectedPosition = position;
        adapter.notifyItemChanged(position);
      }
    }
  }

  public void setPinyinClickListener(final PinyinListClickListener onItemClickListener) {
    itemClickListener = onItemClickListener;
  }

  public interface PinyinListClickListener {

    void onItemClick(int position);
  }
}
