/*
 * Keeps a process-wide list of WebSocket connections for reuse and runs one background cleaner
 * that evicts stale ones. All list access in this class happens under the
 * WebSocketConnectionPool.class monitor. Adding a connection while pooling is enabled submits a
 * CleanThread if the static cleaning flag is not already set. The cleaner repeatedly calls
 * cleanIdleConnections, which destroys unhealthy or longest-unused connections and returns how
 * long to wait. It then waits on LOCK for that time. When nothing is left to watch, it clears the
 * flag and exits, so the next add starts a fresh cleaner. Lookups match an auth string against
 * each connection.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import android.text.TextUtils;

import com.vivo.speechsdk.base.thread.DefaultThreadFactory;
import com.vivo.speechsdk.base.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * normal web socket connection pool
 */

public final class WebSocketConnectionPool {
    private final static String TAG = "WebSocketConnectionPool";
    /**
     * Cap on idle connections, compared with a strict greater-than: with 2, a third idle
     * connection makes the cleaner evict the longest unused one.
     */
    private static final int DEFAULT_MAX_CONN_NUM = 2;
    /**
     * Static, yet the constructor rewrites it to the default, so creating a pool instance
     * overrides an earlier setMaxConnNum call.
     */
    private static int maxConnNum;
    /**
     * Milliseconds, since it is compared with differences of System.currentTimeMillis(): a
     * connection unused for more than 50000 ms gets evicted.
     */
    private static final long DEFAULT_CONN_KEEP_TIME = 50000;
    private static long connKeepTime;
    /**
     * The Runnable that addConnection submits; the static cleaning flag gates submission, so a new
     * run starts only after the previous one has cleared the flag.
     */
    public CleanThread cleanThread;
    /**
     * No core threads, an unbounded maximum and direct handoff through SynchronousQueue: each
     * execute reuses a thread idle for under 60 s or creates a new one.
     */
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(
            0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>(),
            new DefaultThreadFactory("WebSocket Connection Pool, thread No.", true));
    /**
     * Monitor the cleaner waits on between passes. It is separate from the class monitor that
     * guards the list, so a waiting cleaner does not block pool access.
     */
    private final static Object LOCK = new Object();
    /**
     * Shared mutable list; callers of getConnections receive this live list, and iterating it
     * outside the class monitor races with the cleaner.
     */
    public static List<WebSocketConnection> connections = new ArrayList<>();
    // whether the clean thread has been started
    public static AtomicBoolean cleaning = new AtomicBoolean(false);
    /**
     * Off by default; while false, addConnection drops the connection instead of pooling it.
     */
    public static boolean poolEnabled = false;

    public WebSocketConnectionPool() {
        maxConnNum = DEFAULT_MAX_CONN_NUM;
        connKeepTime = DEFAULT_CONN_KEEP_TIME;
        cleanThread = new CleanThread();
    }

    public static final class CleanThread implements Runnable {
        @Override
        public final void run() {
            while (true) {
                // A result of -1 means stop, 0 means a connection was just evicted and the list
                // should be rescanned at once, and a positive value is the wait in ms.
                long waitMillis = cleanIdleConnections(System.currentTimeMillis());
                if (waitMillis == -1) {
                    LogUtil.i(TAG, "Clean Thread Closed");
                    return;
                }
                if (waitMillis > 0) {
                    synchronized (getLock()) {
                        try {
                            LogUtil.i(TAG, "clean thread  waitMillis=" + waitMillis);
                            // Wait can end early through the notify in clearConnections; the loop
                            // then simply rescans using the new current time.
                            getLock().wait(waitMillis);
                        } catch (InterruptedException e) {
                            // ignore InterruptedException
                        }
                    }
                }
            }

        }

        /**
         * Sorts each connection into one of three groups: carrying calls (counted and skipped),
         * unhealthy (destroyed and removed), or idle/communicating. For the last group it tracks
         * the one with the longest time since getConnWithNoUserAtTime. The return value drives the
         * wait in run.
         */
        private static long cleanIdleConnections(long now) {
            LogUtil.d(TAG, "clean thread function start now=" + now);
            synchronized (WebSocketConnectionPool.class) {
                long longestIdleDuration = 0L;
                int idleNum = 0;
                int useNum = 0;
                WebSocketConnection longestNoUseTimeConn = null;
                Iterator iterator = getConnections().iterator();
                int unhealthyConnNum = 0;
                int communicationNum = 0;
                while (iterator.hasNext()) {
                    WebSocketConnection conn = (WebSocketConnection) iterator.next();
                    if (conn.checkAndGetCallsOnConn() > 0) {
                        useNum++;
                        continue;
                    }
                    if (!conn.isHealthy()) {
                        LogUtil.i(TAG, "unhealthy conn destroy");
                        unhealthyConnNum++;
                        conn.destroy();
                        // Removing through the iterator rather than the list keeps the ongoing
                        // iteration valid.
                        iterator.remove();
                        continue;
                    }
                    if (conn.isIdle()) {
                        idleNum++;
                    } else {
                        communicationNum++;
                    }
                    // Idle and communicating connections are both eviction candidates; only those
                    // with calls are exempt.
                    long noUseDuration = now - conn.getConnWithNoUserAtTime();
                    // With a strict comparison against a starting value of 0, a connection whose
                    // duration is 0 or negative never becomes the candidate.
                    if (noUseDuration > longestIdleDuration) {
                        longestIdleDuration = noUseDuration;
                        longestNoUseTimeConn = conn;
                    }
                }
                LogUtil.i(TAG, "use =" + useNum + " idle =" + idleNum + " communicationNum =" + communicationNum + " longestIdleDur =" + longestIdleDuration
                        + " unhealthyConnNum =" + unhealthyConnNum + " mConnKeepTime =" + getConnKeepTime() + " mMaxConnNum=" + getMaxConnNum() + " now =" + now);
                // Example with keep time 50000: a longest duration of 60000 evicts that
                // connection. Three idle connections with a max of 2 also evict the longest, even
                // within the keep time.
                if (longestIdleDuration > getConnKeepTime() || idleNum > getMaxConnNum()) {
                    if (longestNoUseTimeConn != null) {
                        getConnections().remove(longestNoUseTimeConn);
                        LogUtil.i(TAG, "clear longestNoUseTime conn");
                    }
                    if (longestNoUseTimeConn != null) {
                        longestNoUseTimeConn.destroy();
                    }
                    // Zero makes run rescan immediately, so several over-limit connections are
                    // removed one per pass.
                    return 0;
                } else if (idleNum > 0) {
                    // Wakes about when the oldest candidate reaches the keep time: with keep time
                    // 50000 and a longest duration of 20000, it waits 30000 ms.
                    return getConnKeepTime() - longestIdleDuration;
                } else if (useNum > 0) {
                    // Busy connections give no idle deadline, so the cleaner rechecks after a full
                    // keep time.
                    return getConnKeepTime();
                } else if (communicationNum > 0) {
                    return getConnKeepTime();
                } else if (!getConnections().isEmpty()) {
                    LogUtil.e(TAG, "clean pool want to close, but conn list is not empty");
                    iterator = getConnections().iterator();
                    while (iterator.hasNext()) {
                        WebSocketConnection conn = (WebSocketConnection) iterator.next();
                        if (conn == null) {
                            continue;
                        }
                        LogUtil.e(TAG, "error conn isHealthy =" + conn.isHealthy() + " isIdle =" + conn.isIdle() + " noUserAtTime=" + conn.getConnWithNoUserAtTime() + " idleTime =" + conn.getIdleAtTime() + " now =" + now);
                        conn.destroy();
                        iterator.remove();
                    }
                }
                // Done under the class monitor, like the check in addConnection. An add therefore
                // either lands before this pass sees the list, or after the flag clears and
                // submits a new cleaner.
                getCleaningFlag().set(false);
                return -1;
            }
        }
    }

    public static List getConnections() {
        return connections;
    }

    /**
     * Read by the cleaner on its next pass; a pending wait already computed is not shortened.
     */
    public static void setMaxConnNum(int maxNum) {
        synchronized (WebSocketConnectionPool.class) {
            maxConnNum = maxNum;
        }
    }

    public static void setConnKeepTime(long time) {
        synchronized (WebSocketConnectionPool.class) {
            connKeepTime = time;
        }
    }

    public static void setPoolEnabled(boolean enable) {
        synchronized (WebSocketConnectionPool.class) {
            poolEnabled = enable;
        }
    }

    /**
     * Compares by identity (==), not equals, so only the same instance counts as pooled.
     */
    public static boolean isConnectionInPool(WebSocketConnection ws) {
        LogUtil.i(TAG, "checkConnection");
        if (ws != null) {
            synchronized (WebSocketConnectionPool.class) {
                Iterator iterator = getConnections().iterator();
                while (iterator.hasNext()) {
                    final WebSocketConnection conn = (WebSocketConnection) iterator.next();
                    if (conn == ws) {
                        return true;
                    } else {
                        LogUtil.i(TAG, "this connection in pool");
                    }
                }
            }
        }
        LogUtil.i(TAG, "this connection not in pool");
        return false;
    }

    /**
     * Returns the first connection in list order whose isAvailable(auth) holds; it stays in the
     * list. Returns null for a null or empty auth, or when nothing matches.
     */
    public static WebSocketConnection getAvailableConnection(String auth) {
        synchronized (WebSocketConnectionPool.class) {
            if (TextUtils.isEmpty(auth)) {
                return null;
            }
            LogUtil.d(TAG, "查找是否可复用连接");
            for (WebSocketConnection conn : connections) {
                if (conn.isAvailable(auth)) {
                    LogUtil.i(TAG, "find a available connection");
                    return conn;
                }
            }
            return null;
        }
    }

    /**
     * Same match rule as getAvailableConnection, but counts every hit; a null or empty auth yields
     * 0.
     */
    private static int countAvailableConnections(String auth) {
        synchronized (WebSocketConnectionPool.class) {
            int total = 0;
            if (!TextUtils.isEmpty(auth)) {
                for (WebSocketConnection conn : connections) {
                    if (conn.isAvailable(auth)) {
                        total++;
                    }
                }
            }
            LogUtil.i(TAG, "available connection num =" + total);
            return total;
        }
    }

    /**
     * Read without the class monitor, unlike the setter.
     */
    public static long getConnKeepTime() {
        return connKeepTime;
    }

    /**
     * Appends under the class monitor, then starts the cleaner if the flag shows none is running.
     */
    private void addConnection(final WebSocketConnection ws) {
        LogUtil.i(TAG, "addConnection");
        synchronized (WebSocketConnectionPool.class) {
            if (!poolEnabled) {
                LogUtil.i(TAG, "pool disable not add conn");
                return;
            }
            getConnections().add(ws);
            if (!getCleaningFlag().get()) {
                // The flag is set before execute, so the next add under this monitor sees a
                // cleaner as already started.
                getCleaningFlag().set(true);
                LogUtil.d(TAG, "execute CleanThread");
                EXECUTOR.execute(cleanThread);
            }
        }
    }

    /**
     * Destroys connections with no calls, then empties the list, which drops busy ones without
     * destroying them. It then wakes the cleaner, whose next pass finds an empty list and returns
     * -1.
     */
    private static void clearConnections() {
        synchronized (WebSocketConnectionPool.class) {
            List<WebSocketConnection> mds = new ArrayList<>();
            synchronized (WebSocketConnectionPool.class) {
                for (Iterator iterator = getConnections().iterator(); iterator.hasNext(); ) {
                    WebSocketConnection conn = (WebSocketConnection) iterator.next();
                    if (conn.getWebSocketCalls().isEmpty()) {
                        mds.add(conn);
                        iterator.remove();
                    }
                }
                for (WebSocketConnection md : mds) {
                    md.destroy();
                }
            }
            getConnections().clear();
            // wake the clean thread; notify requires holding the lock's monitor
            synchronized (getLock()) {
                getLock().notify();
            }
        }
    }

    public static int getMaxConnNum() {
        return maxConnNum;
    }

    public static AtomicBoolean getCleaningFlag() {
        return cleaning;
    }

    public static Object getLock() {
        return LOCK;
    }

    private static long getKeepTime() {
        return connKeepTime;
    }

    private static int getConnectionCount() {
        synchronized (WebSocketConnectionPool.class) {
            return getConnections().size();
        }
    }

    private static boolean isPoolEnabled() {
        return poolEnabled;
    }

    /**
     * Destroys and removes only connections with no calls, leaving busy ones pooled; the cleaner
     * is not woken.
     */
    private static void closeIdleConnections() {
        List<WebSocketConnection> mds = new ArrayList<>();
        synchronized (WebSocketConnectionPool.class) {
            Iterator iterator = getConnections().iterator();
            while (iterator.hasNext()) {
                WebSocketConnection conn = (WebSocketConnection) iterator.next();
                if (conn.getWebSocketCalls().isEmpty()) {
                    mds.add(conn);
                    iterator.remove();
                }
            }
            Iterator iterator1 = mds.iterator();
            while (iterator1.hasNext()) {
                WebSocketConnection conn = (WebSocketConnection) iterator1.next();
                conn.destroy();
            }
        }
    }

}
