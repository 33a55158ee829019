package app.ime.callback;

import com.brirevan.xtcime.XtcIme;

import app.keyboard.ui.CandidateView;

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
        XtcIme xtcIme = this.ime;
        int i = this.index;
        int i2 = CandidateView.DEFAULT_VALUE;
        xtcIme.updateZoneCCandidates(true, i);
    }
}
