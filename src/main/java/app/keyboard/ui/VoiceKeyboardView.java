/*
 * Turns speech into text for the field being edited, inside the input method's voice keyboard
 * panel. A tap starts recognition: the permission and network checks come first, then either an
 * immediate start or an init whose onInit callback starts it. AsrResultListener gets results on
 * whatever thread the recognizer uses, and updateInput rewrites the whole field around a saved
 * snapshot of its text and cursor. UI changes are posted to VoiceHandler on the main looper, which
 * also draws the volume bars. CommFunctionForwarder stops recognition before passing bottom-bar
 * actions to an outside listener.
 */
package app.keyboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.inputmethodservice.ExtractEditText;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.ImageButton;
import android.widget.TextView;

import app.asr.SwitchedCallback;
import receiver.PermissionResultReceiver;
import app.statistics.AsrStatistics;
import stats.InputModeManager;
import app.util.Logger;
import app.sellatro.AudioFocusUtil;
import com.brirevan.asr.AsrInfo;
import com.brirevan.asr.AsrManager;
import com.brirevan.asr.AsrManagerHelper;
import com.brirevan.asr.IAsrListener;
import com.brirevan.httplib.net.BaseUrlManager;
import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.activity.RequestPermissionActivity;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;
import com.brirevan.xtcime.view.CommBottomView;
import com.brirevan.xtcime.view.VoiceView;
import keyboard.CommFunctionListener;

import java.util.regex.Pattern;

public final class VoiceKeyboardView extends FourWaySwipeFrameLayout
{
    public static volatile VoiceKeyboardView sInstance;

    /**
     * Matches exactly one Unicode punctuation character. appendLastTextPunctuation tests the
     * character just before the cursor against it with matches().
     */
    public static final Pattern sPatternPunctuation =
        Pattern.compile("\\p{P}");

    public Context mContext;
    public CommBottomView mBottomView;
    public VoiceView mVoiceView;
    public ImageButton mVoiceButton;
    public TextView mTipView;
    public CommFunctionForwarder mCommFunctionForwarder;

    public XtcIme mIme = null;

    /**
     * Cursor offset into mLastExtractText at which the next recognized text is inserted.
     * captureExtractState sets it, and each final result in updateInput moves it past the inserted
     * text.
     */
    public int mLastSelEnd = 0;
    /**
     * Snapshot of the field's text taken when recognition starts or a space is typed. Null when
     * the field was empty or could not be read.
     */
    public String mLastExtractText;

    /**
     * Length limit learned from the field in updateInput. 0 means no limit is known yet, and
     * clearData resets it to 0.
     */
    public int mMaxLength = 0;

    public AsrResultListener mAsrListener;
    /**
     * Tracks window attachment, so errors and stop events only show toasts while the panel is on
     * screen.
     */
    public boolean mKeyboardVisible = true;
    public VoiceHandler mHandler;
    /**
     * Set when a start had to wait for an init. Only onInit starts recording on it, and
     * stopAsrRecognize clears it so that a stop issued before init completes cancels the start. It
     * is read and written under mStartStopLock.
     */
    public volatile boolean mWaitingForInit = false;
    public final Object mStartStopLock = new Object();
    /**
     * Timestamps from System.nanoTime used for statistics. 0 means no measurement is pending, and
     * each is reset to 0 once it has been counted.
     */
    public long mInitStartTime;
    public long mRecordStartTime;
    public long mRecordFinishTime;
    /**
     * Reused buffer holding snapshot plus current result. It is rebuilt from scratch on every
     * updateInput call.
     */
    public StringBuilder mAllText = new StringBuilder(1024);

    /**
     * False while the recording UI is shown. Together with mIsFinal, it gates inputSpace.
     */
    public boolean mVoiceBtnShowing = true;
    /**
     * Whether the last result handled by updateInput was final. A space is only inserted after a
     * final result.
     */
    public boolean mIsFinal = true;
    public SwitchedCallback mOnAudioFocusLossListener = new SwitchedCallback(5, this);

    /**
     * Bottom-bar listener set on mBottomView. Every action first stops recognition, so no
     * recording outlives a panel switch or send. The action is then forwarded to mDelegate, which
     * may be null.
     */
    public final class CommFunctionForwarder implements CommFunctionListener {
        public CommFunctionListener mDelegate;

        @Override
        public void showModePanel() {
            stopAsrRecognize();
            // Resyncs the engine with the field's current text before the mode panel takes over.
            setInputToEngine();
            CommFunctionListener d = mDelegate;
            if (d != null) {
                d.showModePanel();
            }
        }

        @Override
        public void inputSpace() {
            // A space is only allowed when no recording is running and the last result was final.
            // Otherwise it would be placed inside a partial result that the next update would
            // overwrite.
            boolean canJoin = mVoiceBtnShowing && mIsFinal;
            if (canJoin) {
                // A fresh snapshot may first add a comma. For a field "hi" with the cursor at the
                // end, the snapshot becomes "hi," and the space lands after it, giving "hi, " if
                // the filter returns the space unchanged.
                captureExtractState();
                updateInput(new AsrInfo(" ", true));
            }
        }

        @Override
        public void switchBack() {
            stopAsrRecognize();
            CommFunctionListener d = mDelegate;
            if (d != null) {
                d.switchBack();
            }
        }

        @Override
        public void send() {
            Logger.debug("VoiceKeyboardView", "onSend");
            stopAsrRecognize();
            // Sends through the outer onSend instead of the delegate.
            VoiceKeyboardView.this.onSend();
        }

        @Override
        public void close() {
            stopAsrRecognize();
            CommFunctionListener d = mDelegate;
            if (d != null) {
                d.close();
            }
        }

        @Override
        public void showFunctionPanel() {
            stopAsrRecognize();
            CommFunctionListener d = mDelegate;
            if (d != null) {
                d.showFunctionPanel();
            }
        }
    }

    /**
     * Receives recognizer callbacks. It turns them into field updates, UI state changes and timing
     * statistics in AsrStatistics.
     */
    public final class AsrResultListener implements IAsrListener {
        @Override
        public void onInit() {
            Logger.debug("VoiceKeyboardView", new StringBuilder("on init. voiceKeyboardView:").append(
                VoiceKeyboardView.this).append(", MyAsrListener:").append(this).toString());
            // Holding mStartStopLock keeps a concurrent stopAsrRecognize from clearing the flag
            // between the check and the start.
            synchronized (mStartStopLock) {
                if (mWaitingForInit) {
                    startAsrRecognize(VoiceKeyboardView.this);
                }
                mWaitingForInit = false;
                AsrStatistics stats = AsrStatistics.getInstance();
                // Init duration runs from mInitStartTime, set in initAsr. The count, total and
                // maximum are kept so that an average and a worst case can be derived.
                double elapsed = Logger.elapsedMillis(mInitStartTime);
                stats.initCount++;
                stats.initTotalDuration += elapsed;
                if (elapsed > stats.initMaxDuration) stats.initMaxDuration = elapsed;
                mInitStartTime = 0;
            }
        }

        @Override
        public void onError(int code, String desc) {
            Logger.debug("VoiceKeyboardView", "onError:" + code + ", msg:" + desc);
            Logger.debug("VoiceKeyboardView", "mKeyboardVisible:" + mKeyboardVisible);
            // Only a visible panel shows the error description and switches back to the speak
            // button.
            if (mKeyboardVisible) {
                XtcImeToast.getInstance(mIme).showToast(desc);
                applyVoiceVisible(VoiceKeyboardView.this, true);
            }
            // Every code except 5000, 1000 and 1001 is passed to Logger.reportError.
            if (code != 5000 && code != 1000 && code != 1001) {
                Logger.reportError(mContext, code, desc);
            }
        }

        @Override
        public void onAsrResult(AsrInfo asrInfo) {
            Logger.debug("VoiceKeyboardView", new StringBuilder("onAsrResult. asrInfo.len:").append(
                asrInfo == null ? -1 : (asrInfo.getText() == null ? -1
                    : asrInfo.getText().length())).append(", asr sessionId:").append(
                        asrInfo == null ? "nll" : asrInfo.getSessionId()).append(
                ", voiceKeyboardView:").append(VoiceKeyboardView.this).append(
                ", MyAsrListener:").append(this).toString());
            updateInput(asrInfo);
            // 统计
            if (mRecordStartTime > 0 && asrInfo != null && !TextUtils.isEmpty(asrInfo.getText())) {
                AsrStatistics stats = AsrStatistics.getInstance();
                double elapsed = Logger.elapsedMillis(mRecordStartTime);
                stats.firstLetterCount++;
                stats.firstLetterTotalDuration += elapsed;
                if (elapsed > stats.firstLetterMaxDuration) stats.firstLetterMaxDuration = elapsed;
                mRecordStartTime = 0;
            }
            // Final-result latency: measured from onRecordEnd to the first result marked finished.
            if (mRecordFinishTime > 0 && asrInfo != null && asrInfo.isFinish()) {
                AsrStatistics stats = AsrStatistics.getInstance();
                double elapsed = Logger.elapsedMillis(mRecordFinishTime);
                stats.lastLetterCount++;
                stats.lastLetterTotalDuration += elapsed;
                if (elapsed > stats.lastLetterMaxDuration) stats.lastLetterMaxDuration = elapsed;
                mRecordFinishTime = 0;
            }
        }

        @Override
        public void onEvent(int event, Bundle bundle) {
            Logger.debug("VoiceKeyboardView", "onEvent code:" + event);
        }

        @Override
        public void onStopEvent(int code, Bundle bundle) {
            // Stop code 2026 on a visible panel shows the tip_wakeup string and stops recognition.
            // Every stop code is reported, with the bundle's "msg" or "no desc".
            if (code == 2026) {
                if (mKeyboardVisible && mContext != null) {
                    XtcImeToast.getInstance(mIme).showToast(
                        mContext.getString(R.string.tip_wakeup));
                    stopAsrRecognize();
                }
            }
            Logger.reportError(mContext, code,
                (bundle != null && !TextUtils.isEmpty(bundle.getString("msg")))
                    ? bundle.getString("msg") : "no desc");
        }

        @Override
        public void onRecordStart() {
            Logger.debug("VoiceKeyboardView", "onRecordStart");
            mRecordStartTime = System.nanoTime();
            // Posts the switch to the recording UI, which also requests transient audio focus.
            applyVoiceVisible(VoiceKeyboardView.this, false);
        }

        @Override
        public void onRecordEnd() {
            Logger.debug("VoiceKeyboardView", "onRecordEnd");
            mRecordFinishTime = System.nanoTime();
            applyVoiceVisible(VoiceKeyboardView.this, true);
        }

        @Override
        public void onClose() {
            applyVoiceVisible(VoiceKeyboardView.this, true);
        }

        /**
         * Queues volume data for the bar animation 200 ms later. When this view or the VoiceView
         * is gone, pending frames are dropped instead, so nothing is drawn for a hidden panel.
         */
        @Override
        public void onAudioProcess(byte[] audioBytes, int audioIndex) {
            if (mHandler == null) {
                return;
            }
            if (getVisibility() == View.GONE
                || (mVoiceView != null && mVoiceView.getVisibility() == View.GONE)) {
                mHandler.removeMessages(100);
                return;
            }
            Message message = mHandler.obtainMessage(100);
            Bundle bundle = new Bundle();
            bundle.putByteArray("audioBytes", audioBytes);
            bundle.putInt("audioIndex", audioIndex);
            message.setData(bundle);
            mHandler.sendMessageDelayed(message, 200L);
        }
    }

    /**
     * Runs on the main looper. Message 100 carries audio bytes for the volume display, and message
     * 101 carries a Boolean that chooses the speak button (true) or the recording UI (false).
     */
    public final class VoiceHandler extends Handler {
        public VoiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Drops any other queued audio frames, so at most one redraw happens per
                    // handled frame even when callbacks arrive faster than 200 ms apart.
                    this.removeMessages(100);
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        byte[] bytes = bundle.getByteArray("audioBytes");
                        VoiceView vv = mVoiceView;
                        if (bytes != null && vv != null) {
                            // mean energy of the samples in decibels
                            long sum = 0L;
                            for (byte b : bytes) {
                                sum += b * b;
                            }
                            // Example: samples of value 10 average 100 when squared, giving 10 *
                            // log10(100) = 20. Only volumes strictly between lowThreshold and
                            // upperLimit add to loudCount.
                            double volume = Math.log10((double) sum / bytes.length) * 10.0;
                            vv.volume = volume;
                            if (vv.lowThreshold < volume && volume < vv.upperLimit) {
                                vv.loudFrameCount++;
                            }
                            int loudCount = vv.loudFrameCount;
                            // randomValue lies in 0..loudCount-1, so the medium band (21 to 49) is
                            // only possible after more than 21 loud frames. Above 50 the counter
                            // restarts. With barCount 100 the bands are 20..80, 10..90 and
                            // 5..90.
                            int randomValue = loudCount > 0 ? vv.random.nextInt(loudCount) : 0;
                            // Picks the range of bars that animate. minIndex and maxIndex are
                            // fractions of barCount, chosen by the random band.
                            if (20 < randomValue && randomValue < 50) {
                                vv.minIndex = vv.barCount / 5;
                                vv.maxIndex = vv.barCount * 4 / 5;
                            } else {
                                if (randomValue > 50) {
                                    vv.loudFrameCount = 0;
                                    vv.minIndex = vv.barCount / 10;
                                } else {
                                    vv.minIndex = vv.barCount / 20;
                                }
                                vv.maxIndex = vv.barCount * 9 / 10;
                            }
                            vv.postInvalidate();
                        }
                    }
                    break;
                case 101:
                    this.removeMessages(101);
                    // Unboxes msg.obj. setVoiceVisible always puts a Boolean there.
                    updateVoiceMode(VoiceKeyboardView.this, (Boolean) (msg.obj));
                    break;
            }
        }
    }

    /**
     * The context must be the input method service itself, because the cast throws
     * ClassCastException otherwise. Inflation must come before the findViewById calls, and the
     * handler is bound to the main looper so that posted UI changes run there.
     */
    public VoiceKeyboardView(Context context) {
        super(context);
        mIme = (XtcIme) context;
        mContext = context;
        LayoutInflater.from(context).cloneInContext(context).inflate(R.layout.comm_voice, this);

        mHandler = new VoiceHandler(Looper.getMainLooper());

        mBottomView = findViewById(R.id.comm_bottom);
        mVoiceView = findViewById(R.id.voice_area);
        mVoiceButton = findViewById(R.id.voice_btn);
        mTipView = findViewById(R.id.voice_tip);

        mBottomView.setBackViewVisible(View.GONE);
        mBottomView.setReturnViewVisible(View.GONE);

        mVoiceButton.setOnClickListener(mStartVoiceListener);
        mTipView.setOnClickListener(mStartVoiceListener);
        mVoiceView.setOnClickListener(mEndVoiceListener);

        mCommFunctionForwarder = new CommFunctionForwarder();
        // Sets this view's callback on the shared AudioFocusUtil. This replaces any callback set
        // there before.
        AudioFocusUtil.getInstance().focusCallback = mOnAudioFocusLossListener;
        mAsrListener = new AsrResultListener();
        
        Logger.debug("VoiceKeyboardView", "init voiceKeyboardView:" + this + ", context:" + context
            + ", MyAsrListener:" + mAsrListener);
    }

    @Override
    public void onSwipeRight() {
        Logger.debug("VoiceKeyboardView", "swipeRight");
        stopAsrRecognize();
        if (mIme == null) return;
        // In commMode a right swipe sends. Otherwise it clears the field.
        if (mIme.commMode) {
            onSend();
        } else {
            // clear the whole input
            if (mIme == null) {
                Logger.debug("VoiceKeyboardView", "clearInput return because mIme is null.");
                return;
            }

            InputConnection conn = mIme.getCurrentInputConnection();
            if (conn == null) {
                Logger.debug("VoiceKeyboardView", "clearInput return because conn is null.");
                return;
            }

            conn.finishComposingText();
            // Deleting Integer.MAX_VALUE characters on both sides of the cursor empties the whole
            // field.
            conn.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
            mIme.requestHideSelf(0);
            mIme.commitEngine();
        }
    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onSwipeUp() {
        stopAsrRecognize();
        if (mIme != null) {
            mIme.updateFunctionPanel(false, true);
        }
    }

    @Override
    public void onSwipeDown() {
    }

    /**
     * Does nothing if the bottom view or forwarder is missing, so it must be called after
     * construction.
     */
    public void setCommFunctionListener(CommFunctionListener listener) {
        if (mBottomView != null && mCommFunctionForwarder != null) {
            mCommFunctionForwarder.mDelegate = listener;
            mBottomView.setCommFunctionClickListener(mCommFunctionForwarder);
        }
    }

    /**
     * Stops recognition and resets the snapshot, cursor, length limit and flags to their initial
     * values. It also invalidates the helper's current session.
     */
    public synchronized void clearData() {
        stopAsrRecognize();
        mLastExtractText = null;
        mLastSelEnd = 0;
        mMaxLength = 0;
        mAllText.delete(0, mAllText.length());
        mVoiceBtnShowing = true;
        mIsFinal = true;
        if (mContext != null) {
            AsrManagerHelper.getInstance(mContext).invalidSession();
        }
        Logger.debug("VoiceKeyboardView", "clearData");
    }

    /**
     * Called by AudioFocusUtil when another app takes the audio focus: recording stops.
     */
    public void handleAudioFocusChange() {
        stopAsrRecognize();
    }

    public void onSend() {
        if (mIme == null) {
            Logger.debug("VoiceKeyboardView", "onSend return because mIme is null.");
            return;
        }

        InputConnection conn = mIme.getCurrentInputConnection();
        if (conn == null) {
            Logger.debug("VoiceKeyboardView", "onSend return because conn is null.");
            return;
        }
        // The same uptime is used for down time and event time, because this is a single synthetic
        // key event.
        long eventTime = SystemClock.uptimeMillis();

        conn.finishComposingText();
        // Sends only an ENTER key-up flagged as coming from the soft keyboard and as an editor
        // action. Composing text is finished first, so it is committed as plain text.
        conn.sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP,
            KeyEvent.KEYCODE_ENTER, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
        mIme.requestHideSelf(0);
        mIme.commitEngine();
    }

    /**
     * Start handler for the speak button and tip. It requires the RECORD_AUDIO permission and a
     * network connection. The start is then immediate when the helper is initialised, or deferred
     * to onInit otherwise.
     */
    public View.OnClickListener mStartVoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIme == null || mContext == null) {
                Logger.warn("VoiceKeyboardView", new StringBuilder(
                    "mStartVoiceListener RETURN mIme:").append(mIme)
                    .append(", mContext:").append(mContext).toString());
                return;
            }

            String[] permissions = { "android.permission.RECORD_AUDIO" };
            boolean granted = true;
            for (String permission : permissions) {
                if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (!granted) {
                // The keyboard hides, and a separate activity asks for the permission.
                // FLAG_ACTIVITY_NEW_TASK is required because the context is a service, not an
                // activity. The result receiver is tied to the IME's handler.
                mIme.requestHideSelf(0);
                Intent requestPermissionIntent = new Intent(mContext,
                    RequestPermissionActivity.class);
                requestPermissionIntent.putExtra("permissions", permissions);
                requestPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                requestPermissionIntent.putExtra("back_ime_result_receiver",
                    new PermissionResultReceiver(mIme.handler));
                mContext.startActivity(requestPermissionIntent);
                return;
            }

            if (!Logger.isNetworkAvailable(mContext)) {
                XtcImeToast.getInstance(mIme).showToast(
                    mContext.getString(R.string.tip_net_connect_fail));
                return;
            }

            synchronized (mStartStopLock) {
                Logger.debug("VoiceKeyboardView",
                    new StringBuilder("mStartVoiceListener hasInit:").append(
                        AsrManagerHelper.getInstance(mContext).hasInit()).append(
                        ", VoiceKeyboardView:").append(VoiceKeyboardView.this).toString());
                if (AsrManagerHelper.getInstance(mContext).hasInit()) {
                    startAsrRecognize(VoiceKeyboardView.this);
                } else {
                    // Without a finished init the start is deferred, and onInit starts recording
                    // if mWaitingForInit is still set by then. When no init could be started,
                    // nothing will record, so the idle state stays.
                    mWaitingForInit = true;
                    if (!initAsr()) {
                        mWaitingForInit = false;
                        return;
                    }
                }
                // The recording UI appears right away, even while waiting for init.
                applyVoiceVisible(VoiceKeyboardView.this, false);
            }
        }
    };

    public View.OnClickListener mEndVoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug("VoiceKeyboardView", "mEndVoiceListener");
            stopAsrRecognize();
        }
    };

    /**
     * Takes one snapshot of the field's text and cursor, then may add a comma at the cursor so
     * that new speech is separated from existing text.
     */
    public synchronized void captureExtractState() {
        mLastExtractText = getExtractText();
        mLastSelEnd = getExtractSelEnd();
        appendLastTextPunctuation();
    }

    public void appendLastTextPunctuation() {
        // Nothing is added for an empty field or a cursor at 0.
        if (!TextUtils.isEmpty(mLastExtractText) && mLastSelEnd != 0) {
            String str = mLastExtractText.substring(0, mLastSelEnd);
            boolean isPunctuation = false;
            if (str != null && !str.isEmpty()) {
                String oldStrEnd = str.substring(str.length() - 1);
                isPunctuation = sPatternPunctuation.matcher(oldStrEnd).matches();
            }
            if (!isPunctuation) {
                boolean isSpace = str != null && !str.isEmpty()
                    && " ".equals(str.substring(str.length() - 1));
                if (!isSpace) {
                    StringBuilder sb = new StringBuilder(mLastExtractText);
                    Logger.debug("VoiceKeyboardView",
                        new StringBuilder("appendLastExtractTextPunctuation mLastExtractText.len:")
                            .append(mLastExtractText.length()).append(", mLastSelEnd:").append(
                                mLastSelEnd).toString());
                    // The comma style is chosen from the last character of the whole text, not the
                    // one before the cursor. An ASCII letter or digit gives "," and anything else
                    // gives the fullwidth comma. Example: "hello" with the cursor at 5 becomes
                    // "hello," with the cursor at 6.
                    char c = mLastExtractText.charAt(mLastExtractText.length() - 1);
                    sb.insert(mLastSelEnd, ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                        || (c >= '0' && c <= '9')) ? "," : "\uFF0C");
                    mLastExtractText = sb.toString();
                    mLastSelEnd++;
                }
            }
        }
    }

    /**
     * Reads the field's full text through the current InputConnection. Null when there is no
     * service, connection or text, so an empty field and an unreadable one look the same.
     */
    private String getExtractText() {
        if (mIme == null) {
            Logger.debug("VoiceKeyboardView", "getExtractText mIme is null.");
            return null;
        }

        InputConnection conn = mIme.getCurrentInputConnection();
        if (conn != null) {
            ExtractedText extractedText = conn.getExtractedText(
                new ExtractedTextRequest(), 0);
            Logger.info(new StringBuilder("getExtractText extractedText:").append(
                extractedText == null ? "nll" : extractedText.text).toString());
            if (extractedText == null || TextUtils.isEmpty(extractedText.text)) {
                return null;
            }
            return extractedText.text.toString();
        } else {
            Logger.debug("VoiceKeyboardView", "getExtractText conn is null.");
        }
        return null;
    }

    /**
     * Cursor end of the field, or 0 when it can't be read.
     */
    private int getExtractSelEnd() {
        if (mIme == null) {
            Logger.debug("VoiceKeyboardView", "getExtractSelEnd mIme is null.");
            return 0;
        }

        InputConnection conn = mIme.getCurrentInputConnection();
        if (conn != null) {
            ExtractedText extractedText = conn.getExtractedText(
                new ExtractedTextRequest(), 0);
            if (extractedText != null) {
                return extractedText.selectionEnd;
            }
        } else {
            Logger.debug("VoiceKeyboardView", "getExtractSelEnd conn is null.");
        }
        return 0;
    }

    /**
     * Rebuilds the whole field as snapshot plus result at the saved cursor, and shows it as
     * colored composing text. Example: snapshot "abcd" with cursor 2 and partial "xy" give
     * "abxycd", with "xy" colored as a hint and the cursor at 4. A final "xyz" then sets the
     * snapshot to "abxyzcd" and the cursor to 5, so the next session inserts after it.
     */
    public synchronized void updateInput(AsrInfo asrInfo) {
        if (mIme == null || asrInfo == null) {
            Logger.error("VoiceKeyboardView", new StringBuilder(
                "set asr result return because:").append(mIme).append(", info:").append(
                asrInfo).toString());
            return;
        }

        // Set before any early return, so even a dropped result updates whether the last one was
        // final.
        mIsFinal = asrInfo.isFinish();
        InputConnection conn = mIme.getCurrentInputConnection();
        if (conn == null) {
            Logger.error("VoiceKeyboardView",
                        "set asr result return because conn is null.");
            return;
        }

        // The text only goes on through the engine filter. With no initialised engine, or when the
        // filter throws, the result is null and nothing is written.
        String resultText = filterSensitiveWord(asrInfo.getText());
        if (TextUtils.isEmpty(resultText)) {
            Logger.debug("VoiceKeyboardView", new StringBuilder(
                "set asr result return because:").append(asrInfo.getText()).append(
                ", resultText:").append(resultText).toString());
            return;
        }

        mAllText.setLength(0);
        if (!TextUtils.isEmpty(mLastExtractText)) {
            mAllText.append(mLastExtractText);
        }

        Logger.debug("VoiceKeyboardView",
                     new StringBuilder("mLastExtractText.len:").append(mLastExtractText == null
                         ? 0 : mLastExtractText.length()).append(", mLastSelEnd:").append(
                         mLastSelEnd).append(", voiceKeyboardView:").append(this).toString());
        try {
            mAllText.insert(mLastSelEnd, resultText);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("VoiceKeyboardView", new StringBuilder(
                "updateInput IndexOutOfBoundsException:").append(e.getMessage()).toString());
        }

        Logger.info(new StringBuilder("updateInput mLastExtractText:").append(mLastExtractText).toString());
        Logger.debug("VoiceKeyboardView", new StringBuilder("updateInput mLastExtractText.len:")
            .append(mLastExtractText == null ? 0 : mLastExtractText.length()).append(
                ", allText.len:").append(mAllText.length()).append(",")
            .append(" lastSelEnd:").append(mLastSelEnd).append(", mMaxLength:").append(
                mMaxLength).append(", finish:").append(asrInfo.isFinish()).toString());
        // Partial results that would exceed the learned field limit are skipped. Final results are
        // always written.
        if (mMaxLength > 0 && mAllText.length() > mMaxLength && !asrInfo.isFinish()) return;

        // The batch edit makes the delete, the composing text, the selection and the finish appear
        // as one change to the editor.
        conn.beginBatchEdit();
        conn.finishComposingText();
        conn.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
        SpannableString allTextSp = new SpannableString(mAllText);

        Logger.info(new StringBuilder("updateInput allText:").append(mAllText)
            .append(", info:").append(asrInfo).toString());
        Logger.debug("VoiceKeyboardView",
                     new StringBuilder("updateInput allText.len:").append(mAllText.length()).append(
                         ", resLen:").append(resultText.length()).append(", mLastSelEnd:").append(
                         mLastSelEnd).append(", info.len:").append(asrInfo.getText() == null ? 0
                         : asrInfo.getText().length()).append(", info.finish:").append(
                         asrInfo.isFinish()).toString());
        // Text before the cursor gets the result color.
        if (mLastSelEnd > 0) {
            ForegroundColorSpan lastTextSpan = new ForegroundColorSpan(
                getContext().getResources().getColor(R.color.speech_result));
            allTextSp.setSpan(lastTextSpan, 0, mLastSelEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // asr current result
        if (!asrInfo.isFinish()) {
            ForegroundColorSpan curTextSpan = new ForegroundColorSpan(
                getContext().getResources().getColor(R.color.speech_hint));
            allTextSp.setSpan(curTextSpan, mLastSelEnd, mLastSelEnd + resultText.length(),
                              Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan spanBlack = new ForegroundColorSpan(
                getContext().getResources().getColor(R.color.speech_result));
            allTextSp.setSpan(spanBlack, mLastSelEnd + resultText.length(), mAllText.length(),
                              Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan spanBlack = new ForegroundColorSpan(
                getContext().getResources().getColor(R.color.speech_result));
            allTextSp.setSpan(spanBlack, mLastSelEnd, mAllText.length(),
                              Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Composing text replaces the emptied field. The selection then moves the cursor to the
        // end of the inserted result, not the end of the field.
        conn.setComposingText(allTextSp, 1);
        final int lastSelEnd = mLastSelEnd + resultText.length();
        conn.setSelection(lastSelEnd, lastSelEnd);
        // Only a final result commits the composing text and moves the snapshot forward. Partial
        // results are rebuilt from the same base each time.
        if (asrInfo.isFinish()) {
            mLastExtractText = mAllText.toString();
            mLastSelEnd = lastSelEnd;
            conn.finishComposingText();
        }
        updateWebViewExtractedText(allTextSp);
        conn.endBatchEdit();
        if (asrInfo.isFinish()) {
            // Runs after endBatchEdit, so the engine reads the committed field text.
            setInputToEngine();
        }

        ExtractedText curExtractedText = conn.getExtractedText(
                            new ExtractedTextRequest(), 0);
        if (curExtractedText != null && curExtractedText.text != null) {
            final int curLen = curExtractedText.text.length();
            // If the field holds less than was written, the field has a length limit, and that
            // length becomes mMaxLength. Example: with 12 characters written and 10 stored, the
            // limit becomes 10, and later partial results longer than 10 are skipped.
            if (mAllText.length() > curLen && curLen > 0) {
                mMaxLength = curExtractedText.text.length();
            }
        }
    }

    /**
     * Returns the engine's getContentAsteriskSensitiveWord output. It returns null for null
     * content, for a missing service or uninitialised engine, and for any RuntimeException.
     */
    public String filterSensitiveWord(String content) {
        if (content == null || mIme == null) {
            Logger.debug("VoiceKeyboardView",
                new StringBuilder("filterSensitiveWord return content:").append(content)
                    .append(", mIme:").append(mIme).toString());
            return null;
        }
        XtcImeEngineService engineService = mIme.hasEngineInit() ? mIme.engine : null;
        if (engineService == null) {
            return null;
        }
        try {
            return engineService.getContentAsteriskSensitiveWord(content);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void startAsrRecognize(VoiceKeyboardView view) {
        if (view.mContext == null) {
            Logger.debug("VoiceKeyboardView", "startAsrRecognize context is null !");
            return;
        }
        // The snapshot is taken before recording starts, so results are inserted at the cursor
        // position from this moment.
        view.captureExtractState();
        AsrManagerHelper.getInstance(view.mContext).start();
        // Logs the voice input mode on each start.
        InputModeManager.getInstance().recordInput(NativeInputMode.kInputModeVoice);
    }

    public void stopAsrRecognize() {
        if (mContext == null) {
            Logger.debug("VoiceKeyboardView", "stopAsrRecognize context is null !");
        } else {
            // Clearing the flag first keeps a pending onInit from starting a recording after this
            // stop.
            synchronized (mStartStopLock) {
                mWaitingForInit = false;
            }
            AsrManagerHelper.getInstance(mContext).stop();
        }
        // The speak-button UI is posted even when there is no context and nothing was stopped.
        setVoiceVisible(true);
    }

    /** Returns false when no init was started: no engine or no websocket URL. */
    public synchronized boolean initAsr() {
        if (mIme == null || mContext == null) {
            Logger.error("VoiceKeyboardView", "initAsr mIme is null!");
            return false;
        }

        XtcImeEngineService engineService = mIme.hasEngineInit() ? mIme.engine : null;
        if (engineService == null) {
            Logger.error("VoiceKeyboardView", "initAsr engineService is null!");
            return false;
        }

        String wsUrl = BaseUrlManager.getImeWsUrl(mContext);
        if (TextUtils.isEmpty(wsUrl)) {
            Logger.error("VoiceKeyboardView", "initAsr ime wsUrl is null!");
            return false;
        }
        // The init uses the websocket base from BaseUrlManager with "ws" appended.
        wsUrl += "ws";

        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
        // The stored server type chooses the engine type. The one other value handled gets no app
        // key or URL, and any other value, including the default, uses the app key and websocket
        // URL.
        String serverType = sp.getString("asr_server", "xtc");
        Logger.debug("VoiceKeyboardView", new StringBuilder("init asr server:").append(
            serverType).append(", VoiceKeyboardView:").append(this).append(
            ", MyAsrListener:").append(mAsrListener).toString());
        // Set before init, so onInit can measure how long it took.
        mInitStartTime = System.nanoTime();
        if ("vivo".equals(serverType)) {
            AsrManagerHelper.getInstance(mContext).init(AsrManager.ASR_TYPE.TYPE_VIVO, null,
                                                        null, mAsrListener);
        } else {
            AsrManagerHelper.getInstance(mContext).init(AsrManager.ASR_TYPE.TYPE_XTC,
                                                        engineService.getAsrAppKey(), wsUrl, mAsrListener);
        }
        return true;
    }

    /**
     * Mirrors the colored text into the extract editor that is shown for the current input, so its
     * display matches the field. This happens only for text input types.
     */
    public void updateWebViewExtractedText(SpannableString text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (mIme == null) {
            Logger.debug("VoiceKeyboardView", "updateWebViewExtractedText mIme is null.");
            return;
        }

        EditorInfo editorInfo = mIme.getCurrentInputEditorInfo();
        if (editorInfo != null &&
            Logger.isTextInputType(editorInfo.inputType)) {
            InputConnection conn = mIme.getCurrentInputConnection();
            if (conn == null) {
                return;
            }
            ExtractedText extractedText = conn.getExtractedText(
                            new ExtractedTextRequest(), 0);
            if (mExtractEditText != null && extractedText != null) {
                // The span version is swapped in only when its characters equal the field's, so
                // the colors are shown without changing the content.
                if (TextUtils.equals(text, extractedText.text)) {
                    extractedText.text = text;
                }
                mExtractEditText.setExtractedText(extractedText);
            }
        }
    }

    /**
     * Clears the engine's input state, then loads the field's full text and cursor into it. An
     * empty field leaves the engine cleared.
     */
    public void setInputToEngine() {
        if (mIme == null) return;

        XtcImeEngineService engine = mIme.hasEngineInit() ? mIme.engine : null;
        if (engine == null) return;

        InputConnection conn = mIme.getCurrentInputConnection();
        if (conn == null) {
            Logger.debug("VoiceKeyboardView", "getExtractText conn is null.");
            return;
        }
        ExtractedText extractedText = conn.getExtractedText(new ExtractedTextRequest(), 0);
        if (extractedText == null) {
            return;
        }

        if (extractedText.text == null) {
            return;
        }
        final String inputStr = extractedText.text.toString();
        final boolean isEmpty = TextUtils.isEmpty(inputStr);
        engine.onClear();
        if (isEmpty) {
            return;
        }
        mIme.sendInputText2Engine(0, inputStr);
        // The engine cursor counts code points, not UTF-16 units. For example, "a😀b" with
        // selectionStart 3 gives cursor 2.
        int cursor = inputStr.codePointCount(0, extractedText.selectionStart);
        engine.setCursorPos(cursor);
        Logger.debug("VoiceKeyboardView", "setInput2Engine setCursor:" + cursor);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mKeyboardVisible = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mKeyboardVisible = false;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the panel stops recognition, so no recording continues in the background.
        if (visibility == GONE) {
            stopAsrRecognize();
        }
    }

    public ExtractEditText mExtractEditText;

    public void setExtractEditText(ExtractEditText extractEditText) {
        mExtractEditText = extractEditText;
    }

    /**
     * Static access used from the inner classes. Like setVoiceVisible, it only posts the change.
     */
    public static void applyVoiceVisible(VoiceKeyboardView view, boolean visible) {
        view.setVoiceVisible(visible);
    }

    /**
     * Switches between idle and recording UI on the main thread. Showing the button gives up audio
     * focus, drops pending volume frames and points the tip at start. Hiding it requests transient
     * music-stream focus and points the tip at stop.
     */
    public static void updateVoiceMode(VoiceKeyboardView view, boolean showVoiceBtn) {
        if (showVoiceBtn) {
            if (view.mContext != null) {
                AudioFocusUtil audioFocusUtil = AudioFocusUtil.getInstance();
                AudioManager audioManager =
                    (AudioManager) view.mContext.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    Logger.debug("AudioFocusUtil", "abandonAudioFocus");
                    synchronized (audioFocusUtil.lock) {
                        audioManager.abandonAudioFocus(audioFocusUtil.focusChangeListener);
                    }
                }
            }
            view.setVoiceBtnVisible(View.VISIBLE);
            view.setVoiceViewVisible(View.GONE);
            view.setVoiceTip(view.getContext().getString(R.string.speak));
            if (view.mHandler != null) view.mHandler.removeMessages(100);
            view.mTipView.setOnClickListener(view.mStartVoiceListener);
        } else {
            if (view.mContext != null) {
                AudioFocusUtil audioFocusUtil = AudioFocusUtil.getInstance();
                AudioManager audioManager =
                    (AudioManager) view.mContext.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    synchronized (audioFocusUtil.lock) {
                        Logger.debug("AudioFocusUtil", "requestAudioFocus result:"
                            + audioManager.requestAudioFocus(audioFocusUtil.focusChangeListener,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT));
                    }
                }
            }
            view.setVoiceBtnVisible(View.GONE);
            view.setVoiceViewVisible(View.VISIBLE);
            view.setVoiceTip(view.getContext().getString(R.string.speaking_text));
            view.mTipView.setOnClickListener(view.mEndVoiceListener);
        }
    }

    private void setVoiceBtnVisible(int visible) {
        if (mVoiceButton != null) {
            mVoiceButton.setVisibility(visible);
        }
        // Keeps mVoiceBtnShowing in step with the button, so inputSpace knows whether recording is
        // active.
        mVoiceBtnShowing = visible == View.VISIBLE;
    }

    private void setVoiceTip(String tip) {
        mTipView.setText(tip);
    }

    private void setVoiceViewVisible(int visible) {
        if (mVoiceView != null) {
            mVoiceView.setVisibility(visible);
        }
    }

    /**
     * Posts message 101, so the UI switch runs on the main looper whichever thread calls it.
     * Nothing happens if the handler is null.
     */
    private void setVoiceVisible(boolean showVoiceBtn) {
        Handler h = mHandler;
        if (h == null) return;
        Message message = h.obtainMessage(101);
        message.obj = showVoiceBtn;
        h.sendMessage(message);
    }
}
