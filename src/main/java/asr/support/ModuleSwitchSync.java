/*
 * Copies module switches queried through WatchAccountBase into the "xtcime_sp" shared preferences,
 * and reads back the stored translation target index. syncModuleSwitches queries three switch ids
 * and always writes the recommend-word and ASR flags. It then derives the face-suggest and
 * AI-translation flags and the ASR server and close tip from the JSON extras. Each value is
 * committed separately, so a later failure never undoes an earlier write.
 */
package asr.support;

import app.util.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.brirevan.system.account.WatchAccountBase;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModuleSwitchSync {
    public Context context;

    // Mode 1 keeps the given context; any other mode uses the application context
    public ModuleSwitchSync(Context context, int mode) {
        if (mode != 1) {
            if (mode != 2) {
                this.context = context.getApplicationContext();
                return;
            }
            this.context = context.getApplicationContext();
            return;
        }
        this.context = context;
    }

    /**
     * Defaults to 1 when nothing is stored; nothing in this class writes that key.
     */
    public final int getTargetLanguageIndex() {
        return context.getSharedPreferences("xtcime_sp", 0).getInt("ai_trans_target_language_index", 1);
    }

    // Reads the watch module switches and stores them in the IME preferences
    public final void syncModuleSwitches() {
        // Only mode 1 can leave the context null, since other modes call getApplicationContext on
        // it.
        Context context = this.context;
        if (context == null) {
            return;
        }
        // Every switch query defaults to enabled, and every extra query defaults to an empty
        // string, which skips the JSON parsing below.
        boolean recommendWordEnable = WatchAccountBase.queryModuleSwitchByBoolean(context, 3574, true);
        boolean functionEnable = WatchAccountBase.queryModuleSwitchByBoolean(this.context, 3575, true);
        String functionExtra = WatchAccountBase.queryModuleSwitchExtraByInt(this.context, 3575, "");
        boolean asrEnable = WatchAccountBase.queryModuleSwitchByBoolean(this.context, 3577, true);
        String asrExtra = WatchAccountBase.queryModuleSwitchExtraByInt(this.context, 3577, "");
        Logger.info("ModuleSwitch",
                "recommendWordEnable:" + recommendWordEnable + ", functionEnable:" + functionEnable
                + ", functionExtraMap:" + functionExtra + ", asrEnable:" + asrEnable + ", asrExtraMap:" + asrExtra);
        // The mode-2 instance serves only to supply the application context for the preference
        // writes.
        ModuleSwitchSync prefs = new ModuleSwitchSync(this.context, 2);
        prefs.context.getSharedPreferences("xtcime_sp", 0).edit()
                .putBoolean("recommend_word_module_switch", recommendWordEnable).commit();
        prefs.context.getSharedPreferences("xtcime_sp", 0).edit().putBoolean("asr_module_switch", asrEnable)
                .commit();
        // A disabled function switch forces both flags off whatever its extra says, while an
        // enabled switch with an empty extra leaves the stored flags unchanged.
        if (!functionEnable) {
            prefs.context.getSharedPreferences("xtcime_sp", 0).edit().putBoolean("face_suggest_module_switch", false).commit();
            prefs.context.getSharedPreferences("xtcime_sp", 0).edit().putBoolean("ai_trans_module_switch", false).commit();
        } else if (!TextUtils.isEmpty(functionExtra)) {
            try {
                JSONObject object = new JSONObject(functionExtra);
                // Missing keys default face suggestion on and AI translation off, so the extra
                // {"ai_trans":true} stores true for both.
                boolean faceSuggest = object.optBoolean("face_suggest", true);
                boolean aiTrans = object.optBoolean("ai_trans", false);
                prefs.context.getSharedPreferences("xtcime_sp", 0).edit().putBoolean("face_suggest_module_switch", faceSuggest)
                        .commit();
                prefs.context.getSharedPreferences("xtcime_sp", 0).edit().putBoolean("ai_trans_module_switch", aiTrans)
                        .commit();
            } catch (JSONException e) {
                // Malformed JSON throws before either flag is written, so the previously stored
                // values remain.
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(asrExtra)) {
            try {
                JSONObject object = new JSONObject(asrExtra);
                // Once the extra parses, asr_server is always written, defaulting to "xtc";
                // close_tip is written only when non-empty, so an older tip is never cleared here.
                String asrServer = object.optString("asr_server", "xtc");
                String closeTip = object.optString("close_tip", "");
                prefs.context.getSharedPreferences("xtcime_sp", 0).edit().putString("asr_server", asrServer).commit();
                if (!TextUtils.isEmpty(closeTip)) {
                    prefs.context.getSharedPreferences("xtcime_sp", 0).edit().putString("close_tip", closeTip).commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
