/*
 * Gives the labels of a PinyinSelectView row their left insets. Only the left side is set, so
 * nothing pads the row's end.
 */
package app.keyboard.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirevan.xtcime.R;

public final class PinyinSpacingDecoration extends RecyclerView.ItemDecoration {

  public final PinyinSelectView pinyinView;

  public PinyinSpacingDecoration(final PinyinSelectView pinyinView) {
    super();
    this.pinyinView = pinyinView;
  }

  @Override
  public final void getItemOffsets(Rect outRect,
      View view, RecyclerView parent, RecyclerView.State state) {
    // The first label is inset dp_7 from the row's left edge, and each later label gets
    // pinyin_select_spacing before it. The lead margin and the gaps between labels therefore come
    // from separate resources.
    int position = parent.getChildAdapterPosition(view);
    if (position == 0) {
      outRect.left = (int) pinyinView.getResources()
          .getDimension(R.dimen.dp_7);
    } else {
      outRect.left = (int) pinyinView.getResources()
          .getDimension(R.dimen.pinyin_select_spacing);
    }
  }
}
