/*
 * Keeps one process-wide flag for whether the device log switch is on. init reads the system
 * property persist.sys.log.ctrl once through SystemPropertiesUtil, then registers a receiver that
 * rewrites the flag on each change broadcast; isBbklogOn only reads the flag.
 */
package com.vivo.speechsdk.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.speechsdk.base.utils.log.LogUtil;

public class BbklogReceiver {

    private static final String TAG = "BbklogReceiver";
    public static final String LOG_CTRL = "persist.sys.log.ctrl";
    private static final String BBKLOG_ACTION = "android.vivo.bbklog.action.CHANGED";
    private static volatile BbklogReceiver sInstance;
    private volatile boolean isInit = false;
    /**
     * Starts true, so isBbklogOn reports on until init has run; volatile because the broadcast
     * callback writes it while other threads read it.
     */
    private volatile boolean isBbklogOn = true;

    private BbklogReceiver(){ }

    public static BbklogReceiver getInstance() {
        if (sInstance == null) {
            synchronized (BbklogReceiver.class) {
                if(sInstance == null) {
                    sInstance = new BbklogReceiver();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        String flag = SystemPropertiesUtil.getSystemProperty(BbklogReceiver.LOG_CTRL, "unknown");
        // Only the exact value "yes" turns logging on; the fallback "unknown" for an absent
        // property gives false.
        isBbklogOn = "yes".equals(flag);
        LogUtil.d(TAG, "bbkLog init isBbklogOn=" + isBbklogOn);

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.d(TAG, "onReceive action: " + action);
                if (BBKLOG_ACTION.equals(action)) {
                    String value = intent.getStringExtra("adblog_status");
                    LogUtil.i(TAG, "value: " + value);
                    // Only "on" sets true; any other value, or a missing extra (null), sets false.
                    isBbklogOn = "on".equals(value);
                }
            }
        }, new IntentFilter(BBKLOG_ACTION));
    }

    public boolean isBbklogOn() {
        return isBbklogOn;
    }
}
