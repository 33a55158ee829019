/*
 * Builds the handwriting keyboard panel by inflating one layout that holds a bottom function bar,
 * a drawing surface, a single row of candidates and a guide image, and keeps a reference to each.
 * Callers wire behaviour through setters that pass listeners on to the child views, and each
 * setter skips the call when that child was not found. Candidates go to the row view, which is
 * shown once data is set. Clearing the handwriting drops every stroke path before the surface
 * redraws.
 */
package com.brirevan.xtcime.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.nativeimpl.NativeCandidate;

import java.util.List;

import keyboard.CandidateClickListener;
import keyboard.CommFunctionListener;
import keyboard.LoadMoreListener;
import app.util.Logger;

public final class HandWriteKeyboardView extends FrameLayout {
   public CommBottomView mBottomView;
   public HandWriteView mHandWriteView;
   public LineCandidateView mLinesCandidateView;
   public ImageView mGuideLayout;
   public ImageButton moreCandidateButton;

   public HandWriteKeyboardView(Context context) {
      super(context, null, 0);
      // Inflates with this frame as the parent, so the layout's views become children here and the
      // lookups below can find them.
      LayoutInflater.from(context).cloneInContext(context).inflate(R.layout.layout_keyboard_handwrite, this);
      this.mBottomView = this.findViewById(R.id.comm_bottom_view);
      this.mHandWriteView = this.findViewById(R.id.hand_write_view);
      this.mLinesCandidateView = this.findViewById(R.id.line_candidate_view);
      this.mGuideLayout = this.findViewById(R.id.iv_hand_write_guide);
      // The more-candidates button is looked up inside the row view, not this frame, so it is the
      // same button the row view controls, and both classes may set its visibility.
      this.moreCandidateButton = this.mLinesCandidateView.findViewById(R.id.ib_more_candidate);
      this.mBottomView.setBackViewVisible(View.GONE);
      this.moreCandidateButton.setBackground(this.getResources().getDrawable(R.drawable.handwrite_more_candidate));
      // Replaces the background the row view gives itself in its own constructor, so the
      // handwriting panel shows through the candidate row.
      this.mLinesCandidateView.setBackgroundColor(Color.TRANSPARENT);
   }

   public final void clearHandWriting() {
      if (this.mHandWriteView != null) {
         HandWriteView handWriteView = this.mHandWriteView;
         // Sets the surface's drawing mode before the strokes are dropped. The stroke list is then
         // walked from its last entry down to index 0.
         handWriteView.drawMode = 2;
         int position = handWriteView.strokes.size();

         while(true) {
            --position;
            if (position < 0) {
               handWriteView.strokes.clear();
               handWriteView.invalidate();
               break;
            }

            HandWriteView.Stroke stroke = (HandWriteView.Stroke)handWriteView.strokes.get(position);
            // Each stroke's path is emptied and then detached from the stroke. With an empty list
            // the loop ends at once, and only the clear and the redraw run.
            stroke.path.reset();
            stroke.path.close();
            stroke.path = null;
         }
      }
   }

   public final void setSubViewVisible(int moreCandidateButtonVisible, int toTranslateButtonVisible) {
      Logger.log("HandWriteKeyboardView", "setSubViewVisible mcbVisible:" + moreCandidateButtonVisible + " ttbVisible:" + toTranslateButtonVisible + " ttVisible:" + View.GONE + ", crVisible:" + View.VISIBLE);
      if (this.mLinesCandidateView != null) {
         // The translate text is always hidden and the candidate list always shown here, whatever
         // the caller passes; only the two button visibilities come from the arguments.
         this.mLinesCandidateView.setSubViewVisible(moreCandidateButtonVisible, toTranslateButtonVisible, View.GONE, View.VISIBLE);
      }

      // Sets the shared button again, so it ends up with moreCandidateButtonVisible even when the
      // row view call above was skipped because the row view is null.
      this.setMoreCandidateButtonVisible(moreCandidateButtonVisible);
   }

   public LineCandidateView getLineCandidateView() {
      return this.mLinesCandidateView;
   }

   public int getMoreCandidateButtonVisible() {
      int visibility;
      if (this.moreCandidateButton != null) {
         visibility = this.moreCandidateButton.getVisibility();
      } else {
         // A button that was never found is reported as GONE, so callers can treat it as hidden.
         visibility = View.GONE;
      }

      return visibility;
   }

   public void setCandidateItemClickListener(CandidateClickListener linesCandidateItemClickListener) {
      if (this.mLinesCandidateView != null) {
         this.mLinesCandidateView.setCandidateClickListener(linesCandidateItemClickListener);
      }

   }

   public void setCandidates(List<NativeCandidate> candidates) {
      if (this.mLinesCandidateView == null) {
         return;
      }
      // The row view's setData does nothing while its list is GONE, but the row is still made
      // visible below.
      this.mLinesCandidateView.setData(candidates);
      this.setLineCandidateVisible(View.VISIBLE);
   }

   public void setCommFunctionListener(CommFunctionListener commFunctionListener) {
      if (this.mBottomView != null) {
         this.mBottomView.setCommFunctionClickListener(commFunctionListener);
      }

   }

   public void setGuideVisible(int guideVisible) {
      if (this.mGuideLayout == null) {
         return;
      }
      // Skips setVisibility when nothing would change; setLineCandidateVisible follows the same
      // pattern.
      if (this.mGuideLayout.getVisibility() == guideVisible) {
         return;
      }
      this.mGuideLayout.setVisibility(guideVisible);
   }

   public void setLineCandidateVisible(int visible) {
      if (this.mLinesCandidateView == null) {
         return;
      }
      if (this.mLinesCandidateView.getVisibility() == visible) {
         return;
      }
      this.mLinesCandidateView.setVisibility(visible);
   }

   public void setMoreCandidateButtonClickListener(OnClickListener listener) {
      if (this.moreCandidateButton != null) {
         this.moreCandidateButton.setOnClickListener(listener);
      }

   }

   public void setMoreCandidateButtonVisible(int visibility) {
      if (this.moreCandidateButton != null) {
         this.moreCandidateButton.setVisibility(visibility);
      }

   }

   public void setOnDrawListener(HandWriteView.OnDrawListener listener) {
      if (this.mHandWriteView != null) {
         this.mHandWriteView.setOnDrawListener(listener);
      }

   }

   public void setOnLoadMoreListener(LoadMoreListener listener) {
      if (this.mLinesCandidateView != null) {
         this.mLinesCandidateView.setOnLoadMoreListener(listener);
      }

   }

   public void setToTranslateButtonClickListener(OnClickListener listener) {
      if (this.mLinesCandidateView != null) {
         this.mLinesCandidateView.setToTranslateButtonClickListener(listener);
      }

   }

   public void setTranslateListener(OnClickListener listener) {
      if (this.mLinesCandidateView != null) {
         this.mLinesCandidateView.setTranslateListener(listener);
      }

   }
}
