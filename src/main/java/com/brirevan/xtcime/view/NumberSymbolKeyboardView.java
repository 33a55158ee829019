/*
 * Builds one grid of text keys from a KeyboardLayout and keeps it in step with a section tab
 * strip. The constructor picks the half or full xml from the field's input type, flattens each
 * key's text into the adapter in row order, and records in sectionStart where each section begins.
 * A span lookup pads each section's last grid row, scrolling reports the section at the top
 * through OnStateListener, and taps go to OnSelectListener. currentType is shared by scrolling and
 * setSelectType, so each change of section is reported only once.
 */
package com.brirevan.xtcime.view;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;

import com.brirevan.xtcime.R;

import java.util.ArrayList;
import java.util.List;

import keyboard.CommFunctionListener;
import keyboard.KeyboardType;

/**
 * Number / symbol / abc / ABC keyboard: one scrolling grid holding the four sections in
 * KeyboardType order, read from xml number_symbol_letter_full (full-width punctuation) or
 * number_symbol_letter_half (ASCII, for number, phone, password, e-mail and web fields), one Row
 * per section. The tab strip jumps to a section with setSelectType; scrolling into another section
 * reports it so the strip follows. A tap reports the key's text.
 */
public class NumberSymbolKeyboardView extends FrameLayout {

    /**
     * Columns per grid row; the span lookup pads each section up to a multiple of this.
     */
    public static final int SPAN_COUNT = 4;

    public CommBottomView bottomView;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public final SymbolAdapter adapter = new SymbolAdapter();
    /** Adapter position of the first key of each section, by KeyboardType ordinal. */
    public final int[] sectionStart = new int[KeyboardType.values().length];
    public KeyboardType currentType = KeyboardType.TYPE_NUMBER;
    public OnSelectListener selectListener;
    public OnStateListener stateListener;

    public NumberSymbolKeyboardView(Context context, int keyboardStyle) {
        super(context, null, 0);
        LayoutInflater.from(context).cloneInContext(context).inflate(R.layout.layout_keyboard_number_symbol, this);
        bottomView = findViewById(R.id.comm_bottom_view);
        recyclerView = findViewById(R.id.rv_number_symbol_detail);
        bottomView.setReturnViewVisible(GONE);

        // Only the class bits of the input type are compared; Logger.isSpecialInputType decides
        // the remaining half-width cases from the full value.
        int cls = keyboardStyle & InputType.TYPE_MASK_CLASS;
        boolean half = cls == InputType.TYPE_CLASS_NUMBER || cls == InputType.TYPE_CLASS_PHONE
                || Logger.isSpecialInputType(keyboardStyle);
        KeyboardLayout keyboard = new KeyboardLayout(context, half ? R.xml.number_symbol_letter_half : R.xml.number_symbol_letter_full);
        // Index of the last section whose start is recorded; -1 means none yet.
        int section = -1;
        for (Object o : keyboard.layout) {
            KeyboardLayout.Item key = (KeyboardLayout.Item) o;
            // A key's output text wins over its label, so a key can show one thing and type
            // another.
            CharSequence text = key.text != null ? key.text : key.label;
            // Keys with neither text nor label, and rows beyond the number of KeyboardType values,
            // are left out of the grid.
            if (text == null || key.row >= sectionStart.length) {
                continue;
            }
            // Stepping through skipped rows gives an empty section the same start as the next one;
            // if row 1 has no keys, sectionStart[1] equals sectionStart[2].
            while (section < key.row) {
                section++;
                sectionStart[section] = adapter.items.size();
            }
            adapter.items.add(text.toString());
            adapter.sections.add(key.row);
        }
        // Sections with no keys after the last key get the item count as their start.
        while (section < sectionStart.length - 1) {
            section++;
            sectionStart[section] = adapter.items.size();
        }

        layoutManager = new GridLayoutManager(context, SPAN_COUNT);
        // The last key of a section fills the rest of its row, so every section starts a row and
        // setSelectType brings exactly that section to the top.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A section's last key takes the spans left in its row; a section starting at 8
                // with its last key at 13 gives an offset of 5, 5 % 4 = 1, so that key spans 3 and
                // the row is full.
                int section = adapter.sections.get(position);
                boolean last = position + 1 >= adapter.sections.size() || adapter.sections.get(position + 1) != section;
                return last ? SPAN_COUNT - (position - sectionStart[section]) % SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The top visible item decides the current section.
                int first = layoutManager.findFirstVisibleItemPosition();
                if (first == RecyclerView.NO_POSITION || first >= adapter.sections.size()) {
                    return;
                }
                // Row numbers are used directly as KeyboardType ordinals, so the xml rows must
                // follow the KeyboardType order.
                KeyboardType type = KeyboardType.values()[adapter.sections.get(first)];
                if (type != currentType) {
                    currentType = type;
                    if (stateListener != null) {
                        stateListener.onSelectTypeChanged(type);
                    }
                }
            }
        });
    }

    public void setOnItemClickListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setOnScrollListener(OnStateListener listener) {
        stateListener = listener;
    }

    public void setCommFunctionListener(CommFunctionListener listener) {
        if (bottomView != null) {
            bottomView.setCommFunctionClickListener(listener);
        }
    }

    /**
     * Shows the section of type at the top of the grid; a change of section is reported like one
     * reached by scrolling, so the tab strip follows a tapped tab too.
     */
    public void setSelectType(KeyboardType type) {
        if (type == null) {
            return;
        }
        // The change is reported before scrolling; the resulting onScrolled then finds currentType
        // already set and stays silent.
        if (type != currentType) {
            currentType = type;
            if (stateListener != null) {
                stateListener.onSelectTypeChanged(type);
            }
        }
        // Puts the section's first key at the top edge, with no offset.
        layoutManager.scrollToPositionWithOffset(sectionStart[type.ordinal()], 0);
    }

    /** A key was tapped; text is what it types. */
    public interface OnSelectListener {
        void onSelect(String text);
    }

    /** The grid scrolled into another section. */
    public interface OnStateListener {
        void onSelectTypeChanged(KeyboardType type);
    }

    public final class SymbolAdapter extends RecyclerView.Adapter<SymbolAdapter.Holder> {
        /**
         * items and sections run in parallel: for each position, the text the key types and the
         * row it came from.
         */
        public final List<String> items = new ArrayList<>();
        public final List<Integer> sections = new ArrayList<>();

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_number_symbol, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            holder.text.setText(items.get(position));
            // The click reads the holder's position when tapped, not the one bound here, so a
            // recycled holder reports the item it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION is skipped, since the holder then has no current item to report.
                    if (selectListener != null && pos != RecyclerView.NO_POSITION) {
                        selectListener.onSelect(items.get(pos));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class Holder extends RecyclerView.ViewHolder {
            public final TextView text;

            public Holder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.item_txt);
            }
        }
    }
}
