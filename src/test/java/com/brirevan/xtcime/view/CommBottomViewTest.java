package com.brirevan.xtcime.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.brirevan.xtcime.ImeHost;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * J9: the bottom bar, from the program's start: space picks, send hands the text and an ENTER to
 * the app and hides, the close button and a swipe right clear the field and hide (or send, when the
 * field held text as the keyboard opened); and the swipes
 * the keyboards and panels wire (up opens the function panel, down or right closes a panel, right
 * on the emoji keyboard goes back).
 */
@RunWith(RobolectricTestRunner.class)
public class CommBottomViewTest {
    private ImeHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void start() {
        host = new ImeHost().start();
        host.tap("同意");
    }

    @Test
    public void sendHandsTheTextAndAnEnterToTheAppAndHides() {
        start();
        List<KeyEvent> keys = new ArrayList<>();
        host.field.setOnKeyListener((v, code, event) -> keys.add(event));
        host.tap("MNO");
        host.tap("GHI");
        host.tap("common_space");
        assertEquals("你", host.text());
        host.tap("common_send");
        assertEquals("你", host.text());
        assertEquals("", host.composing());
        assertEquals(1, keys.size());
        assertEquals(KeyEvent.KEYCODE_ENTER, keys.get(0).getKeyCode());
        assertTrue((keys.get(0).getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0);
        assertFalse(host.ime.isInputViewShown());
    }

    @Test
    public void closeAndASwipeRightClearTheFieldAndHide() {
        start();
        host.tap("MNO");
        host.swipe("MNO", "right");
        assertEquals("", host.text());
        assertFalse(host.ime.isInputViewShown());

        host.ime.requestShowSelf(0);
        host.settle();
        host.tap("切换");
        host.tap("btn_handwrite");
        host.field.setText("好");
        host.settle();
        host.tap("common_return");
        assertEquals("", host.text());
        assertFalse(host.ime.isInputViewShown());
    }

    @Test
    public void closingAFieldThatHeldTextWhenTheKeyboardOpenedSendsIt() {
        start();
        host.swipe("MNO", "right");
        List<KeyEvent> keys = new ArrayList<>();
        host.field.setOnKeyListener((v, code, event) -> keys.add(event));
        host.field.setText("好的");
        host.ime.requestShowSelf(0);
        host.settle();
        host.swipe("MNO", "right");
        assertEquals("好的", host.text());
        assertEquals(1, keys.size());
        assertEquals(KeyEvent.KEYCODE_ENTER, keys.get(0).getKeyCode());
        assertFalse(host.ime.isInputViewShown());
    }

    @Test
    public void swipesOpenAndCloseThePanelsAndLeaveTheEmojiKeyboard() {
        start();
        host.swipe("common_space", "up");
        assertNotNull(host.ime.functionSwitchView);
        assertEquals(View.VISIBLE, host.ime.functionContainer.getVisibility());
        host.swipe("btn_return", "down");
        assertEquals(View.GONE, host.ime.functionContainer.getVisibility());
        assertEquals(View.VISIBLE, host.ime.inputArea.getVisibility());

        host.swipe("MNO", "up");
        assertEquals(View.VISIBLE, host.ime.functionContainer.getVisibility());
        host.swipe("btn_return", "right");
        assertEquals(View.GONE, host.ime.functionContainer.getVisibility());

        host.tap("切换");
        host.tap("btn_emoji");
        host.swipe("recycler", "right");
        assertEquals(NativeInputMode.kInputModeK9Pinyin, host.ime.inputModeStack.current());
        assertTrue(host.ime.keyboardBottomView.isShown());
    }
}
