/*
 * Builds the keyboard-switch panel of six mode buttons and turns a tap into an input mode of the
 * XtcIme service. setSelectView marks the button for a given mode. onClick marks the tapped button
 * at once, then queues a task that switches the mode and closes the panel after the click returns.
 * The voice mode is gated by a preference and can show a toast instead of switching.
 */
package app.keyboard.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import app.util.Logger;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;

public final class KeyboardSwitchView extends FourWaySwipeFrameLayout implements
    View.OnClickListener {

  public ImageButton k9PinyinButton;
  public ImageButton k26PinyinButton;
  public ImageButton voiceButton;
  public ImageButton handwriteButton;
  public ImageButton numberSymbolButton;
  public ImageButton emojiButton;

  public XtcIme ime;
  public Context context;

  public KeyboardSwitchView(Context context) {
    super(context);

    this.context = context;
    // The cast requires the XtcIme service as context; any other context throws ClassCastException
    // here.
    this.ime = (XtcIme) context;

    inflate(context, R.layout.view_keyboard_switch, this);

    k9PinyinButton = findViewById(R.id.btn_k9pinyin);
    k26PinyinButton = findViewById(R.id.btn_k26pinyin);
    voiceButton = findViewById(R.id.btn_voice);
    handwriteButton = findViewById(R.id.btn_handwrite);
    numberSymbolButton = findViewById(R.id.btn_number_symbol);
    emojiButton = findViewById(R.id.btn_emoji);

    k9PinyinButton.setOnClickListener(this);
    k26PinyinButton.setOnClickListener(this);
    voiceButton.setOnClickListener(this);
    handwriteButton.setOnClickListener(this);
    numberSymbolButton.setOnClickListener(this);
    emojiButton.setOnClickListener(this);
  }

  /**
   * Selects the one button that matches the mode and clears the other five. Example:
   * kInputModeK26Pinyin selects only the 26-key button, breaks out of the switch and clears emoji
   * at the end. Both emoji modes select emoji and return early. Any unlisted mode returns without
   * touching a button.
   */
  public void setSelectView(final NativeInputMode mode) {
    switch (mode) {
      case kInputModeNumberSymbolLetter:
        k9PinyinButton.setSelected(false);
        k26PinyinButton.setSelected(false);
        voiceButton.setSelected(false);
        handwriteButton.setSelected(false);
        numberSymbolButton.setSelected(true);
        break;
      case kInputModeK9Pinyin:
        k9PinyinButton.setSelected(true);
        k26PinyinButton.setSelected(false);
        voiceButton.setSelected(false);
        handwriteButton.setSelected(false);
        numberSymbolButton.setSelected(false);
        break;
      case kInputModeK26Pinyin:
        k9PinyinButton.setSelected(false);
        k26PinyinButton.setSelected(true);
        voiceButton.setSelected(false);
        handwriteButton.setSelected(false);
        numberSymbolButton.setSelected(false);
        break;
      case kInputModeVoice:
        k9PinyinButton.setSelected(false);
        k26PinyinButton.setSelected(false);
        voiceButton.setSelected(true);
        handwriteButton.setSelected(false);
        numberSymbolButton.setSelected(false);
        break;
      case kInputModeHandwrite:
        k9PinyinButton.setSelected(false);
        k26PinyinButton.setSelected(false);
        voiceButton.setSelected(false);
        handwriteButton.setSelected(true);
        numberSymbolButton.setSelected(false);
        break;
      case kInputModeFaceEmojiExt:
      case kInputModeEmojiExt:
        k9PinyinButton.setSelected(false);
        k26PinyinButton.setSelected(false);
        voiceButton.setSelected(false);
        handwriteButton.setSelected(false);
        numberSymbolButton.setSelected(false);
        emojiButton.setSelected(true);
        return;
      default:
        return;
    }

    emojiButton.setSelected(false);
  }

  /**
   * Swiping down or right closes the panel and shows the keyboard again. Swiping left or up does nothing.
   */
  @Override
  public final void onSwipeDown() {
    ime.updateFunctionPanel(false, false);
  }

  @Override
  public final void onSwipeRight() {
    ime.updateFunctionPanel(false, false);
  }

  @Override
  public final void onSwipeLeft() {

  }

  @Override
  public final void onSwipeUp() {

  }

  @Override
  public final void onClick(final View view) {
    // All six are cleared first, so only the tapped button looks selected before the mode changes.
    k9PinyinButton.setSelected(false);
    k26PinyinButton.setSelected(false);
    voiceButton.setSelected(false);
    handwriteButton.setSelected(false);
    numberSymbolButton.setSelected(false);
    emojiButton.setSelected(false);
    view.setSelected(true);
    // new Handler() binds to the calling thread's looper, which is the UI thread for a click. A
    // delay of 0 queues the task behind work already queued, so the selected state is set before
    // the switch runs.
    new Handler().postDelayed(new Runnable() {
      @Override
      public final void run() {
        if (view != null) {
          NativeInputMode mode = null;
          // btn_k9pinyin has no case of its own. It takes the default kInputModeK9Pinyin, as any
          // other id would.
          switch (view.getId()) {
            case R.id.btn_number_symbol:
              mode = NativeInputMode.kInputModeNumberSymbolLetter;
              break;
            case R.id.btn_voice:
              mode = NativeInputMode.kInputModeVoice;
              break;
            case R.id.btn_k26pinyin:
              mode = NativeInputMode.kInputModeK26Pinyin;
              break;
            case R.id.btn_handwrite:
              mode = NativeInputMode.kInputModeHandwrite;
              break;
            case R.id.btn_emoji:
              mode = NativeInputMode.kInputModeEmojiExt;
              break;
            default:
              mode = NativeInputMode.kInputModeK9Pinyin;
              break;
          }

          // 处理一下语音键盘
          if (mode == NativeInputMode.kInputModeVoice) {
            boolean asrSwitch = context.getApplicationContext()
                .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                .getBoolean("asr_module_switch", true);
            String closeTip = context.getApplicationContext()
                .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                .getString("close_tip", "");
            Logger.info("KeyboardSwitchView", "asr switch:" + asrSwitch + ", closeTip:" + closeTip);
            // With the ASR module switch off, the close_tip text goes to the toast and the method
            // returns. The input mode is left unchanged and the panel stays open.
            if (!asrSwitch) {
              XtcImeToast.getInstance(ime).showToast(closeTip);
              return;
            }
          }
          // The mode is switched before the panel is closed. The false, false arguments are the
          // same ones the swipe handlers use to close it.
          ime.switchInputMode(mode);
          ime.updateFunctionPanel(false, false);
        }
      }
    }, 0);
  }
}
