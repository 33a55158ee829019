/*
 * Thread factory for the SDK's pools that gives each thread a readable, numbered name.
 */
package com.vivo.speechsdk.base.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread namePrefix + a running number and marks it daemon as asked.
 */
public class DefaultThreadFactory implements ThreadFactory {

    private final String mNamePrefix;
    private final boolean mDaemon;
    /**
     * Starts at 1 and is read with getAndIncrement, so the shared pool's threads are named
     * vivo-speech-pool-1, vivo-speech-pool-2 and so on, with no repeats even when threads are
     * created concurrently.
     */
    private final AtomicInteger mNumber = new AtomicInteger(1);

    public DefaultThreadFactory(String namePrefix, boolean daemon) {
        mNamePrefix = namePrefix;
        mDaemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, mNamePrefix + mNumber.getAndIncrement());
        thread.setDaemon(mDaemon);
        return thread;
    }
}
