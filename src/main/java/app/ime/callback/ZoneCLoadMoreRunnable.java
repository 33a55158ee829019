/*
 * Wraps an ime and an index so that a later run asks it to refresh the zone C candidates, with
 * true as the first argument.
 */
package app.ime.callback;

import com.brirevan.xtcime.XtcIme;

/**
 * Deferred call to updateZoneCCandidates with true and the index captured when this runnable was built.
 */
public final class ZoneCLoadMoreRunnable implements Runnable {
    public final XtcIme ime;
    public final int index;

    public ZoneCLoadMoreRunnable(XtcIme xtcIme, int i) {
        this.ime = xtcIme;
        this.index = i;
    }

    @Override
    public final void run() {
        this.ime.updateZoneCCandidates(true, this.index);
    }
}
