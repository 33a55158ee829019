/*
 * Runs an input method service that drives a native text engine and keeps three screen zones in
 * step with it: the edited text shown in the extract field, the zone B candidate or pinyin strip,
 * and the keyboard area. Typed text reaches the engine through sendInputText2Engine.
 * updateShowInputText then rewrites the host editor through the InputConnection, and the refresh
 * methods reload candidates from the engine. The engine is created, checked and released under
 * engineLock, and inputModeStack holds the current mode, which is saved to and restored from the
 * "xtcime_sp" preferences. onStartInputView checks the privacy flag and starts engine setup in the
 * background. onFinishInputView runs the daily network updates, saves the mode stack, removes the
 * views and arms a three-minute release alarm, which cancelReleaseAlarm undoes on the next show or
 * on destroy.
 */
package com.brirevan.xtcime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.inputmethodservice.ExtractEditText;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.PinyinListAdapter;
import app.net.ApiClient;
import app.ime.callback.BackgroundTaskFunc;
import app.ime.callback.CandidateClickListener;
import app.ime.callback.EditorInitSubscriber;
import app.ime.callback.InputModeClickListener;
import app.ime.callback.ReleaseAlarmReceiver;
import app.keyboard.ui.CandidateView;
import app.keyboard.ui.ColoredUnderlineSpan;
import app.keyboard.ui.EmojiKeyboardView;
import app.keyboard.ui.FaceEmojiKeyboardView;
import app.keyboard.ui.FunctionSwitchView;
import app.keyboard.ui.KeyboardBottomView;
import app.keyboard.ui.KeyboardSwitchView;
import app.keyboard.ui.PinyinListView;
import app.keyboard.ui.PinyinSelectView;
import app.keyboard.ui.RecommendGifKeyboardView;
import app.keyboard.ui.VoiceKeyboardView;
import app.keyboard.ui.XtcImeToast;
import keyboard.CommFunctionListener;
import receiver.PermissionResultReceiver;
import app.ime.serve.TranslateCallback;
import app.ime.serve.AiTranslateSubscriber;
import app.ime.serve.ResourceServe;
import app.ime.serve.MultiFunc;
import app.ime.serve.RecommendGifFunc;
import app.ime.serve.RecommendGifService;
import app.ime.serve.RecommendKeywordsSubscriber;
import app.ime.serve.ResourceUpdateSubscriber;
import app.ime.serve.SensitiveVersionSubscriber;
import app.ime.serve.SensitiveWordServeImpl;
import stats.InputModeManager;
import stats.InputPerfStatistics;
import app.storage.FileUtil;
import asr.support.ModuleSwitchSync;
import app.util.Logger;
import app.sellatro.AudioFocusUtil;

import com.brirevan.asr.AsrManagerHelper;
import com.brirevan.common.bigdata.BehaviorUtil;
import com.brirevan.httplib.net.HttpRxJavaCallback;
import com.brirevan.system.account.WatchDevice;
import com.brirevan.xtcime.activity.PrivacyActivity;
import com.brirevan.xtcime.bean.DictVersionBean;
import com.brirevan.xtcime.database.DbImageEffectTime;
import com.brirevan.xtcime.nativeimpl.NativeCandidate;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;
import com.brirevan.xtcime.nativeimpl.NativeTraits;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;
import com.brirevan.xtcime.net.CommCandidateServeImpl;
import com.brirevan.xtcime.net.http.IAiTranslateHttp;
import com.brirevan.xtcime.net.http.IRecommendGifHttp;
import com.brirevan.xtcime.net.http.IResourceHttp;
import com.brirevan.xtcime.net.http.ISensitiveWordHttp;
import com.brirevan.xtcime.net.param.NetAiTranslateParam;
import com.brirevan.xtcime.net.param.NetModelAppVerParam;
import com.brirevan.xtcime.net.param.NetResourceParam;
import com.brirevan.xtcime.view.HandWriteKeyboardView;
import com.brirevan.xtcime.view.HandWriteView;
import com.brirevan.xtcime.view.LineCandidateView;
import com.brirevan.xtcime.view.NumberSymbolKeyboardView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OnSubscribeFlattenIterable;
import rx.internal.util.RxRingBuffer;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

/**
 * 输入法服务类，继承自 {@link InputMethodService}，负责：
 * <ul>
 *   <li>引擎生命周期管理（创建、会话、提交、释放）</li>
 *   <li>输入键盘视图管理（A/B/C 三区视图的动态添加与切换）</li>
 *   <li>输入内容处理（送入引擎，返回 A/B/C 区显示）</li>
 * </ul>
 */
public class XtcIme extends InputMethodService {

  /** 空提取请求，用于 {@link InputConnection#getExtractedText} 不关心元数据的场景。 */
  public static final ExtractedTextRequest EMPTY_EXTRACT_REQUEST = new ExtractedTextRequest();

  /**
   * Gates only the lifecycle logs tagged XtcImeService_Life; every other Logger call in this class
   * runs whatever its value.
   */
  public boolean debugLog = true;

  /**
   * When true, handleBack sends the text through commSendFunction instead of clearing the editor
   * and hiding the keyboard.
   */
  public boolean commMode = false;

  /** 资源管理器（字库版本、更新回调等）。 */
  public ResourceServe resourceServe;

  /** Handler：处理删除长按、光标更新等异步消息。 */
  public final ImeHandler handler = new ImeHandler();

  /** 输入模式栈。 */
  public androidx.lifecycle.InputModeStack inputModeStack;

  /** 删除键连击计数器，用于控制长按加速删除。 */
  public int deleteRepeatCount = 0;

  /** 长按删除的间隔递减步长（ms）。 */
  public int longPressInterval = 200;

  /** 键盘样式，用于数字符号键盘创建传参。 */
  public int keyboardStyle;

  /** 引擎互斥锁，防止多线程并发访问 engine。 */
  public final Object engineLock = new Object();

  /** 核心引擎。引擎的创建、会话、提交、释放统一由 XtcIme 管理。 */
  public XtcImeEngineService engine;

  /** 标记是否需要重新初始化引擎。 */
  public boolean needReInit = false;

  /** 引擎是否正在初始化中。 */
  public boolean engineIniting = false;

  /** 唤醒锁，键盘显示期间持有。 */
  public PowerManager.WakeLock wakeLock;

  /** 记录上次的提取文本，用于判断是否为我们自己设置的文本。 */
  public String lastExtractString;

  /** 输入开始的纳秒时间戳，用于计算输入响应耗时（{@code System.nanoTime()}）。 */
  public long inputStartNanos;

  /** 标记当前是否已经执行过翻译。 */
  public boolean hasTranslate = false;

  /** 键盘视图。 */
  public View inputView;

  /** 全屏编辑模式视图。 */
  public View extractView;

  /** 键盘整体区域。 */
  public LinearLayout inputArea;

  /** B 区候选区域容器。 */
  public FrameLayout zoneBContainer;

  /** 键盘插入区域容器，用于切换键盘策略。 */
  public FrameLayout keyboardArea;

  /** 功能面板容器（键盘切换面板、更多功能面板）。 */
  public FrameLayout functionContainer;

  /**
   * Bound in onCreateExtractTextView. checkInputFilters and updateExtractLayout use it without a
   * null check, so they need the extract view to have been created first.
   */
  public ExtractEditText extractEditText;

  // ──────── 持有当前策略视图引用 ────────
  public KeyboardBottomView keyboardBottomView;
  /**
   * showKeyboardView sets one of these keyboard-area fields for the chosen mode, and
   * removeKeyboardViews nulls all of them except voiceView, so after a switch at most one
   * non-voice view is held.
   */
  public CandidateView candidateView;
  /**
   * Number and symbol keyboard, built with keyboardStyle and wired to the symbol click and scroll
   * listeners.
   */
  public NumberSymbolKeyboardView numberSymbolView;
  /**
   * Stays null when the handwriting engine fails to initialise, which also skips the translate
   * setup in showKeyboardView.
   */
  public HandWriteKeyboardView handwriteView;
  /**
   * Points at the shared VoiceKeyboardView.sInstance and is kept when the view is detached.
   */
  public VoiceKeyboardView voiceView;
  /**
   * Emoji keyboard, used in kInputModeEmojiExt, where zone B is hidden rather than rebuilt.
   */
  public EmojiKeyboardView emojiView;
  /**
   * Face emoji keyboard, used in kInputModeFaceEmojiExt with zone B hidden as for emoji.
   */
  public FaceEmojiKeyboardView faceEmojiView;
  /**
   * Recommended-expression keyboard, the mode in which zone B is hidden and refreshCandidates does
   * nothing.
   */
  public RecommendGifKeyboardView expressionView;
  // ── B 区视图 ──
  public LineCandidateView lineCandidateView;
  /**
   * Pinyin list shown in zone B only in kInputModeMoreCandidateExt, and filled by updateShowZoneB
   * from the engine's zone B content.
   */
  public PinyinListView moreCandidateView;
  /**
   * Zone B panel for the number and symbol mode, wired to numberItemClickListener.
   */
  public PinyinSelectView numberSymbolPanel;

  /** 键盘切换面板。 */
  public KeyboardSwitchView keyboardSwitchView;

  /** 更多功能面板。 */
  public FunctionSwitchView functionSwitchView;

  /** 键盘公共功能回调（切换、面板、空格、发送、关闭）。 */
  public final CommFunctionListener commFunctionListener = new CommFunctionListener() {
    // The mode returned by pop is pushed back by applyInputModeView inside forceSwitchKeyboard,
    // and zone B is then reloaded for that mode.
    @Override
    public final void switchBack() {
      forceSwitchKeyboard(inputModeStack.pop());
      refreshCandidates();
    }

    @Override
    public final void showModePanel() {
      // Asks for the keyboard switch panel only. updateFunctionPanel hides the keyboard area while
      // a panel is shown.
      updateFunctionPanel(true, false);
    }

    @Override
    public final void showFunctionPanel() {
      // Asks for the more-functions panel only, which replaces any keyboard switch panel already
      // in the container.
      updateFunctionPanel(false, true);
    }

    @Override
    public final void inputSpace() {
      // A space goes through the normal input path with limitASize 0, so there is no zone A length
      // check. In nine-key mode the letter mapping keeps spaces as they are.
      sendInputText2Engine(0, " ");
    }

    @Override
    public final void send() {
      // Same path as the close key when commMode is set: it writes the final text, sends Enter,
      // hides and commits the engine.
      commSendFunction();
    }

    @Override
    public final void close() {
      // Either sends or clears and hides, depending on commMode.
      handleBack();
    }
  };

  /**
   * 更新功能面板显示状态。
   * 切换键盘面板和更多功能面板的显示，隐藏键盘区。
   *
   * @param showKeyboardSwitch 是否显示键盘切换面板
   * @param showFunctionPanel  是否显示更多功能面板
   */
  public final void updateFunctionPanel(boolean showKeyboardSwitch, boolean showFunctionPanel) {
    // The function container and the keyboard area swap visibility, so exactly one of them is
    // shown. Passing false twice restores the plain typing layout without detaching any panel
    // views.
    boolean show = showKeyboardSwitch || showFunctionPanel;
    // The panel container is shown only while one of the two panels is requested.
    functionContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    inputArea.setVisibility(show ? View.GONE : View.VISIBLE);
    // 面板显示时，隐藏输入框光标
    if (extractEditText != null) {
      // The field cursor is hidden while a panel covers the keyboard and shown again when the
      // panel closes.
      extractEditText.setCursorVisible(!show);
    }

    // If both flags are true the keyboard switch panel wins, because the else-if is never reached.
    if (showKeyboardSwitch) {
      // Any earlier panel is removed first, so the container holds at most one panel view.
      removeFunctionViews();
      keyboardSwitchView = new KeyboardSwitchView(this);
      // The panel marks the mode currently on top of the stack as selected.
      keyboardSwitchView.setSelectView(inputModeStack.current());
      if (functionContainer != null) {
        functionContainer.addView(keyboardSwitchView);
      }
    } else if (showFunctionPanel) {
      // Same clean-up as above before the function panel is built, keeping a single child in the
      // container.
      removeFunctionViews();
      functionSwitchView = new FunctionSwitchView(this);
      if (functionContainer != null) {
        functionContainer.addView(functionSwitchView);
      }
    }
  }

  /**
   * 移除键盘切换和更多功能面板。
   */
  public final void removeFunctionViews() {
    // Each panel is detached and its field nulled, so a later updateFunctionPanel always builds a
    // fresh panel.
    if (keyboardSwitchView != null && functionContainer != null) {
      functionContainer.removeView(keyboardSwitchView);
      keyboardSwitchView = null;
    }
    if (functionSwitchView != null && functionContainer != null) {
      functionContainer.removeView(functionSwitchView);
      // Clearing the panel's context drops its reference to this service before the panel is
      // discarded.
      functionSwitchView.context = null;
      functionSwitchView = null;
    }
  }

  @Override
  public final void onCreate() {
    // The theme is applied before super.onCreate so that views inflated afterwards pick it up.
    setTheme(R.style.Theme_XtcIME);
    super.onCreate();
    // Created here so that onFinishInputView and initImeEngine can use it for dictionary checks.
    resourceServe = new ResourceServe(this);
    // 初始化输入模式栈并恢复上次保存的模式列表
    inputModeStack = new androidx.lifecycle.InputModeStack(7);
    // Reads the comma-separated mode values that onFinishInputView writes, with an empty string
    // when nothing has been saved yet.
    String lastMode = getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).getString("last_input_mode", "");
    ArrayDeque<NativeInputMode> restoredDeque = new ArrayDeque<>();
    if (!TextUtils.isEmpty(lastMode)) {
      // String.split drops trailing empty strings, so a value that ends in a comma does not
      // produce an empty entry for parseInt.
      String[] modes = lastMode.split(",");
      if (modes.length != 0) {
        for (int i = modes.length - 1; i >= 0; i--) {
          // Walking from the last value to the first and pushing each one onto the front keeps the
          // saved order. For "3,1", 1 is pushed and then 3, which gives a deque of [3, 1].
          restoredDeque.push(NativeInputMode.fromValue(Integer.parseInt(modes[i])));
        }
      }
    }
    // Only a non-empty restored list replaces the stack contents. An empty or missing preference
    // leaves the stack as constructed.
    if (!restoredDeque.isEmpty()) {
      inputModeStack.modes.clear();
      inputModeStack.modes.addAll(restoredDeque);
    }
    // Syncs the module switches with the argument 1 before the switch values are reported below.
    new ModuleSwitchSync(getApplicationContext(), 1).syncModuleSwitches();
    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    if (powerManager != null) {
      // A bright-screen wake lock. onStartInputView takes it with a timeout while the keyboard is
      // shown, and onFinishInputView releases it.
      wakeLock = powerManager.newWakeLock(
          PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XtcImeService:ImeWakeLock");
    }
    // Kept for the release alarm that onFinishInputView arms and cancelReleaseAlarm cancels.
    mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    Context context = getApplicationContext();
    // Reports four switch states as "true" or "false" strings. The translate switches default to
    // false and the face-suggest switches default to true when unset.
    HashMap<String, String> parameter = new HashMap<>();
    parameter.put("aiTransNetSwitch",
        String.valueOf(context.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).getBoolean("ai_trans_module_switch", false)));
    parameter.put("aiTransLocalSwitch",
        String.valueOf(context.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).getBoolean("ai_trans_local_switch", false)));
    parameter.put("faceSuggestNetSwitch",
        String.valueOf(context.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).getBoolean("face_suggest_module_switch", true)));
    parameter.put("faceSuggestLocalSwitch",
        String.valueOf(context.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).getBoolean("face_suggest_local_switch", true)));
    BehaviorUtil.customEvent(this, "xtc_ime_fun_switch", parameter);
    if (debugLog) {
      Logger.info("XtcImeService_Life", "onCreate:" + this);
    }
  }

  @Override
  public final void onDestroy() {
    // 输入法销毁时释放引擎和语音视图
    InputConnection inputConnection = getCurrentInputConnection();
    // Clears the host field by ending composition and deleting Integer.MAX_VALUE characters on
    // both sides of the cursor.
    if (inputConnection != null) {
      inputConnection.finishComposingText();
      inputConnection.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    // The session is destroyed before releaseEngine, which releases the engine and nulls it under
    // engineLock.
    if (engine != null) {
      engine.destroySession();
    }
    releaseEngine();
    releaseVoiceEngine();
    // The shared toast instance is dropped so that a later service instance builds a new one
    // instead of reusing one bound to this service.
    XtcImeToast.getInstance(this);
    XtcImeToast.instance = null;
    // Unregisters the release receiver and cancels its alarm while the service can still
    // unregister receivers, before super.onDestroy.
    cancelReleaseAlarm();
    mAlarmManager = null;
    super.onDestroy();
    if (debugLog) {
      Logger.info("XtcImeService_Life", "onDestroy:" + this);
    }
  }

  @Override
  public final View onCreateExtractTextView() {
    // Inflated without a parent; the returned view is placed by the InputMethodService framework.
    extractView = getLayoutInflater().inflate(R.layout.keyboard_extract_layout, null);
    extractEditText = extractView.findViewById(android.R.id.inputExtractEditText);
    ImageButton ibDelete = extractView.findViewById(R.id.ib_delete);
    // The delete button uses DeleteTouchListener, which gives one delete per tap and accelerating
    // repeats while held.
    ibDelete.setOnTouchListener(new DeleteTouchListener());
    if (debugLog) {
      Logger.info("XtcImeService_Life", "onCreateExtractTextView");
    }
    return extractView;
  }

  /**
   * 创建键盘区视图，将各区容器绑定到字段。
   */
  @Override
  public final View onCreateInputView() {
    inputView = getLayoutInflater().inflate(R.layout.keyboard_input_layout, null);
    // These containers are used by the zone and panel methods, several of which null-check them
    // because they exist only after this method runs.
    inputArea = inputView.findViewById(R.id.keyboard_area);
    zoneBContainer = inputView.findViewById(R.id.zone_b_container);
    keyboardArea = inputView.findViewById(R.id.keyboard_host);
    functionContainer = inputView.findViewById(R.id.function_container);
    if (debugLog) {
      Logger.info("XtcImeService_Life", "onCreateInputView");
    }
    return inputView;
  }

  @Override
  public final void onInitializeInterface() {
    super.onInitializeInterface();
    if (debugLog) {
      Logger.info("XtcImeService_Life", "onInitializeInterface");
    }
    // 初始时关闭提取视图
    setExtractViewShown(false);
  }

  /**
   * 键盘视图启动。
   * <ul>
   *   <li><b>restarting=true</b>：把编辑框内已有的文本与引擎同步。</li>
   *   <li><b>restarting=false</b>：检查隐私协议，异步初始化引擎。</li>
   * </ul>
   */
  @Override
  public final void onStartInputView(EditorInfo info, boolean restarting) {
    super.onStartInputView(info, restarting);
    if (debugLog) {
      Logger.info("XtcImeService_Life", "onStartInputView restarting:" + restarting);
    }
    // 取消可能存在的键盘释放定时任务
    cancelReleaseAlarm();
    // On restart the host text may be shorter than the engine's, for example after the app cleared
    // part of it. In that case the engine's extra trailing content is backed out.
    if (restarting) {
      // 编辑框文本比引擎内容短时，回删引擎中多出的部分
      if (engine == null || engine.getContent() == null) {
        Logger.error("XtcImeService", "updateInputWhenInputViewRestart but mImeEngineService:" + engine);
      } else {
        if (getCurrentInputConnection() == null) {
          Logger.error("XtcImeService", "updateInputWhenInputViewRestart but conn is null");
        } else {
          ExtractedText extractedText = getCurrentInputConnection().getExtractedText(EMPTY_EXTRACT_REQUEST, 0);
          if (extractedText == null || extractedText.text == null) {
            Logger.error("XtcImeService", "updateInputWhenInputViewRestart but extractedText:" + extractedText);
          } else {
            // Both lengths are counted in code points, so a surrogate-pair character counts as
            // one, matching the engine's unit for onBack.
            int currPos = Logger.codePointLength(extractedText.text);
            int cursorPoint = Logger.codePointLength(engine.getContent());
            // Example: engine content "你好吗" has 3 code points and the host has "你好" with 2, so
            // backLen is 1 and onBack runs once. If the host is equal or longer, nothing changes.
            if (cursorPoint > currPos) {
              int backLen = cursorPoint - currPos;
              for (int i = 0; i < backLen; i++) {
                engine.onBack();
              }
              Logger.info("XtcImeService", "restart backLen:" + backLen);
              // Setting pendingCommitText makes the next updateShowInputText clear the host field
              // before it writes the engine content.
              pendingCommitText = extractedText.text.toString();
              updateShowInputText(-1);
              refreshCandidates();
              updateShowZoneB();
              refreshZoneC();
            }
          }
        }
      }
      // A restart never reaches the privacy check or engine setup below.
      return;
    }
    Logger.info("XtcImeService", "onStartInputView engineInit:" + hasEngineInit());
    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
    boolean privacyAllowed = sharedPreferences.getBoolean("privacy_allowed", false);
    // Until the privacy flag is stored as true, the keyboard hides itself and opens the privacy
    // activity instead of starting the engine.
    if (!privacyAllowed) {
      // 未同意隐私协议，隐藏键盘
      requestHideSelf(0);
      // 弹出隐私协议页面
      Intent intent = new Intent(this, PrivacyActivity.class);
      // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // 带上结果回传 receiver
      intent.putExtra("back_ime_result_receiver", new PermissionResultReceiver(handler));
      // The receiver is built on this service's handler, so whatever it forwards arrives on the
      // main looper.
      startActivity(intent);
      return;
    }
    // 键盘显示时持有唤醒锁
    if (wakeLock != null && !wakeLock.isHeld()) {
      // The 300000 ms timeout (5 minutes) lets the lock lapse even if onFinishInputView is not
      // reached. The isHeld check keeps repeated shows from stacking acquires.
      wakeLock.acquire(300000L);
    }
    boolean reInit;
    // needReInit is read under the same lock that setNeedReInit writes it with. Here the copy is
    // only logged.
    synchronized (engineLock) {
      reInit = needReInit;
    }
    Logger.info("XtcImeService", "initImeEngineAsync mEngineIniting:" + engineIniting + ", hasEngineInit:" + hasEngineInit() + ", needReInit:" + reInit);
    // engineIniting is set on the main thread before the background work starts, so a second show
    // does not start a second setup. This method never clears it.
    if (!engineIniting) {
      engineIniting = true;
      // 在后台线程初始化引擎，完成后回到主线程
      ScalarSynchronousObservable.create(Boolean.TRUE)
          .filter(new CandidateClickListener(this, 14))
          .subscribeOn(Schedulers.io())
          .map(new BackgroundTaskFunc(0, this, this))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new EditorInitSubscriber(this, info));
    }
  }

  /**
   * 键盘视图结束。
   * 检查资源更新、持久化输入模式栈、移除键盘视图、释放唤醒锁并启动释放定时器。
   */
  @Override
  public final void onFinishInputView(boolean finishingInput) {
    // The framework hook runs first, and the rest of the method tears down for the next show.
    super.onFinishInputView(finishingInput);
    Logger.info("XtcImeService", "onFinishInputView hasInit:" + hasEngineInit());
    // The network updates below run only once the engine exists, because the gif and
    // sensitive-word updates hand their results to it.
    if (hasEngineInit()) {
      // Installs this service's callback on the resource service before any update request is
      // made.
      resourceServe.listener = new ResourceUpdateCallback();
      long lastUpdateTime = resourceServe.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
          .getLong("resource_update_time", 0L);
      boolean lastFetchEnd = resourceServe.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
          .getBoolean("resource_fetch_end", true);
      // 清理字典临时文件（下载解压进行中时保留）
      if (lastFetchEnd) {
        FileUtil.deletePath(Logger.getTempResourcePath(this));
      }
      long currentTime = System.currentTimeMillis();
      Logger.info("ResourceServeImpl",
          "currentTime:" + currentTime + ", lastUpdateTime:" + lastUpdateTime + ", lastFetchEnd:" + lastFetchEnd);
      // A null context skips the resource check, and the labelled block is also left early with
      // break when a fetch is still counted as running.
      Context resourceContext = resourceServe.appContext;
      // 仅在 WiFi 连接时检查字库资源更新，每 24 小时一次
      checkResource:
      if (resourceContext != null
          && ((ConnectivityManager) resourceContext.getSystemService(Context.CONNECTIVITY_SERVICE))
              .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
        // The resource download is attempted only when Logger.hasEnoughSpace reports room.
        if (Logger.hasEnoughSpace()) {
          // A fetch marked unfinished blocks new ones for 86400000 ms (24 hours). After that the
          // flag is reset to finished and the normal time check runs.
          if (!lastFetchEnd) {
            // Both 24-hour checks compare against resource_update_time, which is written when a
            // request is started.
            if (currentTime - lastUpdateTime < 86400000L) {
              Logger.info("ResourceServeImpl", "getResourceState but last fetch ing");
              break checkResource;
            }
            Logger.info("ResourceServeImpl", "getResourceState last fetch ing but over 24 hours.");
            resourceServe.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("resource_fetch_end", true).commit();
          }
          // Example: a last update 23 hours ago gives a difference below 86400000, so nothing is
          // fetched. At 25 hours a request is made.
          if (currentTime - lastUpdateTime < 86400000L) {
            Logger.info("ResourceServeImpl", "not update time");
          } else {
            // The version sent is taken from the local version record if there is one, otherwise
            // parsed from the bundled dictionary's name, otherwise a bean built from 1, 0, 0 and
            // 0L.
            DictVersionBean bean = resourceServe.readLocalVersion();
            if (bean == null) {
              bean = ResourceServe.parseDictVersion(resourceServe.findAssetDictName());
            }
            if (bean == null) {
              bean = new DictVersionBean(1, 0, 0, 0L);
            }
            SharedPreferences resourcePreferences = resourceServe.appContext.getApplicationContext()
                .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
            long updateTime = System.currentTimeMillis();
            // The update time, a zero retry count and an unfinished flag are written before the
            // request. A fetch that never completes therefore blocks others for at most 24 hours.
            resourcePreferences.edit().putLong("resource_update_time", updateTime).commit();
            resourceServe.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).edit()
                .putInt("resource_retry_times", 0).commit();
            resourceServe.appContext.getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("resource_fetch_end", false).commit();
            Logger.info("ResourceServeImpl", "getResourcesFromNet start ==");
            String resVersion = bean.formatVersion();
            NetResourceParam param = new NetResourceParam();
            param.setModel(Logger.getModel());
            // The app version is sent as a fixed string, the same one used by the gif keyword
            // request.
            param.setAppVer("1.2.7");
            param.setResVer(resVersion);
            param.setResTimeStamp(bean.getTimeStamp());
            Observable observable = ((IResourceHttp) resourceServe.apiClient.service).getResources(param)
                .map(new HttpRxJavaCallback<>()).subscribeOn(Schedulers.io());
            // retry(3) resubscribes on error up to three more times, so at most four attempts are
            // made. The result is handled on the main thread.
            observable.retry(3)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResourceUpdateSubscriber(resourceServe));
          }
        } else {
          Logger.info("ResourceServeImpl", "getResourceState but space not enough.");
        }
      }
      // Common candidates are requested on every hide, with no 24-hour gate of their own.
      new CommCandidateServeImpl(this).getCommCandidateFromNet(new CommCandidateCallback());
      // 推荐动图服务：每 24 小时更新一次推荐关键词
      RecommendGifService gifService = new RecommendGifService(this);
      XtcImeEngineService gifEngine = engine;
      RecommendGifCallback gifCallback = new RecommendGifCallback();
      // Without an engine the gif keyword update is skipped and only a warning is logged.
      if (gifEngine == null) {
        Logger.warn("RecommendGifServeImpl", "imeEngineService is null.");
      } else {
        long lastGifTime = gifService.context.getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
            .getLong("rec_gif_keyword_update_time", 0L);
        long currentGifTime = System.currentTimeMillis();
        Logger.info("RecommendGifServeImpl", "currentTime:" + currentGifTime + ", lastUpdateTime:" + lastGifTime);
        // Same 24-hour gate as the resource check, but keyed on rec_gif_keyword_update_time.
        if (currentGifTime - lastGifTime < 86400000L) {
          Logger.info("RecommendGifServeImpl", "not update time");
        } else {
          SharedPreferences gifPreferences = gifService.context.getApplicationContext()
              .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
          long gifUpdateTime = System.currentTimeMillis();
          // The time is stored before the request, so a failed request is not retried until the
          // next day.
          gifPreferences.edit().putLong("rec_gif_keyword_update_time", gifUpdateTime).commit();
          ApiClient gifClient = gifService.apiClient;
          String model = Logger.getModel();
          Context clientContext = gifClient.context;
          // The request carries the device model, the watch version read through WatchDevice, and
          // the fixed app version.
          String watchVersion = new WatchDevice(clientContext).getWatchVersion();
          // The response is flattened item by item, filtered and expanded, then collected into one
          // list and handed with the engine to BackgroundTaskFunc before RecommendGifFunc maps it.
          // The subscriber runs on the main thread.
          OnSubscribeFlattenIterable.createFrom(((IRecommendGifHttp) gifClient.service)
                  .getRecommendKeywords(new NetModelAppVerParam(model, watchVersion, "1.2.7"))
                  .map(new HttpRxJavaCallback<>()).subscribeOn(Schedulers.io()).filter(new MultiFunc(23)), new MultiFunc(24),
                  RxRingBuffer.SIZE).filter(new MultiFunc(25)).flatMap(new MultiFunc(26)).toList()
              .flatMap(new BackgroundTaskFunc(1, gifService, gifEngine)).map(new RecommendGifFunc(gifService, 0))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new RecommendKeywordsSubscriber(gifService, gifCallback));
        }
      }
      // 敏感词服务：每 24 小时检查一次敏感词更新
      SensitiveWordServeImpl sensitiveServe = new SensitiveWordServeImpl(this);
      XtcImeEngineService sensitiveEngine = engine;
      SensitiveUpdateListener sensitiveCallback = new SensitiveUpdateListener();
      // The sensitive-word check likewise needs an engine, because SensitiveVersionSubscriber is
      // given it to apply the result.
      if (sensitiveEngine != null) {
        long lastSensitiveTime = getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
            .getLong("sensitive_update_time", 0L);
        long currentSensitiveTime = System.currentTimeMillis();
        Logger.info("SensitiveWordServeImpl", "currentTime:" + currentSensitiveTime + ", lastUpdateTime:" + lastSensitiveTime);
        // 86400000 ms is 24 hours, and the clock is read from the application context's
        // preferences.
        if (currentSensitiveTime - lastSensitiveTime < 86400000L) {
          Logger.info("SensitiveWordServeImpl", "not update time");
        } else {
          SharedPreferences sensitivePreferences = sensitiveServe.context.getApplicationContext()
              .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
          long sensitiveUpdateTime = System.currentTimeMillis();
          // As with gif keywords, the time is stored before the request, so one failure waits a
          // full day.
          sensitivePreferences.edit().putLong("sensitive_update_time", sensitiveUpdateTime).commit();
          ((ISensitiveWordHttp) sensitiveServe.apiClient.service).getSensitiveWord().map(new HttpRxJavaCallback<>())
              .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
              .subscribe(new SensitiveVersionSubscriber(sensitiveServe, sensitiveCallback, sensitiveEngine));
        }
      }
    }
    // 恢复默认纯输入状态
    updateFunctionPanel(false, false);
    // 模式值小于九键拼音时，恢复栈中上一个模式的视图
    if (inputModeStack.current().getValue() < NativeInputMode.kInputModeK9Pinyin.getValue()) {
      applyInputModeView(inputModeStack.pop());
    }
    // 清除语音视图数据，防止下次显示时看到上次数据
    if (voiceView != null) {
      // The voice view is kept across hides, so its old text is cleared here.
      voiceView.clearData();
    }
    // 持久化模式栈到 SharedPreferences
    Context applicationContext = getApplicationContext();
    Deque<NativeInputMode> modes = inputModeStack.modes;
    // The stack is saved only when it holds at least one mode. An empty stack leaves the
    // previously stored list in place.
    if (modes != null && !modes.isEmpty()) {
      // Each mode value is written followed by a comma, in deque order from first to last, which
      // is the order onCreate pushes back.
      StringBuilder builder = new StringBuilder();
      for (NativeInputMode mode : modes) {
        builder.append(mode.getValue());
        builder.append(",");
      }
      if (builder.length() > 0) {
        builder.substring(0, builder.length() - 1);
      }
      SharedPreferences modePreferences = applicationContext.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
      String modeString = builder.toString();
      // commit writes synchronously, so the list is stored before the views are removed.
      modePreferences.edit().putString("last_input_mode", modeString).commit();
    }
    // 移除键盘视图、B 区视图和功能面板
    removeKeyboardViews();
    removeZoneBViews();
    removeFunctionViews();
    // 释放唤醒锁
    if (wakeLock != null && wakeLock.isHeld()) {
      // Released only if still held; the 5-minute timeout from acquire may already have released
      // it.
      wakeLock.release();
    }
    // 隐藏键盘后启动 3 分钟定时器，到时释放引擎
    if (mAlarmManager == null) {
      // The manager may have been nulled by onDestroy, so it is looked up again before use.
      mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }
    // A new receiver is registered on every hide; cancelReleaseAlarm unregisters it on the next
    // show or on destroy.
    releaseReceiver = new ReleaseAlarmReceiver(this);
    registerReceiver(releaseReceiver, new IntentFilter(ACTION_RELEASE));
    Logger.info("XtcImeService", "registerReleaseReceiver:" + releaseReceiver);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent, and setPackage
    // limits delivery to this app's package.
    releaseIntent = PendingIntent.getBroadcast(this, 0,
        new Intent(ACTION_RELEASE).setPackage(getPackageName()),
        PendingIntent.FLAG_UPDATE_CURRENT);
    // 180000 ms is 3 minutes on the elapsed-realtime clock. ELAPSED_REALTIME_WAKEUP wakes the
    // device to deliver it.
    long elapsedRealtime = SystemClock.elapsedRealtime() + 180000L;
    mAlarmManager.setExact(
        AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, releaseIntent);
    Logger.info("XtcImeService", "startReleaseAlarm triggerTime: " + elapsedRealtime
        + ", receiver:" + releaseReceiver + ", PI:" + releaseIntent);
    if (debugLog) {
      Logger.info("XtcImeService_Life", "onFinishInputView");
    }
  }

  @Override
  public final void onWindowShown() {
    super.onWindowShown();
    if (debugLog) {
      Logger.info("XtcImeService_Life", "onWindowShown isInputViewShown:" + isInputViewShown() + ", isExtractViewShown:" + isExtractViewShown());
    }
    EditorInfo editorInfo = getCurrentInputEditorInfo();
    // 编辑器输入类型为 TYPE_NULL 时隐藏键盘
    if (editorInfo != null && editorInfo.inputType == InputType.TYPE_NULL) {
      Logger.error("XtcImeService", "hide ime when window show");
      setExtractViewShown(false);
      requestHideSelf(0);
    }
  }

  public final boolean enableTranslate() {
    Context context = getApplicationContext();
    boolean moduleSwitch = context.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).getBoolean("ai_trans_module_switch", false);
    boolean localSwitch = context.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).getBoolean("ai_trans_local_switch", false);
    // Translate counts as enabled only when both the module switch and the local switch are true,
    // and both default to false.
    boolean ret = moduleSwitch && localSwitch;
    Logger.info("XtcImeService", "enableTranslate:" + ret + ", moduleSwitch:" + moduleSwitch + ", localSwitch:" + localSwitch);
    return ret;
  }

  /**
   * 更新 B 区行候选。
   */
  public final void updateZoneBCandidates(boolean loadMore, int start) {
    // Requests pages of 10 candidates starting at start. loadMore appends the page; otherwise the
    // list is replaced and scrolled back to the top.
    if (engine == null || lineCandidateView == null) {
      return;
    }

    NativeCandidate[] candidates = engine.getCandidates(start, 10);
    // With no candidates, a first-page request clears the list and hides the more button. A failed
    // load-more leaves the list as it is.
    if (candidates == null || candidates.length == 0) {
      Logger.warn("XtcImeService", "can not query the ZoneB candidate list");
      if (!loadMore) {
        lineCandidateView.clearData();
        lineCandidateView.setMoreCandidateButtonVisible(View.GONE);
      }
      // With candidates known to be absent, updateTranslateVisibility shows the translate target
      // text when the engine holds content and hides the translate parts when it does not.
      updateTranslateVisibility(lineCandidateView, !TextUtils.isEmpty(engine.getContent()), false);
      return;
    }

    lineCandidateView.setSubViewVisible(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
    if (loadMore) {
      lineCandidateView.appendData(Arrays.asList(candidates));
    } else {
      // A first page replaces the data and scrolls to position 0 with offset 0.
      lineCandidateView.setData(Arrays.asList(candidates));
      if (lineCandidateView.candidateRecycler != null) {
        lineCandidateView.layoutManager.scrollToPositionWithOffset(0, 0);
      }
    }
  }

  /**
   * 更新 B 区拼音列表。
   */
  public final void updateShowZoneB() {
    if (engine == null || moreCandidateView == null) {
      return;
    }

    // The engine's zone B strings are the pinyin choices shown in moreCandidateView.
    String[] allPinyin = engine.getZoneBContent();
    int len = allPinyin == null ? 0 : allPinyin.length;
    Logger.info("XtcImeService", "updateShowZoneB zoneB size:" + len);

    NativeInputMode inputMode = inputModeStack.current();
    // With nothing to show, the adapter is emptied but the view is kept for later updates.
    if (allPinyin == null || allPinyin.length == 0) {
      Logger.warn("XtcImeService", "can not query the ZoneB pinyin list");

      // 清空拼音列表数据，保留控件实例
      PinyinListAdapter adapter = moreCandidateView.adapter;
      adapter.items.clear();
      adapter.reset();

      // 处于更多候选模式时隐藏 B 区
      if (inputMode == NativeInputMode.kInputModeMoreCandidateExt) {
        zoneBContainer.setVisibility(View.GONE);
      }
      return;
    }

    zoneBContainer.setVisibility(View.VISIBLE);
    moreCandidateView.setData(Arrays.asList(allPinyin));
    PinyinListAdapter adapter = moreCandidateView.adapter;
    // A selectedPosition of -1 leaves no pinyin selected after a reload.
    adapter.selectedPosition = -1;
    adapter.reset();
  }

  /**
   * 更新 C 区候选。
   */
  public final void updateZoneCCandidates(boolean loadMore, int start) {
    if (engine == null || candidateView == null) {
      return;
    }
    // The C list is reloaded only while it is visible, so hidden candidates are never fetched.
    if (candidateView.getVisibility() != View.VISIBLE) {
      Logger.info("XtcImeService", "C area is dismiss. do not update.");
      return;
    }

    // C zone pages hold 30 candidates, against 10 for the zone B strip.
    NativeCandidate[] candidates = engine.getCandidates(start, 30);
    if (candidates == null || candidates.length == 0) {
      Logger.warn("XtcImeService", "can not query the ZoneC candidate list");
      if (!loadMore) {
        // 仅在 C 区可见时才重置
        if (candidateView.getVisibility() == View.VISIBLE) {
          // The inner check repeats the visibility guard above, so an empty first page always
          // resets the visible list.
          candidateView.reset();
        }
      }
      return;
    }

    if (loadMore) {
      candidateView.appendCandidates(Arrays.asList(candidates));
    } else {
      // As in zone B, a first page replaces the list and scrolls to the top.
      candidateView.setData(Arrays.asList(candidates));
      LinearLayoutManager layoutManager = candidateView.layoutManager;
      if (layoutManager != null) {
        layoutManager.scrollToPositionWithOffset(0, 0);
      }
    }
  }

  /**
   * 更新 A 区输入文本展示（含样式），并与 InputConnection 同步光标。
   */
  public final void updateShowInputText(int initCursorPos) {
    // Without a session id there is nothing to draw, and the host field is left untouched.
    if (isEngineSessionEmpty()) {
      return;
    }
    // Drops any queued selection-sync message, since this call rewrites the text and selection
    // itself.
    handler.removeMessages(1002);
    long startTime = System.nanoTime();
    String text = engine.getContent();
    int zoneAStartPos = engine.getZoneAStartPos();
    int zoneASize = engine.getZoneASize();
    String zoneAContent = engine.getZoneAContent();
    String zoneACorrection = engine.getZoneACorrectionContent();
    String textSelected = engine.getCurrentSelectedText();
    String pinyinSelected = engine.getCurrentPinyin(); // 当前输入的拼音串
    // -1 means the text changed and the whole composing text must be rewritten. Any other value is
    // a char offset from onUpdateSelection, and only the selection moves.
    int connectionCursorPosition = initCursorPos;

    int enginePosTmp = engine.getCursorPos();
    Logger.logCost(startTime, "updateShowInputText");
    Logger.debug("updateShowInputText:" + text + ", len:" + (text == null ? 0 : text.length()) + ", engCursorPos:" + enginePosTmp + ", zoneAContent:" + zoneAContent + ", zoneACorrectionContent:" + zoneACorrection + ", zoneAStartPos:" + zoneAStartPos + ", zoneASize:" + zoneASize + ", textSelected:" + textSelected + ", pinyinSelected:" + pinyinSelected + ", connectionCursorPosition:" + connectionCursorPosition);
    if (engine != null && extractEditText != null) {
      InputConnection ic = getCurrentInputConnection();
      if (ic == null) return;
      // Empty engine content clears both the host field and the extract field, with no batch edit
      // and no perf record.
      if (TextUtils.isEmpty(text)) {
        ic.finishComposingText();
        ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
        extractEditText.clearComposingText();
        extractEditText.setText("");
        return;
      }

      // 1. 开启批量编辑
      long beginTime = System.nanoTime();
      // Every edit up to endBatchEdit reaches the host as one batch, so it sees the new text and
      // cursor together.
      ic.beginBatchEdit();

      // Text loaded into the engine by setInitExtractedToEngine or the restart path is wiped from
      // the host once, because the engine content now includes it. The flag is then cleared.
      if (!TextUtils.isEmpty(pendingCommitText)) {
        ic.finishComposingText();
        ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
        pendingCommitText = null;
      }

      SpannableString spannableString = new SpannableString(text);
      int totalLen = text.length();

      // With zoneASize 0 both indices stay 0, so the zone A color span is empty and the prefix and
      // suffix spans cover the text.
      int zoneAStartIndex = 0;
      int zoneAEndIndex = 0;
      if (zoneASize != 0) {
        // Engine positions are code-point counts. They are mapped to char indices before being
        // used as span bounds on the Java string.
        zoneAStartIndex = Logger.codePointToCharIndex(zoneAStartPos, text);
        zoneAEndIndex = Logger.codePointToCharIndex(zoneAStartPos + zoneASize, text);
      }
      // Example: pinyin "ni" plus selected text "你" gives boldLen 3, so three chars from the zone
      // A start are bold.
      int boldLen = (TextUtils.isEmpty(pinyinSelected) ? 0 : pinyinSelected.length()) + (TextUtils.isEmpty(textSelected) ? 0 : textSelected.length());
      if (boldLen > 0) {
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), zoneAStartIndex, zoneAStartIndex + boldLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      }
      // 纠错内容与 A 区不同的字符加彩色下划线
      if (!TextUtils.isEmpty(zoneACorrection)) {
        // Correction and text are compared char by char from the zone A start. For text "我去学校",
        // zone A start 2 and correction "学孝", only index 3 differs and gets the underline. The
        // correction must fit inside text from that start.
        for (int i = 0; i < zoneACorrection.length(); i++) {
          int globalIndex = zoneAStartIndex + i;
          char charZoneA = text.charAt(globalIndex);
          char charSelect = zoneACorrection.charAt(i);
          if (charZoneA != charSelect) {
            spannableString.setSpan(
                new ColoredUnderlineSpan(getApplicationContext().getResources().getColor(R.color.font_cor_0100)),
                globalIndex,
                globalIndex + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
          }
        }
      }
      // 前部分颜色
      if (zoneAStartIndex > 0) {
        // Text before zone A gets the font_cor_0200 color, and zone A below gets font_cor_0100.
        spannableString.setSpan(new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.font_cor_0200)), 0, zoneAStartIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      }
      // A 区颜色
      spannableString.setSpan(
          new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.font_cor_0100)),
          zoneAStartIndex,
          zoneAEndIndex,
          Spannable.SPAN_INCLUSIVE_INCLUSIVE
      );
      // 后部分颜色
      if (zoneAEndIndex < totalLen) {
        // Text after zone A returns to the font_cor_0200 color, up to the end of the string.
        spannableString.setSpan(new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.font_cor_0200)), zoneAEndIndex, totalLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      }

      if (connectionCursorPosition != -1) {
        // 光标移动：仅更新 selection
        ic.setSelection(connectionCursorPosition, connectionCursorPosition);
      } else {
        // 文本变化：重设 composing text
        ic.finishComposingText();
        // The whole host field is emptied before the styled text is set as composing text, so host
        // and engine contents stay equal.
        ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
        ic.setComposingText(spannableString, 1);

        // The caret goes to the engine's cursor, converted from code points to a char index in the
        // new text.
        int cursorPosTmp = Logger.codePointToCharIndex(engine.getCursorPos(), text);
        ic.setSelection(cursorPosTmp, cursorPosTmp);
        Logger.debug("appendExtractEditText:" + spannableString);
      }

      if (!TextUtils.isEmpty(spannableString)) {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        // Only single-line editors push the host's extracted text into the extract field here, and
        // only when the two differ.
        if (editorInfo != null && Logger.isSingleLineInputType(editorInfo.inputType)) {
          ExtractedText extractedText;
          InputConnection inputConnection = getCurrentInputConnection();
          if (inputConnection != null && (extractedText = inputConnection.getExtractedText(EMPTY_EXTRACT_REQUEST, 0)) != null) {
            EditText editText = extractEditText;
            if (editText != null && !TextUtils.equals(editText.getText(), extractedText.text)) {
              // When the host text matches the styled string in content, the spanned copy is used
              // so the extract field keeps the colors and underlines.
              if (TextUtils.equals(spannableString, extractedText.text)) {
                extractedText.text = spannableString;
              }
              extractEditText.setExtractedText(extractedText);
            }
          }
        }
      }
      // 3. 结束批量编辑
      ic.endBatchEdit();
      // Recorded so the selection handler can tell whether the host still shows exactly what this
      // method last wrote.
      lastExtractString = text;
      // inputStartNanos is set by sendInputText2Engine and zeroed after one record, so cursor-only
      // redraws and mode switches add no samples.
      if (inputStartNanos > 0L) {
        // 记录各输入模式的响应耗时
        if (InputPerfStatistics.instance == null) {
          synchronized (InputPerfStatistics.class) {
            if (InputPerfStatistics.instance == null) {
              InputPerfStatistics.instance = new InputPerfStatistics();
            }
          }
        }
        InputPerfStatistics stats = InputPerfStatistics.instance;
        NativeInputMode mode = inputModeStack.current();
        double costMillis = Logger.elapsedMillis(inputStartNanos);
        // Each mode keeps a count, a total and a maximum in milliseconds. Emoji mode adds only to
        // the "other" count and total, and modes not listed record nothing.
        switch (mode) {
          case kInputModeK9Pinyin:
            stats.k9Count += 1L;
            stats.k9TotalDuration += costMillis;
            if (costMillis > stats.k9MaxDuration) {
              stats.k9MaxDuration = costMillis;
            }
            break;
          case kInputModeK26Pinyin:
            stats.k26Count += 1L;
            stats.k26TotalDuration += costMillis;
            if (costMillis > stats.k26MaxDuration) {
              stats.k26MaxDuration = costMillis;
            }
            break;
          case kInputModeHandwrite:
            stats.handwriteCount += 1L;
            stats.handwriteTotalDuration += costMillis;
            if (costMillis > stats.handwriteMaxDuration) {
              stats.handwriteMaxDuration = costMillis;
            }
            break;
          case kInputModeNumberSymbolLetter:
            stats.numberSymCount += 1L;
            stats.numberSymTotalDuration += costMillis;
            if (costMillis > stats.numberSymMaxDuration) {
              stats.numberSymMaxDuration = costMillis;
            }
            break;
          case kInputModeEmojiExt:
            stats.otherCount += 1L;
            stats.otherTotalDuration += costMillis;
            break;
          default:
            break;
        }
        inputStartNanos = 0L;
      }
      Logger.logCost(beginTime, "appendExtractEditText");
    }
  }

  /**
   * Returns true only when something was deleted. The long-press handler stops repeating on false.
   */
  public final boolean handleDelete() {
    if (engine == null) {
      return false;
    }
    NativeInputMode currInputMode = inputModeStack.current();
    // In voice mode the engine backs up first, and the host is edited directly only when a final
    // voice result is on screen.
    if (currInputMode == NativeInputMode.kInputModeVoice) {
      // 处于语音时，先直接响应退格键
      engine.onBack();
      // 语音结果已上屏时，直接删除光标前一个字符
      if (voiceView != null && voiceView.mVoiceBtnShowing && voiceView.mIsFinal) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
          return false;
        }
        ic.finishComposingText();
        CharSequence charBeforeCursor = ic.getTextBeforeCursor(2, 0);
        if (!TextUtils.isEmpty(charBeforeCursor)) {
          // Two chars that form one code point, such as an emoji's surrogate pair, are deleted
          // together. Otherwise one char is removed, so "ab" loses only "b".
          ic.deleteSurroundingText(charBeforeCursor.length() == 2 && Logger.codePointLength(charBeforeCursor) == 1 ? 2 : 1, 0);
          // 更新编辑框
          EditorInfo info = getCurrentInputEditorInfo();
          // Single-line editors copy the host text back into the extract field after the direct
          // delete.
          if (info != null && Logger.isSingleLineInputType(info.inputType)) {
            ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (null != extractEditText && null != extractedText) {
              extractEditText.setExtractedText(extractedText);
            }
          }
          return true;
        }
      }
      // Voice mode with no final result, or with nothing before the cursor, reports no delete and
      // ends any long-press repeat.
      return false;
    }

    InputConnection ic = getCurrentInputConnection();
    if (ic == null) return false;
    // 删除前检查是否有可编辑的内容
    ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
    // An empty host field means nothing to delete, which also stops long-press repeats.
    if (extractedText == null || TextUtils.isEmpty(extractedText.text)) {
      return false;
    }

    // Any edit clears the translated-state highlight on both line candidate strips.
    setTranslateHighlight(lineCandidateView, false);
    if (handwriteView != null) {
      setTranslateHighlight(handwriteView.getLineCandidateView(), false);
    }
    // The engine backs up one unit, then the text, zone B candidates, handwriting candidates,
    // pinyin list and C zone are all reloaded.
    engine.onBack();
    updateShowInputText(-1);
    refreshCandidates();
    refreshHandwriteCandidates();
    updateShowZoneB();
    refreshZoneC();
    // Deleting the last zone A unit while in more-candidate mode returns to the popped mode.
    if (engine.getZoneASize() == 0 && inputModeStack.current() == NativeInputMode.kInputModeMoreCandidateExt) {
      forceSwitchKeyboard(inputModeStack.pop());
      refreshCandidates();
    }
    return true;
  }

  /**
   * 提交引擎内容并销毁会话，重置翻译状态。
   */
  public final void commitEngine() {
    if (engine == null) {
      return;
    }

    // commit runs before destroySession, so the engine's content is committed while the session
    // still exists. sendInputText2Engine creates a new session on the next input.
    engine.commit();
    engine.destroySession();
    hasTranslate = false;
  }

  /** 引擎会话是否为空（未创建或已销毁），用于各处提前返回。 */
  public final boolean isEngineSessionEmpty() {
    // A session id of 0 is treated as no session, the same as a null engine.
    return engine == null || engine.getCurrentSessionId() == 0L;
  }

  /** 引擎是否已初始化。 */
  public final boolean hasEngineInit() {
    synchronized (engineLock) {
      // Taken under engineLock so that it does not read the engine while initImeEngine or
      // releaseEngine is replacing it.
      return engine != null && engine.hasEngineInit();
    }
  }

  /**
   * 初始化引擎：准备字库资源、创建会话并设置默认推荐词。
   */
  public final void initImeEngine() {
    // The whole setup runs under engineLock, so hasEngineInit and releaseEngine wait until the new
    // engine and session exist.
    long startTime = System.nanoTime();
    synchronized (engineLock) {
      resourceServe.checkAssetDictUpdate();
      String resourcePath = Logger.getResourcePath(this);
      // The bundled dictionary is copied out only when the resource path has no dictionary files.
      if (!ResourceServe.hasDictFiles(resourcePath)) {
        resourceServe.copyAssetDict();
      }
      engine = new XtcImeEngineService(NativeTraits.resourcePath(getApplicationContext()));
      engine.createSession();
      String commCandidates = getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
          .getString("comm_candidate_list", "");
      List<String> words = new ArrayList<>();
      if (!TextUtils.isEmpty(commCandidates)) {
        // Common candidates saved as a comma-separated preference become the default
        // recommendation list; an empty preference leaves it unset.
        words = Arrays.asList(commCandidates.split(","));
      }
      if (words != null && !words.isEmpty()) {
        engine.setDefaultRecommendWords(words);
      }
      // The recommendation function is set whether or not a saved word list was found.
      engine.setDefaultRecommendWordsFunc(getApplicationContext());
    }
    Logger.logCost(startTime, "initImeEngine");
  }

  public final void setNeedReInit(boolean reInit) {
    synchronized (engineLock) {
      // Written under engineLock to pair with the locked read in onStartInputView.
      needReInit = reInit;
    }
  }

  public final void cancelReleaseAlarm() {
    Logger.info("XtcImeService", "cancelReleaseAlarm receiver:" + releaseReceiver + ", PI:" + releaseIntent);
    // The receiver is unregistered only if one was registered, which lets this run safely on first
    // show and on destroy.
    if (releaseReceiver != null) {
      unregisterReceiver(releaseReceiver);
    }
    Logger.info("XtcImeService", "unregisterReleaseAlarmReceiver:" + releaseReceiver);
    if (mAlarmManager != null && releaseIntent != null) {
      // Both the alarm and the PendingIntent are cancelled, and then both fields are nulled, so a
      // second call does nothing.
      mAlarmManager.cancel(releaseIntent);
      releaseIntent.cancel();
    }
    releaseReceiver = null;
    releaseIntent = null;
    Logger.info("XtcImeService", "cancelReleaseAlarm end.");
  }

  public final void handleBack() {
    // In commMode, closing means sending. Otherwise the host field is emptied, the keyboard hides
    // and the engine commits.
    if (commMode) {
      commSendFunction();
    } else {
      InputConnection ic = getCurrentInputConnection();
      if (ic == null) return;
      ic.finishComposingText();
      ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
      requestHideSelf(0);
      commitEngine();
    }
  }

  public final void commSendFunction() {
    InputConnection ic = getCurrentInputConnection();
    if (ic == null) return;
    if (engine == null) return;

    // The batch wraps the rewrite and the Enter key. Each early return after it still calls
    // endBatchEdit so the begin and end stay paired.
    ic.beginBatchEdit();
    ic.finishComposingText();

    // 取编辑框中的文本
    ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
    if (extractedText == null || extractedText.text == null) {
      ic.endBatchEdit();
      return;
    }
    String commitString = extractedText.text.toString();

    // 引擎有过滤敏感词后的内容时，改为发送该内容
    String contentFilterDelimiters = engine.getContentFilterDelimiters();
    // A non-empty result from getContentFilterDelimiters replaces the host text as the string to
    // send.
    if (!TextUtils.isEmpty(contentFilterDelimiters)) {
      commitString = contentFilterDelimiters;
    }

    // 清空编辑器并重新写入，然后发送回车
    ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
    // The host field is emptied and refilled with the final string, leaving the cursor after it.
    ic.commitText(commitString, 1);

    long currentTimeMillis = SystemClock.uptimeMillis();
    // A single ACTION_UP Enter event is sent, flagged as a soft-keyboard editor action from the
    // virtual keyboard device.
    ic.sendKeyEvent(new KeyEvent(currentTimeMillis, currentTimeMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
    Logger.info("XtcImeService", "commSendFunction: " + commitString);
    ic.endBatchEdit();

    // After sending, the keyboard hides and the engine commits and ends its session.
    requestHideSelf(0);
    commitEngine();
  }

  /**
   * 释放所有引擎资源。
   * 在 IME 销毁时调用。
   */
  public final void releaseEngine() {
    synchronized (engineLock) {
      // Release and null happen under engineLock, so no locked reader sees a released engine.
      if (engine != null) {
        engine.release();
        engine = null;
      }
    }
  }

  /**
   * 释放语音视图及其持有的语音识别资源。
   */
  public final void releaseVoiceEngine() {
    // The static VoiceKeyboardView.sInstance and the audio-focus callback are cleared, so the
    // next voice switch builds a new view.
    VoiceKeyboardView view = voiceView;
    // Nothing happens when no voice view was ever shown. The ASR helper is released only when the
    // view still holds a context.
    if (view != null) {
      view.clearData();
      view.mAsrListener = null;
      Context context = view.mContext;
      if (context != null) {
        AsrManagerHelper.getInstance(context).release();
      }
      AudioFocusUtil.getInstance().focusCallback = null;
      Handler voiceHandler = view.mHandler;
      if (voiceHandler != null) {
        // Pending voice handler messages are removed before the handler is dropped, so none runs
        // against the cleared view.
        voiceHandler.removeCallbacksAndMessages(null);
        view.mHandler = null;
      }
      view.mExtractEditText = null;
      view.mCommFunctionForwarder.mDelegate = null;
      VoiceKeyboardView.sInstance = null;
      view.mContext = null;
      Logger.info("VoiceKeyboardView", "release");
      voiceView = null;
    }
  }

  /** 处理删除按钮的触摸事件，长按启动连续删除。 */
  public final class DeleteTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Press sends message 1001 at once. The handler deletes, counts a repeat and schedules
          // the next one.
          view.setSelected(true);
          handler.sendEmptyMessage(1001);
          return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // A release before the first handler run finds the count at 0 and deletes once here.
          // removeMessages then drops the queued 1001, so a quick tap deletes exactly once.
          if (deleteRepeatCount == 0) {
            handleDelete();
          }
          deleteRepeatCount = 0;
          view.setSelected(false);
          // Clearing queued 1001 messages ends the repeat chain when the finger lifts or the
          // gesture is cancelled.
          handler.removeMessages(1001);
          return true;
        default:
          return false;
      }
    }
  }

  /** ImeHandler：处理长按删除、光标更新、请求显示键盘等异步消息。 */
  public final class ImeHandler extends Handler {
    @Override
    public final void handleMessage(Message message) {
      // Messages 1001 to 1003 cover long-press delete, debounced selection sync and a forced show.
      super.handleMessage(message);
      switch (message.what) {
        case 1001: {
          // 长按删除：删除成功后按递减间隔继续
          if (!handleDelete()) {
            deleteRepeatCount = 0;
            handler.removeMessages(1001);
            break;
          }
          // The delay shrinks by longPressInterval on each repeat and stops at 0. With 200 ms, the
          // first repeat waits 400 ms, the second 200 ms, and every later one fires with no delay.
          // deleteRepeatCount counts the repeats; a release or a failed delete resets it.
          int delayTime = 400 - longPressInterval * deleteRepeatCount;
          if (delayTime < 0) {
            delayTime = 0;
          }
          deleteRepeatCount++;
          handler.sendEmptyMessageDelayed(1001, delayTime);
          break;
        }
        case 1002: {
          // arg2 carries the host's new selection end as a char offset, and arg1 is not read.
          int newSelEnd = message.arg2;
          // The sync locks on the service instance while it reads the engine cursor and extract
          // text.
          synchronized (XtcIme.this) {
            if (!isEngineSessionEmpty()) {
              String currExtractString = null;
              EditText editText = extractEditText;
              if (editText != null && editText.getText() != null) {
                currExtractString = extractEditText.getText().toString();
              }
              int extractTextLen = currExtractString == null ? 0 : currExtractString.length();
              int extractStringLen = Logger.codePointLength(currExtractString);
              int enginePos = engine.getCursorPos();
              // If char and code-point lengths are equal, the offset is used as it is. Otherwise
              // it is converted. For "a😀b", newSelEnd 3 becomes codePointCount(0, 3) = 2.
              int newCursorPos = (extractStringLen == extractTextLen || newSelEnd <= 0 || currExtractString == null) ? newSelEnd : currExtractString.codePointCount(0, newSelEnd);
              Logger.info("XtcImeService", "doUpdateSelection engineCursorPos:" + enginePos + ", newSelEnd:" + newSelEnd + ", newCursorPos:" + newCursorPos + ", currExtractString:" + currExtractString + ", mLastExtractString:" + lastExtractString);
              // The engine cursor is moved only when it differs and the extract field still holds
              // exactly what updateShowInputText last wrote, which marks the change as a caret
              // move.
              boolean needUpdate = (enginePos != newSelEnd || enginePos != newCursorPos) && (currExtractString != null && currExtractString.equals(lastExtractString));
              // In voice mode the engine cursor follows the host only after a final result is
              // shown, capped at the content's char length.
              if (inputModeStack.current() == NativeInputMode.kInputModeVoice) {
                if (voiceView != null && voiceView.mVoiceBtnShowing && voiceView.mIsFinal && needUpdate) {
                  String content = engine.getContent();
                  int len = !TextUtils.isEmpty(content) ? content.length() : 0;
                  engine.setCursorPos(Math.min(newCursorPos, len));
                  handler.removeMessages(1002);
                  Logger.info("XtcImeService", "doUpdateSelection engine setCursorPos:" + newCursorPos + ", newSelEnd:" + newSelEnd);
                }
                lastExtractString = currExtractString;
              } else {
                // In other modes the cursor change redraws zone A with the new offset and reloads
                // zone B, the C zone and candidates.
                if (needUpdate) {
                  engine.setCursorPos(newCursorPos);
                  updateShowInputText(newSelEnd);
                  updateShowZoneB();
                  refreshZoneC();
                  refreshCandidates();
                }
                // The snapshot is updated on every run, so a later text change that this class did
                // not write is not taken as a caret move.
                lastExtractString = currExtractString;
                // As in handleDelete, an empty zone A in more-candidate mode switches back to the
                // popped mode.
                if (engine.getZoneASize() == 0 && inputModeStack != null && inputModeStack.current() == NativeInputMode.kInputModeMoreCandidateExt) {
                  forceSwitchKeyboard(inputModeStack.pop());
                  refreshCandidates();
                }
              }
            }
          }
          break;
        }
        case 1003:
          // requestShowSelf exists from API 28 (P). On older versions the message is ignored.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestShowSelf(InputMethodManager.SHOW_FORCED);
          }
          break;
        default:
          break;
      }
    }
  }

  // ──────── A 区渲染 ────────

  /** 把编辑框中已有的文本设置到引擎。 */
  public final void setInitExtractedToEngine(int newInputCursorPos) {
    // Loads the host's current text into the engine as its starting content and places the engine
    // cursor.
    InputConnection ic = getCurrentInputConnection();
    if (ic == null || engine == null) {
      return;
    }
    int enginePos, newPos;
    ExtractedText extractedText = ic.getExtractedText(EMPTY_EXTRACT_REQUEST, 0);
    if (extractedText == null || extractedText.text == null) {
      return;
    }

    // Setting pendingCommitText makes the next updateShowInputText clear the host field, since the
    // engine now holds this text.
    pendingCommitText = extractedText.text.toString();
    enginePos = engine.getCursorPos();
    // An empty host field just clears the engine and leaves the selection alone.
    if (TextUtils.isEmpty(pendingCommitText)) {
      engine.onClear();
      return;
    }

    Logger.info("XtcImeService", "setInitExtractedToEngine extractedText:" + extractedText.text + ", extractPoint:" + pendingCommitText.codePointCount(0, extractedText.selectionStart) + ", enginePoint:" + engine.getCursorPos());
    // Cursor choice: an explicit position wins, then a non-zero engine cursor, then the host
    // selection start in code points. For "ab😀c" with selectionStart 4, the fallback is 3.
    newPos = pendingCommitText.codePointCount(0, extractedText.selectionStart);
    if (newInputCursorPos != -1) {
      newPos = newInputCursorPos;
    } else if (enginePos != 0) {
      newPos = enginePos;
    }
    // The engine is cleared before the host text is set as its initial content, so earlier content
    // is not kept.
    engine.onClear();
    engine.setInitContent(pendingCommitText);
    engine.setCursorPos(newPos);
    int cursorPosTmp = Logger.codePointToCharIndex(newPos, extractedText.text);
    // The host caret is set from the chosen code-point position, converted back to a char index in
    // the host text.
    ic.setSelection(cursorPosTmp, cursorPosTmp);
  }

  @Override
  public final void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                      int newSelStart, int newSelEnd,
                                      int candidatesStart, int candidatesEnd) {
    super.onUpdateSelection(
        oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

    // Selection events before the mode stack exists are ignored.
    if (inputModeStack == null) {
      return;
    }
    // Removing the queued message and posting a new one 50 ms later merges rapid selection changes
    // into a single sync.
    handler.removeMessages(1002);
    Message message = handler.obtainMessage(1002);
    message.arg1 = newSelStart;
    message.arg2 = newSelEnd;
    handler.sendMessageDelayed(message, 50L);
  }

  @Override
  public final void onUpdateExtractedText(int token, ExtractedText text) {
    super.onUpdateExtractedText(token, text);
    if (extractEditText != null) {
      updateExtractLayout();
    }
    // Voice mode keeps its own text handling and skips the trimming below.
    if (inputModeStack.current() == NativeInputMode.kInputModeVoice) {
      return;
    }
    if (text == null || TextUtils.isEmpty(text.text) || isEngineSessionEmpty()) {
      return;
    }
    int currPos = Logger.codePointLength(text.text);
    int enginePos = Logger.codePointLength(engine.getContent());
    int engineCursorPos = engine.getCursorPos();
    int zoneASize = engine.getZoneASize();
    int zoneAStartPos = engine.getZoneAStartPos();
    // Extra engine text is backed out only when there is no zone A or zone A ends before the
    // cursor. Example: engine 5 code points and host 3 gives two onBack calls.
    if (enginePos > currPos && (zoneASize == 0 || zoneAStartPos + zoneASize < engineCursorPos)) {
      int backLen = enginePos - currPos;
      for (int i = 0; i < backLen; i++) {
        engine.onBack();
      }
      Logger.info("XtcImeService", "onUpdateExtractedText backLen:" + backLen);
      updateShowInputText(-1);
    }
  }

  @Override
  public final void onUpdateExtractingVisibility(EditorInfo info) {}

  public final void updateExtractLayout() {
    // The selection is saved before the line mode changes and restored afterwards.
    int selectionStart = extractEditText.getSelectionStart();
    // The layout and selection changes are wrapped in internal-change calls on the
    // ExtractEditText.
    extractEditText.startInternalChanges();
    NativeInputMode currentMode = inputModeStack.current();
    ViewGroup.LayoutParams inputTextViewParams = extractEditText.getLayoutParams();
    ViewGroup.LayoutParams keyParams = inputArea.getLayoutParams();
    // Display height drives the split: the keyboard area gets whatever the text field leaves.
    int height = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    extractEditText.setHorizontallyScrolling(false);
    Resources resources;
    // Voice mode uses a scrollable multi-line field at the larger height. Every other mode uses
    // one line at the smaller height.
    if (currentMode == NativeInputMode.kInputModeVoice) {
      // 多行
      extractEditText.setSingleLine(false);
      extractEditText.setVerticalScrollBarEnabled(true);
      resources = getResources();
      inputTextViewParams.height = resources.getDimensionPixelSize(R.dimen.inputmethod_height_max_32inch);
    } else {
      // 单行
      extractEditText.setSingleLine(true);
      extractEditText.setMaxLines(1);
      extractEditText.setVerticalScrollBarEnabled(false);
      resources = getResources();
      inputTextViewParams.height = resources.getDimensionPixelSize(R.dimen.inputmethod_height_min_32inch);
    }
    // Example: a display 360 px tall and a text field 60 px tall leave 300 px for the keyboard
    // area.
    keyParams.height = height - inputTextViewParams.height;

    extractEditText.setLayoutParams(inputTextViewParams);
    inputArea.setLayoutParams(keyParams);
    extractEditText.setSelection(selectionStart);
    extractEditText.finishInternalChanges();
  }

  // ──────── 键盘切换 ────────

  /**
   * 切换键盘到指定输入模式。
   * 引擎存在过滤敏感词后的内容时，先把该内容重新写入编辑器并同步到引擎，再强制切换。
   *
   * @param inputMode 要切换到的目标输入模式
   */
  public final void switchInputMode(NativeInputMode inputMode) {
    // Asking for the current mode does nothing, so no view is rebuilt.
    if (inputModeStack.current() == inputMode) {
      return;
    }
    InputConnection ic = getCurrentInputConnection();
    if (ic != null && engine != null) {
      String contentFilterDelimiters = engine.getContentFilterDelimiters();
      // Only when the engine reports filtered content is the host rewritten with the
      // asterisk-masked text before the switch.
      if (!TextUtils.isEmpty(contentFilterDelimiters)) {
        ic.beginBatchEdit();
        String content = engine.getContentAsteriskSensitiveWord(contentFilterDelimiters);
        int enginePos = engine.getCursorPos();
        ExtractedText extractedText = ic.getExtractedText(EMPTY_EXTRACT_REQUEST, 0);
        if (extractedText != null
            && extractedText.text != null) {
          String s = extractedText.text.toString();
          int lengthDiff = s.length() - content.length();
          // The engine cursor is shifted back by the length difference between host and masked
          // text, with 0 as the floor. Host length 8, content length 6 and engine cursor 7 give 5.
          int newEnginePos = Math.max(enginePos - lengthDiff, 0);
          Logger.info("XtcImeService", "extractedTextStr:" + s + ", content:" + content + ", enginePos:" + enginePos + ", delimitersLen:" + lengthDiff);
          // The engine cursor is moved only when the host text is non-empty and differs from the
          // masked content.
          if (!TextUtils.isEmpty(s) && !s.equals(content)) {
            engine.setCursorPos(newEnginePos);
          }
          enginePos = newEnginePos;
        }

        ic.finishComposingText();
        ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
        ic.commitText(content, 1);

        // The rewritten host text is loaded back into the engine with the adjusted cursor, inside
        // the same batch edit.
        setInitExtractedToEngine(enginePos);
        ic.endBatchEdit();
      }
    }
    forceSwitchKeyboard(inputMode);
  }

  /**
   * 强制切换到指定输入模式：设置引擎模式、重建视图并刷新显示。
   *
   * @param inputMode 目标输入模式
   */
  public final void forceSwitchKeyboard(NativeInputMode inputMode) {
    if (engine != null) {
      // The engine's mode is set before the views change, so the redraws below read content for
      // the new mode.
      engine.setInputMode(inputMode);
    }
    long beginNanos = System.nanoTime();
    // Zeroing the start time keeps the redraw after a switch out of the per-mode timing.
    inputStartNanos = 0L;
    // 重置各模式的输入记录标记
    InputModeManager modeManager = InputModeManager.getInstance();
    // Every mode's active flag is cleared on a switch.
    modeManager.k9Active = false;
    modeManager.k26Active = false;
    modeManager.handwriteActive = false;
    modeManager.numberSymActive = false;
    modeManager.emojiActive = false;
    modeManager.voiceActive = false;
    applyInputModeView(inputMode);
    Logger.logCost(beginNanos, "forceSwitchKeyboard =showKeyboardView=" + inputMode);
    // Zone A is rewritten as changed text (-1), zone B reloads, and the extract field height is
    // recomputed for the new mode.
    updateShowInputText(-1);
    refreshCandidates();
    updateExtractLayout();
  }

  // ──────── 监听器 ────────

  /** B 区候选词点击监听器。 */
  public final CandidateClickListener candidateClickListener = new CandidateClickListener(this, 5);

  /** B 区候选词加载更多监听器。 */
  public final CandidateClickListener lineLoadMoreListener = new CandidateClickListener(this, 6);

  /** B 区拼音点击监听器。 */
  public final CandidateClickListener pinyinClickListener = new CandidateClickListener(this, 9);

  /** B 区"更多"按钮点击监听器。 */
  public final InputModeClickListener moreCandidateButtonClick = new InputModeClickListener(this, 0);

  /** C 区候选词点击监听器。 */
  public final CandidateClickListener zoneCCandidateClickListener = new CandidateClickListener(this, 7);

  /** C 区加载更多监听器。 */
  public final CandidateClickListener zoneCLoadMoreListener = new CandidateClickListener(this, 8);

  /** B 区数字符号面板点击监听器。 */
  public final CandidateClickListener numberItemClickListener = new CandidateClickListener(this, 10);

  /** 数字符号键盘点击监听器。 */
  public final CandidateClickListener symbolItemClickListener = new CandidateClickListener(this, 11);

  /** 数字符号键盘滚动监听器。 */
  public final CandidateClickListener keyboardScrollListener = new CandidateClickListener(this, 12);

  /** Emoji 键盘点击监听器。 */
  public final CandidateClickListener emojiItemClickListener = new CandidateClickListener(this, 0);

  /** 颜文字键盘点击监听器。 */
  public final CandidateClickListener faceItemClickListener = new CandidateClickListener(this, 1);

  /** 推荐表情点击监听器。 */
  public final CandidateClickListener expressionItemClickListener = new CandidateClickListener(this, 2);

  /** 手写 B 区候选点击监听器。 */
  public final CandidateClickListener handwriteCandidateItemClick = new CandidateClickListener(this, 3);

  /** 手写 B 区加载更多监听器。 */
  public final CandidateClickListener handwriteLoadMoreListener = new CandidateClickListener(this, 4);

  /** 翻译点击监听器：将当前编辑器内容发送翻译请求，并在行候选区显示状态。 */
  public final class TranslateClickListener implements View.OnClickListener {
    /**
     * The outer service, held explicitly for the nested failure callback.
     */
    public final XtcIme ime = XtcIme.this;
    /**
     * The strip this listener writes its status text into, either the pinyin strip or the
     * handwriting strip.
     */
    public LineCandidateView lineCandidateView;

    /** Failure end of one translation (AiTranslateSubscriber); success is handled there. */
    public final class TranslateCallbackImpl implements TranslateCallback {
      /**
       * The outer listener, reachable from the failure callback.
       */
      public final TranslateClickListener clickListener = TranslateClickListener.this;

      @Override
      public final void onFailure() {
        // 翻译失败：恢复目标语言文本并提示
        setTranslateLanguageText(lineCandidateView);
        // On failure the target-language label returns before the toast, replacing the in-progress
        // text.
        XtcImeToast.getInstance(XtcIme.this).showToast(getResources().getString(R.string.translate_fail));
      }
    }

    public TranslateClickListener(LineCandidateView lineCandidateView) {
      this.lineCandidateView = lineCandidateView;
    }

    @Override
    public final void onClick(View v) {
      // Each check below ends the click with the same failure toast: no connection or engine,
      // empty host text, a translation already marked, or whitespace-only text.
      InputConnection ic = getCurrentInputConnection();
      if (ic == null || engine == null) {
        Logger.error("XtcImeService", "mTranslateClickListener but conn:" + ic);
        XtcImeToast.getInstance(XtcIme.this).showToast(getResources().getString(R.string.ai_trans_failed));
        return;
      }

      ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
      if (extractedText == null || TextUtils.isEmpty(extractedText.text)) {
        Logger.error("XtcImeService", "mTranslateClickListener but extractedText:" + (extractedText == null ? null : extractedText.text));
        XtcImeToast.getInstance(XtcIme.this).showToast(getResources().getString(R.string.ai_trans_failed));
        return;
      }

      // hasTranslate is the service-wide flag that setTranslateHighlight writes, so one
      // translation is allowed until an edit clears it.
      if (hasTranslate) {
        Logger.error("XtcImeService", "mTranslateClickListener but mHasTranslate is true");
        XtcImeToast.getInstance(XtcIme.this).showToast(getResources().getString(R.string.ai_trans_failed));
        return;
      }

      String content = extractedText.text.toString();
      boolean allSpace = true;
      if (content != null) {
        for (int i = 0; i < content.length(); i++) {
          if (!Character.isWhitespace(content.charAt(i))) {
            allSpace = false;
            break;
          }
        }
      }
      if (allSpace) {
        Logger.error("XtcImeService", "mTranslateClickListener but content is all space.");
        XtcImeToast.getInstance(XtcIme.this).showToast(getResources().getString(R.string.ai_trans_failed));
        return;
      }

      // 先显示「翻译中」
      lineCandidateView.setTranslateText(getResources().getString(R.string.ai_trans_translating));

      // 获取目标语言
      String[] targetServerNames = getResources().getStringArray(R.array.ai_trans_target_language_server);
      // The stored language index defaults to 1. An index outside the server-name array falls back
      // to "en".
      int targetLanguageIndex = getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).getInt("ai_trans_target_language_index", 1);
      String serverName;
      if (targetServerNames != null && targetServerNames.length > 0 && targetLanguageIndex < targetServerNames.length) {
        serverName = targetServerNames[targetLanguageIndex];
      } else {
        serverName = "en";
      }

      // 发送翻译请求
      Logger.info("XtcImeService", "translate serverName:" + serverName + ", serverLen:"
          + (targetServerNames == null ? 0 : targetServerNames.length)
          + ", index:" + targetLanguageIndex);
      // The source language is always sent as "auto", so detection is left to the service.
      String translateFrom = "auto";
      String translateTo = serverName;
      NetAiTranslateParam param = new NetAiTranslateParam(translateFrom, serverName, content);
      // A new ApiClient is built on every click. AiTranslateSubscriber receives the result on the
      // main thread, and the failure path comes back through the callback.
      ApiClient apiClient = new ApiClient(getApplicationContext(), 0);
      TranslateCallbackImpl callback = new TranslateCallbackImpl();
      ((IAiTranslateHttp) apiClient.service).toTranslate(param).map(new HttpRxJavaCallback<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AiTranslateSubscriber(callback));

      Context context = getApplicationContext();
      if (context != null) {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("trans_from", translateFrom);
        parameter.put("trans_to", translateTo);
        // The usage event records the source and target language codes.
        BehaviorUtil.countEvent(context, "xtc_ime_ai_trans", null, null, parameter);
        Logger.info("BigdataUtil", "useAiTranslateTimes translateFrom:" + translateFrom + ", translateTo:" + translateTo);
      }
    }
  }

  /** 去翻译点击监听器：点击后隐藏按钮并显示目标语言。 */
  public final class ToTranslateClickListener implements View.OnClickListener {
    public LineCandidateView lineCandidateView;

    public ToTranslateClickListener(LineCandidateView lineCandidateView) {
      this.lineCandidateView = lineCandidateView;
    }

    @Override
    public final void onClick(View v) {
      // The button hides itself and the strip switches to showing the target language.
      if (lineCandidateView != null) {
        lineCandidateView.setToTranslateButtonVisible(View.GONE);
        setTranslateLanguageText(lineCandidateView);
      }
    }
  }

  /** 设置翻译目标语言文本。 */
  public final void setTranslateLanguageText(LineCandidateView lineCandidateView) {
    if (lineCandidateView == null) {
      return;
    }
    boolean enableTranslate = enableTranslate();
    // Nothing changes unless both translate switches are on.
    if (!enableTranslate) {
      return;
    }

    Logger.info("XtcImeService", "setTranslateLanguageText");
    lineCandidateView.setSubViewVisible(View.GONE, View.GONE, View.VISIBLE, View.GONE);

    String[] targetLanguageNames = getResources().getStringArray(R.array.ai_trans_target_language_name);
    int targetLanguageIndex = getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).getInt("ai_trans_target_language_index", 1);
    // With an index outside the name array, the strip's views switch but its text is left
    // unchanged.
    if (targetLanguageNames != null && targetLanguageNames.length > 0 && targetLanguageIndex < targetLanguageNames.length) {
      lineCandidateView.setTranslateText(getResources().getString(R.string.ai_trans_to_prefix) + targetLanguageNames[targetLanguageIndex]);
    }
  }

  /** 设置翻译按钮高亮状态。 */
  public final void setTranslateHighlight(LineCandidateView lineCandidateView, boolean hasTranslate) {
    if (lineCandidateView == null) {
      return;
    }
    // Also sets the service-wide hasTranslate, so clearing the highlight on either strip clears
    // the translated state for both.
    this.hasTranslate = hasTranslate;
    lineCandidateView.setTranslateTextColor(hasTranslate ? R.color.gray_text_tip : R.color.font_cor_0200);
  }

  /** 更新翻译按钮可见状态。 */
  public final void updateTranslateVisibility(LineCandidateView lineCandidateView, boolean hasContent, boolean hasCandidates) {
    if (lineCandidateView == null) {
      return;
    }

    // Content without candidates shows the target-language text. No content and no candidates show
    // only the last sub-view. Candidates show the list, as updateZoneBCandidates does.
    if (hasContent && !hasCandidates) {
      setTranslateLanguageText(lineCandidateView);
    } else if (!hasCandidates) {
      lineCandidateView.setSubViewVisible(View.GONE, View.GONE, View.GONE, View.VISIBLE);
    } else {
      lineCandidateView.setSubViewVisible(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
    }
  }

  /** 手写模式下刷新手写 B 区候选。 */
  public final void refreshHandwriteCandidates() {
    // Does nothing outside handwriting mode, so callers can use it after any edit.
    if (inputModeStack.current() != NativeInputMode.kInputModeHandwrite) {
      return;
    }
    updateHandwriteCandidates(false, 0);
  }

  /** 刷新 B 区候选：语音和推荐表情模式不刷新，手写模式刷新手写候选。 */
  public final void refreshCandidates() {
    NativeInputMode inputMode = inputModeStack.current();
    if (inputMode == NativeInputMode.kInputModeVoice
        || inputMode == NativeInputMode.kInputModeRecommendExpressionExt) {
      return;
    }

    if (inputMode == NativeInputMode.kInputModeHandwrite) {
      refreshHandwriteCandidates();
      return;
    }

    // Pinyin, number and other modes reload the first page of zone B candidates.
    // updateZoneBCandidates returns at once if no line strip exists.
    updateZoneBCandidates(false, 0);
  }

  /** 刷新 C 区候选。 */
  public final void refreshZoneC() {
    // Always asks for the first page; updateZoneCCandidates skips the work unless the C list is
    // visible.
    updateZoneCCandidates(false, 0);
  }

  /** 手写视图绘制监听器。 */
  public final HandWriteView.OnDrawListener handwriteDrawListener = new ImeDrawListener();

  /** The draw listener HandWriteView calls back through to reach the service. */
  public final class ImeDrawListener implements HandWriteView.OnDrawListener {
    /**
     * Gives HandWriteView's callbacks a way back to the service.
     */
    public final XtcIme getIme() {
      return XtcIme.this;
    }
  }

  /** 更新手写 B 区候选，首屏与加载更多共用。
   *
   * @param loadMore true=加载更多并追加列表，false=首屏并滚动到位置 0
   * @param start    候选列表起始下标
   */
  public final void updateHandwriteCandidates(boolean loadMore, int start) {
    // Same paging as the zone B strip, 10 candidates per request, but drawn in the handwriting
    // view's own strip.
    if (engine == null || handwriteView == null) {
      return;
    }
    NativeCandidate[] candidates = engine.getCandidates(start, 10);
    if (candidates == null || candidates.length == 0) {
      Logger.warn("XtcImeService", "can not query the ZoneB handwrite candidate list");
      if (!loadMore) {
        LineCandidateView lcv = handwriteView.getLineCandidateView();
        if (lcv != null) {
          lcv.clearData();
          handwriteView.setLineCandidateVisible(View.GONE);
        }
        handwriteView.setMoreCandidateButtonVisible(View.GONE);
      }
      updateTranslateVisibility(handwriteView.getLineCandidateView(), !TextUtils.isEmpty(engine.getContent()), false);
      // With engine content but no candidates, the strip stays visible so the translate target
      // text can be seen.
      if (!TextUtils.isEmpty(engine.getContent())) {
        handwriteView.setLineCandidateVisible(View.VISIBLE);
      }
      return;
    }

    // Candidates present: the handwriting view switches its first sub-view on and its second off.
    handwriteView.setSubViewVisible(View.VISIBLE, View.GONE);

    if (loadMore) {
      LineCandidateView lcv = handwriteView.getLineCandidateView();
      if (lcv != null) {
        lcv.appendData(Arrays.asList(candidates));
        handwriteView.setLineCandidateVisible(View.VISIBLE);
      }
    } else {
      // A first page goes through setCandidates and scrolls the strip to the top, while load-more
      // appends to it.
      handwriteView.setCandidates(Arrays.asList(candidates));
      LineCandidateView lcv = handwriteView.getLineCandidateView();
      if (lcv != null && lcv.candidateRecycler != null) {
        lcv.layoutManager.scrollToPositionWithOffset(0, 0);
      }
    }
  }

  /**
   * Handles the handwriting view's more-candidates button, told apart from the zone B more button
   * by the argument 1.
   */
  public final InputModeClickListener handwriteMoreButtonClick = new InputModeClickListener(this, 1);

  // ──────── 键盘切换（核心逻辑） ────────

  /**
   * 入栈输入模式，显示对应键盘视图，并重建 B 区视图。
   *
   * @param inputMode 输入模式
   */
  public final void applyInputModeView(NativeInputMode inputMode) {
    // Pushing first makes the new mode current before any view reads it.
    inputModeStack.push(inputMode);
    showKeyboardView(inputMode);

    // B 区在手写、语音、推荐表情模式下隐藏
    if (zoneBContainer != null) {
      // Handwriting, voice and recommended-expression modes hide zone B. Their existing zone B
      // views are left attached but not shown.
      boolean isHidden = inputMode == NativeInputMode.kInputModeHandwrite
          || inputMode == NativeInputMode.kInputModeVoice
          || inputMode == NativeInputMode.kInputModeRecommendExpressionExt;
      zoneBContainer.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    // 创建 B 区视图
    switch (inputMode) {
      case kInputModeNumberSymbolLetter:
        // Number and symbol mode replaces any zone B view with the symbol panel.
        removeZoneBViews();
        numberSymbolPanel = new PinyinSelectView(this);
        numberSymbolPanel.setOnItemClickListener(numberItemClickListener);
        if (zoneBContainer != null) zoneBContainer.addView(numberSymbolPanel);
        break;

      case kInputModeMoreCandidateExt:
        // More-candidate mode swaps in the pinyin list that updateShowZoneB fills.
        removeZoneBViews();
        moreCandidateView = new PinyinListView(this);
        moreCandidateView.setPinyinClickListener(pinyinClickListener);
        if (zoneBContainer != null) zoneBContainer.addView(moreCandidateView);
        break;

      case kInputModeFaceEmojiExt:
      case kInputModeEmojiExt:
        // Emoji modes hide zone B without removing the views already in it.
        if (zoneBContainer != null) zoneBContainer.setVisibility(View.GONE);
        break;

      case kInputModeK9Pinyin:
      case kInputModeK26Pinyin:
        // Both pinyin layouts get a fresh line candidate strip with click, load-more, more-button
        // and both translate listeners.
        removeZoneBViews();
        lineCandidateView = new LineCandidateView(this, null);
        lineCandidateView.setCandidateClickListener(candidateClickListener);
        lineCandidateView.setOnLoadMoreListener(lineLoadMoreListener);
        lineCandidateView.setMoreCandidateButtonClickListener(moreCandidateButtonClick);
        lineCandidateView.setToTranslateButtonClickListener(new ToTranslateClickListener(lineCandidateView));
        lineCandidateView.setTranslateListener(new TranslateClickListener(lineCandidateView));
        if (zoneBContainer != null) zoneBContainer.addView(lineCandidateView);
        break;

      default:
        break;
    }
  }

  /**
   * 根据输入模式创建键盘视图并添加到键盘区域。
   *
   * @param inputMode 输入模式，决定创建哪种键盘视图
   */
  public final void showKeyboardView(NativeInputMode inputMode) {
    Logger.info("XtcImeService", "showKeyboardView inputMode = " + inputMode);
    // 切换到非语音键盘前清除语音视图数据
    if (inputMode != NativeInputMode.kInputModeVoice && voiceView != null) {
      Logger.info("XtcImeService", "showKeyboardView inputMode = " + inputMode + ", clear voice mode Data");
      voiceView.clearData();
    }

    switch (inputMode) {
      case kInputModeNumberSymbolLetter:
        // One start time is shared, so each logged cost is cumulative from the start of the
        // switch.
        long startTime = System.nanoTime();
        removeKeyboardViews();
        Logger.logCost(startTime, "showKeyboardViewNumberSymbol =removeKeyboardArea=");

        numberSymbolView = new NumberSymbolKeyboardView(this, keyboardStyle);
        Logger.logCost(startTime, "showKeyboardViewNumberSymbol =inflate=");
        numberSymbolView.setOnItemClickListener(symbolItemClickListener);
        numberSymbolView.setOnScrollListener(keyboardScrollListener);
        numberSymbolView.setCommFunctionListener(commFunctionListener);
        Logger.logCost(startTime, "showKeyboardViewNumberSymbol =setListener=");
        addKeyboardArea(numberSymbolView);
        Logger.logCost(startTime, "showKeyboardViewNumberSymbol =setKeyboardArea=");
        break;

      case kInputModeMoreCandidateExt:
        removeKeyboardViews();
        // More-candidate mode puts the C zone list in the keyboard area, with load-more paging of
        // 30.
        candidateView = new CandidateView(this);
        candidateView.setCommFunctionListener(commFunctionListener);
        candidateView.setCandidateClickListener(zoneCCandidateClickListener);
        candidateView.setOnLoadMoreListener(zoneCLoadMoreListener);
        addKeyboardArea(candidateView);
        break;

      case kInputModeFaceEmojiExt:
        removeKeyboardViews();
        faceEmojiView = new FaceEmojiKeyboardView(this);
        faceEmojiView.setOnItemClickListener(faceItemClickListener);
        faceEmojiView.setCommFunctionListener(commFunctionListener);
        addKeyboardArea(faceEmojiView);
        break;

      case kInputModeEmojiExt:
        removeKeyboardViews();
        emojiView = new EmojiKeyboardView(this);
        emojiView.setOnItemClickListener(emojiItemClickListener);
        emojiView.setCommFunctionListener(commFunctionListener);
        addKeyboardArea(emojiView);
        break;

      case kInputModeHandwrite:
        removeKeyboardViews();
        // The handwriting engine counts as ready only when initHwEngine returns 0. On failure it
        // is released, a toast is shown and no handwriting view is added.
        boolean initSuccess = engine != null && engine.initHwEngine(NativeTraits.hwModelPath(this), NativeTraits.hwTokenizerPath(this)) == 0;
        if (!initSuccess) {
          Logger.warn("XtcImeService", "showKeyboardViewHandWrite initHwEngine failed");
          if (engine != null) engine.releaseHwEngine();
          XtcImeToast.getInstance(this).showToast(getString(R.string.ime_commit_failed));
        } else {
          handwriteView = new HandWriteKeyboardView(this);
          HandWriteView hw = handwriteView.mHandWriteView;
          if (hw != null) {
            hw.drawMode = 0;
            hw.initStrokePaint();
          }
          handwriteView.setOnDrawListener(handwriteDrawListener);
          handwriteView.setCommFunctionListener(commFunctionListener);
          handwriteView.setMoreCandidateButtonClickListener(handwriteMoreButtonClick);
          handwriteView.setCandidateItemClickListener(handwriteCandidateItemClick);
          handwriteView.setOnLoadMoreListener(handwriteLoadMoreListener);
          handwriteView.setToTranslateButtonClickListener(new ToTranslateClickListener(handwriteView.getLineCandidateView()));
          handwriteView.setTranslateListener(new TranslateClickListener(handwriteView.getLineCandidateView()));
          addKeyboardArea(handwriteView);
        }

        // 开启翻译时，根据引擎内容与候选设置翻译按钮
        if (enableTranslate() && handwriteView != null) {
          boolean hasContent = !TextUtils.isEmpty(engine.getContent());
          NativeCandidate[] candidates = engine.getCandidates(0, 10);
          boolean hasCandidates = (candidates != null && candidates.length > 0);
          updateTranslateVisibility(handwriteView.getLineCandidateView(), hasContent, hasCandidates);

          // This flag is true when the target language has not changed since the last translation,
          // and the highlight needs both this and hasTranslate.
          boolean hasTranslateChanged = !getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).getBoolean("ai_trans_target_language_changed", false);
          boolean isHighlight = hasTranslate && hasTranslateChanged;
          setTranslateHighlight(handwriteView.getLineCandidateView(), isHighlight);
          handwriteView.setLineCandidateVisible(View.VISIBLE);
        }
        break;

      case kInputModeVoice:
        removeKeyboardViews();
        Logger.info("VoiceKeyboardView", "getInstance:" + VoiceKeyboardView.sInstance + ", context:" + this);
        // The voice view is shared through VoiceKeyboardView.sInstance and created lazily with
        // double-checked locking. releaseVoiceEngine clears it.
        if (VoiceKeyboardView.sInstance == null) {
          synchronized (VoiceKeyboardView.class) {
            if (VoiceKeyboardView.sInstance == null) {
              VoiceKeyboardView.sInstance = new VoiceKeyboardView(this);
            }
          }
        }
        voiceView = VoiceKeyboardView.sInstance;
        voiceView.setExtractEditText(extractEditText);
        voiceView.setCommFunctionListener(commFunctionListener);
        // ASR is set up and the extract state captured each time voice mode is entered, even when
        // the view is reused.
        voiceView.initAsr();
        voiceView.captureExtractState();
        voiceView.setKeepScreenOn(true);
        // A reused view may still have a parent, and it must be detached before addKeyboardArea
        // adds it again.
        if (voiceView.getParent() != null) {
          ((ViewGroup) voiceView.getParent()).removeView(voiceView);
        }
        addKeyboardArea(voiceView);
        break;

      case kInputModeRecommendExpressionExt:
        removeKeyboardViews();
        expressionView = new RecommendGifKeyboardView(this);
        expressionView.setCommFunctionListener(commFunctionListener);
        expressionView.setItemClickListener(expressionItemClickListener);
        addKeyboardArea(expressionView);
        break;

      // Nine-key and full-keyboard pinyin share one bottom view, which switches its inner keyboard
      // to the requested layout.
      case kInputModeK9Pinyin:
      case kInputModeK26Pinyin:
        removeKeyboardViews();
        keyboardBottomView = new KeyboardBottomView(this);
        keyboardBottomView.setCommFunctionListener(commFunctionListener);
        addKeyboardArea(keyboardBottomView);
        if (keyboardBottomView.keyboardView != null) {
          keyboardBottomView.keyboardView.switchKeyboard(inputMode);
        }
        break;

      default:
        break;
    }
  }

  public final void addKeyboardArea(FrameLayout view) {
    // Adding any keyboard view also makes the keyboard area and the extract view visible.
    if (keyboardArea != null) keyboardArea.addView(view);
    setKeyboardVisible(true);
  }

  public final void setKeyboardVisible(boolean visible) {
    Logger.info("XtcImeService", "setKeyboardVisible visible:" + visible);
    if (visible) {
      inputArea.setVisibility(View.VISIBLE);
      setExtractViewShown(true);
    } else {
      // INVISIBLE keeps the area's layout space while it is empty, and the extract view is hidden
      // with it.
      inputArea.setVisibility(View.INVISIBLE);
      setExtractViewShown(false);
    }
  }

  /**
   * 从键盘区域移除所有键盘视图，并释放手写引擎。
   */
  public final void removeKeyboardViews() {
    // The C list is reset before it is detached.
    if (candidateView != null && keyboardArea != null) {
      candidateView.reset();
      keyboardArea.removeView(candidateView);
      candidateView = null;
    }
    if (numberSymbolView != null && keyboardArea != null) {
      keyboardArea.removeView(numberSymbolView);
      numberSymbolView = null;
    }

    // The handwriting engine is released on every removal, whatever the current mode, and
    // showKeyboardView initialises it again when handwriting is chosen.
    if (engine != null) {
      engine.releaseHwEngine();
    }
    if (handwriteView != null && keyboardArea != null) {
      keyboardArea.removeView(handwriteView);
      handwriteView = null;
    }
    // The voice view is detached but its field is kept, so it can be reused and released later.
    if (voiceView != null && keyboardArea != null) {
      // 移除语音键盘时取消屏幕常亮
      voiceView.setKeepScreenOn(false);
      keyboardArea.removeView(voiceView);
    }
    if (keyboardBottomView != null && keyboardArea != null) {
      keyboardArea.removeView(keyboardBottomView);
      keyboardBottomView = null;
    }
    if (faceEmojiView != null && keyboardArea != null) {
      keyboardArea.removeView(faceEmojiView);
      faceEmojiView = null;
    }
    if (emojiView != null && keyboardArea != null) {
      keyboardArea.removeView(emojiView);
      emojiView = null;
    }
    if (expressionView != null && keyboardArea != null) {
      keyboardArea.removeView(expressionView);
      expressionView = null;
    }
    // The method always ends with the keyboard area hidden, and addKeyboardArea shows it again.
    setKeyboardVisible(false);
  }

  /** 移除 B 区视图。 */
  public final void removeZoneBViews() {
    // Detaches and nulls each zone B view that exists, so at most one is added back afterwards.
    if (lineCandidateView != null && zoneBContainer != null) {
      zoneBContainer.removeView(lineCandidateView);
      lineCandidateView = null;
    }
    if (moreCandidateView != null && zoneBContainer != null) {
      zoneBContainer.removeView(moreCandidateView);
      moreCandidateView = null;
    }
    if (numberSymbolPanel != null && zoneBContainer != null) {
      zoneBContainer.removeView(numberSymbolPanel);
      numberSymbolPanel = null;
    }
  }

  @Override
  public final void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
    // Passes subtype changes to the framework with no handling of its own.
    super.onCurrentInputMethodSubtypeChanged(subtype);
  }

  /**
   * 始终使用全屏模式。
   */
  @Override
  public final boolean onEvaluateFullscreenMode() {
    // Always running full screen keeps the extract view, and so extractEditText, in use for every
    // editor.
    return true;
  }

  @Override
  public final void onFinishInput() {
    // Finishing input needs no extra work here; teardown happens in onFinishInputView.
    super.onFinishInput();
  }

  @Override
  public final void onStartInput(EditorInfo attribute, boolean restarting) {
    // Per-editor setup happens in onStartInputView instead.
    super.onStartInput(attribute, restarting);
  }

  @Override
  public final void onWindowHidden() {
    // Logs only; teardown is done in onFinishInputView.
    super.onWindowHidden();
    if (debugLog) {
      Logger.info("XtcImeService_Life", "onWindowHidden");
    }
  }

  /**
   * Holds a reference back to the service and overrides no methods. It is installed on
   * resourceServe in onFinishInputView.
   */
  public final class ResourceUpdateCallback implements ResourceServe.DictCallback {
    public final XtcIme ime = XtcIme.this;
  }

  /**
   * Service reference passed to the sensitive-word subscriber; no methods are overridden here.
   */
  public final class SensitiveUpdateListener implements SensitiveWordServeImpl.SensitiveWordCallback {
    public final XtcIme ime = XtcIme.this;
  }

  /**
   * Passed to the common-candidate request on every hide, holding only the service reference.
   */
  public final class CommCandidateCallback implements CommCandidateServeImpl.CommCandidateCallback {
    public final XtcIme xtcIme = XtcIme.this;
  }

  /**
   * Finish listener for the gif keyword update, holding only the service reference.
   */
  public final class RecommendGifCallback implements RecommendGifService.OnFinishListener {
    public final XtcIme ime = XtcIme.this;
  }

  /** 重新进入时待清除的编辑框文本。 */
  public String pendingCommitText;

  /**
   * Commits an image link to the host as rich content, and returns true only when the host
   * accepted it.
   */
  public final boolean sendInputContentDirect(DbImageEffectTime dbImageEffectTime) {
    InputConnection inputConnection = getCurrentInputConnection();
    if (dbImageEffectTime == null || inputConnection == null) {
      Logger.error("XtcImeService", "sendInputContentDirect param is null.");
      return false;
    }
    // Every commit uses this fixed content URI, with the item's URL as the link URI.
    Uri contentUri = Uri.parse("content://xtcime_content");
    Uri linkUri = Uri.parse(dbImageEffectTime.getUrl());
    if (linkUri == null) {
      Logger.error("XtcImeService", "sendInputContentDirect linkUri is null.");
      return false;
    }
    boolean result = false;
    EditorInfo editorInfo = getCurrentInputEditorInfo();

    Bundle params = new Bundle();
    String packageName = editorInfo.packageName;
    int flags = InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
    // The target package must hold the read permission. Otherwise the flags become -1, a toast is
    // shown and nothing is committed.
    if (getPackageManager().checkPermission("com.brirevan.xtcime.permission.READ_URI", packageName) != PackageManager.PERMISSION_GRANTED) {
      Logger.warn("XtcImeService", "read_uri permission denied ! package:" + packageName);
      flags = -1;
    }
    if (flags == -1) {
      Logger.error("XtcImeService", "sendInputContentDirect target no permission !");
      XtcImeToast.getInstance(this).showToast(getString(R.string.ime_commit_failed));
      return false;
    }
    // The item's name, picture key and app URL go along as extras for the receiving app.
    params.putString("name", dbImageEffectTime.getName());
    params.putString("picKey", dbImageEffectTime.getPicKey());
    params.putString("appUrl", dbImageEffectTime.getAppUrl());

    // The description lists five image MIME types under the item's name.
    InputContentInfo inputContentInfo =
        new InputContentInfo(contentUri, new ClipDescription(dbImageEffectTime.getName(), new String[]{"image/jpeg", "image/jpg", "image/png", "image/gif", "image/webp"}), linkUri);

    // 目标编辑器支持任一 MIME 类型时才提交
    ClipDescription inputDescription = inputContentInfo.getDescription();
    boolean commitOK = false;
    String[] supportMimes =
        editorInfo.contentMimeTypes == null ? new String[0] : editorInfo.contentMimeTypes;
    for (String supportMime : supportMimes) {
      if (inputDescription.hasMimeType(supportMime)) {
        commitOK = true;
        break;
      }
    }
    if (commitOK) {
      result = inputConnection.commitContent(inputContentInfo, flags, params);
    } else {
      result = false;
    }
    Logger.info("XtcImeService", "sendInputContentDirect result:" + result + ", name:" + dbImageEffectTime.getName() + ", picKey:" + dbImageEffectTime.getPicKey() + ", appUrl:" + dbImageEffectTime.getAppUrl() + ", contentUri:" + contentUri + ", linkUri:" + linkUri);
    // After a successful commit, any zone A text still at the end of the host is removed. Example:
    // zone A "ni" with size 2 and host text ending in "ni" deletes 2 before the cursor.
    if (result) {
      // 删除编辑框末尾仍在 A 区中的内容
      ExtractedText extractedText = inputConnection.getExtractedText(EMPTY_EXTRACT_REQUEST, 0);
      if (extractedText != null && extractedText.text != null && engine != null) {
        String zoneAContent = engine.getZoneAContent();
        int zoneASize = engine.getZoneASize();
        if (zoneASize > 0) {
          if (extractedText.text.toString().endsWith(zoneAContent)) {
            inputConnection.finishComposingText();
            inputConnection.deleteSurroundingText(zoneASize, 0);
          }
        }
      }
      // A successful commit also hides the keyboard.
      requestHideSelf(0);
    } else {
      Logger.error("XtcImeService", "sendInputContentDirect target mmiType not support !");
      XtcImeToast.getInstance(this).showToast(getString(R.string.ime_commit_failed));
    }
    return result;
  }

  /**
   * 把输入文本送入引擎并刷新显示。
   */
  public final void sendInputText2Engine(int limitASize, String inputText) {
    // Does nothing without an engine. Input rejected by the host field's filters is dropped before
    // it reaches the engine.
    if (engine == null) return;
    long startTime = System.nanoTime();
    if (!checkInputFilters(inputText)) {
      return;
    }
    // A session ended by commitEngine is recreated here on the next input, with the recommendation
    // function and the current mode.
    if (isEngineSessionEmpty()) {
      engine.createSession();
      engine.setDefaultRecommendWordsFunc(getApplicationContext());
      engine.setInputMode(inputModeStack.current());
    }
    // A positive limit drops the input when the current input is already longer than the limit.
    // With limit 6, "abcdefg" (7) is ignored. 0 disables the check.
    if (limitASize > 0) {
      String zoneAContent = engine.getCurrentInput();
      int zoneASize = TextUtils.isEmpty(zoneAContent) ? 0 : zoneAContent.length();
      if (zoneASize > limitASize) {
        Logger.info("XtcImeService", "sendInputText2Engine return because zoneASize:" + zoneASize + ", limitASize:" + limitASize);
        return;
      }
    }
    // New input clears the translated highlight on both strips.
    setTranslateHighlight(lineCandidateView, false);
    if (handwriteView != null) {
      setTranslateHighlight(handwriteView.getLineCandidateView(), false);
    }

    // 九键模式下将字母映射为对应数字键，保留空格，忽略其他字符
    NativeInputMode inputMode = inputModeStack.current();
    // Example: "hello world" becomes "43556 96753". Uppercase letters, digits and other characters
    // fall to default and are left out.
    if (inputMode == NativeInputMode.kInputModeK9Pinyin) {
      StringBuilder inputBuilder = new StringBuilder();
      if (!TextUtils.isEmpty(inputText)) {
        for (int i = 0; i < inputText.length(); i++) {
          char tmp = inputText.charAt(i);
          switch (tmp) {
            case 'a':
            case 'b':
            case 'c':
              tmp = '2';
              break;
            case 'd':
            case 'e':
            case 'f':
              tmp = '3';
              break;
            case 'g':
            case 'h':
            case 'i':
              tmp = '4';
              break;
            case 'j':
            case 'k':
            case 'l':
              tmp = '5';
              break;
            case 'm':
            case 'n':
            case 'o':
              tmp = '6';
              break;
            case 'p':
            case 'q':
            case 'r':
            case 's':
              tmp = '7';
              break;
            case 't':
            case 'u':
            case 'v':
              tmp = '8';
              break;
            case 'w':
            case 'x':
            case 'y':
            case 'z':
              tmp = '9';
              break;
            case ' ':
              break;
            default:
              continue;
          }
          inputBuilder.append(tmp);
        }
      }
      inputText = inputBuilder.toString();
    }

    // 记录输入开始时间，用于统计输入响应耗时
    inputStartNanos = System.nanoTime();
    engine.onInput(inputText);
    // The mode read before the mapping is the one credited.
    InputModeManager.getInstance().recordInput(inputMode);
    Logger.logCost(startTime, "sendInputText2Engine");
    // 语音模式不刷新 A/B 区
    if (inputMode != NativeInputMode.kInputModeVoice) {
      updateShowInputText(-1);
      refreshCandidates();
    }
  }

  /**
   * 检查输入文本是否符合编辑器过滤规则。
   *
   * @param str 待校验的输入文本
   * @return true 表示接受输入，false 表示被过滤
   */
  public final boolean checkInputFilters(String str) {
    // A null string is rejected.
    if (str == null) {
      return false;
    }
    // The key listener is consulted only when it is also an InputFilter, and then each field
    // filter runs.
    KeyListener keyListener = extractEditText.getKeyListener();
    InputFilter[] filters = extractEditText.getFilters();
    // Filters see an empty destination at offset 0, so limits on existing text do not apply. A
    // LengthFilter of 5 shortens "abcdefg" to "abcde", which is still accepted.
    SpannedString spannedString = new SpannedString("");
    CharSequence filtered;
    if (keyListener instanceof InputFilter
        && (filtered = ((InputFilter) keyListener).filter(str, 0, str.length(), spannedString, 0, 0)) != null
        && filtered.length() == 0) {
      Logger.error("XtcImeService", "keyListener not accept input:" + str);
      return false;
    }

    for (InputFilter inputFilter : filters) {
      CharSequence filterResult = inputFilter.filter(str, 0, str.length(), spannedString, 0, 0);
      // Only a zero-length result counts as rejection. null means unchanged, and a shortened
      // result still passes the whole string.
      if (filterResult != null && filterResult.length() == 0) {
        Logger.error("XtcImeService", "filter not accept input:" + str);
        return false;
      }
    }
    return true;
  }

  /**
   * Set in onFinishInputView and nulled by cancelReleaseAlarm, which also cancels it.
   */
  public PendingIntent releaseIntent = null;
  /**
   * Used for both the receiver's IntentFilter and the broadcast Intent, so the alarm reaches only
   * the receiver registered here.
   */
  private static final String ACTION_RELEASE = "com.brirevan.xtcime.release_ime";
  /**
   * Registered on each hide and unregistered in cancelReleaseAlarm.
   */
  public ReleaseAlarmReceiver releaseReceiver = null;
  /**
   * Set in onCreate, looked up again in onFinishInputView if it is null, and nulled in onDestroy.
   */
  public AlarmManager mAlarmManager = null;
}
