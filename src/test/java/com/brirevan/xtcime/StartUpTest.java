/*
 * Checks application start and the keyboard's first show under Robolectric. It covers the
 * application object, its seeded dictionary files and database tables, and the version rule
 * between a server-installed dictionary and the built-in zip. It also covers reseeding after a
 * failed unzip, the consent screen on first show, engine init with no mode stack, and the
 * low-storage toast raised off the main thread. Tests that open the keyboard go through an ImeHost
 * and close it.
 */
package com.brirevan.xtcime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.view.inputmethod.EditorInfo;

import app.ime.callback.EditorInitSubscriber;
import app.ime.serve.ResourceServe;
import app.storage.LowStorageToast;
import app.util.Logger;
import db.DatabaseManager;

import com.brirevan.xtcime.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** J1 app start-up and J2 the keyboard on a text field, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void appStartRegistersTablesAndSeedsTheBuiltInDictionary() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XtcImeApp);
        File dict = new File(Logger.getDictDir(app));
        // Both files exist right after the application is created, so seeding runs at start-up
        // with no keyboard shown.
        assertTrue(new File(dict, "pinyin_table.bin").isFile());
        assertTrue(new File(dict, "dict_version.json").isFile());
        // A count of 2 from sqlite_master means both named tables exist; try-with-resources closes
        // the cursor.
        try (Cursor c = DatabaseManager.getInstance(app, "xtcime.db").getReadableDatabase().rawQuery(
                "SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN ('face_emoji','recommend_gif')", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
    }

    @Test
    public void anInstalledDictionaryOfAHigherMinorVersionIsNotReplacedByTheBuiltInOne() {
        Application app = RuntimeEnvironment.getApplication();
        // a server update installed 1.3.0_0; the built-in zip is 1.2.7 with a later time stamp
        ResourceServe.writeVersionFile("dict_V1.3.0_0.zip", Logger.getDictDir(app) + "dict_version.json");
        new ResourceServe(app).checkAssetDictUpdate();
        // The minor version read back must still be the installed 3, not the built-in zip's 2.
        assertEquals(3, new ResourceServe(app).readLocalVersion().getMinorVersion());
    }

    @Test
    public void aSeedWhoseUnzipFailedIsSeededAgainAtTheNextCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dict = new File(Logger.getDictDir(app));
        // the unzip fails at pinyin_table.bin: a dangling link there is left by the wipe and cannot be written
        Path table = new File(dict, "pinyin_table.bin").toPath();
        Files.delete(table);
        // The link points into a missing directory, so writing pinyin_table.bin fails and
        // copyAssetDict returns false; once the link is deleted, the next check seeds again and
        // leaves a regular file.
        Files.createSymbolicLink(table, new File(dict, "gone/pinyin_table.bin").toPath());
        assertFalse(new ResourceServe(app).copyAssetDict());
        Files.delete(table);
        new ResourceServe(app).checkAssetDictUpdate();
        assertTrue(table.toFile().isFile());
    }

    @Test
    public void firstShowOpensTheConsentScreenInsteadOfTheKeyboard() throws Exception {
        ImeHost host = new ImeHost().start();
        assertTrue(host.screen() instanceof PrivacyActivity);
        host.close();
    }

    @Test
    public void engineInitDoneWithoutAModeStackSkipsTheEditorSetup() throws Exception {
        ImeHost host = new ImeHost().start();
        host.tap("同意");
        // The engine has finished starting, so the onCompleted below runs after the normal setup
        // has already happened.
        assertTrue(host.ime.hasEngineInit());
        androidx.lifecycle.InputModeStack stack = host.ime.inputModeStack;
        // With the stack set to null, onCompleted must return without throwing; the stack is
        // restored before close so teardown sees the real one.
        host.ime.inputModeStack = null;
        new EditorInitSubscriber(host.ime, new EditorInfo()).onCompleted();
        host.ime.inputModeStack = stack;
        host.close();
    }

    @Test
    public void lowStorageWarningIsShownFromItsOwnThread() throws Exception {
        Thread thread = new Thread(new LowStorageToast(null, RuntimeEnvironment.getApplication()));
        // The thread is a daemon so that a run that never ends cannot keep the JVM alive; join
        // waits at most 2000 ms before the latest toast text is read.
        thread.setDaemon(true);
        thread.start();
        thread.join(2000);
        assertEquals("SD卡存储空间不足", ShadowToast.getTextOfLatestToast());
    }
}
