/*
 * Exposes one static ThreadPoolExecutor for the whole SDK, created once at class load and returned
 * unchanged by every getInstance call.
 */
package com.vivo.speechsdk.base.thread;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's shared cached thread pool: no core threads, no bound, a SynchronousQueue, idle threads
 * end after 60 s. Several of its tasks block for a long time at once (error reporter, recorder
 * loop, audio poll, VAD worker), so every task gets a thread at once. A Thread handed to execute
 * is run as a plain Runnable on a pool thread, never started itself.
 */
public final class DefaultThreadCachePool {

    /**
     * The SynchronousQueue holds no tasks, so each execute either hands off to an idle thread or
     * creates a new one. The Integer.MAX_VALUE maximum keeps the pool from reaching its thread
     * limit in practice, and daemon threads do not keep the JVM alive.
     */
    private static final ThreadPoolExecutor INSTANCE = new ThreadPoolExecutor(
            0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            new DefaultThreadFactory("vivo-speech-pool-", true));

    private DefaultThreadCachePool() {
    }

    public static ThreadPoolExecutor getInstance() {
        return INSTANCE;
    }
}
