/*
 * Forwards each StartupRoomConfStateNotify callback to a wrapped listener on the main thread. Each
 * call is wrapped in an ActivityTask and posted through an ActivityHandler. Callers on any thread
 * return at once, and the listener runs later, in posting order, only while the activity is still
 * valid. Arguments are captured as final values at the moment each callback fires.
 */
package com.drabefen.manager.uihandler;

import android.app.Activity;

import com.drabefen.nativeapi.interfaces.StartupRoomConfStateNotify;

import java.lang.ref.WeakReference;

public class UiNotifier implements StartupRoomConfStateNotify {

    private volatile StartupRoomConfStateNotify notifier;
    private ActivityHandler uiHandler;

    public UiNotifier(StartupRoomConfStateNotify notify, WeakReference<Activity> activityWeakReference) {
        // Rejected here because every posted task calls notifier without a null check.
        if (notify == null) {
            throw new IllegalArgumentException("the notify must not be null");
        }

        this.notifier = notify;
        // A null weak reference is allowed and means the tasks always run.
        uiHandler = new ActivityHandler(activityWeakReference);
    }

    @Override
    public void onUserCancel() {
        // The boolean from postTask is discarded, and every callback below follows the same
        // pattern.
        uiHandler.postTask(new ActivityHandler.ActivityTask() {
            @Override
            public void runOnUiThread() {
                notifier.onUserCancel();
            }
        });
    }

    @Override
    public void onSessionClosed() {
        uiHandler.postTask(new ActivityHandler.ActivityTask() {
            @Override
            public void runOnUiThread() {
                notifier.onSessionClosed();
            }
        });
    }

    @Override
    public void onSessionCreateFailed() {
        uiHandler.postTask(new ActivityHandler.ActivityTask() {
            @Override
            public void runOnUiThread() {
                notifier.onSessionCreateFailed();
            }
        });
    }

    @Override
    public void onState(final int state) {
        uiHandler.postTask(new ActivityHandler.ActivityTask() {
            @Override
            public void runOnUiThread() {
                notifier.onState(state);
            }
        });
    }

    @Override
    public void inputRoomPassword(final String hint) {
        uiHandler.postTask(new ActivityHandler.ActivityTask() {
            @Override
            public void runOnUiThread() {
                notifier.inputRoomPassword(hint);
            }
        });
    }

    @Override
    public void onNeedUpdate(final boolean selfUpdate, final String updateLocalPath, final String[] updateUrls) {
        uiHandler.postTask(new ActivityHandler.ActivityTask() {
            @Override
            public void runOnUiThread() {
                // The updateUrls array is passed by reference, so changes the caller makes before
                // this runs are visible to the listener.
                notifier.onNeedUpdate(selfUpdate, updateLocalPath, updateUrls);
            }
        });
    }

    @Override
    public void onActionResult(final int actionResult) {
        uiHandler.postTask(new ActivityHandler.ActivityTask() {
            @Override
            public void runOnUiThread() {
                notifier.onActionResult(actionResult);
            }
        });
    }
}
