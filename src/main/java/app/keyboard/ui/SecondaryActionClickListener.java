/*
 * Click handler that CandidateView attaches to its page label; it calls send on the owner's
 * current CommFunctionListener and does nothing while none is set.
 */
package app.keyboard.ui;

import android.view.View;

import keyboard.CommFunctionListener;

public final class SecondaryActionClickListener implements View.OnClickListener {
    public final CandidateView owner;

    public SecondaryActionClickListener(CandidateView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        CommFunctionListener listener = owner.commFunctionListener;
        if (listener != null) {
            listener.send();
        }
    }
}
