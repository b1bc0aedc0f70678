/*
 * Formats and parses dates with a new SimpleDateFormat on each call, so no formatter is shared
 * between threads.
 */
package com.quaralia.core.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * @return null when the text does not match the pattern
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Today's weekday in Chinese, e.g. "星期一".
     */
    public static String getWeek() {
        // Locale.CHINA makes the full weekday name come out in Chinese whatever the device locale,
        // for the current time in the default time zone.
        return new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date());
    }
}
