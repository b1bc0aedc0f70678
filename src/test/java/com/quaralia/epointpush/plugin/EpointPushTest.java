/*
 * Checks the push plug-in through the app's own activities and application. setUp starts a local
 * platform server, logs in through a helper shared with the contact tests, and points
 * message-rest-url at the server. One test turns push from off to enabled by posting the receiver
 * event while the main screen is up, then expects logout to leave it locked. The other resolves a
 * push deep link to its translator activity and follows both the logged-out and the logged-in
 * path.
 */
package com.quaralia.epointpush.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quaralia.app.AppApplication;
import com.quaralia.app.view.InitActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.PushTranslaterActivity;
import com.quaralia.contact.plugin.ContactProviderTest;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.epointpush.util.PushUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import platformserver.PlatformServer;

/**
 * The push plug-in as the app calls it: registration when the push token arrives on the main screen,
 * release at logout, and a push link opened at once when logged in or kept for after the login.
 */
@RunWith(RobolectricTestRunner.class)
public class EpointPushTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
        ContactProviderTest.login(server);
        CacheStore.put("message-rest-url", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper between checks. It makes no
        // assertion, so callers assert the condition afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theTokenEventRegistersWithThePlatformAndLogoutReleasesIt() throws Exception {
        // Push is only expected to work when the plug-in is enabled in the session.
        assertTrue(UserSession.getInstance().isPluginEnabled("epointpush"));
        UserSession.getInstance().setLogin(true);
        // fromLogin=1 opens the main screen as it would appear right after a login; push is still
        // off at this point.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromLogin", 1)).setup();
        assertTrue(PushUtil.isPushOff());

        // Posting this event on the default bus starts registration with the platform; the wait
        // lets the server reply arrive.
        EventBus.getDefault().post(new ReceiverEvent(24580));
        await(PushUtil::isPushEnabled);
        assertTrue(PushUtil.isPushEnabled());
        // Registration leaves the push client with a 64-character registration id.
        assertEquals(64, MiPushClient.getRegId(RuntimeEnvironment.getApplication()).length());

        // logged out because the account signed in elsewhere: push stays locked
        ((AppApplication) RuntimeEnvironment.getApplication()).onLogout(RuntimeEnvironment.getApplication());
        // After onLogout push reads as locked and is no longer available.
        assertTrue(PushUtil.isPushLocked());
        assertFalse(PushUtil.isPushAvailable());
    }

    @Test
    public void aPushLinkOpensItsPageWhenLoggedInElseWaitsForTheLogin() throws Exception {
        String page = server.baseUrl() + "h5page?name=todo.html";
        // Registers push first, through the same provider call the app uses.
        ContactProviderTest.call("epointpush.provider.operation", "method", "registerPush");
        // The deep link carries the page URL, encoded, as the url query value, together with
        // urltype=default.
        Uri link = Uri.parse("quaralia://push?url=" + URLEncoder.encode(page, "UTF-8") + "&urltype=default");
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // The manifest must route the link's VIEW intent to the translator activity as the first
        // match.
        assertEquals(PushTranslaterActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, 0).get(0).activityInfo.name);

        UserSession.getInstance().setLogin(false);
        PushTranslaterActivity kept = Robolectric.buildActivity(PushTranslaterActivity.class, view).setup().get();
        // When logged out, the translator starts InitActivity and stores the page URL under
        // pageUrl for use after login.
        assertEquals(InitActivity.class.getName(), shadowOf(kept).getNextStartedActivity().getComponent().getClassName());
        assertEquals(page, CacheStore.getValue("pageUrl"));
        // Clears the stored URL so the logged-in run cannot pass on the leftover value.
        CacheStore.put("pageUrl", "");

        UserSession.getInstance().setLogin(true);
        PushTranslaterActivity open = Robolectric.buildActivity(PushTranslaterActivity.class, view).setup().get();
        // The page opens in the background, so this waits until the application records a started
        // activity.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page travels as the EJSBean in the "bean" extra, and the translator finishes itself
        // once it has handed off.
        assertEquals(page, ((EJSBean) started.getSerializableExtra("bean")).pageUrl);
        assertTrue(open.isFinishing());
    }
}
