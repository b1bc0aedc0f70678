package com.mob;

import android.content.Context;

/**
 * Stand-in for the MobSDK entry point of the social-share vendor SDK (not to be had here): the app
 * initialises it at start; init does nothing.
 */
public class MobSDK {

    public static void init(Context context) {
    }
}
