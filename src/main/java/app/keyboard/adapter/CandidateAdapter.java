/*
 * Adapter for the candidate list, in a strip or a grid layout chosen once at construction. Callers
 * fill candidates and notify the adapter. Binding shows each candidate's text and, where the
 * layout has the icon view, shows the icon only for meme candidates. A tap passes the candidate
 * and its current position to itemClickListener.
 */
package app.keyboard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.nativeimpl.NativeCandidate;

import java.util.ArrayList;
import java.util.List;

/**
 * Candidates of the one-row strip (zone B, grid false) or of the more-candidates grid (zone C,
 * grid true). A meme candidate shows the recommend-expression icon next to its text.
 */
public class CandidateAdapter extends RecyclerView.Adapter<CandidateAdapter.ViewHolder> {

    /**
     * Fixed for the adapter's life, so every view holder it creates uses the matching layout.
     */
    public final boolean grid;
    public final List<NativeCandidate> candidates = new ArrayList<>();
    public AdapterItemClickListener itemClickListener;

    public CandidateAdapter(boolean grid) {
        this.grid = grid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(grid ? R.layout.item_more_candidate : R.layout.item_line, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NativeCandidate candidate = candidates.get(position);
        // A null candidate shows as empty text, hides the icon, and is passed as null to the
        // listener when tapped.
        holder.text.setText(candidate == null ? "" : candidate.text);
        if (holder.icon != null) {
            // type holds the int value of the enum constant, so it is compared with kMeme.value
            // rather than with the constant.
            boolean meme = candidate != null && candidate.type == NativeCandidate.Type.kMeme.value;
            holder.icon.setVisibility(meme ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the reported candidate and position match the current list,
                // not the one at bind time.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(candidates.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return candidates.size();
    }

    public interface AdapterItemClickListener {
        void onItemClick(NativeCandidate candidate, int position);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;
        public final ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.item_txt);
            // findViewById gives null when the inflated layout has no such view, which is why
            // binding checks icon for null.
            icon = itemView.findViewById(R.id.icon_recommend_expression);
        }
    }
}
