/*
 * Keeps a most-recent-first list of input modes for the IME. push brings a mode to the head and
 * trims the tail to capacity, and pop drops the head and returns what is under it.
 */
package androidx.lifecycle;

import com.brirevan.xtcime.nativeimpl.NativeInputMode;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The IME's input-mode stack, most recent first. It is never empty: it starts as
 * [kInputModeK9Pinyin], pop keeps the last mode, and a push moves an existing mode to the head
 * instead of adding a copy, so it holds each mode at most once and at most {@code capacity} modes.
 */
public final class InputModeStack {

    /** The modes, head = current mode. */
    public final Deque<NativeInputMode> modes = new ArrayDeque<>();

    private final int capacity;

    public InputModeStack(int capacity) {
        // Capacity is at least 1, so 0 or a negative value behaves as 1. With capacity 3:
        // [K9Pinyin]; push A gives [A, K9Pinyin]; push B then K9Pinyin gives [K9Pinyin, B, A];
        // push C gives [C, K9Pinyin, B].
        this.capacity = Math.max(1, capacity);
        modes.addFirst(NativeInputMode.kInputModeK9Pinyin);
    }

    /** Pops the current mode (unless it is the only one) and returns the new current mode. */
    public NativeInputMode pop() {
        if (modes.size() > 1) {
            modes.pollFirst();
        }
        return current();
    }

    /** Makes mode the current one. */
    public void push(NativeInputMode mode) {
        // ArrayDeque rejects null elements, so a null mode is ignored instead.
        if (mode == null) {
            return;
        }
        modes.remove(mode);
        modes.addFirst(mode);
        while (modes.size() > capacity) {
            modes.pollLast();
        }
    }

    /** The current mode. */
    public NativeInputMode current() {
        // modes is public, so outside code can empty it; the pinyin default is put back rather
        // than returning null.
        if (modes.isEmpty()) {
            modes.addFirst(NativeInputMode.kInputModeK9Pinyin);
        }
        return modes.peekFirst();
    }
}
