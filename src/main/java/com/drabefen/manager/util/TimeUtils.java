/*
 * Formats the present moment as year-month-day and a 24-hour clock time.
 */
package com.drabefen.manager.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current local time as text.
 */
public class TimeUtils {

    public static String getTimeString() {
        // A new formatter is made each call because SimpleDateFormat must not be shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
