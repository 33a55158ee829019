package com.brirevan.xtcime.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.text.InputType;

import com.brirevan.xtcime.ImeHost;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;

import keyboard.KeyboardType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * J7: the number / symbol / abc / ABC keyboard and its tab strip, from the program's start; plus
 * the rules the tabs and sets rest on: a tab brings its set to the top, scrolling the grid moves
 * the tab, and the kind of field picks the first tab and the half-width sets.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberSymbolKeyboardViewTest {
    private ImeHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void start(int inputType) {
        host = new ImeHost().taking(inputType).start();
        host.tap("同意");
    }

    @Test
    public void tabsSwitchTheSetAndKeysTypeIntoTheField() {
        start(0);
        host.tap("切换");
        host.tap("btn_number_symbol");
        assertEquals(Arrays.asList("123", "符号", "abc", "ABC"), host.texts("pinyin_recycler_view"));
        host.tap("1");
        host.tap("符号");
        host.tap("，");
        host.tap("abc");
        host.tap("a");
        host.tap("ABC");
        host.tap("B");
        assertEquals("1，aB", host.text());
    }

    @Test
    public void theTabFollowsTheGridAndTheGridFollowsTheTab() {
        start(0);
        host.ime.switchInputMode(NativeInputMode.kInputModeNumberSymbolLetter);
        host.settle();
        NumberSymbolKeyboardView grid = host.ime.numberSymbolView;

        host.drag("rv_number_symbol_detail");
        int top = grid.adapter.sections.get(grid.layoutManager.findFirstVisibleItemPosition());
        assertNotEquals(KeyboardType.TYPE_NUMBER.ordinal(), top);
        assertEquals(top, host.ime.numberSymbolPanel.adapter.selectedPosition);

        host.tap("123");
        assertEquals(grid.sectionStart[KeyboardType.TYPE_NUMBER.ordinal()], grid.layoutManager.findFirstVisibleItemPosition());
        assertEquals(KeyboardType.TYPE_NUMBER.ordinal(), host.ime.numberSymbolPanel.adapter.selectedPosition);
    }

    @Test
    public void anEmailFieldOpensOnAbcWithHalfWidthSymbols() {
        start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertEquals(NativeInputMode.kInputModeNumberSymbolLetter, host.ime.inputModeStack.current());
        assertEquals(KeyboardType.TYPE_abc.ordinal(), host.ime.numberSymbolPanel.adapter.selectedPosition);
        host.tap("a");
        host.tap("符号");
        host.tap(",");
        assertEquals("a,", host.text());
    }

    @Test
    public void aNumberFieldOpensOnTheNumbers() {
        start(InputType.TYPE_CLASS_NUMBER);
        assertEquals(NativeInputMode.kInputModeNumberSymbolLetter, host.ime.inputModeStack.current());
        assertEquals(KeyboardType.TYPE_NUMBER, host.ime.numberSymbolView.currentType);
        assertEquals(KeyboardType.TYPE_NUMBER.ordinal(), host.ime.numberSymbolPanel.adapter.selectedPosition);
    }
}
