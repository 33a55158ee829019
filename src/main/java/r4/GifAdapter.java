/*
 * Binds a list of recommended GIF records to cells of one fixed size in a RecyclerView.
 * onCreateViewHolder forces every inflated cell to itemWidth by itemHeight. onBindViewHolder loads
 * the record's image at that same size and wires a click that reports the cell's current position
 * and record to itemListener. The caller owns dataList and the listener, and changes them
 * directly.
 */
package r4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.sellatro.ImageLoader;
import app.util.Logger;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.database.DbRecommendGif;

import java.util.ArrayList;
import java.util.List;

/**
 * Square cells of recommended GIFs, sized by the caller. Images go through ImageLoader's GIF cache
 * (cache type 2), the directory the recommend-GIF cleanup works on.
 */
public class GifAdapter extends RecyclerView.Adapter<GifAdapter.ViewHolder> {

    public final int itemWidth;
    public final int itemHeight;
    /**
     * getItemCount and the click handler both read this list by index, so changes to it need the
     * usual RecyclerView notify call before the next layout.
     */
    public final List<DbRecommendGif> dataList = new ArrayList<>();
    /**
     * May stay null, and clicks are then ignored; this class never calls onLoadFailed itself.
     */
    public GifAdapterListener itemListener;

    public GifAdapter(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false gives the view the parent's layout params without adding it, so the
        // params exist here and can be overwritten with the fixed cell size.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_gif, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DbRecommendGif gif = dataList.get(position);
        // A null record skips the image load, but the click is still wired below.
        if (gif != null) {
            // The image source is whatever Logger.toImageEffectTime derives from the record, and
            // the requested size matches the cell so the cache keeps images at display size.
            ImageLoader.loadNetImage(holder.itemView.getContext(), 2, Logger.toImageEffectTime(gif), holder.image, itemWidth, itemHeight);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so a cell moved
                // by later inserts or removals reports its current index; NO_POSITION appears
                // while the holder is being removed, and such clicks are dropped.
                int pos = holder.getAdapterPosition();
                if (itemListener != null && pos != RecyclerView.NO_POSITION) {
                    itemListener.onItemClick(pos, dataList.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface GifAdapterListener {
        void onItemClick(int position, DbRecommendGif data);

        void onLoadFailed();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
        }
    }
}
