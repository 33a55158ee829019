/*
 * Binds EmojiBean items to grid cells that show either text or an image. A bean with a non-empty
 * html code, or with no url, shows text; otherwise its url is loaded into the image view through
 * Glide. Clicks and image load failures go to an optional listener.
 */
package r4;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.bean.EmojiBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji grid items. A text emoji (its html code, already decoded) is shown as text; an emoji that
 * has only an image url is shown as an image, and a failed image load is reported.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {

    /**
     * Final but mutable: callers change this list in place, and the adapter reads it on every bind
     * and click.
     */
    public final List<EmojiBean> dataList = new ArrayList<>();
    /**
     * May be null; both callbacks then have no effect.
     */
    public EmojiAdapterListener itemListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        EmojiBean bean = dataList.get(position);
        // A null bean takes the text path with null text, so its cell shows nothing instead of
        // throwing.
        String text = bean == null ? null : bean.getHtmlCode();
        String url = bean == null ? null : bean.getUrl();
        // Text wins whenever it is present. Only a bean with an empty html code and a non-empty
        // url goes to the image branch; with both empty, the cell shows empty text.
        if (!TextUtils.isEmpty(text) || TextUtils.isEmpty(url)) {
            holder.text.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.text.setText(text);
        } else {
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // Glide is tied to the image view, so a load for a recycled cell is replaced by the
            // new one.
            Glide.with(holder.image).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (itemListener != null) {
                        itemListener.onLoadFailed();
                    }
                    // Returning false lets Glide still run its own failure handling after the
                    // listener is told.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // False lets Glide put the loaded drawable into the view as usual.
                    return false;
                }
            }).into(holder.image);
        }
        // Set again on every bind, so a recycled cell never keeps its previous item's click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the bound position can be out of
                // date after changes to the list.
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the item was removed or is being laid out again, so the click
                // is ignored.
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

    public interface EmojiAdapterListener {
        void onItemClick(int position, EmojiBean data);

        void onLoadFailed();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;
        public final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // The text view and the image view are both in every cell; binding shows one and hides
            // the other.
            text = itemView.findViewById(R.id.item_txt);
            image = itemView.findViewById(R.id.item_image);
        }
    }
}
