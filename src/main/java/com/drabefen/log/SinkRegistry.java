package com.drabefen.log;

/**
 * Attaches and detaches the sinks that log lines are handed to.
 */
interface SinkRegistry {

    boolean addSink(LogSink sink);

    boolean addSinks(LogSink... sinks);

    boolean removeSink(LogSink sink);

    boolean reset();
}
