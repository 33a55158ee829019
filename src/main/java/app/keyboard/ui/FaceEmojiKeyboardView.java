/*
 * Builds the face-emoji panel: a four-column grid of emoji items, a bottom bar, an area for an
 * error message, and a tab that returns to the emoji keyboard. The constructor fills the grid
 * through an Rx chain of FaceEmojiServeImpl stages. The chain runs on an IO thread and hands one
 * sorted list, on the main thread, to a subscriber wrapping FaceEmojiDbCallback. loadFaceEmojis
 * does the same from a network request. Grid taps reach the host only through the
 * FaceEmojiItemClickListener, and the bottom bar and right swipe use the CommFunctionListener.
 */
package app.keyboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.FaceEmojiAdapter;

import app.ime.serve.FaceEmojiDeleteFunc;
import app.ime.serve.MultiFunc;
import app.ime.serve.FaceEmojiServeImpl;
import app.util.Logger;

import com.brirevan.httplib.net.HttpRxJavaCallback;
import com.brirevan.system.account.WatchDevice;
import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.net.http.IFaceEmojiHttp;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;
import com.brirevan.xtcime.net.param.NetModelAppVerParam;
import com.brirevan.xtcime.view.CommBottomView;

import app.net.ApiClient;
import com.brirevan.xtcime.database.DbFaceEmoji;

import keyboard.CommFunctionListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public final class FaceEmojiKeyboardView extends HorizontalSwipeFrameLayout {

  public TextView emptyText;
  public LinearLayout emptyLayout;
  public RecyclerView recyclerView;
  public CommBottomView bottomView;
  public FaceEmojiAdapter adapter;
  public GridLayoutManager layoutManager;
  public FaceEmojiItemClickListener itemClickListener;
  public CommFunctionListener functionListener;
  public Context context;

  public FaceEmojiKeyboardView(Context context) {
    super(context);

    LayoutInflater.from(context).cloneInContext(context).inflate(R.layout.view_face_emoji_keyboard, this);
    this.context = context;
    // getDimension returns pixels as a float and the cast truncates, so a value of 10.5 px becomes
    // a 10 px item spacing.
    int itemSpacing = (int) getResources().getDimension(R.dimen.dp_7);
    bottomView = findViewById(R.id.bottom_view);
    recyclerView = findViewById(R.id.recycler_view);
    emptyLayout = findViewById(R.id.ll_empty);
    emptyText = findViewById(R.id.tv_empty);

    // The panel hides the bar's return and switch buttons. The bar's remaining buttons report to
    // the listener given later to setCommFunctionListener.
    bottomView.setReturnViewVisible(View.GONE);
    bottomView.setSwitchViewVisible(View.GONE);
    // The category strip leads back to the emoji keyboard.
    findViewById(R.id.tab_emoji).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((XtcIme) context).switchInputMode(NativeInputMode.kInputModeEmojiExt);
      }
    });

    adapter = new FaceEmojiAdapter();
    // Four spans per row. How many spans each item takes comes from EmojiSpanSizeLookup rather
    // than the default of one.
    layoutManager = new GridLayoutManager(getContext(), 4);
    layoutManager.setSpanSizeLookup(new EmojiSpanSizeLookup());

    recyclerView.addItemDecoration(new EmojiItemDecoration(itemSpacing));
    recyclerView.setLayoutManager(layoutManager);

    // adapterListener is a field initializer, so it already exists when the constructor body
    // reaches this assignment.
    adapter.listener = adapterListener;
    recyclerView.setAdapter(adapter);
    // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
    // re-measuring itself on each update.
    recyclerView.setHasFixedSize(true);

    FaceEmojiServeImpl imeServe = new FaceEmojiServeImpl(context);
    FaceEmojiDbCallback listener = new FaceEmojiDbCallback(this);

    // The chain starts with a single TRUE on an IO thread. It passes through FaceEmojiDeleteFunc
    // stage 1, the filters and flatMap, and stage 2, then collects whatever survives into one
    // sorted list. If every item is filtered out, toSortedList still emits an empty list to the
    // subscriber.
    Observable.just(Boolean.TRUE).subscribeOn(Schedulers.io())
            .map(new FaceEmojiDeleteFunc(imeServe, 1)).filter(new MultiFunc(19))
            .flatMap(new MultiFunc(20)).map(new FaceEmojiDeleteFunc(imeServe, 2))
            .filter(new MultiFunc(21)).toSortedList(new MultiFunc(22))
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new FaceEmojiServeImpl.FaceEmojiSubscriber(listener));
  }

  @Override
  public final void onSwipeRight() {
    if (functionListener != null) {
      functionListener.switchBack();
    }
  }

  public FaceEmojiAdapter.ItemListener adapterListener = new FaceEmojiAdapter.ItemListener() {
    @Override
    public void onItemClick(DbFaceEmoji emoji) {
      // A tap on an item whose isExpand is true is dropped. Only items with isExpand false reach
      // onFaceEmojiClick.
      if (itemClickListener != null && emoji != null && !emoji.isExpand) {
        itemClickListener.onFaceEmojiClick(emoji);
      }
    }

    @Override
    public void onItemLongClick(DbFaceEmoji emoji) {
    }

    @Override
    public void onItemExpandClick(DbFaceEmoji emoji) {
      if (itemClickListener != null && emoji != null) {
        // Chooses by the item's current state: an expanded item asks to collapse and a collapsed
        // one asks to expand. This view does not change isExpand itself.
        if (emoji.isExpand) {
          itemClickListener.onEmojiCollapse(emoji);
        } else {
          itemClickListener.onEmojiExpand(emoji);
        }
      }
    }
  };

  /**
   * Swaps the grid for the message. Nothing in this class makes the grid visible again.
   */
  public final void showErrorMessage(final String message) {
    emptyLayout.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
    emptyText.setText(message);
  }

  public interface FaceEmojiItemClickListener {
    void onFaceEmojiClick(DbFaceEmoji emoji);

    void onEmojiCollapse(DbFaceEmoji emoji);

    void onEmojiExpand(DbFaceEmoji emoji);
  }

  /**
   * Stored for onSwipeRight and handed to the bottom bar. With a null listener, onSwipeRight does
   * nothing.
   */
  public void setCommFunctionListener(final CommFunctionListener listener) {
    functionListener = listener;
    if (bottomView != null) {
      bottomView.setCommFunctionClickListener(listener);
    }
  }

  public void setOnItemClickListener(final FaceEmojiItemClickListener onItemClickListener) {
    itemClickListener = onItemClickListener;
  }

  public static void loadFaceEmojis(final FaceEmojiKeyboardView view, final boolean showEmptyMessage) {
    if (!Logger.isNetworkAvailable(view.context)) {
      Logger.warn("FaceEmojiKeyboardView", "loadFaceEmojiFromNet no network");
      // With no network, the retry message replaces the grid only when showEmptyMessage is false.
      // When it is true, the call returns and leaves the view as it is.
      if (!showEmptyMessage) {
        view.showErrorMessage(view.getContext().getString(R.string.net_error_retry));
      }
      return;
    }

    // Each call builds a fresh FaceEmojiServeImpl. The request carries the device model and the watch
    // version read through the HTTP client's context.
    FaceEmojiServeImpl imeServe = new FaceEmojiServeImpl(view.context);
    FaceEmojiNetCallback listener = new FaceEmojiNetCallback(view, showEmptyMessage);
    ApiClient httpClient = imeServe.httpClient;
    String model = Logger.getDeviceModel();
    Context context = httpClient.context;
    String watchVersion = new WatchDevice(context).getWatchVersion();
    ((IFaceEmojiHttp) httpClient.service)
            .getFaceEmojiList(new NetModelAppVerParam(model, watchVersion, "1.2.7"))
            .map(new HttpRxJavaCallback<>()).subscribeOn(Schedulers.io()).filter(new MultiFunc(14))
            .flatMap(new MultiFunc(15)).map(new MultiFunc(16)).filter(new MultiFunc(18))
            .toSortedList(new MultiFunc(17)).map(new FaceEmojiDeleteFunc(imeServe, 0))
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new FaceEmojiServeImpl.FaceEmojiSubscriber(listener));
  }

}
