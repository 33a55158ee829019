package app.keyboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.view.CommBottomView;
import com.brirevan.xtcime.view.ImeKeyboardView;

import keyboard.CommFunctionListener;

/**
 * Symbol/letter keyboard above the shared bottom bar. The bar's back and return buttons are
 * hidden.
 */
public final class KeyboardBottomView extends FrameLayout {

  public ImeKeyboardView keyboardView;
  public CommBottomView bottomView;

  public KeyboardBottomView(final Context context) {
    super(context, null, 0);

    // An inflater bound to the service itself, so the keyboard and the bar get the XtcIme context
    // they cast (a service's own inflater may carry the application context).
    LayoutInflater.from(context).cloneInContext(context).inflate(R.layout.view_symbol_letter_keyboard_bottom, this);

    bottomView = findViewById(R.id.bottom_view);
    keyboardView = findViewById(R.id.keyboard_view);

    bottomView.setBackViewVisible(GONE);
    bottomView.setReturnViewVisible(GONE);
  }

  /**
   * Only the bottom bar receives the listener. keyboardView is not wired here.
   */
  public void setCommFunctionListener(final CommFunctionListener commFunctionListener) {
    if (bottomView != null) {
      bottomView.setCommFunctionClickListener(commFunctionListener);
    }
  }

}
