package com.drabefen.log;

/**
 * A destination of log lines. A sink that needs formatting gets the formatted line, else null.
 */
public interface LogSink {

    boolean needsFormatting();

    void write(String formatted, LogMessage message);

    void flush();
}
