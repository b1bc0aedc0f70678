/*
 * Keeps two lazily created thread pools, one for IO work and one for CPU work, behind a singleton
 * built with the holder-class idiom. Each execute method builds its pool on first use. shutdownAll
 * stops both pools and drops them, so the next call builds fresh ones. Every public instance
 * method synchronizes on the singleton.
 */
package com.drabefen.manager.model;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    /**
     * The holder class is loaded on the first getInstance, which creates the instance once without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    private List<Future> futures;
    private List<Future> pendingFutures;

    private ThreadPoolExecutor ioExecutor;
    private BlockingQueue<Runnable> ioQueue;

    private ThreadPoolExecutor cpuExecutor;
    private BlockingQueue<Runnable> cpuQueue;


    private ThreadPoolManager() {

    }

    public static ThreadPoolManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public synchronized void executeIo(Runnable runnable) {

        if (ioExecutor == null) {
            ioQueue = new LinkedBlockingQueue<>();
            // With a core size of 0 and an unbounded queue, the executor starts a single worker
            // only when none is running and queues every other task. IO tasks therefore run one at
            // a time and the maximum of 4 is never reached; the worker exits as soon as the queue
            // is empty.
            ioExecutor = new ThreadPoolExecutor(0, 4,
                    0, TimeUnit.SECONDS, ioQueue,
                    new PoolThreadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());
        }

        ioExecutor.execute(runnable);

    }

    public synchronized void removeIo(Runnable runnable) {
        if (ioExecutor != null) {
            // Removes only a task still waiting in the queue; a task already running is
            // unaffected.
            ioExecutor.remove(runnable);
        }
    }


    public synchronized void executeCpu(Runnable runnable) {

        if (cpuExecutor == null) {
            int num = Runtime.getRuntime().availableProcessors();
            cpuQueue = new LinkedBlockingQueue<>();
            // The unbounded queue keeps the pool at its core size: on 8 processors it holds 8
            // threads, and the maximum of 16 is never used.
            cpuExecutor = new ThreadPoolExecutor(num, num * 2,
                    0, TimeUnit.SECONDS, cpuQueue,
                    new PoolThreadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());
        }

        cpuExecutor.execute(runnable);

    }

    public synchronized void removeCpu(Runnable runnable) {
        if (cpuExecutor != null) {
            cpuExecutor.remove(runnable);
        }
    }

    public synchronized void shutdownAll() {

        if (cpuExecutor != null) {
            // shutdownNow interrupts running tasks and drains the queue; nulling the fields lets
            // executeCpu and executeIo build new pools later.
            cpuExecutor.shutdownNow();
            cpuQueue.clear();
            cpuQueue = null;
            cpuExecutor = null;
        }

        if (ioExecutor != null) {
            ioExecutor.shutdownNow();
            ioQueue.clear();
            ioQueue = null;
            ioExecutor = null;
        }


    }

    /**
     * Each pool gets its own factory, so numbering starts at 1 in both pools and thread names can
     * repeat across them.
     */
    private static class PoolThreadFactory implements ThreadFactory {

        private int threadCount;

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(r);
            threadCount++;
            t.setName("HstPoolThread-" + threadCount);
            t.setPriority(Thread.MAX_PRIORITY);
            t.setUncaughtExceptionHandler(uncaughtExceptionHandler);
            return t;
        }

        private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // A task that throws ends its thread after this log, and the executor starts a
                // replacement worker when one is needed.
                Log.e("ThreadPoolManager", t.getName() + " encountered an error: " + e.getMessage());
            }
        };
    }
}
