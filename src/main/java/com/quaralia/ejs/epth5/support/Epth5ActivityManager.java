/*
 * Keeps static registries of live activities: one list in creation order, one list per task id,
 * and the web loaders grouped by appguid. Activities enter through pushActivity, which
 * lifecycleCallbacks calls on creation, and leave through removeActivity on destruction, so those
 * callbacks must be registered with the Application for the registries to stay current. Loaders
 * are added separately through registerLoader. The appguid map backs the methods that check, bring
 * forward, finish or close an app's task, and trimTasks caps how many tasks stay open each time an
 * activity is pushed.
 */
package com.quaralia.ejs.epth5.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.epth5.loader.Epth5Presenter;
import com.quaralia.ejs.epth5.view.Epth5EJSFragment;
import com.quaralia.ejs.epth5.view.Epth5EJSWebLoader;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.ejs.view.EJSWebLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Epth5ActivityManager {
    /**
     * Every tracked activity in push order, so the last element is the most recently created one
     * still tracked.
     */
    @NonNull
    public static final List<Activity> activities = new ArrayList<>();
    /**
     * Task id mapped to that task's activities in push order; an entry is dropped once its list
     * empties or its task is trimmed.
     */
    @NonNull
    public static final SparseArray<ArrayList<Activity>> activitiesByTask = new SparseArray<>(8);
    /**
     * Appguid mapped to its registered loaders; the first loader in each list decides which task
     * id the app-level methods act on.
     */
    @NonNull
    public static final Map<String, List<Epth5EJSWebLoader>> loadersByAppguid = new HashMap<>();

    /**
     * Requires at least one tracked activity, since it indexes size() - 1.
     */
    public static Activity getTopActivity() {
        return activities.get(activities.size() - 1);
    }

    @Nullable
    public static Activity getTopActivityOfTask(int taskId) {
        final ArrayList<Activity> activityList = activitiesByTask.get(taskId);
        // An empty list for a known task is removed from the map here and reported as null.
        if (activityList.size() > 0) {
            return activityList.get(activityList.size() - 1);
        } else {
            activitiesByTask.remove(taskId);
            return null;
        }
    }

    @Nullable
    public static Activity getTopNonRootActivity(int taskId) {
        final ArrayList<Activity> activityList = activitiesByTask.get(taskId);
        // Only a task holding two or more activities yields its top one, so a task whose only
        // activity is its root returns null.
        if (activityList.size() > 1) {
            return activityList.get(activityList.size() - 1);
        } else {
            return null;
        }
    }

    public static void pushActivity(Activity activity) {
        if (activity != null) {
            activities.add(activity);
            final int taskId = activity.getTaskId();
            ArrayList<Activity> activityList = activitiesByTask.get(taskId);
            // A task's list is created with its first activity and put back into the map after
            // every add.
            if (activityList == null) {
                activityList = new ArrayList<>();
            }
            activityList.add(activity);
            activitiesByTask.put(taskId, activityList);
            // Trimming runs after the new activity is recorded, so its own task counts toward the
            // limit.
            trimTasks();
        }
    }

    /**
     * 任务栈过多时关闭多余的任务栈（主任务栈除外）
     */
    private static void trimTasks() {
        final int size = activitiesByTask.size();
        // Up to KEEP_TASK_COUNT + 1 tasks are allowed. With KEEP_TASK_COUNT of 5 and 7 tasks,
        // threshold is 1, so one task other than the main one is closed; SparseArray keeps keys
        // sorted, so lower task ids are visited first.
        if (size > Epth5Constants.KEEP_TASK_COUNT + 1) {
            int threshold = size - Epth5Constants.KEEP_TASK_COUNT - 1;
            for (int i = 0; i < size && threshold > 0; i++) {
                if (UserSession.getInstance().getMainTaskId() != (activitiesByTask.keyAt(i))) {
                    final ArrayList<Activity> activityList = activitiesByTask.valueAt(i);
                    if (activityList != null) {
                        // From Lollipop, finishAndRemoveTask on the first activity ends the whole
                        // task at once; otherwise each activity is finished, web loaders through
                        // forceFinish.
                        if (!activityList.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activityList.get(0).finishAndRemoveTask();
                        } else {
                            for (Activity activity : activityList) {
                                if (activity instanceof EJSWebLoader) {
                                    ((EJSWebLoader) activity).forceFinish();
                                } else {
                                    activity.finish();
                                }
                            }
                        }
                        // The entry is dropped immediately instead of waiting for each activity's
                        // destruction callback.
                        activitiesByTask.remove(activitiesByTask.keyAt(i));
                        threshold--;
                    }
                }
            }
        }
    }

    public static void onReset() {

    }

    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            pushActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Exceptions from removal are printed so they do not propagate out of the lifecycle
            // callback.
            try {
                removeActivity(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static void registerLoader(String appguid, Epth5EJSWebLoader loader) {
        // A loader registered twice is stored twice, since nothing checks for duplicates.
        List<Epth5EJSWebLoader> loaders = loadersByAppguid.get(appguid);
        if (loaders == null) {
            loaders = new ArrayList<>();
        }
        loaders.add(loader);
        loadersByAppguid.put(appguid, loaders);
    }

    public static void removeActivity(Activity activity) {
        if (activity != null) {
            // The activity leaves the global and per-task lists first, and the task entry goes
            // once its list is empty.
            activities.remove(activity);
            final int taskId = activity.getTaskId();
            ArrayList<Activity> activityList = activitiesByTask.get(taskId);
            if (activityList != null) {
                activityList.remove(activity);
                if (activityList.isEmpty()) {
                    activitiesByTask.remove(taskId);
                }
            }

            if (activity instanceof Epth5EJSWebLoader) {
                Epth5EJSWebLoader loader = (Epth5EJSWebLoader) activity;
                EJSFragment fragment = loader.fragment;
                if (fragment instanceof Epth5EJSFragment) {
                    Epth5EJSFragment epth5Fragment = (Epth5EJSFragment) fragment;
                    Epth5Presenter presenter = epth5Fragment.getControl();
                    // Lookup by the appguid the fragment's presenter carries needs the fragment,
                    // presenter, epth5Bean and epth5UriBean all present.
                    if (presenter != null && presenter.epth5Bean != null && presenter.epth5Bean.epth5UriBean != null) {
                        String appguid = presenter.epth5Bean.epth5UriBean.getAppguid();
                        List<Epth5EJSWebLoader> loaders = loadersByAppguid.get(appguid);
                        if (loaders != null) {
                            loaders.remove(loader);
                            if (loaders.isEmpty()) {
                                loadersByAppguid.remove(appguid);
                            }
                            // Returns once that appguid's list exists, even if the loader was not
                            // in it.
                            return;
                        }
                    }
                }
                // Fallback scan removes the loader from the first list containing it, using the
                // iterator so an emptied entry can be dropped mid-iteration.
                Iterator<String> iterator = loadersByAppguid.keySet().iterator();
                while (iterator.hasNext()) {
                    String appguid = iterator.next();
                    List<Epth5EJSWebLoader> loaders = loadersByAppguid.get(appguid);
                    if (loaders.remove(activity)) {
                        if (loaders.isEmpty()) {
                            iterator.remove();
                        }
                        return;
                    }
                }
            }
        }
    }

    public static boolean hasActiveLoader(String appguid) {
        List<Epth5EJSWebLoader> loaders = loadersByAppguid.get(appguid);
        if (loaders != null && loaders.size() > 0) {
            for (Epth5EJSWebLoader loader : loaders) {
                // A loader with task id -1 discards the whole appguid entry and reports false,
                // even if later loaders would qualify.
                if (loader.getTaskId() == -1) {
                    loadersByAppguid.remove(appguid);
                    return false;
                }
                // Otherwise the first loader whose isCheckStack() is true makes the app count as
                // active.
                if (loader.isCheckStack()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void finishApp(String appguid) {
        List<Epth5EJSWebLoader> loaders = loadersByAppguid.get(appguid);
        // Below Lollipop nothing happens and the mapping is kept.
        if (loaders != null && loaders.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadersByAppguid.remove(appguid);
            loaders.get(0).finishAndRemoveTask();
        }
    }

    /**
     * Whether a loader of the mini program runs in a task other than the app's main task.
     */
    public static boolean hasOwnTask(String appguid) {
        List<Epth5EJSWebLoader> loaders = loadersByAppguid.get(appguid);
        // Only the first registered loader's task is compared with the main task id.
        return loaders != null && !loaders.isEmpty()
                && loaders.get(0).getTaskId() != UserSession.getInstance().getMainTaskId();
    }

    public static boolean activateApp(String appguid) {
        // True only when an active loader exists and its task was actually moved forward.
        if (hasActiveLoader(appguid)) {
            return moveAppToFront(appguid);
        } else {
            return false;
        }
    }

    public static boolean moveAppToFront(String appguid) {
        List<Epth5EJSWebLoader> loaders = loadersByAppguid.get(appguid);
        if (loaders != null && loaders.size() > 0) {
            Epth5EJSWebLoader loader = loaders.get(0);
            final int taskId = loader.getTaskId();
            if (taskId == -1) {
                return false;
            }
            // The top tracked activity supplies the context for the ActivityManager lookup, so at
            // least one activity must be tracked.
            ActivityManager am = (ActivityManager) getTopActivity().getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // MOVE_TASK_WITH_HOME places the home screen behind the moved task.
                am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
                return true;
            }
        }
        return false;
    }

    public static void closeApp(String appguid) {
        List<Epth5EJSWebLoader> loaders = loadersByAppguid.get(appguid);
        // The mapping goes first, so removeActivity, which only edits lists reached through this
        // map, cannot change the list being iterated.
        loadersByAppguid.remove(appguid);
        if (loaders != null) {
            for (Epth5EJSWebLoader loader : loaders) {
                loader.forceFinish();
            }
        }
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            // Activities already finishing are skipped; web loaders end through forceFinish.
            if (activity != null && !activity.isFinishing()) {
                if (activity instanceof EJSWebLoader) {
                    ((EJSWebLoader) activity).forceFinish();
                } else {
                    activity.finish();
                }
            }
        }

        // All three registries are cleared at once instead of waiting for destruction callbacks.
        activities.clear();
        activitiesByTask.clear();
        loadersByAppguid.clear();
    }

}
