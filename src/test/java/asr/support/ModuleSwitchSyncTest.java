/*
 * Checks how ModuleSwitchSync copies the platform's module switches into the app's own
 * preferences. Each test writes module_switch_<id> and module_switch_extra_<id> strings into the
 * platform preferences, runs a fresh sync, and reads the resulting booleans and strings back from
 * xtcime_sp. What is stored before a sync matters, because a bad or missing extra must leave those
 * values as they were.
 */
package asr.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brirevan.common.PlatformSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The switch-parsing rules of ModuleSwitchSync: module off, missing or bad JSON extras, missing keys. */
@RunWith(RobolectricTestRunner.class)
public class ModuleSwitchSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same file the sync writes. Every read below passes the opposite of the expected
     * value as its default, so a key the sync did not write makes the assertion fail.
     */
    private final SharedPreferences sp = app.getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
    private final SharedPreferences platform = PlatformSettings.prefs(app);

    private void sync() {
        new ModuleSwitchSync(app, 1).syncModuleSwitches();
    }

    @Test
    public void theFunctionModuleOffTurnsBothFunctionsOffWhateverItsExtra() {
        // Module 3575's own switch is the string "false", and it overrides both true flags in its
        // extra.
        platform.edit().putString("module_switch_3575", "false")
                .putString("module_switch_extra_3575", "{\"face_suggest\":true,\"ai_trans\":true}").commit();
        sync();
        assertFalse(sp.getBoolean("face_suggest_module_switch", true));
        assertFalse(sp.getBoolean("ai_trans_module_switch", true));
    }

    @Test
    public void aMissingOrBadExtraKeepsTheStoredValuesAndMissingKeysTakeTheDefaults() {
        // Seeds values opposite to the ones an empty JSON extra gives (face suggestion false,
        // translation true, a server other than xtc), so the first two syncs can show those values
        // were kept.
        sp.edit().putBoolean("face_suggest_module_switch", false).putBoolean("ai_trans_module_switch", true)
                .putString("asr_server", "vivo").putString("close_tip", "old").commit();
        // no extras at all
        sync();
        assertFalse(sp.getBoolean("face_suggest_module_switch", true));
        assertTrue(sp.getBoolean("ai_trans_module_switch", false));
        assertEquals("vivo", sp.getString("asr_server", ""));
        // extras that are no JSON
        platform.edit().putString("module_switch_extra_3575", "face_suggest=1")
                .putString("module_switch_extra_3577", "{asr_server:").commit();
        sync();
        assertFalse(sp.getBoolean("face_suggest_module_switch", true));
        assertTrue(sp.getBoolean("ai_trans_module_switch", false));
        assertEquals("vivo", sp.getString("asr_server", ""));
        // JSON without the keys: face suggestion on, AI translation off, the default server; the tip stays
        platform.edit().putString("module_switch_extra_3575", "{}").putString("module_switch_extra_3577", "{}").commit();
        sync();
        assertTrue(sp.getBoolean("face_suggest_module_switch", false));
        assertFalse(sp.getBoolean("ai_trans_module_switch", true));
        assertEquals("xtc", sp.getString("asr_server", ""));
        assertEquals("old", sp.getString("close_tip", ""));
    }
}
