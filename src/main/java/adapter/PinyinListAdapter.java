/*
 * Adapter for a one-line list of strings with one highlighted row. selectedPosition picks the row
 * drawn selected and in the candidate_select colour. A tap reports its adapter position to
 * listener; the caller then updates items or selectedPosition and calls reset to redraw.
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
 * The engine's pinyin segmentations in zone B; the selected one is highlighted.
 */
public class PinyinListAdapter extends RecyclerView.Adapter<PinyinListAdapter.ViewHolder> {

    public final List<String> items = new ArrayList<>();
    /**
     * -1 matches no row, so nothing is highlighted. Changing this field redraws nothing until
     * reset or another notify call.
     */
    public int selectedPosition = -1;
    public AdapterListener listener;

    /**
     * Rebinds every row, which is how a new items list or selectedPosition becomes visible.
     */
    public void reset() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.text.setText(items.get(position));
        holder.itemView.setSelected(position == selectedPosition);
        holder.text.setTextColor(holder.itemView.getResources().getColor(
                position == selectedPosition ? R.color.candidate_select : R.color.key_text));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a row that moved since binding reports its current
                // position; NO_POSITION drops the tap.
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
        void onItemClick(int position);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.item_txt);
            // item_line is the layout CandidateAdapter also uses for its meme icon. Here the icon
            // is always hidden, and the null check covers a layout without it.
            View icon = itemView.findViewById(R.id.icon_recommend_expression);
            if (icon != null) {
                icon.setVisibility(View.GONE);
            }
        }
    }
}
