package app.ime.callback;

import android.view.View;

import androidx.lifecycle.InputModeStack;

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

    public InputModeClickListener(XtcIme xtcIme, int i) {
        this.type = i;
        this.ime = xtcIme;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        XtcIme xtcIme = this.ime;
        switch (i) {
            case 0:
                xtcIme.switchInputMode(NativeInputMode.kInputModeMoreCandidateExt);
                xtcIme.updateShowZoneB();
                xtcIme.refreshZoneC();
                return;
            default:
                NativeInputMode nativeInputMode = NativeInputMode.kInputModeMoreCandidateExt;
                InputModeStack modeStack = xtcIme.inputModeStack;
                modeStack.push(nativeInputMode);
                xtcIme.forceSwitchKeyboard(nativeInputMode);
                xtcIme.refreshZoneC();
                return;
        }
    }
}
