package com.brirevan.xtcime.nativeimpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules pinyin typing rests on, through the engine service on the dictionary the app ships
 * (seeded into the resource dir at app start): segmentation, choosing a part of the composing
 * text, empty input, and delete at the start of the text.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinEngineTest {
    private XtcImeEngineService engine;

    @Before
    public void setUp() {
        engine = new XtcImeEngineService(NativeTraits.resourcePath(RuntimeEnvironment.getApplication()));
        assertTrue(engine.hasEngineInit());
        // switches that are engine-wide, whatever an earlier keyboard start left
        engine.setMemEnable(false);
        engine.setSensitiveEnable(false, false);
        engine.createSession();
    }

    private static List<String> texts(NativeCandidate[] candidates) {
        List<String> out = new ArrayList<>();
        for (NativeCandidate c : candidates) {
            out.add(c.text);
        }
        return out;
    }

    @Test
    public void keysAreSegmentedIntoPinyinByTheDictionary() {
        engine.setInputMode(NativeInputMode.kInputModeK9Pinyin);
        engine.onInput("64426");
        assertEquals("nihao", engine.getZoneAContent());
        NativeCandidate first = engine.getCandidates(0, 10)[0];
        assertEquals("你好", first.text);
        assertEquals("ni'hao", first.preedit);
        assertTrue(Arrays.asList(engine.getZoneBContent()).containsAll(Arrays.asList("ni", "mi", "o")));

        // a zone-B pick fixes the first syllable: K9 "64" read as "mi" instead of "ni"
        assertTrue(engine.zoneBSelect("mi"));
        assertEquals("mihao", engine.getZoneAContent());
        assertEquals("mi", engine.getCurrentPinyin());
        assertFalse(texts(engine.getCandidates(0, 30)).contains("你"));
        engine.onBack();
        assertEquals("nihao", engine.getZoneAContent());

        engine.onClear();
        engine.setInputMode(NativeInputMode.kInputModeK26Pinyin);
        engine.onInput("xian");
        assertEquals("现", engine.getCandidates(0, 1)[0].text);
        assertArrayEquals(new String[]{"xian", "xia", "xi"}, Arrays.copyOf(engine.getZoneBContent(), 3));
    }

    @Test
    public void choosingAPartLeavesTheRestComposingAndDeleteUndoesIt() {
        engine.setInputMode(NativeInputMode.kInputModeK26Pinyin);
        engine.onInput("nihao");
        assertTrue(engine.zoneCSelected(texts(engine.getCandidates(0, 30)).indexOf("你")));
        assertEquals("你hao", engine.getContent());
        assertEquals("你", engine.getCurrentSelectedText());
        assertEquals(4, engine.getZoneASize());
        assertEquals(4, engine.getCursorPos());
        assertEquals("好", engine.getCandidates(0, 1)[0].text);

        engine.onBack();
        engine.onBack();
        assertEquals("你h", engine.getContent());
        engine.onBack();
        assertEquals("ni", engine.getContent());
        assertEquals("", engine.getCurrentSelectedText());

        assertTrue(engine.zoneCSelected(texts(engine.getCandidates(0, 30)).indexOf("你")));
        assertEquals("你", engine.getContent());
        assertEquals(0, engine.getZoneASize());
    }

    @Test
    public void emptyInputChangesNothingAndOutOfRangePicksAreRefused() {
        engine.setInputMode(NativeInputMode.kInputModeK9Pinyin);
        engine.onInput("");
        assertEquals("", engine.getContent());
        assertEquals(0, engine.getZoneASize());
        assertNull(engine.getCandidates(0, 10));
        assertNull(engine.getZoneBContent());
        assertFalse(engine.zoneCSelected(0));
        engine.onInput("64");
        assertFalse(engine.zoneCSelected(engine.getCandidates(0, 100).length));
        assertEquals("ni", engine.getContent());
    }

    @Test
    public void deleteAtTheStartOfTheTextDoesNothing() {
        assertFalse(engine.onBack());
        engine.setInitContent("ab");
        engine.setCursorPos(-3);
        assertEquals(0, engine.getCursorPos());
        assertFalse(engine.onBack());
        assertEquals("ab", engine.getContent());
        engine.setCursorPos(9);
        assertEquals(2, engine.getCursorPos());
        assertTrue(engine.onBack());
        assertEquals("a", engine.getContent());
    }
}
