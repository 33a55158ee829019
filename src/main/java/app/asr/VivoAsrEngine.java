package app.asr;

import android.content.Context;

import com.brirevan.asr.AsrService;
import com.brirevan.asr.IAsrListener;
import com.brirevan.utils.encode.TokenGenerator;
import com.brirevan.vivoasr.VivoAsrManager;
import token.TokenFetcher;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * AsrService backed by a VivoAsrManager. authAndConnect creates the manager lazily, and release
 * drops it.
 */
public final class VivoAsrEngine implements AsrService {

    public Context context;
    public VivoAsrManager asrManager;
    public String sessionId;

    public static volatile VivoAsrEngine sInstance;
    public final Object lock = new Object();

    /**
     * Holds the engine for the account subscriber.
     */
    public static final class VivoServiceHolder {

        public final VivoAsrEngine engine;

        public VivoServiceHolder(VivoAsrEngine engine) {
            this.engine = engine;
        }
    }

    public VivoAsrEngine(Context context) {
        this.context = context;
    }


    @Override
    public void authAndConnect(String appKey, String wsUrl, IAsrListener listener) {
        // Later calls reuse this manager. Because release sets it back to null, the next
        // authAndConnect builds a new one.
        if (asrManager == null) {
            asrManager = new VivoAsrManager(context);
        }

        // If the manager has already finished initialising, onInit is reported at once instead of
        // waiting.
        if (listener != null && asrManager.hasInitOver()) {
            listener.onInit();
        }

        if (asrManager != null && listener != null) {
            asrManager.setRecognizeListener(
                    new VivoRecognizeAdapter(this, listener)
            );
        }

        // Fetch the vivo asr account, then initialise the manager with it
        Observable observable = new TokenFetcher(context, 0).fetch();
        // Every call requests the account again. When the account arrives, the manager is
        // initialised again, even if init is already over.
        observable.subscribeOn(Schedulers.io())
                .subscribe(new AccountSubscriber(new VivoServiceHolder(this)));
    }

    @Override
    public void resetSession() {
        // sessionId is written under the lock because the recognize adapter also replaces it when
        // the manager reports init.
        synchronized (lock) {
            sessionId = TokenGenerator.generate();
        }
    }

    @Override
    public void setVadTimeouts(int headTime, int endTime) {
        if (asrManager != null) {
            asrManager.setVadTime(headTime, endTime);
        }
    }

    @Override
    public boolean isInitialized() {
        return asrManager != null && asrManager.hasInitOver();
    }

    @Override
    public void start() {
        // Does nothing until authAndConnect has created the manager.
        if (asrManager == null) {
            return;
        }

        asrManager.start();
    }

    @Override
    public void stop() {
        if (asrManager == null) {
            return;
        }

        asrManager.stop();
    }

    @Override
    public void clearSessionId() {
        synchronized (lock) {
            sessionId = null;
        }
    }

    /**
     * Also clears the static instance. A call before authAndConnect, or a second call, does
     * nothing and leaves sInstance as it is.
     */
    @Override
    public void release() {
        if (asrManager == null) {
            return;
        }

        asrManager.release();
        asrManager = null;
        sInstance = null;
    }

}
