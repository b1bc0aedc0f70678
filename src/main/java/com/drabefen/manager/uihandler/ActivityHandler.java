/*
 * Main-thread Handler that drops work once its activity is gone. Tasks posted through the postTask
 * methods take the handler's current activity reference and check it when they run. Messages are
 * checked in handleMessage before they reach handleUiMessage, which subclasses override. A null
 * reference lets everything through.
 */
package com.drabefen.manager.uihandler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drabefen.log.Logger2;
import com.drabefen.manager.util.PlatformUtils;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
    private static final String TAG = "BaseUiHandler";
    private WeakReference<Activity> activityReference;

    /**
     * Always binds to the main looper, whichever thread constructs it.
     */
    public ActivityHandler(WeakReference<Activity> reference) {
        //在主线程里新建一个handler
        super(Looper.getMainLooper());
        setActivityReference(reference);
    }

    /**
     * Null is accepted and only logged, and it disables the activity check. Tasks already posted
     * keep the reference they were given.
     */
    public void setActivityReference(WeakReference<Activity> reference){
        if (reference == null){
            Logger2.d(TAG, "the activityWeakReference is null!!!");
        }

        activityReference = reference;
    }

    public final boolean postTask(ActivityTask task) {
        // Returns Handler.post's result, which is false when the looper is quitting.
        return post(task.setActivity(activityReference));
    }

    public final boolean postTaskDelayed(ActivityTask task, long delayMillis) {
        return postDelayed(task.setActivity(activityReference), delayMillis);
    }

    public final boolean postTaskAtTime(ActivityTask task, long uptimeMillis) {
        return postAtTime(task.setActivity(activityReference), uptimeMillis);
    }

    public final boolean postTaskAtTime(ActivityTask task, Object token, long uptimeMillis) {
        return postAtTime(task.setActivity(activityReference), token, uptimeMillis);
    }

    public final boolean postTaskAtFrontOfQueue(ActivityTask task) {
        return postAtFrontOfQueue(task.setActivity(activityReference));
    }

    /**
     * Does nothing by default, and runs only while the activity is valid.
     */
    public void handleUiMessage(Message msg){}

    @Override
    public final void handleMessage(Message msg) {
        if (isActivityValid(activityReference)) {
            handleUiMessage(msg);
        }
    }

    /**
     * True for a null reference. Otherwise PlatformUtils decides on the referenced activity, which
     * may be null after garbage collection.
     */
    private static boolean isActivityValid(WeakReference<Activity> activity) {
        return (activity == null)
                || PlatformUtils.isActivityAlive(activity.get());
    }

    /**
     * Subclasses implement runOnUiThread. run is final, so the activity check cannot be bypassed.
     */
    public abstract static class ActivityTask implements Runnable {

        private WeakReference<Activity> activityWeakReference;

        ActivityTask setActivity(WeakReference<Activity> activity) {
            this.activityWeakReference = activity;
            return this;
        }

        @Override
        public final void run() {
            if (isActivityValid(activityWeakReference)) {
                runOnUiThread();
            }
        }
        public abstract void runOnUiThread();
    }
}
