package com.quaralia.core.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities of the app in the order they were created; the last one is on top. FrmApplication
 * keeps it up to date from the activity lifecycle callbacks.
 */
public class FrmActivityManager {
    private final List<Activity> activityList = new ArrayList<>();

    public List<Activity> getActivityList() {
        return activityList;
    }
}
