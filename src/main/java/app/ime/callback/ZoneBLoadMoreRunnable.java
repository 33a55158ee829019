/*
 * Captures an ime and an index so that a zone B candidate refresh can run later, always passing
 * true first.
 */
package app.ime.callback;

import com.brirevan.xtcime.XtcIme;

/**
 * Deferred updateZoneBCandidates call with true and the stored index.
 */
public final class ZoneBLoadMoreRunnable implements Runnable {
    public final XtcIme ime;
    public final int index;

    public ZoneBLoadMoreRunnable(XtcIme xtcIme, int i) {
        this.ime = xtcIme;
        this.index = i;
    }

    @Override
    public final void run() {
        this.ime.updateZoneBCandidates(true, this.index);
    }
}
