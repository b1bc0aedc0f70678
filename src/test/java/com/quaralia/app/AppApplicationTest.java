/*
 * Starts the app's Application under Robolectric against a local PlatformServer that is started
 * before each test and stopped after it. The tests cover four flows: a crash log kept in
 * CacheStore is uploaded on the next logged-in start, the gesture lock appears when a page resumes
 * after the unlock timeout and closes on the right pattern, the lock stays shut within the
 * timeout, and logout clears token, service, gesture and login state. Started activities are seen
 * through the shadow application's queue of started intents, and the tests build any activity they
 * need with Robolectric.
 */
package com.quaralia.app;

import static com.quaralia.ui.component.lockpattern.activity.CreateGestureActivityTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drabefen.manager.crash.ExitBlocker;
import com.quaralia.app.api.AppRequests;
import com.quaralia.app.api.UserRequests;
import com.quaralia.app.crash.CrashHandler;
import com.quaralia.app.oa.todo.LoginPage;
import com.quaralia.app.oa.view.OA_LoginActivity;
import com.quaralia.app.oa.todo.AppConstants;
import com.quaralia.app.view.InitActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.SecurityGestureLoginActivity;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import platformserver.PlatformServer;

/**
 * The app as the manifest starts it: AppApplication's start, the lock on resume and the logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, and tearDown stops it again.
        server = ServerSession.startServer();
        // isAppLaunched is a static field, so it is reset here to keep one test's launch from
        // carrying over into the next.
        LoginPage.isAppLaunched = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AppApplication app() {
        return (AppApplication) RuntimeEnvironment.getApplication();
    }

    /** The next started activity of that class, skipping others; waits up to (tries - 1) * 100 ms. */
    private static Intent nextStarted(Class<?> cls, int tries) throws InterruptedException {
        // Each pass pops one started intent, and intents of other classes are dropped. Only an
        // empty queue counts as a try: it advances the looper 50 ms and sleeps 50 ms. With tries 1
        // it returns null on the first empty poll without waiting; with tries 100 it gives up
        // after 99 waits, about 9.9 s.
        for (int waited = 1; ; ) {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent == null) {
                if (waited++ >= tries) {
                    return null;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            } else if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
    }

    @Test
    public void aCrashKeptInOneRunIsSentOnTheNextStartAndTheServerStoresItReadable() throws Exception {
        // The plug-ins and the crash handler must already be in place from the application's
        // start.
        assertTrue(PluginBridge.getInstance().hasPlugin("sso"));
        assertTrue(PluginBridge.getInstance().hasPlugin("message"));
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        // The crash must leave exactly one log in CacheStore, which the next start then sends.
        ExitBlocker.crashOnThread(new IllegalStateException("boom"));

        assertEquals(1, CacheStore.getLogs().size());

        // the next start of a logged-in user sends it through the sm plug-in's SM2
        UserSession.getInstance().setUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\"}");
        UserSession.getInstance().setLogin(true);
        shadowOf(app()).grantPermissions(AppConstants.REQUIRED_PERMISSIONS);
        // InitActivity is started with a MAIN intent, as a launcher would start it, after the
        // required permissions are granted.
        Robolectric.buildActivity(InitActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Reads the server's private store.errorLogs by reflection. The list is fetched once and
        // checked after the upload, so it must be the same live list the server appends to.
        Field store = PlatformServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field logs = store.getType().getDeclaredField("errorLogs");
        logs.setAccessible(true);
        List<?> stored = (List<?>) logs.get(store.get(server));
        // Runs up to 200 rounds of 25 ms, about 5 s, until the app has removed its local copy of
        // the log.
        for (int i = 0; i < 200 && !CacheStore.getLogs().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, stored.size());
        // Passes the stored entry as the assertion message, so a failure shows what the server
        // kept.
        assertTrue(stored.get(0).toString(), stored.get(0).toString().contains("IllegalStateException: boom"));
        assertTrue(CacheStore.getLogs().isEmpty());
    }

    @Test
    public void gestureLockOpensOnResumeAfterTimeoutAndRightPatternReturnsToPage() throws Exception {
        // Logs in through the real login form and button.
        ActivityController<OA_LoginActivity> login = Robolectric.buildActivity(OA_LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.et_loginid)).setText("zhangsan");
        ((EditText) login.get().findViewById(R.id.et_pwd)).setText("111111");
        login.get().findViewById(R.id.btn_login).performClick();
        // Allows about 9.9 s for MainActivity's intent. Robolectric does not start it, so the test
        // builds the page from that intent.
        Intent main = nextStarted(MainActivity.class, 100);
        assertNotNull(main);
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The login page is torn down only after the main page is up.
        login.pause().stop().destroy();
        GesturePasswordHelper.saveGesturePassword("1");
        // The pattern "0125" is uploaded to the server, which must answer with status code 1. It
        // matches the cells 0, 1, 2, 5 drawn later.
        assertEquals(1, UserRequests.uploadGesturePassword("0125").blockingFirst().getStatus().getCode());

        page.pause().stop();
        // past the 3 s unlock timeout on the real clock the app reads
        Thread.sleep(3100);
        // Restarting and resuming after the timeout is what makes the app queue the lock screen.
        page.restart().resume();

        // With tries 1 the lock intent must already be queued right after resume.
        Intent unlock = nextStarted(SecurityGestureLoginActivity.class, 1);
        assertNotNull(unlock);
        GestureLoginActivity lock = Robolectric.buildActivity(SecurityGestureLoginActivity.class, unlock).setup().get();
        // Draws cells 0, 1, 2 and 5, the same pattern that was uploaded.
        draw(lock.findViewById(com.quaralia.ui.R.id.lockPatternView), 0, 1, 2, 5);

        // the server checks the pattern
        for (int i = 0; i < 100 && !lock.isFinishing(); i++) {
            // Allows up to 100 rounds of 50 ms of looper time plus 50 ms of real time, about 10 s,
            // for the server's check to finish the lock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(lock.isFinishing());
        // The right pattern returns to the existing page: no new MainActivity is started and the
        // page is not finishing.
        assertNull(nextStarted(MainActivity.class, 1));
        assertFalse(page.get().isFinishing());
    }

    @Test
    public void lockStaysClosedWithinTimeout() throws Exception {
        UserSession.getInstance().setUserInfo("{\"loginid\":\"lisi\"}");
        UserSession.getInstance().setLogin(true);
        GesturePasswordHelper.saveGesturePassword("1");
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();

        // Pausing and resuming at once stays well within the 3 s timeout, so no lock screen may be
        // queued.
        page.pause().stop();
        page.restart().resume();

        // Reads the queue directly, without waiting, since a lock would be queued during resume.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void logoutFansOutAndOpensLogin() throws Exception {
        UserSession.getInstance().setUserInfo("{\"loginid\":\"lisi\"}");
        UserSession.getInstance().setLogin(true);
        GesturePasswordHelper.saveGesturePassword("1");
        // A stored token that logout must blank to "".
        CacheStore.put("key_userToken", "{\"access_token\":\"t1\"}");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        app().onLogout(page);

        assertEquals("", CacheStore.getValue("key_userToken"));
        // Logout must stop the MQTT message service.
        assertEquals(MessageMqttService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(GesturePasswordHelper.isGestureEnabled());
        assertFalse(UserSession.getInstance().isLogin());
        assertTrue(page.isFinishing());
        // The login page must be opened with needCheckUpdate true. The default of false makes a
        // missing extra fail.
        assertTrue(nextStarted(OA_LoginActivity.class, 1).getBooleanExtra("needCheckUpdate", false));
    }

}
