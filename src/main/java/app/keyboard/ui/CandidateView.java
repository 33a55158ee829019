/*
 * Shows input candidates in a four-column RecyclerView grid and reports taps on them.
 * appendCandidates measures each candidate's text and groups neighbours so that a row holds four
 * short, two medium or one long candidate, writing the chosen width into colCount.
 * CandidateSpanSizeLookup reads that value back when the grid lays out. setData clears the view's
 * list, the adapter's list and the scroll listener's paging counters before appending, while
 * appendCandidates alone adds a page. Taps on candidates, the more button and the page label go to
 * listeners read at click time.
 */
package app.keyboard.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.keyboard.adapter.CandidateAdapter;
import com.brirevan.xtcime.R;

import com.brirevan.xtcime.nativeimpl.NativeCandidate;

import java.util.ArrayList;
import java.util.List;

import keyboard.CandidateClickListener;
import keyboard.CommFunctionListener;
import keyboard.LoadMoreListener;
import keyboard.LoadMoreScrollListener;

/**
 * 候选词
 */
public final class CandidateView extends FrameLayout {
    public static final int DEFAULT_VALUE = 0;
    public RecyclerView recyclerView;

    /**
     * Every candidate added since the last reset; appendCandidates regroups this whole list, and
     * the adapter holds the same objects, so the colCount written here is the value the grid
     * reads.
     */
    public ArrayList<NativeCandidate> candidates = new ArrayList<>();

    public CandidateAdapter adapter;
    public SpanLayoutManager layoutManager;
    public ImageButton moreButton;
    public TextView pageLabel;
    public CandidateClickListener candidateClickListener;
    public CommFunctionListener commFunctionListener;
    /**
     * Scroll listener built on the layout manager; it holds the paging counters that reset rewinds
     * and the load-more listener set through setOnLoadMoreListener.
     */
    public final LoadMoreScrollListener loadMoreController;

    /**
     * Reads candidateClickListener at click time, so a listener set after construction is used,
     * and a click with no listener is dropped.
     */
    public CandidateAdapter.AdapterItemClickListener candidateCallback = new CandidateAdapter.AdapterItemClickListener() {
        @Override
        public final void onItemClick(NativeCandidate candidate, int index) {
            CandidateClickListener listener = candidateClickListener;
            if (listener != null) {
                listener.onCandidateClick(candidate, index);
            }
        }
    };

    public CandidateView(Context context) {
        // DEFAULT_VALUE is passed as the default style attribute, with no attribute set.
        super(context, null, DEFAULT_VALUE);
        View.inflate(context, R.layout.keyboard_candidate_layout, this);

        recyclerView = findViewById(R.id.id_recycler_view);
        moreButton = findViewById(R.id.id_more_button);
        pageLabel = findViewById(R.id.id_page_label);
        adapter = new CandidateAdapter(true);
        // The layout manager needs the adapter and the scroll listener needs the layout manager,
        // so these lines must keep this order.
        layoutManager = new SpanLayoutManager(context, adapter);
        loadMoreController = new LoadMoreScrollListener(layoutManager);

        recyclerView.setLayoutManager(layoutManager);
        adapter.itemClickListener = candidateCallback;
        recyclerView.addOnScrollListener(loadMoreController);
        recyclerView.setAdapter(adapter);

        // The divider paint draws 1-pixel lines, and GridDividerDecoration reserves 1 pixel above
        // each item for them.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.candidate_divider_color));
        paint.setStrokeWidth(1);
        recyclerView.addItemDecoration(new GridDividerDecoration(this, paint));

        // The more button calls switchBack and the page label calls send on the current
        // CommFunctionListener.
        moreButton.setOnClickListener(new PrimaryActionClickListener(this));
        pageLabel.setOnClickListener(new SecondaryActionClickListener(this));
    }

    /**
     * Adds a page: the new list joins the full list, the whole list is regrouped from index 0, and
     * only the new items go to the adapter. A null list only regroups, and a null or empty list
     * leaves the adapter untouched.
     */
    public final void appendCandidates(List<NativeCandidate> candidates) {
        if (candidates != null) {
            this.candidates.addAll(candidates);
        }

        ArrayList<NativeCandidate> candidateList = this.candidates;
        if (candidateList != null && !candidateList.isEmpty()) {
            int size = candidateList.size();
            // Each pass handles one group; the inner ++index steps take the group's later members,
            // and the loop's own increment moves past the last one.
            for (int index = 0; index < size; index++) {
                NativeCandidate current = candidateList.get(index);
                int currentLength = textLength(current);
                current.colCount = 1;
                // More than four characters fills a whole row on its own.
                if (currentLength > 4) {
                    current.colCount = 4;
                } else {
                    NativeCandidate second = null;
                    int secondLength = 0;
                    if (++index < size) {
                        second = candidateList.get(index);
                        secondLength = textLength(second);
                        second.colCount = 1;
                    }

                    // A long second item can't share a row, so both take full rows; otherwise, if
                    // either has more than two characters, the two split one row.
                    if (secondLength > 4) {
                        current.colCount = 4;
                        second.colCount = 4;
                    } else if (currentLength > 2 || secondLength > 2) {
                        current.colCount = 2;
                        if (second != null) {
                            second.colCount = 2;
                        }
                    } else {
                        // Both first items have at most two characters, so try to fit four in one
                        // row.
                        NativeCandidate third = null;
                        int thirdLength = 0;
                        if (++index < size) {
                            third = candidateList.get(index);
                            thirdLength = textLength(third);
                            third.colCount = 1;
                        }

                        // A long third item gets its own row, and the first two share the row
                        // before it.
                        if (thirdLength > 4) {
                            current.colCount = 2;
                            if (second != null) {
                                second.colCount = 2;
                            }

                            third.colCount = 4;
                        } else {
                            NativeCandidate fourth = null;
                            int fourthLength = 0;
                            if (++index < size) {
                                fourth = candidateList.get(index);
                                fourthLength = textLength(fourth);
                                fourth.colCount = 1;
                            }

                            if (fourthLength > 4) {
                                current.colCount = 2;
                                if (second != null) {
                                    second.colCount = 2;
                                }

                                if (third != null) {
                                    third.colCount = 4;
                                }

                                fourth.colCount = 4;
                            } else if (thirdLength > 2 || fourthLength > 2) {
                                current.colCount = 2;
                                if (second != null) {
                                    second.colCount = 2;
                                }

                                if (third != null) {
                                    third.colCount = 2;
                                }

                                if (fourth != null) {
                                    fourth.colCount = 2;
                                }
                            }
                        }
                    }
                }
            }
        }

        CandidateAdapter adapter = this.adapter;
        if (candidates != null && !candidates.isEmpty()) {
            // Only the newly passed candidates go to the adapter: with 8 items already shown,
            // appending 3 notifies an insert of 3 at index 8.
            int insertionIndex = adapter.candidates.size();
            adapter.candidates.addAll(candidates);
            int insertedCount = candidates.size();
            adapter.notifyItemRangeInserted(insertionIndex, insertedCount);
        }
    }

    /**
     * Empties both lists and rewinds the scroll listener's counters, leaving its loading flag set,
     * so the next page starts from a fresh state.
     */
    public final void reset() {
        candidates.clear();
        if (adapter != null) {
            adapter.candidates.clear();
            adapter.notifyDataSetChanged();
        }

        if (loadMoreController != null) {
            loadMoreController.currentPage = 0;
            loadMoreController.previousTotal = 0;
            loadMoreController.loading = true;
        }

    }

    /**
     * Counts UTF-16 chars, so each common CJK character counts as 1; a null candidate and null or
     * empty text count as 0.
     */
    public static int textLength(NativeCandidate candidate) {
        if (candidate == null) {
            return 0;
        }
        return TextUtils.isEmpty(candidate.text) ? 0 : candidate.text.length();
    }

    public void setCandidateClickListener(CandidateClickListener candidateClickListener) {
        this.candidateClickListener = candidateClickListener;
    }

    public void setCommFunctionListener(CommFunctionListener commFunctionListener) {
        this.commFunctionListener = commFunctionListener;
    }

    /**
     * Replaces everything shown: reset runs first, then the new list is laid out as one page.
     */
    public void setData(List<NativeCandidate> nativeCandidates) {
        reset();
        appendCandidates(nativeCandidates);
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        if (loadMoreController != null) {
            loadMoreController.listener = loadMoreListener;
        }
    }

    /**
     * Four columns is the row width that the grouping in appendCandidates and
     * GridDividerDecoration both assume.
     */
    public static final class SpanLayoutManager extends GridLayoutManager {

        public SpanLayoutManager(Context context, CandidateAdapter adapter) {
            super(context, 4);
            setSpanSizeLookup(new CandidateSpanSizeLookup(adapter));
        }
    }
}
