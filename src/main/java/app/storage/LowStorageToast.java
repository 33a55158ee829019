package app.storage;

import android.os.Looper;
import android.widget.Toast;
import util.StorageMonitor;

/**
 * SD卡不足提示的 Toast 任务
 * 
 */
public final class LowStorageToast implements Runnable {

    public final StorageMonitor owner;

    public LowStorageToast(StorageMonitor monitor) {

        this.owner = monitor;
    }

    @Override
    public final void run() {

        // Toast needs a Looper on the calling thread. loop() then blocks, so this must run on its
        // own thread.
        Looper.prepare();
        Toast.makeText(null, "SD卡存储空间不足", Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
