/*
 * Emoji keyboard panel: a four-column emoji grid, an error layout that replaces the grid, and a
 * bottom bar. The constructor starts the first load: a pipeline built on EmojiServeImpl runs on
 * the io scheduler and hands its list to EmojiXmlCallback on the main thread. That callback fills
 * the adapter and calls loadEmojiFromNet. The network result reaches EmojiNetCallback, which
 * replaces the list again, or shows an error only when no earlier list is on screen. Taps go
 * through adapterListener to the OnEmojiItemClickListener. A right swipe, reported by
 * HorizontalSwipeFrameLayout, calls the CommFunctionListener's switchBack.
 */
package app.keyboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.asr.SwitchedCallback;
import app.ime.serve.EmojiListCallbackSubscriber;
import app.ime.serve.EmojiListSubscriber;
import app.ime.serve.EmojiServeImpl;
import app.ime.serve.MultiFunc;
import app.util.Logger;
import keyboard.CommFunctionListener;
import r4.EmojiAdapter;
import app.net.ApiClient;

import com.brirevan.httplib.net.HttpRxJavaCallback;
import com.brirevan.system.account.WatchDevice;
import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.bean.EmojiBean;
import com.brirevan.xtcime.net.http.IEmojiHttp;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;
import com.brirevan.xtcime.net.param.NetModelAppVerParam;
import com.brirevan.xtcime.view.CommBottomView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public final class EmojiKeyboardView extends HorizontalSwipeFrameLayout {
    /**
     * Package-private so EmojiXmlCallback and EmojiNetCallback log under the same tag.
     */
    static final String TAG = "EmojiKeyboardView";
    public Context context;
    public LinearLayout errorLayout;
    public CommBottomView bottomView;
    public TextView errorText;
    public RecyclerView recyclerView;
    public EmojiAdapter emojiAdapter;
    public GridLayoutManager layoutManager;
    public CommFunctionListener commFunctionListener;
    public OnEmojiItemClickListener itemClickListener;

    public EmojiKeyboardView(Context context) {
        super(context);
        // Inflates the layout into this view, so the findViewById calls below must come after it.
        LayoutInflater.from(context).cloneInContext(context).inflate(R.layout.layout_emoji_keyboard_view, this);
        this.context = context;
        bottomView = findViewById(R.id.commbottomview);
        recyclerView = findViewById(R.id.recycler);
        errorLayout = findViewById(R.id.error_layout);
        errorText = findViewById(R.id.error_text);

        // The bottom bar's return and switch controls are hidden on this panel.
        bottomView.setReturnViewVisible(GONE);
        bottomView.setSwitchViewVisible(GONE);
        // The category strip leads to the face-emoji (sticker) keyboard.
        findViewById(R.id.tab_face_emoji).setOnClickListener(new View.OnClickListener() {
            // The cast requires the view's context to be the input method class; any other Context
            // throws ClassCastException on the first tap.
            @Override
            public void onClick(View v) {
                ((XtcIme) context).switchInputMode(NativeInputMode.kInputModeFaceEmojiExt);
            }
        });

        emojiAdapter = new EmojiAdapter();
        // Four spans per row; because EmojiSpanSizeLookup gives each item one span, every row
        // holds four emoji.
        layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new EmojiSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        // adapterListener is an instance field, so its initializer has already run (after super()
        // and before this body), and the value is non-null here.
        emojiAdapter.itemListener = adapterListener;
        recyclerView.setAdapter(emojiAdapter);
        // Tells RecyclerView the grid's own size does not depend on adapter contents, so data
        // changes need not relayout the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        EmojiServeImpl emojiServe = new EmojiServeImpl(context);
        EmojiXmlCallback callback = new EmojiXmlCallback(this);
        // Results are delivered on the main thread, so the callbacks may touch views. Both
        // EmojiXmlCallback paths go on to the network load, so the network request follows this
        // first result.
        Observable.just(Boolean.TRUE).subscribeOn(Schedulers.io()).map(new SwitchedCallback(3, emojiServe))
                .filter(new MultiFunc(7)).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmojiListSubscriber(callback));
    }

    /**
     * Taps are forwarded to itemClickListener. Null items are ignored, as are taps made before
     * a listener is set.
     */
    public EmojiAdapter.EmojiAdapterListener adapterListener = new EmojiAdapter.EmojiAdapterListener() {
        @Override
        public void onItemClick(int position, EmojiBean data) {
            if (data == null) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onEmojiClick(data);
            }
        }

        @Override
        public void onLoadFailed() {
            // A load failure reported by the adapter hides the grid behind the generic data-failed
            // message.
            showError(getContext().getString(R.string.wx_data_failed));
        }
    };

    /**
     * Returns the adapter's own list object, so changes made through it reach the grid only after
     * the adapter is notified.
     */
    public List<EmojiBean> getAllEmoji() {
        return emojiAdapter.dataList;
    }

    public void setCommFunctionListener(CommFunctionListener commFunctionListener) {
        this.commFunctionListener = commFunctionListener;
        // The bottom bar gets the same listener; the null check skips this when the layout had no
        // such view.
        if (bottomView != null) {
            bottomView.setCommFunctionClickListener(commFunctionListener);
        }
    }

    public void setOnItemClickListener(OnEmojiItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Static so that EmojiXmlCallback can call it with its owner. Without a network connection, it
     * shows the error only when hasXmlCache is false. Otherwise it sends the device model and
     * watch version on the io scheduler, and the filtered, mapped and sorted list reaches
     * EmojiNetCallback on the main thread.
     */
    public static void loadEmojiFromNet(EmojiKeyboardView owner, boolean hasXmlCache) {
        if (!Logger.isNetworkAvailable(owner.context)) {
            Logger.warn(TAG, "loadEmojiFromNet no network");
            if (!hasXmlCache) {
                owner.showError(owner.getContext().getString(R.string.wx_data_failed));
            }
        } else {
            Context context = owner.context;
            ApiClient apiClient = new ApiClient(context, 1);
            EmojiNetCallback callback = new EmojiNetCallback(owner, hasXmlCache);
            String model = Logger.getDeviceModel();
            String watchVersion = new WatchDevice(apiClient.context).getWatchVersion();
            ((IEmojiHttp) apiClient.service).getEmojiList(new NetModelAppVerParam(model, watchVersion, "1.2.7"))
                    .map(new HttpRxJavaCallback<>()).subscribeOn(Schedulers.io()).filter(new MultiFunc(8)).flatMap(new MultiFunc(9))
                    .filter(new MultiFunc(10)).filter(new MultiFunc(11)).map(new MultiFunc(12)).toSortedList(new MultiFunc(13))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new EmojiListCallbackSubscriber(callback));
        }
    }

    /**
     * Nothing here brings the grid back; callbacks that later receive data reset both visibilities
     * themselves.
     */
    public final void showError(String text) {
        errorLayout.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
        errorText.setText(text);
    }

    public interface OnEmojiItemClickListener {
        void onEmojiClick(EmojiBean emoji);
    }

    @Override
    public void onSwipeRight() {
        if (commFunctionListener != null) {
            commFunctionListener.switchBack();
        }
    }
}
