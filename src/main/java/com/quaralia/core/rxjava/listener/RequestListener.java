package com.quaralia.core.rxjava.listener;

/**
 * Told when a request starts and when it ends, on the main thread (see RetryTransformers).
 */
public interface RequestListener {
    void onStart();

    void onFinish();
}
