/*
 * Routes a click on a RecommendGifKeyboardView control to that view's CommFunctionListener by the
 * mode fixed at construction: mode 0 calls switchBack, and any other value calls send. The
 * listener is read at click time, so a click while it is null does nothing.
 */
package app.keyboard.ui;

import android.view.View;

import keyboard.CommFunctionListener;

public final class SwitchActionClickListener implements View.OnClickListener {
    public final int mode;
    public final RecommendGifKeyboardView owner;

    public SwitchActionClickListener(RecommendGifKeyboardView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                CommFunctionListener listener = owner.commFunctionListener;
                if (listener != null) {
                    listener.switchBack();
                }
                break;
            default:
                CommFunctionListener funcListener = owner.commFunctionListener;
                if (funcListener != null) {
                    funcListener.send();
                }
                break;
        }
    }
}
