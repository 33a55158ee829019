/*
 * Puts a dp_4 gap before every candidate in a LineCandidateView row except the first, which gets
 * none. Only the left inset is set, so nothing pads the row's end.
 */
package app.keyboard.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.view.LineCandidateView;

public final class LineCandidateDecoration extends RecyclerView.ItemDecoration {

  public final LineCandidateView candidateView;

  public LineCandidateDecoration(final LineCandidateView candidateView) {
    this.candidateView = candidateView;
  }

  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    // A view that is no longer bound reports NO_POSITION (-1); since that is not 0, it gets the
    // dp_4 gap.
    int position = parent.getChildAdapterPosition(view);
    if (position == 0) {
      outRect.left = 0;
    } else {
      outRect.left = (int) candidateView.getResources()
          .getDimension(R.dimen.dp_4);
    }
  }
}
