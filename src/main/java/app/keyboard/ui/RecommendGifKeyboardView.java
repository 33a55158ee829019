/*
 * GIFs recommended for a meme candidate, shown in a three-column grid with back and reload buttons
 * and an error layout. setRecommendCandidate starts a pipeline on RecommendGifService whose list
 * reaches RecommendGifDbCallback on the main thread. That callback fills the grid through
 * updateData and setData, then calls loadRecommendGifFromNet, whose result goes to
 * RecommendGifNetCallback to replace the items or report an error. Taps pass through
 * adapterListener to the OnItemClickListener. LoadMoreScrollListener watches scrolling, and
 * setData resets its paging counters.
 */
package app.keyboard.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ime.serve.RecommendGifFunc;
import app.ime.serve.RecommendGifMapFunc;
import app.ime.serve.RecommendGifMapper;
import app.ime.serve.RecommendGifService;
import app.ime.serve.MultiFunc;
import app.util.Logger;
import keyboard.CommFunctionListener;
import keyboard.LoadMoreListener;
import keyboard.LoadMoreScrollListener;
import r4.GifAdapter;
import app.net.ApiClient;

import com.brirevan.httplib.net.HttpRxJavaCallback;
import com.brirevan.system.account.WatchDevice;
import com.brirevan.xtcime.R;
import com.brirevan.xtcime.database.DbRecommendGif;
import com.brirevan.xtcime.nativeimpl.NativeCandidate;
import com.brirevan.xtcime.net.http.IRecommendGifHttp;
import com.brirevan.xtcime.net.param.NetRecommendGifParam;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public final class RecommendGifKeyboardView extends FrameLayout {
    /**
     * Package-private so both GIF callbacks log under this tag.
     */
    static final String TAG = "RecommendGifKeyboardView";
    public Context context;
    /**
     * Cell spacing in pixels from a dimension resource, shared by getItemWidth and
     * GifItemDecoration.
     */
    public final int itemSpacing;
    public RecyclerView gifRecycler;
    public LinearLayout errorLayout;
    public TextView errorText;
    public ImageButton backButton;
    public TextView reloadButton;
    public GifAdapter gifAdapter;
    public GridLayoutManager layoutManager;
    /**
     * Holds the previousTotal, currentPage and loading counters that setData resets for each new
     * list.
     */
    public final LoadMoreScrollListener loadMoreHelper;
    /**
     * The last list passed to setData, kept in step with the adapter's own list.
     */
    public ArrayList<DbRecommendGif> recommendGifs = new ArrayList<>();
    public CommFunctionListener commFunctionListener;
    public OnItemClickListener itemClickListener;

    public RecommendGifKeyboardView(Context context) {
        super(context, null, 0);
        // Inflated before initView so that its lookups find the children.
        View.inflate(context, R.layout.layout_recommend_gif_keyboard_view, this);
        this.context = context;
        // getDimension returns pixels as a float; the cast drops the fraction.
        itemSpacing = (int)getResources().getDimension(R.dimen.gif_item_horizontal_padding);
        initView();
        // Must follow the itemSpacing assignment, since getItemWidth reads it; both size arguments
        // get the same computed width.
        gifAdapter = new GifAdapter(getItemWidth(), getItemWidth());
        layoutManager = new GridLayoutManager(context, 3);
        // Built on the same layout manager the grid uses, and added to the grid as a scroll
        // listener below.
        loadMoreHelper = new LoadMoreScrollListener(layoutManager);
        gifRecycler.setLayoutManager(layoutManager);
        // adapterListener is an instance field initialised before this body, so it is non-null
        // here.
        gifAdapter.itemListener = adapterListener;
        gifRecycler.addOnScrollListener(loadMoreHelper);
        gifRecycler.setAdapter(gifAdapter);
        gifRecycler.addItemDecoration(new GifItemDecoration(this));
        gifRecycler.setHasFixedSize(true);
        // Back and reload share one listener class, told apart by the second argument.
        backButton.setOnClickListener(new SwitchActionClickListener(this, 0));
        reloadButton.setOnClickListener(new SwitchActionClickListener(this, 1));
    }

    private void initView() {
        gifRecycler = findViewById(R.id.gif_recycler);
        backButton = findViewById(R.id.backButton);
        reloadButton = findViewById(R.id.reload);
        errorLayout = findViewById(R.id.gif_error_layout);
        errorText = findViewById(R.id.gif_error_text);
    }

    /**
     * Drops taps with null data and taps made before a listener is set; an adapter load failure
     * shows the data-failed error.
     */
    public GifAdapter.GifAdapterListener adapterListener = new GifAdapter.GifAdapterListener() {
        @Override
        public void onItemClick(int position, DbRecommendGif data) {
            if (data == null) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onGifClick(data);
            }
        }

        @Override
        public void onLoadFailed() {
            showError(getContext().getString(R.string.wx_data_failed));
        }
    };

    public void setCommFunctionListener(CommFunctionListener commFunctionListener) {
        this.commFunctionListener = commFunctionListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The helper is already attached to the grid, so the new listener takes effect on the next
     * scroll.
     */
    public void setOnLoadMoreListener(LoadMoreListener listener) {
        if (loadMoreHelper != null) {
            loadMoreHelper.listener = listener;
        }
    }

    /**
     * Replaces the grid's contents. It clears both lists and notifies a full change, then resets
     * previousTotal and currentPage to 0 and sets loading to true. Last it appends the new items
     * as an inserted range; e.g. 9 GIFs give notifyItemRangeInserted(0, 9). A null or empty list
     * leaves the grid empty.
     */
    private void setData(List<DbRecommendGif> recommendGifList) {
        Logger.info(TAG, "setData recommendGifBeans:" +recommendGifList);
        recommendGifs.clear();
        if (gifAdapter != null) {
            gifAdapter.dataList.clear();
            gifAdapter.notifyDataSetChanged();
        }
        if (loadMoreHelper != null) {
            loadMoreHelper.previousTotal = 0;
            loadMoreHelper.currentPage = 0;
            loadMoreHelper.loading = true;
        }
        if (recommendGifList != null) {
            recommendGifs.addAll(recommendGifList);
        }
        // append the items and notify the inserted range
        if (recommendGifs != null && !recommendGifs.isEmpty()) {
            // Always 0 here, because dataList was just cleared above.
            int start = gifAdapter.dataList.size();
            gifAdapter.dataList.addAll(recommendGifs);
            gifAdapter.notifyItemRangeInserted(start, recommendGifs.size());
        }
    }

    public void setRecommendCandidate(NativeCandidate candidate) {
        // Only a non-null candidate of type kMeme with non-empty text starts a load. Its text
        // becomes the keyword, the pipeline runs on the io scheduler, and the result reaches
        // RecommendGifDbCallback on the main thread.
        if (candidate != null && candidate.type == NativeCandidate.Type.kMeme.value && !TextUtils.isEmpty(candidate.text)) {
            String keyword = candidate.text;
            RecommendGifService service = new RecommendGifService(context);
            RecommendGifDbCallback callback = new RecommendGifDbCallback(this, keyword);
            Observable.just(Boolean.TRUE).subscribeOn(Schedulers.io()).map(new RecommendGifMapper(service, keyword, 0))
                    .filter(new MultiFunc(28)).flatMap(new MultiFunc(29)).map(new RecommendGifFunc(service, 2))
                    .filter(new RecommendGifMapFunc(0)).toSortedList(new RecommendGifMapFunc(1)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RecommendGifService.GetRecommendGifSubscriber(callback));
        } else {
            // no usable meme candidate
            showError(getContext().getString(R.string.wx_no_data));
        }
    }

    private int getItemWidth() {
        // Uses the display width, not this view's width: 1080 px with itemSpacing 24 gives (1080 -
        // 48) / 3 = 344 px, and the integer division drops any remainder.
        return (getResources().getDisplayMetrics().widthPixels - itemSpacing * 2) / 3;
    }

    /**
     * Static so that RecommendGifDbCallback can call it with its owner. Without a network
     * connection, it shows the error only when hasDbCache is false. Otherwise it queries by
     * keyword with the device model and watch version on the io scheduler, and the sorted list
     * reaches RecommendGifNetCallback on the main thread.
     */
    public static void loadRecommendGifFromNet(RecommendGifKeyboardView owner, String keyword, boolean hasDbCache) {
        // load from net
        if (!Logger.isNetworkAvailable(owner.context)) {
            Logger.warn(TAG, "loadRecommendGifFromNet no network");
            if (!hasDbCache) {
                owner.showError(owner.getContext().getString(R.string.wx_data_failed));
            }
        } else {
            // A new service is built for each call; its ApiClient supplies both the context for
            // the watch version and the HTTP interface.
            RecommendGifService service = new RecommendGifService(owner.context);
            RecommendGifNetCallback callback = new RecommendGifNetCallback(owner, hasDbCache);
            ApiClient apiClient = service.apiClient;
            String model = Logger.getDeviceModel();
            String watchVersion = new WatchDevice(apiClient.context).getWatchVersion();
            ((IRecommendGifHttp) apiClient.service).getGifListByKeyword(new NetRecommendGifParam(model, watchVersion, "1.2.7", keyword))
                    .map(new HttpRxJavaCallback<>()).subscribeOn(Schedulers.io()).filter(new RecommendGifMapFunc(2)).flatMap(new RecommendGifMapFunc(3))
                    .map(new RecommendGifMapFunc(4)).filter(new RecommendGifMapFunc(6)).toSortedList(new RecommendGifMapFunc(5))
                    .map(new RecommendGifMapper(service, keyword, 1)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RecommendGifService.GetRecommendGifSubscriber(callback));
        }
    }

    /**
     * Static entry point through which the callbacks reach the private setData.
     */
    public static void updateData(RecommendGifKeyboardView owner,List<DbRecommendGif> recommendGifList){
        owner.setData(recommendGifList);
    }

    /**
     * Nothing here brings the grid back; callbacks that later receive data reset both visibilities
     * themselves.
     */
    public final void showError(String text) {
        errorLayout.setVisibility(VISIBLE);
        gifRecycler.setVisibility(GONE);
        errorText.setText(text);
    }

    public interface OnItemClickListener {
        void onGifClick(DbRecommendGif gif);
    }
}
