/*
 * Shows candidates in one horizontal scrolling row, with optional buttons for more candidates and
 * for translation, plus a translate text label. Data flows from setData or appendData into the
 * adapter's candidate list. Each data call is skipped with a log message while the list view is
 * GONE, so the list must be made visible before data is set. Taps on an item pass from the adapter
 * to itemClickHandler, which logs them and forwards them to the candidateClickListener set from
 * outside. A scroll listener that shares the row's layout manager handles paging, and clearing the
 * data resets its page counters.
 */
package com.brirevan.xtcime.view;

import app.keyboard.adapter.CandidateAdapter;
import app.asr.UiStateHelper;
import app.keyboard.ui.LineCandidateDecoration;
import keyboard.CandidateClickListener;
import keyboard.LoadMoreListener;
import keyboard.LoadMoreScrollListener;
import app.util.Logger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.nativeimpl.NativeCandidate;

import java.util.List;

public class LineCandidateView extends FrameLayout {
   public ImageButton moreCandidateButton;
   public RecyclerView candidateRecycler;
   public ImageButton toTranslateButton;
   public TextView translateText;
   public LinearLayoutManager layoutManager;
   /**
    * Built with the same layout manager the list uses, so it reads positions from the list it is
    * attached to.
    */
   public final LoadMoreScrollListener loadMoreController;
   public CandidateAdapter candidateAdapter;
   public CandidateClickListener candidateClickListener;
   /**
    * Created by a field initializer, which runs before the constructor body, so it already exists
    * when the constructor hands it to the adapter.
    */
   public CandidateAdapter.AdapterItemClickListener itemClickHandler = new CandidateAdapter.AdapterItemClickListener() {
      @Override
      public final void onItemClick(NativeCandidate candidate, int position) {
         StringBuilder builder = UiStateHelper.newBuilder("mItemClickListener:");
         String text;
         // A null candidate is logged as an empty string but is still passed on to the listener
         // unchanged, along with its position.
         if (candidate == null) {
            text = "";
         } else {
            text = candidate.text;
         }

         Logger.log("LineCandidateView", builder.append(text).toString());
         // The listener is read at click time, so one set after construction, or cleared to null,
         // takes effect on the next tap.
         CandidateClickListener listener = LineCandidateView.this.candidateClickListener;
         if (listener != null) {
            listener.onCandidateClick(candidate, position);
         }
      }
   };

   public LineCandidateView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      inflate(context, R.layout.layout_line_candidate, this);
      this.moreCandidateButton = this.findViewById(R.id.ib_more_candidate);
      this.candidateRecycler = this.findViewById(R.id.rv_line_candidate);
      this.toTranslateButton = this.findViewById(R.id.ib_to_translate);
      this.translateText = this.findViewById(R.id.tv_to_translate);
      this.layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
      this.loadMoreController = new LoadMoreScrollListener(this.layoutManager);
      this.candidateRecycler.setLayoutManager(this.layoutManager);
      this.loadMoreController.visibleThreshold = 3;
      this.candidateAdapter = new CandidateAdapter(false);
      // Item clicks reach the outside listener only through this handler. candidateClickListener
      // may still be null at this point, and the handler checks for that.
      this.candidateAdapter.itemClickListener = this.itemClickHandler;
      this.candidateRecycler.addOnScrollListener(this.loadMoreController);
      this.candidateRecycler.setAdapter(this.candidateAdapter);
      this.candidateRecycler.addItemDecoration(new LineCandidateDecoration(this));
      // Owners can replace this background; the handwriting keyboard makes it transparent.
      this.setBackground(this.getResources().getDrawable(R.drawable.single_candidate_bg));
   }

   public final void appendData(List<NativeCandidate> list) {
      RecyclerView recycler = this.candidateRecycler;
      if (recycler != null && recycler.getVisibility() != View.GONE) {
         CandidateAdapter adapter = this.candidateAdapter;
         if (adapter != null && list != null && !list.isEmpty()) {
            // New items go after the existing ones, and only that range is announced. For example,
            // with 5 items present and 3 appended, start is 5 and positions 5 to 7 are inserted. A
            // null or empty list changes nothing.
            int start = adapter.candidates.size();
            adapter.candidates.addAll(list);
            adapter.notifyItemRangeInserted(start, list.size());
         }

      } else {
         Logger.log("LineCandidateView", "appendData: mCandidateRV is GONE");
      }
   }

   public final void clearData() {
      RecyclerView recycler = this.candidateRecycler;
      if (recycler != null && recycler.getVisibility() != View.GONE) {
         CandidateAdapter adapter = this.candidateAdapter;
         if (adapter != null) {
            // Empties the list in place and asks for a full rebind, since every position is
            // removed at once.
            adapter.candidates.clear();
            adapter.notifyDataSetChanged();
         }

         LoadMoreScrollListener controller = this.loadMoreController;
         if (controller != null) {
            // restart paging from the beginning
            controller.previousTotal = 0;
            controller.currentPage = 0;
            controller.loading = true;
         }

      } else {
         Logger.log("LineCandidateView", "clearData: mCandidateRV is GONE");
      }
   }

   public final void setSubViewVisible(int moreCandidateVisible, int toTranslateVisible, int translateVisible, int recyclerVisible) {
      Logger.log("LineCandidateView", "setSubViewVisible mcbVisible:" + moreCandidateVisible + " ttbVisible:" + toTranslateVisible + " ttVisible:" + translateVisible + ", crVisible:" + recyclerVisible);
      this.setMoreCandidateButtonVisible(moreCandidateVisible);
      this.setToTranslateButtonVisible(toTranslateVisible);
      this.setTranslateTextVisible(translateVisible);
      // The list's visibility is set last. The data methods check it, so data should be set only
      // after this call makes the list visible.
      this.setCandidateRecyclerVisible(recyclerVisible);
   }

   public int getMoreCandidateButtonVisible() {
      ImageButton button = this.moreCandidateButton;
      int visibility;
      if (button != null) {
         visibility = button.getVisibility();
      } else {
         visibility = View.GONE;
      }

      return visibility;
   }

   public void setCandidateClickListener(CandidateClickListener listener) {
      this.candidateClickListener = listener;
   }

   public void setCandidateRecyclerVisible(int visibility) {
      RecyclerView recycler = this.candidateRecycler;
      if (recycler != null) {
         recycler.setVisibility(visibility);
      }

   }

   public void setData(List<NativeCandidate> list) {
      RecyclerView recycler = this.candidateRecycler;
      if (recycler != null && recycler.getVisibility() != View.GONE) {
         // Clears and then appends, so the row holds exactly the new list. With a null or empty
         // list, the row ends up empty and paging is reset.
         this.clearData();
         this.appendData(list);
      } else {
         Logger.log("LineCandidateView", "setData: mCandidateRV is GONE");
      }
   }

   public void setMoreCandidateButtonClickListener(OnClickListener listener) {
      ImageButton button = this.moreCandidateButton;
      if (button != null) {
         button.setOnClickListener(listener);
      }

   }

   public void setMoreCandidateButtonVisible(int visibility) {
      ImageButton button = this.moreCandidateButton;
      if (button != null) {
         button.setVisibility(visibility);
      }

   }

   public void setOnLoadMoreListener(LoadMoreListener listener) {
      LoadMoreScrollListener controller = this.loadMoreController;
      if (controller != null) {
         // The load-more listener is kept on the scroll controller, not on this view.
         controller.listener = listener;
      }

   }

   public void setToTranslateButtonClickListener(OnClickListener listener) {
      ImageButton button = this.toTranslateButton;
      if (button != null) {
         button.setOnClickListener(listener);
      }

   }

   public void setToTranslateButtonVisible(int visibility) {
      ImageButton button = this.toTranslateButton;
      if (button != null) {
         button.setVisibility(visibility);
      }

   }

   public void setTranslateListener(OnClickListener listener) {
      TextView textView = this.translateText;
      if (textView != null) {
         textView.setOnClickListener(listener);
      }

   }

   public void setTranslateText(String text) {
      // A null text leaves the current label unchanged.
      if (text == null) {
         return;
      }
      this.translateText.setText(text);
   }

   public void setTranslateTextColor(int colorRes) {
      TextView textView = this.translateText;
      if (textView != null) {
         // Takes a color resource id, not a color value, and resolves it through this view's
         // resources.
         textView.setTextColor(this.getResources().getColor(colorRes));
      }

   }

   public void setTranslateTextVisible(int visibility) {
      TextView textView = this.translateText;
      if (textView != null) {
         textView.setVisibility(visibility);
      }

   }
}
