/*
 * Runs Callable tasks on a fixed thread pool and hands each outcome to a TaskCallback on the
 * Android main thread. The pool size is set at construction. The public constructor gives one
 * thread, so tasks run one at a time in the order they were submitted. Builder passes any other
 * count through the private constructor.
 */
package com.quaralia.core.util.task;

import android.os.Handler;
import android.os.Looper;

import com.quaralia.core.util.callback.TaskCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on its own thread pool (one thread unless built with more) and hands each result or
 * exception to the callback on the main thread.
 */
public class TaskExecutor {

    private final ExecutorService pool;

    public TaskExecutor() {
        this(1);
    }

    private TaskExecutor(int threadCount) {
        // newFixedThreadPool throws IllegalArgumentException for a count below 1, so
        // setThreadCount(0) fails in build().
        pool = Executors.newFixedThreadPool(threadCount);
    }

    /**
     * @param callback may be null when the result is not wanted
     */
    public <T> void execute(final Callable<T> task, final TaskCallback<T> callback) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                // Catching Throwable makes even an Error from the task reach onFailed instead of
                // ending the pool thread.
                try {
                    result = task.call();
                } catch (Throwable t) {
                    error = t;
                }
                // Without a callback the outcome is dropped, exceptions included.
                if (callback == null) {
                    return;
                }
                final T value = result;
                final Throwable failure = error;
                // The post moves the callback onto the UI thread after the task ends. A null
                // result with no exception still counts as success.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(value);
                        } else {
                            callback.onFailed(failure);
                        }
                    }
                });
            }
        });
    }

    public static class Builder {
        private int threadCount = 1;

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public TaskExecutor build() {
            return new TaskExecutor(threadCount);
        }
    }
}
