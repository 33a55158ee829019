/*
 * Receives the end of the asynchronous engine init. Once the engine is up, it prepares the engine
 * for the editor being bound: it picks the start input mode from the field's input type and opens
 * an engine session if none exists. It then syncs module switches, applies the sensitive-word,
 * recommend-word and meme settings, and selects the keyboard and the number/symbol tabs. Both
 * completion and error clear the ime's engineIniting flag; onNext only logs. Settings come from
 * the xtcime_sp preferences, and an absent key falls back to the default given at each read.
 */
package app.ime.callback;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import app.keyboard.ui.PinyinSelectView;
import app.util.Logger;
import asr.support.ModuleSwitchSync;
import com.brirevan.system.account.WatchAccountBase;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.bean.SensitiveSwitchBean;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;
import keyboard.KeyboardType;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Finishes asynchronous engine init, then sets up the engine for the held editor. Nothing is set
 * up when init failed, the editor info is null, or the engine or the input mode stack is missing.
 */
public final class EditorInitSubscriber extends Subscriber {
    public final XtcIme ime;
    /**
     * Captured when init started; the setup reads this editor's input type and content MIME types.
     */
    public final EditorInfo editorInfo;

    public EditorInitSubscriber(XtcIme xtcIme, EditorInfo editorInfo) {
        this.ime = xtcIme;
        this.editorInfo = editorInfo;
    }

    @Override // rx.Observer
    public final void onCompleted() {
        XtcIme xtcIme = this.ime;
        // Cleared before any check, so every early return also ends the initing state.
        xtcIme.engineIniting = false;
        Logger.logDebug("XtcImeService", "initImeEngineAsync complete, init:" + xtcIme.hasEngineInit());
        if (xtcIme.hasEngineInit()) {
            if (editorInfo != null) {
                if (xtcIme.engine == null || xtcIme.inputModeStack == null) {
                    return;
                }
                Context applicationContext = xtcIme.getApplicationContext();
                if (xtcIme.inputModeStack != null) {
                    // keyboardStyle is set to the raw input type here and again before the tab
                    // selection below.
                    xtcIme.keyboardStyle = editorInfo.inputType;
                    if (Logger.isSpecialInputType(xtcIme.keyboardStyle)) {
                        xtcIme.inputModeStack.push(NativeInputMode.kInputModeNumberSymbolLetter);
                    } else {
                        // class and variation bits: 2 is a plain number field, 3 a phone field
                        int normalizedInputType = xtcIme.keyboardStyle & 0xfff;
                        if (normalizedInputType == 2 || normalizedInputType == 3) {
                            xtcIme.inputModeStack.push(NativeInputMode.kInputModeNumberSymbolLetter);
                        }
                    }
                }
                NativeInputMode startMode = xtcIme.inputModeStack.current();
                // A mode ordered before kInputModeK9Pinyin is not used as the start mode. The
                // result of pop() replaces it.
                if (startMode.getValue() < NativeInputMode.kInputModeK9Pinyin.getValue()) {
                    startMode = xtcIme.inputModeStack.pop();
                }
                // A session, with its default recommend words, is created only when none is open,
                // so an existing session is reused.
                if (xtcIme.isEngineSessionEmpty()) {
                    xtcIme.engine.createSession();
                    xtcIme.engine.setDefaultRecommendWordsFunc(xtcIme.getApplicationContext());
                }
                ModuleSwitchSync moduleSwitchSync = new ModuleSwitchSync(xtcIme, 1);
                Context switchContext = moduleSwitchSync.context.getApplicationContext();
                // sync the module switches unless all of them are already stored
                if (!(switchContext.getSharedPreferences("xtcime_sp", 0).contains("face_suggest_module_switch")
                        && switchContext.getSharedPreferences("xtcime_sp", 0).contains("ai_trans_module_switch")
                        && switchContext.getSharedPreferences("xtcime_sp", 0).contains("asr_server"))) {
                    moduleSwitchSync.syncModuleSwitches();
                }
                // The bean keeps its own defaults unless the module switch is on, the function
                // switch status is 0 and a non-empty JSON extra is found. A key missing from that
                // JSON counts as true, and malformed JSON leaves the defaults.
                SensitiveSwitchBean sensitiveSwitchBean = new SensitiveSwitchBean();
                boolean sensitiveEnable = WatchAccountBase.queryModuleSwitchByBoolean(moduleSwitchSync.context, 3028, false);
                int switchStatus = WatchAccountBase.queryFunSwitchByPackageName(moduleSwitchSync.context, "com.baidu.input.xtcime.sensitiveword", false).getSwitchStatus();
                Logger.logDebug("ModuleSwitch", "sensitiveEnable:" + sensitiveEnable + ", sensitiveFuncEnable:" + switchStatus);
                if (sensitiveEnable && switchStatus == 0) {
                    String sensitiveMap = WatchAccountBase.queryModuleSwitchExtraByInt(moduleSwitchSync.context, 3028, "");
                    Logger.logDebug("ModuleSwitch", "sensitiveMap:" + sensitiveMap);
                    if (!TextUtils.isEmpty(sensitiveMap)) {
                        try {
                            JSONObject jSONObject = new JSONObject(sensitiveMap);
                            boolean dismiss = jSONObject.optBoolean("sensitive_dismiss", true);
                            boolean asterisk = jSONObject.optBoolean("sensitive_asterisk", true);
                            sensitiveSwitchBean.setSensitiveDismissSwitch(dismiss);
                            sensitiveSwitchBean.setSensitiveAsteriskSwitch(asterisk);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // The engine gets the mode before the feature switches and the extracted text, and
                // the keyboard is switched to the same mode afterwards.
                xtcIme.engine.setInputMode(startMode);
                xtcIme.engine.setRecommendWordsEnable(applicationContext.getSharedPreferences("xtcime_sp", 0).getBoolean("recommend_word_module_switch", true));
                boolean isSupportedMimeType = false;
                String[] contentMimeTypes = editorInfo.contentMimeTypes;
                // Memes need the editor to accept at least one of five image types. An editor
                // listing only "image/png" qualifies; one listing only "video/mp4", or none at
                // all, does not.
                if (contentMimeTypes != null && contentMimeTypes.length != 0) {
                    String[] supportedTypes = {"image/jpeg", "image/jpg", "image/png", "image/gif", "image/webp"};
                    Set<String> typeSet = Arrays.stream(contentMimeTypes).collect(Collectors.toSet());
                    for (String supportedType : supportedTypes) {
                        if (typeSet.contains(supportedType)) {
                            isSupportedMimeType = true;
                            break;
                        }
                    }
                }
                if (!isSupportedMimeType) {
                    StringBuilder sb = new StringBuilder("initFromEditor not support mmiType len:");
                    String[] strArr = editorInfo.contentMimeTypes;
                    sb.append(strArr == null ? "null" : Integer.valueOf(strArr.length));
                    Logger.logDebug("XtcImeService", sb.toString());
                }
                // Memes stay off unless that MIME check passed and both face-suggest switches,
                // module and local, are on; both default to true.
                xtcIme.engine.setMemEnable(isSupportedMimeType && applicationContext.getSharedPreferences("xtcime_sp", 0).getBoolean("face_suggest_module_switch", true) && applicationContext.getSharedPreferences("xtcime_sp", 0).getBoolean("face_suggest_local_switch", true));
                xtcIme.engine.setSensitiveEnable(sensitiveSwitchBean.getSensitiveDismissSwitch(), sensitiveSwitchBean.getSensitiveAsteriskSwitch());
                xtcIme.setInitExtractedToEngine(-1);
                // commMode is true only when some commit text is pending.
                xtcIme.commMode = !TextUtils.isEmpty(xtcIme.pendingCommitText);
                xtcIme.forceSwitchKeyboard(startMode);
                PinyinSelectView pinyinSelectView = xtcIme.numberSymbolPanel;
                if (pinyinSelectView != null && xtcIme.numberSymbolView != null) {
                    xtcIme.keyboardStyle = editorInfo.inputType;
                    int normalizedInputType = xtcIme.keyboardStyle & 0xfff;
                    // Number and phone fields open the number tab, special input types open the
                    // letter tab, and other fields keep the current tab.
                    if (normalizedInputType == 2 || normalizedInputType == 3) {
                        pinyinSelectView.setSelectType(KeyboardType.TYPE_NUMBER);
                        xtcIme.numberSymbolView.setSelectType(KeyboardType.TYPE_NUMBER);
                    } else if (Logger.isSpecialInputType(xtcIme.keyboardStyle)) {
                        xtcIme.numberSymbolPanel.setSelectType(KeyboardType.TYPE_abc);
                        xtcIme.numberSymbolView.setSelectType(KeyboardType.TYPE_abc);
                    }
                }
                boolean noChangeLanguage = !applicationContext.getSharedPreferences("xtcime_sp", 0).getBoolean("ai_trans_target_language_changed", false);
                Logger.logDebug("XtcImeService", "initFromEditor mHasTranslate:" + xtcIme.hasTranslate + ", noChangeLanguage:" + noChangeLanguage);
                boolean highlight = xtcIme.hasTranslate;
                // Highlight only when translation is available and the target language was never
                // changed. With hasTranslate true and ai_trans_target_language_changed true, the
                // highlight is off.
                if (!highlight || !noChangeLanguage) {
                    highlight = false;
                }
                xtcIme.setTranslateHighlight(xtcIme.lineCandidateView, highlight);
                return;
            }
        }
    }

    @Override // rx.Observer
    public final void onError(Throwable th) {
        // Clearing the flag here as well means engineIniting does not stay set once the chain has
        // ended, whether it completed or failed.
        this.ime.engineIniting = false;
        Logger.logDebug("XtcImeService", "initImeEngineAsync error ex:" + th.getMessage());
    }

    @Override // rx.Observer
    public final void onNext(Object obj) {
        Logger.logDebug("XtcImeService", "initImeEngineAsync aBoolean:" + ((Boolean) obj));
    }
}
