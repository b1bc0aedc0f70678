/*
 * Sends each log call straight to a default sink on the caller's thread and, when other sinks are
 * registered, also queues it for one background thread that writes it to every registered sink.
 * Non-default sinks live in a copy-on-write list. Adding the first one starts the dispatch thread,
 * and removing the last one or calling reset stops it. The caller and the thread share an atomic
 * state: the caller sets STOPPING and spins until the thread's finally block sets IDLE. A pending
 * counter tracks the queue so enqueue can drop messages once it passes the configured limit.
 */
package com.drabefen.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class LogDispatcher implements LogPrinter, SinkRegistry {
    
    /**
     * Set just before the dispatch thread starts; the thread's loop keeps running only while the
     * state holds this value.
     */
    private static final int STATE_RUNNING = 0;
    
    /**
     * Set by stopThread to make the loop exit; the thread's finally block then moves the state to
     * IDLE.
     */
    private static final int STATE_STOPPING = -1;
    
    /**
     * Initial state and the state after a thread exits, whether it was stopped or ended by an
     * exception.
     */
    private static final int STATE_IDLE = -2;
    
    /**
     * Holds only non-DefaultSink sinks, since a DefaultSink replaces delegate instead.
     * Copy-on-write lets the dispatch thread iterate while sinks are added or removed.
     */
    private final CopyOnWriteArrayList<LogSink> sinks = new CopyOnWriteArrayList<LogSink>();
    
    /**
     * Filled from any logging thread and polled only by the dispatch thread.
     */
    private final Queue<LogMessage> pendingQueue = new ConcurrentLinkedQueue<LogMessage>();
    
    /**
     * enqueue accepts a message while the pending count is at most this value, so with 100 the
     * count can reach 101 before messages start being dropped.
     */
    private int queueLimit;
    
    /**
     * ConcurrentLinkedQueue.size() is not constant-time, so this counter provides the cheap size
     * check; enqueue raises it and the thread lowers it after each poll.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    
    private AtomicInteger threadState = new AtomicInteger(STATE_IDLE);

    private Thread thread;
    
    /**
     * Receives every message synchronously, whether or not any queued sinks exist; it falls back
     * to the shared default when a DefaultSink is removed or on reset.
     */
    private DefaultSink delegate;

    LogDispatcher(int limit) {
        queueLimit = limit;
        // The delegate must be set before the first log call reaches it; no thread starts until a
        // sink is added.
        initDelegate();
    }
    
    @Override
    public void log(int priority, String tag, String message) {
        // The delegate writes first, on the calling thread; the queued copy is timestamped
        // afterward.
        delegate.log(priority, tag, message);
        enqueue(priority, tag, message, null);
    }

    @Override
    public void log(int priority, String tag, String message, Throwable th) {
        delegate.log(priority, tag, message, th);
        enqueue(priority, tag, message, th);
    }

    /**
     * All registry methods share this lock, so startThread and stopThread never race on the thread
     * field.
     */
    @Override
    public synchronized boolean addSink(LogSink sink) {
        return sink != null && attachSink(sink);
    }

    @Override
    public synchronized boolean addSinks(LogSink... sinks) {
        if (sinks == null || sinks.length == 0) {
            return false;
        }
        
        // The method returns true once the array is non-empty, even if individual attachSink calls
        // return false.
        for (LogSink sink : sinks) {
            attachSink(sink);
        }

        return true;
    }

    @Override
    public synchronized boolean removeSink(LogSink sink) {
        if (sink == null) {
            return false;
        }

        // The sink is flushed while still attached. If this leaves no queued sinks, the thread
        // stops, but messages already queued stay in the queue and are delivered when a thread
        // starts again.
        sink.flush();
        boolean result = detachSink(sink);
        if (sinks.isEmpty()) {
            stopThread();
        }
        return result;
    }
    
    @Override
    public synchronized boolean reset() {
        // The old delegate is flushed before it is replaced. The list is cleared before the stop,
        // so enqueue stops accepting messages first.
        flushSinks();
        initDelegate();
        sinks.clear();
        stopThread();
        return true;
    }
    
    private void enqueue(int priority, String tagStr, String msgStr, Throwable th) {
        // With no queued sinks, nothing would drain the queue, so the message is skipped; the
        // delegate has already written it.
        if (sinks.isEmpty() || pendingCount.get() > queueLimit) {
            return;
        }
        
        // The time and the caller's thread id are captured here because the dispatch thread writes
        // the message later from another thread.
        LogMessage message = new LogMessage(System.currentTimeMillis(), priority, tagStr,
                msgStr, th, android.os.Process.myTid());
        // The counter is raised before offer, so it never falls below the number of messages
        // actually queued.
        pendingCount.incrementAndGet();
        pendingQueue.offer(message);
    }
    
    /**
     * Uses only the first FileSink in the list. It appends each still-pending message, formatted
     * as the sinks would get it, to the list getLogBytes returned. With no FileSink, it returns an
     * empty list.
     */
    List<byte[]> collectLogBytes() {
        for (LogSink sink : sinks) {
            if (sink instanceof FileSink) {
                FileSink fileSink = (FileSink) sink;
                // Copies the queue without removing anything, so the dispatch thread still
                // delivers these messages afterward.
                List<LogMessage> tmp = new ArrayList<LogMessage>(pendingQueue);
                List<byte[]> result = fileSink.getLogBytes();
                for (LogMessage msg : tmp) {
                    // Encoded with the platform default charset, which is UTF-8 on Android.
                    result.add(LogFormatter.format(msg).getBytes());
                }
                return result;
            }
        }
        
        return new ArrayList<byte[]>();
    }
    
    /**
     * A DefaultSink replaces the delegate and starts no thread. Any other sink is appended, even
     * if it is already present, and the thread is started if none is alive.
     */
    private boolean attachSink(LogSink sink) {
        boolean result = false;
        if (sink instanceof DefaultSink) {
            delegate = (DefaultSink) sink;
            result = true;
        } else {
            result = sinks.add(sink);
            startThread();
        }
        return result;
    }
    
    private boolean detachSink(LogSink sink) {
        // Removing any DefaultSink, even one that is not the current delegate, restores the shared
        // default.
        if (sink instanceof DefaultSink) {
            initDelegate();
            return true;
        }

        return sinks.remove(sink);
    }
    
    private void initDelegate() {
        delegate = DefaultSink.Holder.DEFAULT;
    }
    
    private void flushSinks() {
        if (null != delegate) {
            delegate.flush();
        }
        for (LogSink sink : sinks) {
            if (sink != null) {
                sink.flush();
            }
        }
    }

    private void startThread() {
        // a. there will be only one thread
        // b. thread will be created only when one sink has been added
        if (!sinks.isEmpty() && (thread == null || isStopped())) {
            thread = new DispatchThread();
            // The state is set before start so the new thread's first isRunning check sees
            // RUNNING.
            threadState.set(STATE_RUNNING);
            thread.start();
        }
    }

    private void stopThread() {
        if (!isRunning()) {
            return;
        }

        // The loop checks the state after each dispatch or each 10 ms idle sleep, so this wait
        // lasts about that long.
        threadState.set(STATE_STOPPING);
        while (!isStopped());
        thread = null;
    }
    
    private boolean isRunning(){
            return threadState.get() == STATE_RUNNING;
    }
    
    private boolean isStopped(){
        return threadState.get() == STATE_IDLE;
    }
    
    private class DispatchThread extends Thread {
        @Override
        public void run() {
            try {
                // An exception from any sink ends the thread after logging a warning; finally then
                // marks it IDLE, which ends stopThread's wait and lets startThread create another
                // thread.
                while (isRunning()) {
                    LogMessage message = pendingQueue.poll();
                    if (waitForMessage(message)) {
                        continue;
                    }
                    
                    pendingCount.decrementAndGet();
    
                    dispatch(message);
                }
            } catch (Exception e) {
                Log.w("MsgDispatcherThread", "run" + e.getMessage());
            } finally {
                threadState.set(STATE_IDLE);
            }
        }
        
        /**
         * Returns true for an empty poll after sleeping 10 ms; if interrupted, it logs and
         * restores the interrupt flag.
         */
        private boolean waitForMessage(LogMessage message) {
            if (message == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Logger2.verbose("TreeManager", e);
                    Thread.currentThread().interrupt();
                }
                return true;
            }
            return false;
        }
        
        /**
         * Formats the message at most once and shares the string among every sink that asks for
         * formatting; other sinks get null plus the raw message.
         */
        private void dispatch(LogMessage message) {
            String msgStr = null;
            for (LogSink sink : sinks) {
                if (sink.needsFormatting()) {
                    if (msgStr == null) {
                        msgStr = LogFormatter.format(message);
                    }
                    sink.write(msgStr, message);
                } else {
                    sink.write(null, message);
                }
            }
        }
    }
}
