/*
 * Process-wide periodic timer for keep-alive heartbeats. start schedules an RxJava interval that
 * hands each tick to a KeepAliveSubscriber, and stop cancels it. The subscriber reads context and
 * periodSeconds back from this object.
 */
package asr.socket;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 定时任务, 间隔{@link #periodSeconds}秒发送保活消息
 */
public final class KeepAliveTimer {
    public static volatile KeepAliveTimer instance;
    public Context context;
    public Subscription subscription;
    // 单位秒
	public long periodSeconds = 60;

    public KeepAliveTimer(Context context) {
		this.context = context;
	}

    public static KeepAliveTimer getInstance(Context context) {
		if (instance == null) {
			synchronized (KeepAliveTimer.class) {
				if (instance == null) {
					// Double-checked locking on the volatile field creates a single instance that
					// holds the application context.
					instance = new KeepAliveTimer(context.getApplicationContext());
				}
			}
		}
        return instance;
    }

    public final void start() {
        // Cancelling first keeps a repeated start from leaving the earlier interval running.
        stop();
        // periodSeconds is read only here, so a new value takes effect on the next start. With 60,
        // tick 0 arrives after 60 seconds and later ticks follow every 60.
        long delay =  this.periodSeconds;
        subscription = Observable
            .interval(delay, delay, TimeUnit.SECONDS, Schedulers.computation())
            .subscribeOn(Schedulers.io())
            // 避免背压
            .onBackpressureDrop()
            .subscribe(new KeepAliveSubscriber(this));
    }

    public final void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
    
}
