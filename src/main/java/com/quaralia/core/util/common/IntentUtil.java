package com.quaralia.core.util.common;

import android.content.Context;
import android.content.Intent;

public class IntentUtil {

    /**
     * The app's launcher intent: its start page leads a logged-out user to the login page.
     */
    public static Intent getLoginIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
