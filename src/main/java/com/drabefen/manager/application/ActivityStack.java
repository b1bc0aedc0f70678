/*
 * Keeps a process-wide stack of weak references to activities in the order they were added, so
 * they can be found or finished without being kept alive. The singleton and the stack are both
 * created lazily: the stack appears on the first addActivity. Finishing removes an entry before
 * calling finish. finishActivity also prunes entries whose activity was collected as it walks past
 * them.
 */
package com.drabefen.manager.application;

import android.app.Activity;
import android.util.Log;

import com.drabefen.log.Logger2;
import com.drabefen.manager.util.AppStateUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Stack;

public class ActivityStack {

    private static final String TAG = "ActivityManager";

    /**
     * Created by the first getInstance call, which uses no locking.
     */
    private static ActivityStack instance;

    /**
     * Null until the first addActivity.
     */
    private Stack<WeakReference<Activity>> activities;

    private ActivityStack() {}

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public int getActivityCount() {
        return activities == null ? 0 : activities.size();
    }

    /**
     * The same reference object added twice is stored twice.
     */
    public void addActivity(WeakReference<Activity> activity) {
        if (activity == null) {
            return;
        }
        if (activities == null) {
            activities = new Stack<>();
        }
        activities.add(activity);
        Log.i(TAG, "addActivity() " + activity.toString());
    }

    /**
     * WeakReference does not override equals, so removal only works with the same reference object
     * passed to addActivity, and only its first occurrence is removed.
     */
    public void removeActivity(WeakReference<Activity> activity) {
        Log.i(TAG, "removeActivity() " + activity.get().getClass().getSimpleName());
        if (activities != null) {
            activities.remove(activity);
        }
    }

    // 获取当前Activity（栈顶Activity）
    public Activity getTopActivity() {
        // Returns null when the stack is absent, when it is empty (lastElement throws, and the
        // exception is logged), or when the top activity was collected. An older live entry is
        // never returned in place of a collected top.
        Activity activity = null;
        try {
            activity = activities == null ? null : activities.lastElement().get();
        } catch (NoSuchElementException e) {
            Logger2.error(TAG, e.getMessage());
        }
        if (activity == null) {
            return null;
        } else {
            return activities.lastElement().get();
        }
    }

    /**
     * Matches the exact class only, not subclasses, and returns the oldest live match.
     */
    public Activity findActivity(Class<?> activity) {
        if (activities == null) {
            return null;
        }
        for (WeakReference<Activity> ac : activities) {
            Activity item = ac.get();
            if (item != null && item.getClass().equals(activity)) {
                return item;
            }
        }

        return null;
    }

    // 结束当前Activity（栈顶Activity）
    public void removeTopActivity() {
        try {
            // If the top reference was cleared, activity is null; finishActivity then only prunes
            // every cleared entry and finishes nothing.
            Activity activity = activities.lastElement().get();
            finishActivity(activity);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // 结束指定的Activity
    public void finishActivity(Activity activity) {
        try {
            // Walks from the oldest entry and drops cleared references on the way. It stops at the
            // first entry holding this instance, so cleared entries after it are left in place.
            Iterator<WeakReference<Activity>> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity item = iterator.next().get();
                if (item == null) {
                    iterator.remove();
                } else if (item == activity) {
                    iterator.remove();
                    item.finish();
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // 结束所有Activity
    public void finishAll() {
        try {
            // Each entry is removed right after its activity is told to finish, leaving the stack
            // empty but non-null.
            ListIterator<WeakReference<Activity>> listIterator = activities.listIterator();
            while (listIterator.hasNext()) {
                Activity activity = listIterator.next().get();
                if (activity != null) {
                    activity.finish();
                }
                listIterator.remove();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // 结束所有Activity并退出进程
    public void exitApp() {
        finishAll();
        // The process ends right after the finish calls are issued, without waiting for the
        // activities to be destroyed.
        System.exit(0);
    }

    // 依次结束Activity，直到遇到指定类型的Activity
    public void finishActivitiesExcept(Class clazz) {
        try {
            // Finishes from the oldest entry until the first activity of exactly clazz; if none
            // matches, every entry is finished. Example: with stack [A, B, C] and C's class, A is
            // removed and i returns to 0, then B likewise, then C matches and the loop stops.
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i).get();
                if (activity != null && activity.getClass().equals(clazz)) {
                    break;
                }
                if (activities.get(i) != null) {
                    finishActivity(activity);
                    // the finished entry was removed from the stack
                    i--;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    /**
     * The first iterator only checks for emptiness. Each entry's activity, null if collected, is
     * then passed to AppStateUtils.isForeground. Any exception, including one from a stack that
     * was never created, yields false.
     */
    public boolean isAnyActivityForeground() {
        try {
            ListIterator<WeakReference<Activity>> listIterator = activities.listIterator();
            if (!listIterator.hasNext()) {
                return false;
            }
            
            listIterator = activities.listIterator();
            while (listIterator.hasNext()) {
                Activity activity = listIterator.next().get();
                if (AppStateUtils.isForeground(activity)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
