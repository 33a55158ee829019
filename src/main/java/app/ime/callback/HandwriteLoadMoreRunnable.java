/*
 * Holds an ime and an index so that a handwriting candidate refresh can be posted and run later,
 * always with true as its first argument.
 */
package app.ime.callback;

import com.brirevan.xtcime.XtcIme;

/**
 * Deferred call to updateHandwriteCandidates with true and the index fixed at construction.
 */
public final class HandwriteLoadMoreRunnable implements Runnable {
    public final XtcIme ime;
    public final int index;

    public HandwriteLoadMoreRunnable(XtcIme xtcIme, int i) {
        this.ime = xtcIme;
        this.index = i;
    }

    @Override
    public final void run() {
        this.ime.updateHandwriteCandidates(true, this.index);
    }
}
