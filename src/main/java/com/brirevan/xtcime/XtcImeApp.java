/*
 * Sets up shared services once when the application process starts, before any activity or input
 * service is created: storage monitoring flags, behavior data collection, the local database
 * tables, storage, the HTTP client and a resource dictionary check. onCreate runs these steps in
 * sequence on the main thread. It ends by resetting resource fetch state in shared preferences
 * when a previous fetch was recorded as not finished.
 */
package com.brirevan.xtcime;

import app.asr.SwitchedCallback;
import db.DatabaseManager;
import app.ime.serve.ResourceServe;
import storage.StorageManager;
import app.util.Flags;
import util.StorageMonitor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brirevan.bigdata.collector.BehaviorCollector;
import com.brirevan.common.bigdata.BehaviorUtil;
import com.brirevan.httplib.HttpManager;
import com.brirevan.xtcime.database.DbFaceEmoji;
import com.brirevan.xtcime.database.DbRecommendGif;

import java.util.ArrayList;

public class XtcImeApp extends Application {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        StorageMonitor.Android.configure(new Flags(true, false));
        BehaviorCollector collector = new BehaviorCollector.Builder(this)
                .setHostAppId("com.brirevan.i3launcher")
                .setDeviceType("watch")
                .openActivityDurationTrack(true)
                .setDebugMode(false)
                .build();
        BehaviorUtil.init(collector);
        DatabaseManager dbManager = DatabaseManager.getInstance(getApplicationContext(), "xtcime.db");
        dbManager.registerTable(DbRecommendGif.class);
        dbManager.registerTable(DbFaceEmoji.class);
        // Holding the lock from StorageManager.getLock keeps init from overlapping any other code
        // that synchronizes on the same object.
        synchronized (StorageManager.getLock(this)) {
            StorageManager.init(getApplicationContext(), null);
        }

        HttpManager httpManager = HttpManager.getInstance(this);
        ArrayList<String> noMonitor = new ArrayList<>();
        noMonitor.add("/watch-func/inputmethod/trans");
        httpManager.setNoNeedMonitor(noMonitor);
        HttpManager.getInstance(this).setOnGetAppInfoListener(new SwitchedCallback(1, this));
        new ResourceServe(this).checkAssetDictUpdate();
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("xtcime_sp",Context.MODE_PRIVATE);
        // A missing key reads as true, so only a stored false triggers the reset below.
        boolean resourceFetched = sharedPref.getBoolean("resource_fetch_end", true);
        if (!resourceFetched) {
            // Each edit is committed synchronously before the next step, so once onCreate returns
            // the flag is true and the update time is 0.
            getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("resource_fetch_end",true)
                    .commit();
            getApplicationContext().getSharedPreferences("xtcime_sp",Context.MODE_PRIVATE)
                    .edit()
                    .putLong("resource_update_time",0L)
                    .commit();
        }
    }
}
