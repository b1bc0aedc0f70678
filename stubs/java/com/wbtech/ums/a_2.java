package com.wbtech.ums;

import android.content.Context;

/**
 * Stand-in for the usage-analytics vendor SDK's event call (its class name as the SDK ships it);
 * no analytics service is reached, so the event is dropped.
 */
public class a_2 {

    public static void a(Context context, String event) {
    }
}
