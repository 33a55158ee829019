package com.brirevan.xtcime.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.TextView;

import app.keyboard.ui.XtcImeToast;

import com.brirevan.xtcime.ImeHost;
import com.brirevan.xtcime.R;
import com.brirevan.xtcime.nativeimpl.NativeTraits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * J11: handwriting, from the program's start: the pen's strokes reach the engine's recogniser, its
 * characters show in the candidate line and a tapped one replaces the written one; plus the rules
 * it rests on: a next character accepts the previous one, the recogniser lives only while the pad
 * is up, and a missing recogniser model leaves no pad.
 */
@RunWith(RobolectricTestRunner.class)
public class HandWriteViewTest {
    private static final String SHI = "1,7-14,7;8,1-8,15";
    private ImeHost host;

    @Before
    public void setUp() {
        XtcImeToast.instance = null;
        host = new ImeHost().start();
        host.tap("同意");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void openPad() {
        host.tap("切换");
        host.tap("btn_handwrite");
    }

    @Test
    public void writtenStrokesBecomeCandidatesAndATappedOneIsTaken() {
        openPad();
        host.write(SHI);
        List<String> line = host.texts("rv_line_candidate");
        assertEquals("十", line.get(0));
        assertEquals("十", host.text());

        host.tap(line.get(1));
        assertEquals(line.get(1), host.text());
        assertEquals(0, host.ime.engine.getZoneASize());
    }

    @Test
    public void theNextCharacterAcceptsTheOneBefore() {
        openPad();
        host.write(SHI);
        host.write(SHI);
        assertEquals("十十", host.text());
    }

    @Test
    public void theRecogniserIsLoadedOnlyWhileThePadIsUp() {
        openPad();
        assertTrue(host.ime.engine.hasHwEngineInit());
        host.tap("common_switch");
        host.tap("btn_k9pinyin");
        assertFalse(host.ime.engine.hasHwEngineInit());
    }

    @Test
    public void withoutTheRecogniserModelNoPadShowsAndTheUserIsTold() {
        assertTrue(new File(NativeTraits.hwModelPath(host.app)).delete());
        openPad();
        assertNull(host.ime.handwriteView);
        PopupWindow toast = XtcImeToast.instance.popupWindow;
        assertTrue(toast.isShowing());
        assertEquals(host.app.getString(R.string.ime_commit_failed),
                ((TextView) toast.getContentView().findViewById(R.id.tv_text)).getText().toString());
    }
}
