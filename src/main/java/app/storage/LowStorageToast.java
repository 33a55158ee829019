package app.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import util.StorageMonitor;

/**
 * SD卡不足提示的 Toast 任务
 * 
 */
public final class LowStorageToast implements Runnable {

    public final StorageMonitor owner;
    public final Context context;

    public LowStorageToast(StorageMonitor monitor, Context context) {

        this.owner = monitor;
        this.context = context;
    }

    @Override
    public final void run() {

        // Toast needs a Looper on the calling thread. loop() then blocks until the looper quits once
        // the long toast's time (3.5 s) is over, so this must run on its own thread.
        Looper.prepare();
        Toast.makeText(context, "SD卡存储空间不足", Toast.LENGTH_LONG).show();
        new Handler().postDelayed(Looper.myLooper()::quit, 3500L);
        Looper.loop();
    }
}
