/*
 * Drives the input method through an ImeHost from first show to committed text, checking the
 * pinyin path as the user sees it. Key taps compose pinyin in the field, the candidate rows list
 * words, and a tapped candidate commits and empties the engine's zone A. Deletions and edits made
 * by the app in its own field flow back into the engine's content. Each test builds its own host
 * with started and ends with close, and colourOver reads the styling the service puts on the
 * field.
 */
package com.brirevan.xtcime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.brirevan.xtcime.nativeimpl.NativeCandidate;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** J3-J6: pinyin typing on the engine stand-in, from the program's start, by taps on the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class PinyinTypingTest {

    /**
     * The first show opens the consent screen instead of the keyboard, so "同意" is always tapped
     * before the given keys, which then reach the keyboard in order; the same host is returned for
     * chaining.
     */
    private static ImeHost started(ImeHost host, String... taps) {
        host.start();
        host.tap("同意");
        for (String key : taps) {
            host.tap(key);
        }
        return host;
    }

    /** The colour of the span of the given type that covers [start, end) of the field, or 0. */
    private static int colourOver(ImeHost host, int start, int end) {
        Spanned text = host.field.getText();
        for (ForegroundColorSpan span : text.getSpans(start, end, ForegroundColorSpan.class)) {
            // Only a span whose bounds match start and end exactly counts, so a wider span over
            // the whole word is not taken for the colour of one part.
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == end) {
                return span.getForegroundColor();
            }
        }
        return 0;
    }

    @Test
    public void k9KeysComposeStyledPinyinAndATappedCandidateIsCommitted() throws Exception {
        // The K9 keys MNO, GHI, GHI, ABC, MNO compose "nihao", coloured font_cor_0100 over all
        // five characters [0, 5).
        ImeHost host = started(new ImeHost(), "MNO", "GHI", "GHI", "ABC", "MNO");
        assertEquals("nihao", host.composing());
        assertEquals(host.app.getColor(R.color.font_cor_0100), colourOver(host, 0, 5));
        assertEquals("你好", host.texts("rv_line_candidate").get(0));

        host.tap("你好");
        assertEquals("你好", host.text());
        // After the commit, zone A is empty, the two committed characters carry font_cor_0200 over
        // [0, 2), and the candidate row then leads with "好的".
        assertEquals(0, host.ime.engine.getZoneASize());
        assertEquals(host.app.getColor(R.color.font_cor_0200), colourOver(host, 0, 2));
        assertEquals("好的", host.texts("rv_line_candidate").get(0));
        host.close();
    }

    @Test
    public void k26LettersComposeAndAPartChosenIsShownBold() throws Exception {
        // "全键" switches to the full letter keyboard, so n, i, h, a, o are typed one letter per
        // tap.
        ImeHost host = started(new ImeHost(), "全键", "n", "i", "h", "a", "o");
        assertEquals("nihao", host.composing());
        assertEquals(Arrays.asList("你好", "你"), host.texts("rv_line_candidate").subList(0, 2));

        // Choosing "你", which covers only part of the pinyin, leaves "你hao" in the field with a
        // bold span ending at 1 over the chosen part; tapping "好" then completes the word and
        // empties zone A.
        host.tap("你");
        assertEquals("你hao", host.text());
        StyleSpan[] bold = host.field.getText().getSpans(0, 1, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(1, host.field.getText().getSpanEnd(bold[0]));
        host.tap("好");
        assertEquals("你好", host.text());
        assertEquals(0, host.ime.engine.getZoneASize());
        host.close();
    }

    @Test
    public void moreOpensTheGridAndPinyinListWhichResegmentsAndLoadsMoreOnScroll() throws Exception {
        // With the single key MNO composed, "ib_more_candidate" opens the grid with the pinyin
        // list o, m, n beside it.
        ImeHost host = started(new ImeHost(), "MNO", "ib_more_candidate");
        assertEquals(Arrays.asList("o", "m", "n"), host.texts("pinyin_recycler_view"));
        assertEquals("哦", host.texts("id_recycler_view").get(0));

        // Tapping a pinyin re-segments the input to that letter, so composing becomes "m" and the
        // grid leads with "们".
        host.tap("m");
        assertEquals("m", host.composing());
        assertEquals("们", host.texts("id_recycler_view").get(0));
        int loaded = host.ime.candidateView.adapter.getItemCount();
        // The drag must raise the adapter's item count; the last shown word is then tapped, so a
        // word loaded late must still commit, after which the mode stack is back on K9 pinyin and
        // the grid is empty.
        host.drag("id_recycler_view");
        assertTrue(host.ime.candidateView.adapter.getItemCount() > loaded);

        List<String> shown = host.texts("id_recycler_view");
        String word = shown.get(shown.size() - 1);
        host.tap(word);
        assertEquals(word, host.text());
        assertEquals(NativeInputMode.kInputModeK9Pinyin, host.ime.inputModeStack.current());
        assertTrue(host.texts("id_recycler_view").isEmpty());
        host.close();
    }

    @Test
    public void aSwipeOnTheGridThatLoadsNothingLeavesItsFirstRowTappable() throws Exception {
        ImeHost host = started(new ImeHost(), "WXYZ", "MNO", "ib_more_candidate");
        int loaded = host.ime.candidateView.adapter.getItemCount();
        // With WXYZ then MNO composed, the swipe up loads nothing, as the unchanged count shows,
        // yet the first row must still take the tap on "握".
        host.swipe("id_recycler_view", "up");
        assertEquals(loaded, host.ime.candidateView.adapter.getItemCount());

        host.tap("握");
        assertEquals("握", host.text());
        host.close();
    }

    @Test
    public void deleteTakesOneKeyOrCharacterAndTheEngineFollowsTheField() throws Exception {
        // reportingChanges makes the field report its edits to the service, which the app-side
        // edits below rely on; after "你好" is committed, one "删除" leaves "你".
        ImeHost host = started(new ImeHost().reportingChanges(), "MNO", "GHI", "GHI", "ABC", "MNO", "你好", "删除");
        assertEquals("你", host.text());
        host.tap("MNO");
        host.tap("GHI");
        // With MNO and GHI composed, one delete removes only the last key, so the field shows "你o"
        // and the engine's current input is the single key digit "6".
        host.tap("删除");
        assertEquals("你o", host.text());
        assertEquals("6", host.ime.engine.getCurrentInput());

        // the cursor put before 你: the next key composes there
        host.moveCursor(0);
        host.tap("ABC");
        host.tap("阿");
        assertEquals("阿你o", host.text());
        // the app removes the character before its cursor
        host.field.getText().delete(0, 1);
        // settle lets the reported deletion reach the service, after which the engine content
        // matches the field again.
        host.settle();
        assertEquals("你o", host.ime.engine.getContent());
        assertEquals("你o", host.text());

        host.moveCursor(2);
        // A 1000 ms hold of delete, from the end of "你o", clears the whole field and the engine
        // content.
        host.press("删除", 1000);
        assertEquals("", host.text());
        assertEquals("", host.ime.engine.getContent());

        // the app clears its field itself
        host.tap("MNO");
        host.tap("哦");
        // An app-side setText("") must also empty the engine, so the next key ABC composes "a"
        // with no earlier text left.
        host.field.setText("");
        host.settle();
        assertEquals("", host.ime.engine.getContent());
        host.tap("ABC");
        assertEquals("a", host.text());
        host.close();
    }

    @Test
    public void candidatesWithoutTextOrCorrectionCompareByTheirFields() {
        // NativeCandidate equality goes by fields: two default instances are equal, and so are two
        // built from the same arguments with a null last argument.
        assertEquals(new NativeCandidate(), new NativeCandidate());
        assertEquals(new NativeCandidate(0, 0, 2, 1.0, false, true, 2, 2, "你好", "nihao", null),
                new NativeCandidate(0, 0, 2, 1.0, false, true, 2, 2, "你好", "nihao", null));
    }
}
