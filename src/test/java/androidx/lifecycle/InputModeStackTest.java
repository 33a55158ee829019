/*
 * Checks InputModeStack through push, pop, current and its modes collection. Each test builds a
 * fresh stack with a capacity and compares modes in order, newest first. A new stack already holds
 * K9 pinyin, which is why K9 sits at the bottom without being pushed and why it is the mode
 * dropped at capacity.
 */
package androidx.lifecycle;

import static com.brirevan.xtcime.nativeimpl.NativeInputMode.kInputModeHandwrite;
import static com.brirevan.xtcime.nativeimpl.NativeInputMode.kInputModeK26Pinyin;
import static com.brirevan.xtcime.nativeimpl.NativeInputMode.kInputModeK9Pinyin;
import static com.brirevan.xtcime.nativeimpl.NativeInputMode.kInputModeNumberSymbolLetter;
import static com.brirevan.xtcime.nativeimpl.NativeInputMode.kInputModeVoice;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The input-mode stack's rules: each mode once, never empty, at most its capacity, newest first. */
@RunWith(RobolectricTestRunner.class)
public class InputModeStackTest {

    private static List<Object> modes(InputModeStack stack) {
        // Copies modes into a List so assertEquals compares order and elements, whatever
        // collection type modes is.
        return Arrays.asList(stack.modes.toArray());
    }

    @Test
    public void aModePushedAgainMovesToTheTopInsteadOfRepeating() {
        InputModeStack stack = new InputModeStack(7);
        stack.push(kInputModeK26Pinyin);
        stack.push(kInputModeHandwrite);
        // Pushing K26 again removes its old entry instead of adding a second one, so three pushes
        // leave three modes, with K9 still at the bottom.
        stack.push(kInputModeK26Pinyin);
        assertEquals(Arrays.asList(kInputModeK26Pinyin, kInputModeHandwrite, kInputModeK9Pinyin), modes(stack));
    }

    @Test
    public void popKeepsTheLastModeAndAnEmptiedStackFallsBackToK9() {
        InputModeStack stack = new InputModeStack(7);
        stack.push(kInputModeVoice);
        // pop removes the top mode (voice) and returns the new top, K9.
        assertEquals(kInputModeK9Pinyin, stack.pop());
        // With one mode left, pop keeps it and returns it again, so the stack never empties
        // through pop.
        assertEquals(kInputModeK9Pinyin, stack.pop());
        assertEquals(Arrays.asList(kInputModeK9Pinyin), modes(stack));

        // Empties modes directly, a state pop never reaches, to show that current falls back to
        // K9.
        stack.modes.clear();
        assertEquals(kInputModeK9Pinyin, stack.current());
    }

    @Test
    public void beyondItsCapacityTheOldestModeIsDropped() {
        InputModeStack stack = new InputModeStack(3);
        stack.push(kInputModeK26Pinyin);
        stack.push(kInputModeHandwrite);
        // Capacity 3 with K9 preloaded: the third push drops K9, the oldest entry.
        stack.push(kInputModeNumberSymbolLetter);
        assertEquals(Arrays.asList(kInputModeNumberSymbolLetter, kInputModeHandwrite, kInputModeK26Pinyin), modes(stack));
    }
}
