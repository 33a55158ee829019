/*
 * Shows short messages as a centered popup over the IME window and removes it after one second.
 * showToast only posts message 100 to a handler on the main looper, so it can be called from any
 * thread. The handler shows the popup for message 100 and dismisses it for message 101. One shared
 * instance holds the current popup, so a new message replaces the one on screen.
 */
package app.keyboard.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.Logger;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcIme;

public final class XtcImeToast {

  public XtcIme ime;
  public static XtcImeToast instance;
  public ToastHandler handler;
  public PopupWindow popupWindow;

  public XtcImeToast(XtcIme ime) {
    this.ime = ime;
    this.handler = new ToastHandler(Looper.getMainLooper());
  }

  /**
   * The ime from the first call is kept. Later calls return that same instance whatever ime they
   * pass.
   */
  public static XtcImeToast getInstance(XtcIme ime) {
    if (instance == null) {
      synchronized (XtcImeToast.class) {
        if (instance == null) {
          instance = new XtcImeToast(ime);
        }
      }
    }
    return instance;
  }

  public final void showToast(String tip) {
    if (TextUtils.isEmpty(tip)) {
      return;
    }

    Message msg = handler.obtainMessage(100);
    msg.obj = tip;
    msg.sendToTarget();
  }

  private void showToastInHandler(String tip) {
    if (ime == null) {
      return;
    }
    Logger.info("XtcImeToast", "showToastInHandler mPopupWindow:" + popupWindow
        + ", isInputViewShown:" + ime.isInputViewShown());
    if (popupWindow != null && popupWindow.isShowing()) {
      Logger.info("XtcImeToast", "showToastInHandler isShowing mPopupWindow:" + popupWindow);
      dismissToast();
    }
    // While the input view is hidden nothing is shown, and any pending dismiss message is dropped.
    if (!ime.isInputViewShown()) {
      handler.removeMessages(101);
      return;
    }
    View contentView = LayoutInflater.from(
        ime.getApplication()).inflate(R.layout.popup_window, null);
    ((TextView) contentView.findViewById(R.id.tv_text)).setText(tip);
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.showAtLocation(ime.getWindow().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    Logger.info("XtcImeToast", "showToastInHandler tip:" + tip + ", mPopupWindow:" + popupWindow);
    // Removing the earlier 101 first gives each new popup a full 1000 ms. Otherwise a dismiss
    // queued for the previous popup would close this one early.
    handler.removeMessages(101);
    handler.sendEmptyMessageDelayed(101, 1000);
  }

  public final void dismissToast() {
    if (popupWindow == null) {
      return;
    }
    Logger.info("XtcImeToast", "dismissInHandler mPopupWindow:" + popupWindow);
    popupWindow.dismiss();
    popupWindow = null;
  }

  public final class ToastHandler extends Handler {

    public ToastHandler(Looper looper) {
      super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 100:
          showToastInHandler((String) msg.obj);
          break;
        case 101:
          dismissToast();
          break;
      }
    }
  }
}
