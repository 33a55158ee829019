/*
 * Shows a fixed horizontal row of four labels, number, symbol, abc and ABC, for choosing the
 * keyboard type. The labels come from string resources and are loaded into the adapter once, in
 * the constructor. setSelectType highlights and scrolls to the label for a KeyboardType. Taps are
 * forwarded through PinyinSelectClickListener with the value the adapter reports.
 */
package app.keyboard.ui;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PinyinSelectAdapter;

import com.brirevan.xtcime.R;

import keyboard.KeyboardType;

import java.util.ArrayList;

public final class PinyinSelectView extends FrameLayout {

  public RecyclerView recyclerView;
  public ArrayList items = new ArrayList();
  public PinyinSelectAdapter adapter;
  public LinearLayoutManager layoutManager;
  public PinyinSelectClickListener itemClickListener;

  /**
   * These initializers run after the FrameLayout constructor returns, so getResources() already
   * works. The same strings are the keys setSelectType finds with indexOf.
   */
  public String numberLabel = getResources().getString(R.string.number);
  public String symbolLabel = getResources().getString(R.string.symbol);
  public String lowerLetterLabel = getResources().getString(R.string.abc);
  public String upperLetterLabel = getResources().getString(R.string.ABC);

  public PinyinSelectAdapter.AdapterListener adapterListener =
      new PinyinSelectAdapter.AdapterListener() {
        @Override
        public void onItemClick(final int type) {
          if (itemClickListener != null) {
            itemClickListener.onItemClick(type);
          }
        }
      };

  public PinyinSelectView(Context context) {
    super(context, null, 0);

    inflate(context, R.layout.view_pinyin_list, this);

    // Insertion order fixes the positions: number 0, symbol 1, abc 2, ABC 3.
    items.add(numberLabel);
    items.add(symbolLabel);
    items.add(lowerLetterLabel);
    items.add(upperLetterLabel);

    recyclerView = findViewById(R.id.pinyin_recycler_view);
    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new PinyinSelectAdapter();
    if (items != null && !items.isEmpty()) {
      int size = adapter.items.size();
      adapter.items.addAll(items);
      adapter.notifyItemRangeInserted(size, items.size());
    }
    adapter.listener = adapterListener;
    // Without an item animator, the notifyItemChanged calls in setSelectType redraw the highlight
    // at once instead of cross-fading.
    recyclerView.setItemAnimator(null);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new PinyinSpacingDecoration(this));
  }

  public void setOnItemClickListener(final PinyinSelectClickListener onItemClickListener) {
    itemClickListener = onItemClickListener;
  }

  /**
   * Maps the type by ordinal: 1, 2 and 3 pick the symbol, abc and ABC labels, and anything else
   * picks the number label. Reordering KeyboardType changes this mapping. Labels are matched by
   * text, so duplicate texts resolve to the first match.
   */
  public void setSelectType(final KeyboardType type) {
    int position;
    switch (type.ordinal()) {
      case 1:
        position = items.indexOf(symbolLabel);
        break;
      case 2:
        position = items.indexOf(lowerLetterLabel);
        break;
      case 3:
        position = items.indexOf(upperLetterLabel);
        break;
      default:
        position = items.indexOf(numberLabel);
        break;
    }
    // Only move the selection when the position is in range and actually changes
    if (position >= 0 && position <= adapter.getItemCount()) {
      int selectedPosition = adapter.selectedPosition;
      if (selectedPosition != position) {
        // Example: with selection 0, a type of ordinal 2 finds abc at position 2, so rows 0 and 2
        // are rebound.
        adapter.notifyItemChanged(selectedPosition);
        adapter.selectedPosition = position;
        adapter.notifyItemChanged(position);
      }
    }
    // Scrolls so the selected label sits at the row's left edge, with offset 0.
    if (layoutManager != null) {
      layoutManager.scrollToPositionWithOffset(position, 0);
    }
  }

  public interface PinyinSelectClickListener {

    public abstract void onItemClick(int selectType);
  }

}
