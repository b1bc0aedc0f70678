/*
 * Carries one pen sample to a listener on the main thread and reuses task objects through a static
 * free list capped at 50 entries. obtain pops a pooled task under POOL_LOCK or allocates a new
 * one, and dispatch posts it to the main looper. run delivers the sample, then recycles the task
 * back onto the list. The FLAG_IN_POOL bit keeps a repeated recycle from pushing the same object
 * twice.
 */
package com.drabefen.manager.pen;

import android.os.Handler;
import android.os.Looper;

/**
 * 笔迹处理对象池处理逻辑
 * Feature:避免频繁创建笔记数据
 *
 */

public class PenEventTask implements cn.renrador.pen.model.b, Runnable {
    private static final int FLAG_IN_POOL = 1;
    private static final int MAX_POOL_SIZE = 50;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final Object POOL_LOCK = new Object();
    private static int poolSize = 0;
    /**
     * Head of the singly linked free list. nextInPool links each pooled task to the next one, and
     * poolSize counts the entries.
     */
    private static PenEventTask sPool;
    
    private int flags;
    private PenEventTask nextInPool;

    private int eventType;
    private int eventX;
    private int eventY;
    private int eventPressure;
    private byte eventFlag;
    private RenraDorManager.PenDataListener listener;

    private PenEventTask(int type, int x, int y, int pressure, byte flag,
                         RenraDorManager.PenDataListener listener) {
        this.eventType = type;
        this.eventX = x;
        this.eventY = y;
        this.eventPressure = pressure;
        this.eventFlag = flag;
        this.listener = listener;
    }

    public static PenEventTask obtain(int type, int x, int y, int pressure, byte flag,
                                    RenraDorManager.PenDataListener listener) {
        synchronized(POOL_LOCK) {
            if (sPool != null) {
                final PenEventTask instance = sPool;
                sPool = instance.nextInPool;
                instance.nextInPool = null;
                // Clearing the in-pool bit lets this instance be recycled again after it has been
                // handed out.
                instance.flags = 0;
                instance.listener = listener;
                instance.eventType = type;
                instance.eventX = x;
                instance.eventY = y;
                instance.eventPressure = pressure;
                instance.eventFlag = flag;
                poolSize--;
                return instance;
            }
        }

        return new PenEventTask(type, x, y, pressure, flag, listener);
    }

    private boolean isInPool() {
        return (flags & FLAG_IN_POOL) == FLAG_IN_POOL;
    }

    @Override
    public void recycle() {
        if (isInPool()) {
            return;
        }

        addToPool();
    }

    private void addToPool() {
        // The flag is set even when the pool is already full, so a task that is not stored here is
        // also ignored by later recycle calls.
        flags = FLAG_IN_POOL;
        synchronized(POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                nextInPool = sPool;
                listener = null;
                sPool = this;
                poolSize++;
            }
        }
    }

    /**
     * 分发数据至主线程
     */
    public void dispatch() {
        MAIN_HANDLER.post(this);
    }

    @Override
    public void run() {
        try {
            if (listener != null) {
                listener.onPenData(eventType, eventX, eventY, eventPressure, eventFlag);
            }
            // The task goes back to the pool only after the listener returns, so reuse cannot
            // overwrite its fields mid-delivery.
            recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
