package app.ime.callback;

import android.view.View;

import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.nativeimpl.NativeInputMode;

/**
 * Behaviour depends on type. Type 0 enters kInputModeMoreCandidateExt through switchInputMode and
 * also calls updateShowZoneB. Any other type passes the mode to the stack and to forceSwitchKeyboard
 * instead, without updateShowZoneB.
 */
public final class InputModeClickListener implements View.OnClickListener {
    public final int type;
    public final XtcIme ime;

    public InputModeClickListener(XtcIme xtcIme, int type) {
        this.type = type;
        this.ime = xtcIme;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        XtcIme xtcIme = this.ime;
        switch (this.type) {
            case 0:
                xtcIme.switchInputMode(NativeInputMode.kInputModeMoreCandidateExt);
                xtcIme.updateShowZoneB();
                xtcIme.refreshZoneC();
                return;
            default:
                NativeInputMode nativeInputMode = NativeInputMode.kInputModeMoreCandidateExt;
                xtcIme.inputModeStack.push(nativeInputMode);
                xtcIme.forceSwitchKeyboard(nativeInputMode);
                xtcIme.refreshZoneC();
                return;
        }
    }
}
