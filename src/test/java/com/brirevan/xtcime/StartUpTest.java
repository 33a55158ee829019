package com.brirevan.xtcime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import app.util.Logger;
import db.DatabaseManager;

import com.brirevan.xtcime.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J1 app start-up and J2 the keyboard on a text field, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void appStartRegistersTablesAndSeedsTheBuiltInDictionary() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XtcImeApp);
        File dict = new File(Logger.getDictDir(app));
        assertTrue(new File(dict, "pinyin_table.bin").isFile());
        assertTrue(new File(dict, "dict_version.json").isFile());
        try (Cursor c = DatabaseManager.getInstance(app, "xtcime.db").getReadableDatabase().rawQuery(
                "SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN ('face_emoji','recommend_gif')", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
    }

    @Test
    public void firstShowOpensTheConsentScreenInsteadOfTheKeyboard() throws Exception {
        ImeHost host = new ImeHost().start();
        assertTrue(host.screen() instanceof PrivacyActivity);
        host.close();
    }
}
