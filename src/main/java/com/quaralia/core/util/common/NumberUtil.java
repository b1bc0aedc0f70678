package com.quaralia.core.util.common;

public class NumberUtil {

    public static int parseInt(Object value) {
        return parseInt(value, 0);
    }

    /**
     * A Number gives its int value; text is parsed as a whole decimal integer (surrounding blanks
     * allowed). Anything else, null included, gives defaultValue.
     */
    public static int parseInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The text between the first open and the first close after it, or null when either is missing.
     */
    public static String substringBetween(String text, String open, String close) {
        int start = text.indexOf(open);
        if (start < 0) {
            return null;
        }
        start += open.length();
        int end = text.indexOf(close, start);
        return end < 0 ? null : text.substring(start, end);
    }

    /**
     * The text without one leading prefix, if it starts with it.
     */
    public static String trimStart(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
