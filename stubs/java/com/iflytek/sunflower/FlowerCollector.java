// Stand-in for the vendor speech SDK's usage analytics: nothing is recorded or sent.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
    }
}
