/*
 * Carries an integer event code plus an optional map of extras; extras stays null when the
 * one-argument constructor is used.
 */
package com.quaralia.core.receiver;

import java.util.Map;

public class ReceiverEvent {

    public int code;
    public Map<String, Object> extras;

    /**
     * Codes are grouped by their leading hex digit: 0x1xxx here, 0x2xxx in the next block and
     * 0x3xxx for the last.
     */
    public static final int MODE_OPEN = 0x1001;
    public static final int MODE_CLOSE = 0x1002;
    public static final int MODE_FADE = 0x1003;
    public static final int MODE_SLIDE = 0x1004;
    public static final int MODE_SCALE = 0x1005;

    public static final int MODE_ENTER = 0x2001;
    public static final int MODE_EXIT = 0x2002;
    public static final int MODE_RESUME = 0x2003;
    public static final int MODE_PAUSE = 0x2004;
    public static final int MODE_REPLACE = 0x2005;
    public static final int MODE_RESTORE = 0x2006;
    /**
     * MODE_NONE sits at 0x2100, outside the 0x2001 to 0x2006 run of its group.
     */
    public static final int MODE_NONE = 0x2100;

    public static final int MODE_CHANGE = 0x3001;

    public ReceiverEvent(int code) {
        this.code = code;
    }

    public ReceiverEvent(int code, Map<String, Object> extras) {
        this.code = code;
        this.extras = extras;
    }
}
