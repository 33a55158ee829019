/*
 * Broadcast receiver that logs every action it receives and, only for ACTION_MODULE_SWITCH_INIT,
 * builds a ModuleSwitchSync for the receiving context and runs syncModuleSwitches; any other
 * action is ignored after the log line.
 */
package com.brirevan.xtcime.receiver;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import asr.support.ModuleSwitchSync;

public class ModuleSwitchReceiver extends BroadcastReceiver {

    private static final String ACTION_MODULE_SWITCH_INIT = "com.brirevan.launcher.moduleswitch.INIT_ACTION";

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.info("ModuleSwitchReceiver", "onReceive, action: " + action);
        // Calling equals on the constant keeps a null action from throwing; it just fails the
        // match.
        if (ACTION_MODULE_SWITCH_INIT.equals(action)) {
            ModuleSwitchSync moduleSwitchSync = new ModuleSwitchSync(context, 1);
            moduleSwitchSync.syncModuleSwitches();
        }
    }
}
