package com.quaralia.core.util.callback;

/**
 * Result of a task run by {@link com.quaralia.core.util.task.TaskExecutor}, delivered on the main thread.
 */
public interface TaskCallback<T> {

    void onSuccess(T result);

    void onFailed(Throwable throwable);
}
