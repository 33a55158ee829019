/*
 * Turns any result sent by a started screen into message 1003 on the IME's handler, ignoring both
 * the result code and the data.
 */
package receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Handed to the screens the IME starts (extra "back_ime_result_receiver"). When such a screen
 * sends its result, the IME's handler gets message 1003, which shows the keyboard again.
 */
public class PermissionResultReceiver extends ResultReceiver {

    private final Handler handler;

    public PermissionResultReceiver(Handler handler) {
        // Passing the handler to super makes onReceiveResult run on that handler's thread, so the
        // message is sent from there.
        super(handler);
        this.handler = handler;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (handler != null) {
            handler.sendEmptyMessage(1003);
        }
    }
}
