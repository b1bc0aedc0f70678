/*
 * Renders a message as the text line that sinks needing formatting receive.
 */
package com.drabefen.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line per message: time, thread, level letter, tag and text, then the stack trace.
 */
final class LogFormatter {

    /**
     * Indexed by android.util.Log priority: 2 V, 3 D, 4 I, 5 W, 6 E, 7 A; 0 and 1 print '?'.
     */
    private static final String LEVELS = "??VDIWEA";

    private LogFormatter() {
    }

    static String format(LogMessage message) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(message.time));
        // A priority outside 0 to 7, such as 9, prints '?' instead of throwing.
        int level = message.priority >= 0 && message.priority < LEVELS.length() ? message.priority : 0;
        StringBuilder line = new StringBuilder()
                .append(time).append(' ').append(message.threadId).append(' ')
                .append(LEVELS.charAt(level)).append('/').append(message.tag).append(": ")
                .append(message.message).append('\n');
        if (message.throwable != null) {
            line.append(Log.getStackTraceString(message.throwable)).append('\n');
        }
        return line.toString();
    }
}
