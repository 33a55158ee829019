/*
 * Puts a dp_4 gap before every item of the pinyin list except the first, which gets none. Only the
 * left inset is set, so no gap follows the last item.
 */
package app.keyboard.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirevan.xtcime.R;

public final class CandidateSpacingDecoration extends RecyclerView.ItemDecoration {

  public final PinyinListView pinyinListView;

  public CandidateSpacingDecoration(final PinyinListView pinyinView) {
    pinyinListView = pinyinView;
  }

  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    // A view no longer bound to the adapter reports NO_POSITION (-1), which is not 0, so it also
    // gets the gap.
    int position = parent.getChildAdapterPosition(view);
    if (position == 0) {
      outRect.left = 0;
    } else {
      outRect.left = (int) pinyinListView.getResources()
          .getDimension(R.dimen.dp_4);
    }
  }
}
