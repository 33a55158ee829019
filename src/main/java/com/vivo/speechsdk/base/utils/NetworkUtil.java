/*
 * Caches whether any network is connected, and whether Wi-Fi is, so callers need not query the
 * system each time. init stores the context and takes a first reading. registerReceiver does
 * nothing until init has set the context; once called, it keeps the cache current by re-reading on
 * each connectivity broadcast. Before init, or after destroy clears isInit, the two query methods
 * re-read the state on every call instead of using the cache. getNetworkState is the only method
 * that writes either flag.
 */
package com.vivo.speechsdk.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.speechsdk.base.utils.log.LogUtil;

public class NetworkUtil {

    private static final String TAG = "NetworkUtil";
    private static volatile NetworkUtil sInstance;

    private volatile boolean mWifiConnect = false;
    private volatile boolean mNetWorkConnect = false;
    private volatile boolean isInit = false;
    private volatile boolean mRegistered = false;
    private Context mContext;

    /**
     * The extra is only checked for null; the flags come from the currently active network, not
     * from the network the broadcast describes.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.v(TAG, "onReceive action: " + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                    return;
                }
                getNetworkState();
            }
        }
    };

    private NetworkUtil(){ }

    public static NetworkUtil getInstance() {
        if (sInstance == null) {
            synchronized (NetworkUtil.class) {
                if(sInstance == null) {
                    sInstance = new NetworkUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Outcomes: no active network gives both false; CONNECTED over TYPE_WIFI gives both true;
     * CONNECTED over another type, e.g. mobile, gives network true and Wi-Fi false; any other
     * state, such as CONNECTING, gives both false. If the ConnectivityManager is null, the flags
     * keep their previous values.
     */
    private void getNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                mNetWorkConnect = false;
                mWifiConnect = false;
                LogUtil.v(TAG, "netWorkConnect =" + mNetWorkConnect + " wifiConnect =" + mWifiConnect);
                return;
            }
            if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                mNetWorkConnect = true;
                if ((activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                    mWifiConnect = true;
                    LogUtil.v(TAG, "netWorkConnect =" + mNetWorkConnect + " wifiConnect =" + mWifiConnect);
                } else {
                    mWifiConnect = false;
                }
            } else {
                mNetWorkConnect = false;
                mWifiConnect = false;
                LogUtil.v(TAG, "netWorkConnect =" + mNetWorkConnect + " wifiConnect =" + mWifiConnect);
            }
        }
    }

    public void destroy() {
        // Clearing isInit makes the query methods fall back to live reads and lets init run again
        // with a new context.
        isInit = false;
        unregisterReceiver();
    }

    public void init(Context context) {
        // A null context is ignored rather than stored, leaving the instance uninitialized.
        if (context == null) {
            return;
        }
        if (isInit) {
            return;
        }
        mContext = context;
        getNetworkState();
        isInit = true;
    }

    public boolean isNetWorkAvailable() {
        if (!isInit) {
            getNetworkState();
        }
        return mNetWorkConnect;
    }

    public boolean isWifiConnected() {
        if (!isInit) {
            getNetworkState();
        }
        return mWifiConnect;
    }

    public void registerReceiver() {
        if (mContext != null) {
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegistered = true;
        }
    }

    /**
     * Does nothing unless the receiver is registered, so destroy may come without a registration,
     * or twice.
     */
    public void unregisterReceiver() {
        if (mContext != null && mRegistered) {
            mRegistered = false;
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }
}
