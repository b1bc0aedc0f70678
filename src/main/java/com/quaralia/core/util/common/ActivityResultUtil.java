package com.quaralia.core.util.common;

import android.app.Activity;
import android.content.Intent;

public class ActivityResultUtil {

    /**
     * RESULT_OK with the text in the "resultData" extra, where the callers' onActivityResult reads it.
     */
    public static void setResult(Activity activity, String resultData) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("resultData", resultData));
    }
}
