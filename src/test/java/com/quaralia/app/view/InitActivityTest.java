/*
 * Starts InitActivity as the launcher would and follows it through the privacy agreement, app
 * params from a PlatformServer, the version and APK hash checks, the launch image and the activity
 * it routes to. setUp starts a server on a free port, points key_PlatformURL at it and grants the
 * required permissions. Each test seeds CacheStore or UserSession before start(). route polls for
 * the next started activity with waitFor, which idles the main looper every 20 ms for up to 250
 * tries, about 5 s, so replies that arrive off the main thread can be handled.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.ServerSession;
import com.quaralia.app.oa.todo.AppConstants;
import com.quaralia.app.project.CustomMainActivity;
import com.quaralia.app.widget.EjsDialog;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

/**
 * The splash as the launcher starts it: privacy, app params from the replacement platform server,
 * version check, launch image and the routes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class InitActivityTest {
    /**
     * Named by string because the route is compared by class name only.
     */
    private static final String LOGIN = "com.quaralia.app.oa.view.OA_LoginActivity";

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() then carries it into the stored
        // platform URL.
        server = PlatformServer.start(0);
        CacheStore.put("key_PlatformURL", server.baseUrl());
        // With the permissions granted up front, starts in these tests do not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.REQUIRED_PERMISSIONS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks once before idling, so a condition that already holds costs no wait; after 250 failed
     * rounds assertTrue fails the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 250 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ok = done.call();
        }
        assertTrue(ok);
    }

    private static InitActivity start() {
        return Robolectric.buildActivity(InitActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** The activity the splash routes to, once the start checks are through. */
    private static Intent route(final InitActivity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartAgreedLoadsAppParamsAndOpensLogin() throws Exception {
        InitActivity activity = start();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.service_privacy_title), shadowOf(privacy).getTitle().toString());
        // While the privacy dialog is up, no app params have been stored; after agreeing,
        // oauth-rest-url holds the server's base URL.
        assertEquals("", CacheStore.getValue("oauth-rest-url"));

        click(privacy, DialogInterface.BUTTON_POSITIVE);
        Intent login = route(activity);

        assertEquals("1", CacheStore.getValue("PrivacyisAgree"));
        assertEquals(server.baseUrl(), CacheStore.getValue("oauth-rest-url"));
        assertEquals(LOGIN, login.getComponent().getClassName());
        // The login intent carries needCheckUpdate true, and the splash finishes once it has
        // routed.
        assertTrue(login.getBooleanExtra("needCheckUpdate", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingPrivacyEndsTheApp() {
        start();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        // The current security manager is kept so the finally block can put it back for later
        // tests.
        SecurityManager before = System.getSecurityManager();
        // Permits every permission check but turns System.exit into a SecurityException carrying
        // the status, so the exit on refusal is caught instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(privacy, DialogInterface.BUTTON_NEGATIVE);
            fail("no exit");
        } catch (SecurityException e) {
            // Refusing exits with status 0 and leaves PrivacyisAgree empty.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("", CacheStore.getValue("PrivacyisAgree"));
    }

    @Test
    public void restartWhileLoggedInOpensTheCustomMainPageOfTheAppParams() throws Exception {
        // Privacy already agreed and a user marked logged in, so no dialog is shown and the splash
        // routes straight on.
        CacheStore.put("PrivacyisAgree", "1");
        UserSession.getInstance().setUserInfo("{\"loginid\":\"lisi\",\"displayname\":\"李四\"}");
        UserSession.getInstance().setLogin(true);

        InitActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        Intent main = route(activity);
        assertEquals(CustomMainActivity.class.getName(), main.getComponent().getClassName());
        CustomMainActivity page = Robolectric.buildActivity(CustomMainActivity.class, main).setup().get();
        EJSFragment fragment = (EJSFragment) page.getSupportFragmentManager().getFragments().get(0);
        android.webkit.WebView web = (android.webkit.WebView) fragment.getEjsWebView().getView();
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The custom main page loads main.html from the server through its h5page address.
        assertEquals(server.baseUrl() + "h5page?name=main.html", shadowOf(web).getLastLoadedUrl());

        // Once a gesture password is saved, the next start routes to SecurityGestureLoginActivity
        // and passes MainActivity's class name as mainClassName.
        GesturePasswordHelper.saveGesturePassword("1");
        Intent lock = route(start());
        assertEquals(SecurityGestureLoginActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), lock.getStringExtra("mainClassName"));
    }

    @Test
    public void remotePrivacyAgreementHoldsForItsUrl() throws Exception {
        // With service_privacy_url set, the agreement is shown as an EjsDialog fragment tagged
        // myAlert, and agreeing stores the URL itself in PrivacyisAgree instead of "1".
        String url = server.baseUrl() + "privacy.html";
        CacheStore.put("service_privacy_url", url);
        InitActivity activity = start();
        EjsDialog dialog = (EjsDialog) activity.getSupportFragmentManager().findFragmentByTag("myAlert");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.btn_positive).performClick();

        assertEquals(LOGIN, route(activity).getComponent().getClassName());
        assertEquals(url, CacheStore.getValue("PrivacyisAgree"));

        // the same policy is not asked again; a new one is, and holds the start until agreed
        activity = start();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("myAlert"));
        assertEquals(LOGIN, route(activity).getComponent().getClassName());

        // A different URL, here with ?v=2, asks again and holds the start: after idling, no
        // activity has been started.
        CacheStore.put("service_privacy_url", url + "?v=2");
        activity = start();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("myAlert"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mobileVersionBelowMinimumIsShownBeforeRouting() throws Exception {
        // serverData exposes the server's JSON; raising minmobileversion to 8.0.0 makes the start
        // show the upgrade message before any route, and confirming it continues to login.
        ServerSession.serverData(server).getAsJsonObject("version").addProperty("minmobileversion", "8.0.0");
        CacheStore.put("PrivacyisAgree", "1");
        final InitActivity activity = start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals("移动端版本过低，请升级至8.0.0或以上版本", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LOGIN, route(activity).getComponent().getClassName());
    }

    @Test
    public void apkHashMismatchStopsTheStart() throws Exception {
        CacheStore.put("PrivacyisAgree", "1");
        // A stored app-apk-hash that does not match stops the start with warn_hash_wrong;
        // confirming finishes the splash without a route.
        CacheStore.put("app-apk-hash", "1");
        InitActivity activity = start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals(activity.getString(R.string.warn_hash_wrong), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchImageWaitsForItsCountdownOrSkip() throws Exception {
        CacheStore.put("key_PlatformURL", "http://127.0.0.1:1/rest/");
        CacheStore.put("PrivacyisAgree", "1");
        // The launch image is an empty launch.gif in the storage folder; with its URL key, a start
        // date in the past and a 60 s duration, the splash shows it with a skip button.
        new FileOutputStream(new File(PathUtil.getStoragePath() + "launch.gif")).close();
        CacheStore.put(AppConstants.LAUNCH_URL_KEY, "http://127.0.0.1:1/launch.gif");
        CacheStore.put(AppConstants.LAUNCH_START_DATE_KEY, "2020/1/1");
        CacheStore.put(AppConstants.LAUNCH_DURATION_KEY, "60");

        InitActivity activity = start();
        TextView skip = activity.findViewById(R.id.btnJump);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The countdown reads 跳过, a newline and the seconds left; 58 to 60 are accepted since a
        // second or two may pass before the check.
        assertTrue(skip.getText().toString().matches("跳过\n(60|59|58)s"));
        // Four seconds of looper time leave the 60 s countdown running, so nothing is started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Skipping hides the button and routes to login at once, so the next started activity is
        // read without waiting.
        skip.performClick();
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(LOGIN, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // outside its dates the image is not shown
        CacheStore.put(AppConstants.LAUNCH_START_DATE_KEY, "2099/1/1");
        assertEquals(View.GONE, start().findViewById(R.id.btnJump).getVisibility());
    }
}
