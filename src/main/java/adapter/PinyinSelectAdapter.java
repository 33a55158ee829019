/*
 * Adapter for a strip of tab labels with one highlighted cell. Each item is drawn with
 * String.valueOf, so any object can serve as a label and a null one shows as the text null. The
 * cell at selectedPosition is marked selected and coloured candidate_select. The adapter has no
 * redraw helper of its own, so callers notify it after changing items or selectedPosition.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirevan.xtcime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab labels of the number / symbol / abc / ABC strip. A tap reports the label's position, which
 * is the KeyboardType ordinal.
 */
public class PinyinSelectAdapter extends RecyclerView.Adapter<PinyinSelectAdapter.ViewHolder> {

    /**
     * A raw list; its items are only ever turned into text.
     */
    public final List items = new ArrayList();
    /** The number tab, the section the number/symbol keyboard opens on. */
    public int selectedPosition = 0;
    public AdapterListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line_number_symbol, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.text.setText(String.valueOf(items.get(position)));
        holder.itemView.setSelected(position == selectedPosition);
        holder.text.setTextColor(holder.itemView.getResources().getColor(
                position == selectedPosition ? R.color.candidate_select : R.color.key_text));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, so it matches the current order; NO_POSITION
                // during an update drops the tap.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface AdapterListener {
        void onItemClick(int type);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.item_txt);
        }
    }
}
