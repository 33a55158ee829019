package app.ime.callback;

import android.text.TextUtils;

import app.input.mode.InputModeManager;
import app.keyboard.ui.EmojiKeyboardView;
import app.keyboard.ui.FaceEmojiKeyboardView;
import app.keyboard.ui.PinyinListView;
import app.keyboard.ui.PinyinSelectView;
import app.keyboard.ui.RecommendGifKeyboardView;
import app.util.Logger;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.nativeimpl.NativeCandidate;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;
import com.brirevan.xtcime.view.CandidateGridView;

import rx.functions.Func1;

/**
 * One class serves several listener roles, chosen by type. In onCandidateClick, 3 handles
 * handwriting candidates, 5 handles line candidates, and every other value handles the
 * more-candidate list.
 */
public final class CandidateClickListener implements EmojiKeyboardView.OnEmojiItemClickListener, FaceEmojiKeyboardView.FaceEmojiItemClickListener, RecommendGifKeyboardView.OnItemClickListener, keyboard.CandidateClickListener, keyboard.LoadMoreListener, PinyinListView.PinyinListClickListener, PinyinSelectView.PinyinSelectClickListener, CandidateGridView.OnSelectListener, CandidateGridView.OnStateListener, Func1 {
    public final int type;
    public final XtcIme ime;

    public CandidateClickListener(XtcIme xtcIme, int i) {
        this.type = i;
        this.ime = xtcIme;
    }

    /**
     * A null candidate does nothing in every branch. A meme candidate is never committed. It
     * switches to kInputModeRecommendExpressionExt and goes to the gif view only when that view
     * exists.
     */
    public final void onCandidateClick(NativeCandidate nativeCandidate, int i) {
        int i2 = this.type;
        XtcIme xtcIme = this.ime;
        switch (i2) {
            case 3: {
                Logger.logDebug("XtcImeService", "mHandWriteCandidateItemClickListener:" + nativeCandidate);
                // The handwriting branch needs the engine and valid text before anything else,
                // including the meme switch. The other branches check the meme type first.
                if (nativeCandidate != null && xtcIme.engine != null) {
                    if (!xtcIme.isValidCandidateText(nativeCandidate.text)) {
                        Logger.logWarn("XtcImeService", "mHandWriteCandidateItemClickListener text is invalid.");
                    } else {
                        if (nativeCandidate.type == NativeCandidate.Type.kMeme.value) {
                            xtcIme.switchInputMode(NativeInputMode.kInputModeRecommendExpressionExt);
                            RecommendGifKeyboardView recommendGifView = xtcIme.recommendGifView;
                            if (recommendGifView != null) {
                                recommendGifView.setRecommendCandidate(nativeCandidate);
                            }
                        } else {
                            xtcIme.engine.zoneCSelected(i);
                            xtcIme.setHighlightPosition(-1);
                            xtcIme.afterHandwriteCommit();
                            if (xtcIme.handwriteKeyboardView != null && xtcIme.isCandidateAreaVisible()) {
                                Logger.logDebug("XtcImeService", "moreCandidate visible:" + xtcIme.handwriteKeyboardView.getMoreCandidateButtonVisible());
                                // 0 and 8 are View.VISIBLE and View.GONE. A more button that is
                                // already visible gets setMoreButtonVisibility(GONE, VISIBLE).
                                // Otherwise updateMoreCandidateButton works it out from the line
                                // candidate view.
                                if (xtcIme.handwriteKeyboardView.getMoreCandidateButtonVisible() == 0) {
                                    xtcIme.handwriteKeyboardView.setMoreButtonVisibility(8, 0);
                                } else {
                                    xtcIme.updateMoreCandidateButton(xtcIme.handwriteKeyboardView.getLineCandidateView());
                                }
                                xtcIme.handwriteKeyboardView.setLineCandidateVisible(0);
                            }
                        }
                        // This is reached only when the text was valid. The more-candidate branch
                        // records even without a commit.
                        if (nativeCandidate.type == NativeCandidate.Type.kRecommend.value) {
                            InputModeManager.getInstance().recordMode(NativeInputMode.kInputModeMoreCandidateExt);
                        }
                    }
                }
                return;
            }
            case 5: {
                Logger.logDebug("XtcImeService", "mLineCandidateViewItemClickListener:" + nativeCandidate);
                if (nativeCandidate != null) {
                    if (nativeCandidate.type == NativeCandidate.Type.kMeme.value) {
                        xtcIme.switchInputMode(NativeInputMode.kInputModeRecommendExpressionExt);
                        RecommendGifKeyboardView recommendGifView = xtcIme.recommendGifView;
                        if (recommendGifView != null) {
                            recommendGifView.setRecommendCandidate(nativeCandidate);
                        }
                    } else {
                        String text = nativeCandidate.text;
                        if (xtcIme.engine != null && !TextUtils.isEmpty(text)) {
                            if (!xtcIme.isValidCandidateText(text)) {
                                Logger.logWarn("XtcImeService", "selectLineCandidate text is invalid.");
                            } else {
                                Logger.logDebug("XtcImeService", "selectLineCandidate:" + text + ", position:" + i);
                                xtcIme.engine.zoneCSelected(i);
                                xtcIme.setHighlightPosition(-1);
                                xtcIme.onCandidateCommitted();
                            }
                        }
                        // This runs for every non-meme candidate, even when nothing was committed
                        // because the engine was missing or the text was empty or invalid.
                        if (xtcIme.sendInputContentDirect != null && xtcIme.isCandidateAreaVisible()) {
                            Logger.logDebug("XtcImeService", "moreCandidate visible:" + xtcIme.sendInputContentDirect.getMoreCandidateButtonVisible());
                            if (xtcIme.sendInputContentDirect.getMoreCandidateButtonVisible() == 0) {
                                xtcIme.sendInputContentDirect.setActionButtonsVisibility(8, 0, 8, 0);
                            } else {
                                xtcIme.updateMoreCandidateButton(xtcIme.sendInputContentDirect);
                            }
                        }
                    }
                }
                return;
            }
            default: {
                Logger.logDebug("XtcImeService", "mMoreCandidateViewItemClickListener:" + nativeCandidate);
                if (nativeCandidate != null) {
                    if (nativeCandidate.type == NativeCandidate.Type.kMeme.value) {
                        xtcIme.switchInputMode(NativeInputMode.kInputModeRecommendExpressionExt);
                        RecommendGifKeyboardView recommendGifView = xtcIme.recommendGifView;
                        if (recommendGifView != null) {
                            recommendGifView.setRecommendCandidate(nativeCandidate);
                        }
                    } else {
                        String text = nativeCandidate.text;
                        if (xtcIme.engine != null && !TextUtils.isEmpty(text)) {
                            if (!xtcIme.isValidCandidateText(text)) {
                                Logger.logWarn("XtcImeService", "selectCZone text is invalid.");
                            } else {
                                Logger.logDebug("XtcImeService", "selectCZone:" + text + ", position:" + i);
                                xtcIme.engine.zoneCSelected(i);
                                xtcIme.setHighlightPosition(-1);
                                // The size is read after zoneCSelected, so 0 means zone A is empty
                                // once the selection is taken.
                                int zoneASize = xtcIme.engine.getZoneASize();
                                Logger.logDebug("XtcImeService", "selectCZone zoneASize:" + zoneASize);
                                if (zoneASize == 0) {
                                    // nothing left to compose: leave the more-candidate mode
                                    if (xtcIme.inputModeStack.e() == NativeInputMode.kInputModeMoreCandidateExt) {
                                        xtcIme.inputModeStack.b();
                                    }
                                    xtcIme.switchInputMode(xtcIme.inputModeStack.e());
                                }
                                xtcIme.onCandidateCommitted();
                                xtcIme.updateInputView();
                                xtcIme.refreshKeyboardState();
                            }
                        }
                    }
                    // Unlike the handwriting branch, this records the mode even when the text was
                    // empty or invalid or the engine was missing.
                    if (nativeCandidate.type == NativeCandidate.Type.kRecommend.value) {
                        InputModeManager.getInstance().recordMode(NativeInputMode.kInputModeMoreCandidateExt);
                    }
                }
                return;
            }
        }
    }

    @Override // rx.functions.Func1
    public final Object call(Object obj) {
        XtcIme xtcIme = this.ime;
        boolean z;
        if (xtcIme.hasEngineInit()) {
            boolean engineFlag;
            synchronized (xtcIme.engineLock) {
                engineFlag = xtcIme.engineFlag;
            }
            z = engineFlag;
        } else {
            z = true;
        }
        return Boolean.valueOf(z);
    }
}
