/*
 * Registers one set of lifecycle callbacks per Application, mirroring activity creation and
 * destruction into ActivityStack. One weak reference is kept per activity, so the same reference
 * object can later be removed. The static paused flag follows the latest resume or pause callback,
 * so it is briefly true even while one activity hands over to another.
 */
package com.drabefen.manager.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drabefen.manager.application.ActivityStack;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Follows the app's activities: each created one joins the ActivityStack and leaves it when
 * destroyed; paused is true while no activity is in front.
 */
public class AppState {

    public static boolean paused;

    private static final Map<Activity, WeakReference<Activity>> REFERENCES = new WeakHashMap<>();

    private static Application registered;

    public static synchronized void init(Application application) {
        // Calling init again with the same Application returns at once, so its callbacks are not
        // registered twice; a different Application registers another set.
        if (registered == application) {
            return;
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                WeakReference<Activity> reference = new WeakReference<>(activity);
                REFERENCES.put(activity, reference);
                ActivityStack.getInstance().addActivity(reference);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                paused = false;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                paused = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The stored reference is looked up so ActivityStack receives the same object it
                // was given at creation; an activity whose creation was never seen is skipped.
                WeakReference<Activity> reference = REFERENCES.remove(activity);
                if (reference != null) {
                    ActivityStack.getInstance().removeActivity(reference);
                }
            }
        });
    }
}
