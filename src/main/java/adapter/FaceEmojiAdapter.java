/*
 * RecyclerView adapter that shows one image cell per row of dataList and reports taps and long
 * presses to listener. Callers fill dataList themselves and must notify the adapter after changing
 * it. Binding converts a row with Logger.toImageEffectTime and has ImageLoader load it into the
 * cell at a square pixel size.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.sellatro.ImageLoader;
import app.util.Logger;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.database.DbFaceEmoji;

import java.util.ArrayList;
import java.util.List;

/**
 * Face-emoji (sticker) grid. Images go through ImageLoader's face-emoji cache (cache type 1), the
 * directory the face-emoji cleanup works on.
 */
public class FaceEmojiAdapter extends RecyclerView.Adapter<FaceEmojiAdapter.ViewHolder> {

    /**
     * Null entries are allowed: they bind with no image load, and a tap on one passes null to the
     * listener.
     */
    public final List<DbFaceEmoji> dataList = new ArrayList<>();
    public ItemListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_emoji_iv, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DbFaceEmoji emoji = dataList.get(position);
        if (emoji != null) {
            // The dimension is converted to pixels once and used for both width and height.
            int size = holder.itemView.getResources().getDimensionPixelSize(R.dimen.emoji_img_size);
            ImageLoader.loadNetImage(holder.itemView.getContext(), 1, Logger.toImageEffectTime(emoji), holder.image, size, size);
        }
        // The listeners are set anew on every bind and read the position at tap time, so a row
        // that moved since binding reports its current item. NO_POSITION, seen while the adapter
        // is being updated, drops the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(dataList.get(pos));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemLongClick(dataList.get(pos));
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface ItemListener {
        void onItemClick(DbFaceEmoji emoji);

        void onItemLongClick(DbFaceEmoji emoji);

        void onItemExpandClick(DbFaceEmoji emoji);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_face_emoji);
        }
    }
}
