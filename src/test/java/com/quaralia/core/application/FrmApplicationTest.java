/*
 * Checks what FrmApplication derives from the activity lifecycle: the activity stack, the top and
 * current activity, foreground and background transitions, whether the stack was restored by the
 * system, and re-login. HookedApp appends a label for each overridden hook to hooks, so tests can
 * assert the order of the hooks. Its onLogout also calls the base method, so the base logout still
 * runs.
 */
package com.quaralia.core.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quaralia.core.util.common.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplicationTest.HookedApp.class)
public class FrmApplicationTest {

    public static class HookedApp extends FrmApplication {
        /**
         * Hook labels in call order, such as "foreground true" for the first start.
         */
        final List<String> hooks = new ArrayList<>();

        @Override
        public void onEnterForeground(Activity activity, boolean firstStart) {
            hooks.add("foreground " + firstStart);
        }

        @Override
        public void onEnterBackground() {
            hooks.add("background");
        }

        @Override
        public void onLogout(Context context) {
            hooks.add("logout");
            super.onLogout(context);
        }
    }

    private HookedApp app() {
        return (HookedApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void stackAndForegroundFollowTheActivities() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Activities are listed in creation order; the newest is both top and current.
        assertEquals(Arrays.asList(first.get(), second.get()), app().getActivityManager().getActivityList());
        assertSame(second.get(), app().getTopActivity());
        assertSame(second.get(), app().getCurrentActivity());

        // Stopping both sends the app to the background once. Restarting the second brings it back
        // with firstStart false. Destroying it leaves only the first, which becomes top again.
        first.pause().stop();
        second.pause().stop();
        second.restart().resume();
        second.pause().stop().destroy();

        assertEquals(Arrays.asList("foreground true", "background", "foreground false", "background"), app().hooks);
        assertEquals(Arrays.asList(first.get()), app().getActivityList());
        assertSame(first.get(), app().getTopActivity());
    }

    @Test
    public void needRestartOnlyWhileTheStackWasRestoredBySystem() {
        // create with a saved Bundle stands for an activity restored by the system and sets
        // needRestart; a later plain create clears it.
        Robolectric.buildActivity(Activity.class).create(new Bundle());
        assertTrue(app().needRestart());
        Robolectric.buildActivity(Activity.class).create();
        assertFalse(app().needRestart());
    }

    @Test
    public void reLoginRunsOnLogoutClearsLoginAndClosesPages() {
        UserSession.getInstance().setLogin(true);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(app().getLoginTime() > 0);

        app().reLogin(page);

        assertTrue(app().hooks.contains("logout"));
        assertFalse(app().isLogin());
        assertTrue(page.isFinishing());
    }
}
