/*
 * Routes taps from the candidate bars and from the emoji, face-emoji, gif, pinyin and
 * number/symbol views into the shared input method object. Each action either feeds text to the
 * native engine, hands content to the editor, or changes which keyboard, tab or list is shown.
 * After an engine selection the handlers keep a set order: the engine selects first, then the
 * shown input text is updated, then the candidate views are rebuilt from the new engine state.
 * Meme candidates never reach the engine; they switch to the recommended expression mode and give
 * the candidate to the gif view. An instance keeps no state of its own beyond its type and the ime
 * it acts on.
 */
package app.ime.callback;

import android.text.TextUtils;

import stats.InputModeManager;
import app.keyboard.ui.EmojiKeyboardView;
import app.keyboard.ui.FaceEmojiKeyboardView;
import app.keyboard.ui.PinyinListView;
import app.keyboard.ui.PinyinSelectView;
import app.keyboard.ui.RecommendGifKeyboardView;
import app.util.Logger;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.bean.EmojiBean;
import com.brirevan.xtcime.database.DbFaceEmoji;
import com.brirevan.xtcime.database.DbRecommendGif;
import com.brirevan.xtcime.nativeimpl.NativeCandidate;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;
import com.brirevan.xtcime.view.NumberSymbolKeyboardView;

import keyboard.KeyboardType;

import rx.functions.Func1;

/**
 * One class serves several listener roles, chosen by type. In onCandidateClick, 3 handles
 * handwriting candidates, 5 handles line candidates, and every other value handles the
 * more-candidate list. 0, 1 and 2 are the emoji, face emoji and gif item taps, 9 the zone-B pinyin
 * list, 10 the number/symbol tab strip, 11 and 12 the number/symbol keyboard, 4, 6 and 8 load
 * more, and 14 is the engine-init filter.
 */
public final class CandidateClickListener implements EmojiKeyboardView.OnEmojiItemClickListener, FaceEmojiKeyboardView.FaceEmojiItemClickListener, RecommendGifKeyboardView.OnItemClickListener, keyboard.CandidateClickListener, keyboard.LoadMoreListener, PinyinListView.PinyinListClickListener, PinyinSelectView.PinyinSelectClickListener, NumberSymbolKeyboardView.OnSelectListener, NumberSymbolKeyboardView.OnStateListener, Func1 {
    /**
     * Fixed at construction. Only onCandidateClick and onItemClick read it; every other callback
     * acts the same whatever its value.
     */
    public final int type;
    /**
     * The input method whose engine, views and mode stack every callback reads and changes.
     */
    public final XtcIme ime;

    public CandidateClickListener(XtcIme xtcIme, int type) {
        this.type = type;
        this.ime = xtcIme;
    }

    public final void onCandidateClick(NativeCandidate nativeCandidate, int position) {
        XtcIme xtcIme = this.ime;
        switch (this.type) {
            // Handwriting: unlike the other two branches, a null engine or a text rejected by
            // checkInputFilters stops even meme candidates here.
            case 3: {
                Logger.logDebug("XtcImeService", "mHandWriteCandidateItemClickListener:" + nativeCandidate);
                if (nativeCandidate != null && xtcIme.engine != null) {
                    if (!xtcIme.checkInputFilters(nativeCandidate.text)) {
                        Logger.logWarn("XtcImeService", "mHandWriteCandidateItemClickListener text is invalid.");
                    } else {
                        if (nativeCandidate.type == NativeCandidate.Type.kMeme.value) {
                            xtcIme.switchInputMode(NativeInputMode.kInputModeRecommendExpressionExt);
                            RecommendGifKeyboardView recommendGifView = xtcIme.expressionView;
                            if (recommendGifView != null) {
                                recommendGifView.setRecommendCandidate(nativeCandidate);
                            }
                        } else {
                            // Position is the index within zone C. The engine selects it before
                            // the input text is updated with -1, and only then are the handwriting
                            // candidates rebuilt.
                            xtcIme.engine.zoneCSelected(position);
                            xtcIme.updateShowInputText(-1);
                            xtcIme.refreshHandwriteCandidates();
                            if (xtcIme.handwriteView != null && xtcIme.enableTranslate()) {
                                Logger.logDebug("XtcImeService", "moreCandidate visible:" + xtcIme.handwriteView.getMoreCandidateButtonVisible());
                                // 0 and 8 are View.VISIBLE and View.GONE. A more button that is
                                // already visible gets setSubViewVisible(GONE, VISIBLE).
                                // Otherwise setTranslateLanguageText works it out from the line
                                // candidate view.
                                if (xtcIme.handwriteView.getMoreCandidateButtonVisible() == 0) {
                                    xtcIme.handwriteView.setSubViewVisible(8, 0);
                                } else {
                                    xtcIme.setTranslateLanguageText(xtcIme.handwriteView.getLineCandidateView());
                                }
                                // The line candidate row is made visible after either translate
                                // branch has run.
                                xtcIme.handwriteView.setLineCandidateVisible(0);
                            }
                        }
                        // Here a recommended candidate is counted only when its text passed the
                        // filter, because this check sits inside the accepted branch.
                        if (nativeCandidate.type == NativeCandidate.Type.kRecommend.value) {
                            InputModeManager.getInstance().recordInput(NativeInputMode.kInputModeMoreCandidateExt);
                        }
                    }
                }
                return;
            }
            // Line candidates: meme candidates skip both the engine check and the filter check.
            case 5: {
                Logger.logDebug("XtcImeService", "mLineCandidateViewItemClickListener:" + nativeCandidate);
                if (nativeCandidate != null) {
                    if (nativeCandidate.type == NativeCandidate.Type.kMeme.value) {
                        xtcIme.switchInputMode(NativeInputMode.kInputModeRecommendExpressionExt);
                        RecommendGifKeyboardView recommendGifView = xtcIme.expressionView;
                        if (recommendGifView != null) {
                            recommendGifView.setRecommendCandidate(nativeCandidate);
                        }
                    } else {
                        String text = nativeCandidate.text;
                        if (xtcIme.engine != null && !TextUtils.isEmpty(text)) {
                            if (!xtcIme.checkInputFilters(text)) {
                                Logger.logWarn("XtcImeService", "selectLineCandidate text is invalid.");
                            } else {
                                Logger.logDebug("XtcImeService", "selectLineCandidate:" + text + ", position:" + position);
                                xtcIme.engine.zoneCSelected(position);
                                xtcIme.updateShowInputText(-1);
                                xtcIme.refreshCandidates();
                            }
                        }
                        // The translate controls are updated whenever translation is enabled, even
                        // when the text was empty or rejected, or the engine was null.
                        if (xtcIme.lineCandidateView != null && xtcIme.enableTranslate()) {
                            Logger.logDebug("XtcImeService", "moreCandidate visible:" + xtcIme.lineCandidateView.getMoreCandidateButtonVisible());
                            if (xtcIme.lineCandidateView.getMoreCandidateButtonVisible() == 0) {
                                xtcIme.lineCandidateView.setSubViewVisible(8, 0, 8, 0);
                            } else {
                                xtcIme.setTranslateLanguageText(xtcIme.lineCandidateView);
                            }
                        }
                    }
                }
                return;
            }
            // More-candidate list: every type other than 3 and 5 lands here.
            default: {
                Logger.logDebug("XtcImeService", "mMoreCandidateViewItemClickListener:" + nativeCandidate);
                if (nativeCandidate != null) {
                    if (nativeCandidate.type == NativeCandidate.Type.kMeme.value) {
                        xtcIme.switchInputMode(NativeInputMode.kInputModeRecommendExpressionExt);
                        RecommendGifKeyboardView recommendGifView = xtcIme.expressionView;
                        if (recommendGifView != null) {
                            recommendGifView.setRecommendCandidate(nativeCandidate);
                        }
                    } else {
                        String text = nativeCandidate.text;
                        if (xtcIme.engine != null && !TextUtils.isEmpty(text)) {
                            if (!xtcIme.checkInputFilters(text)) {
                                Logger.logWarn("XtcImeService", "selectCZone text is invalid.");
                            } else {
                                Logger.logDebug("XtcImeService", "selectCZone:" + text + ", position:" + position);
                                xtcIme.engine.zoneCSelected(position);
                                xtcIme.updateShowInputText(-1);
                                int zoneASize = xtcIme.engine.getZoneASize();
                                Logger.logDebug("XtcImeService", "selectCZone zoneASize:" + zoneASize);
                                if (zoneASize == 0) {
                                    // nothing left to compose: leave the more-candidate mode
                                    if (xtcIme.inputModeStack.current() == NativeInputMode.kInputModeMoreCandidateExt) {
                                        xtcIme.forceSwitchKeyboard(xtcIme.inputModeStack.pop());
                                    }
                                }
                                // These refreshes run after the possible mode change, so
                                // candidates, zone B and zone C match both the engine state and
                                // the keyboard left by the selection.
                                xtcIme.refreshCandidates();
                                xtcIme.updateShowZoneB();
                                xtcIme.refreshZoneC();
                            }
                        }
                    }
                    // Here a recommended candidate is counted even when its text was rejected or
                    // the engine was null, because this check sits outside the engine branch.
                    if (nativeCandidate.type == NativeCandidate.Type.kRecommend.value) {
                        InputModeManager.getInstance().recordInput(NativeInputMode.kInputModeMoreCandidateExt);
                    }
                }
                return;
            }
        }
    }

    /** Type 0: an emoji is typed into the engine like any other text. */
    @Override
    public final void onEmojiClick(EmojiBean emoji) {
        Logger.logDebug("XtcImeService", "mEmojiItemClickListener:" + emoji);
        if (emoji != null && !TextUtils.isEmpty(emoji.getHtmlCode())) {
            // The emoji's HTML code is the text sent, with 0 as the first argument. A null bean or
            // an empty code sends nothing.
            this.ime.sendInputText2Engine(0, emoji.getHtmlCode());
        }
    }

    /** Type 1: a face emoji is sent to the editor as image content. */
    @Override
    public final void onFaceEmojiClick(DbFaceEmoji emoji) {
        Logger.logDebug("XtcImeService", "mFaceEmojiItemClickListener:" + emoji);
        if (emoji != null) {
            this.ime.sendInputContentDirect(emoji);
        }
    }

    @Override
    public final void onEmojiCollapse(DbFaceEmoji emoji) {
        // Collapse and expand share one path that only changes the bean's flag.
        setFaceEmojiExpand(emoji, false);
    }

    @Override
    public final void onEmojiExpand(DbFaceEmoji emoji) {
        setFaceEmojiExpand(emoji, true);
    }

    /**
     * Sets isExpand on the given bean and asks the adapter to redraw the whole list. Nothing
     * happens when the bean, the face emoji view or its adapter is missing.
     */
    private void setFaceEmojiExpand(DbFaceEmoji emoji, boolean expand) {
        FaceEmojiKeyboardView faceEmojiView = this.ime.faceEmojiView;
        if (emoji == null || faceEmojiView == null || faceEmojiView.adapter == null) {
            return;
        }
        emoji.isExpand = expand;
        faceEmojiView.adapter.notifyDataSetChanged();
    }

    /** Type 2: a recommended gif is sent to the editor as image content. */
    @Override
    public final void onGifClick(DbRecommendGif gif) {
        Logger.logDebug("XtcImeService", "mRecommendGifItemClickListener:" + gif);
        if (gif != null) {
            this.ime.sendInputContentDirect(gif);
        }
    }

    /**
     * Type 9: a pinyin of the zone-B list picks that segmentation in the engine. Type 10: a tab of
     * the number/symbol strip switches the keyboard to that section.
     */
    @Override
    public final void onItemClick(int position) {
        XtcIme xtcIme = this.ime;
        switch (this.type) {
            // The position is checked against the adapter's current items, so an index outside the
            // list is ignored.
            case 9: {
                PinyinListView pinyinListView = xtcIme.moreCandidateView;
                if (xtcIme.engine == null || pinyinListView == null || pinyinListView.adapter == null
                        || position < 0 || position >= pinyinListView.adapter.items.size()) {
                    return;
                }
                String pinyin = pinyinListView.adapter.items.get(position);
                Logger.logDebug("XtcImeService", "selectZoneB:" + pinyin + ", position:" + position);
                // The highlight, input text and zone C change only when the engine accepts the
                // pinyin. A refused pick leaves the old selection shown.
                if (xtcIme.engine.zoneBSelect(pinyin)) {
                    pinyinListView.adapter.selectedPosition = position;
                    pinyinListView.adapter.notifyDataSetChanged();
                    xtcIme.updateShowInputText(-1);
                    xtcIme.refreshZoneC();
                }
                return;
            }
            default: {
                // Position maps to a KeyboardType by declaration order: position 0 selects the
                // first constant, and an index outside the constants does nothing.
                KeyboardType[] types = KeyboardType.values();
                if (position < 0 || position >= types.length) {
                    return;
                }
                if (xtcIme.numberSymbolView != null) {
                    xtcIme.numberSymbolView.setSelectType(types[position]);
                }
                return;
            }
        }
    }

    /** Type 11: a key of the number/symbol keyboard is typed into the engine. */
    @Override
    public final void onSelect(String text) {
        Logger.logDebug("XtcImeService", "mNumberSymbolItemClickListener:" + text);
        // Null or empty text sends nothing.
        if (!TextUtils.isEmpty(text)) {
            this.ime.sendInputText2Engine(0, text);
        }
    }

    /** Type 12: the number/symbol keyboard scrolled into another section; the tab strip follows. */
    @Override
    public final void onSelectTypeChanged(KeyboardType selectType) {
        PinyinSelectView pinyinSelectView = this.ime.numberSymbolPanel;
        // A null type or a missing panel is ignored.
        if (pinyinSelectView != null && selectType != null) {
            pinyinSelectView.setSelectType(selectType);
        }
    }

    @Override // rx.functions.Func1
    public final Object call(Object obj) {
        XtcIme xtcIme = this.ime;
        boolean needInit;
        if (xtcIme.hasEngineInit()) {
            boolean engineFlag;
            synchronized (xtcIme.engineLock) {
                engineFlag = xtcIme.needReInit;
            }
            needInit = engineFlag;
        } else {
            needInit = true;
        }
        return Boolean.valueOf(needInit);
    }
}
