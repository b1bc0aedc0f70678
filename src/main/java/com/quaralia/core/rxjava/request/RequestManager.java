/*
 * A lazily created singleton that maps each tag to the Disposable of its running request; every
 * method is synchronised. SimpleObserver adds itself on subscribe and removes itself on error or
 * completion, so cancel finds only requests still running.
 */
package com.quaralia.core.rxjava.request;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests in flight, by tag, so they can be cancelled. SimpleObserver registers itself.
 */
public class RequestManager {
    private static RequestManager instance;
    private final Map<Object, Disposable> requests = new HashMap<>();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public synchronized void add(Object tag, Disposable disposable) {
        // A second add with the same tag replaces the earlier Disposable without disposing it.
        requests.put(tag, disposable);
    }

    public synchronized void remove(Object tag) {
        requests.remove(tag);
    }

    public synchronized void cancel(Object... tags) {
        for (Object tag : tags) {
            Disposable disposable = requests.remove(tag);
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }

    public synchronized void cancelAll() {
        for (Disposable disposable : requests.values()) {
            disposable.dispose();
        }
        requests.clear();
    }
}
