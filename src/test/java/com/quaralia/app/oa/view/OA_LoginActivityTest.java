/*
 * Runs the login page against a PlatformServer on a free port, whose base URL is written into
 * CacheStore under the app-parameter keys before each test. Most tests fill the login id and
 * password fields and click the button, then pump the main looper until the page starts another
 * activity or shows a toast. They then assert which screen opened and what UserSession holds. One
 * test points the keys at a plain HttpServer that counts requests, to show that empty fields are
 * refused before anything is sent. The last test starts with a stored session and expects the page
 * to forward to the main screen by itself.
 */
package com.quaralia.app.oa.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.oa.todo.LoginPage;
import com.quaralia.app.view.DeviceCheckActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.sso.token.TokenManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

/**
 * The login page under the manifest's application, against the replacement platform server: the
 * chain sso getToken, getversion, contact getUserInfo, enablegesturepassword, checkuser.
 */
@RunWith(RobolectricTestRunner.class)
public class OA_LoginActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system choose a free port, and baseUrl reports the one chosen.
        server = PlatformServer.start(0);
        useServer(server.baseUrl());
        CacheStore.put("PrivacyisAgree", "1");
        // The static flag is cleared so that the last test sees it set by the page during that
        // test.
        LoginPage.isAppLaunched = false;
    }

    @After
    public void tearDown() {
        // Stops the server after each test so its port and threads do not outlive it.
        server.stop();
    }

    /** The app params the splash caches from getappparams. */
    private static void useServer(String url) {
        CacheStore.put("key_PlatformURL", url);
        CacheStore.put("oauth-rest-url", url);
        CacheStore.put("oauth-client-secret", "quaralia-oa-secret");
        CacheStore.put("message-rest-url", url);
        // Drops the existing TokenManager so the next one is created after the URLs and secret
        // above are in place.
        TokenManager.destroyInstance();
    }

    /** Runs the main looper, with the clock, until activity starts another one (10 s at most). */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Each of the 200 rounds advances the looper clock 50 ms, so delayed posts fire, and
        // sleeps 50 ms of real time, so background network threads can answer. That gives about 10
        // seconds before null is returned, and callers then dereference the null directly.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * setup runs the page through create, start and resume, so the field views exist before text
     * is typed.
     */
    private static OA_LoginActivity loginWith(String loginId, String pwd) {
        OA_LoginActivity activity = Robolectric.buildActivity(OA_LoginActivity.class).setup().get();
        activity.etLoginid.setText(loginId);
        activity.etPwd.setText(pwd);
        // The click only starts the request chain, so callers must pump the looper before any
        // result is visible.
        activity.btnLogin.performClick();
        return activity;
    }

    @Test
    public void rightPasswordOpensMainAndKeepsTokenAndUser() throws Exception {
        OA_LoginActivity activity = loginWith("zhangsan", "111111");
        Intent next = awaitStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After forwarding to the main screen, the login page finishes itself.
        assertTrue(activity.isFinishing());
        assertTrue(UserSession.getInstance().isLogin());
        assertFalse(UserSession.getInstance().getTokenInfo().optString("access_token").isEmpty());
        assertEquals("张三", UserSession.getInstance().getUserInfo().optString("displayname"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        OA_LoginActivity activity = loginWith("zhangsan", "000000");
        // Polls for up to 100 rounds of 100 ms looper time and 50 ms real sleep, and stops at the
        // first toast.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // The button shows the login label again after the failed attempt.
        assertEquals(activity.getString(R.string.login_btn), activity.btnLogin.getText().toString());
        assertFalse(UserSession.getInstance().isLogin());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        // Binds to loopback on a free port, with backlog 0, which selects the system default.
        HttpServer counter = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        counter.createContext("/", exchange -> {
            hits.incrementAndGet();
            // A length of -1 sends the 500 with no body. Every request counts, whatever its path.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        counter.start();
        // Points all four URL keys at the counter, so any request the login sent would raise hits.
        useServer("http://127.0.0.1:" + counter.getAddress().getPort() + "/rest/");
        try {
            // The empty-id toast is read straight after the click with no looper run, so the check
            // happens synchronously.
            OA_LoginActivity activity = loginWith("", "111111");
            assertEquals(activity.getString(R.string.login_id_empty), ShadowToast.getTextOfLatestToast());
            activity.etLoginid.setText("zhangsan");
            // Two spaces are refused as an empty password, so the input is trimmed before it is
            // checked.
            activity.etPwd.setText("  ");
            // The GO action on the password field takes the same validation path as the login
            // button.
            activity.etPwd.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertEquals(activity.getString(R.string.login_pwd_empty), ShadowToast.getTextOfLatestToast());
            // Idling and a 300 ms wait give any queued request time to reach the counter before
            // hits is read.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            assertEquals(0, hits.get());
        } finally {
            counter.stop(0);
        }
    }

    @Test
    public void untrustedDeviceOpensDeviceCheckWhichAddsItAndLogsIn() throws Exception {
        // For this account, the login chain ends at the device check instead of the main screen,
        // and the session is not yet marked logged in.
        OA_LoginActivity activity = loginWith("wangwu", "333333");
        Intent check = awaitStarted(activity);
        assertEquals(DeviceCheckActivity.class.getName(), check.getComponent().getClassName());
        assertFalse(UserSession.getInstance().isLogin());

        // The device check is built from the intent the login page started, so it gets whatever
        // that page put into it.
        DeviceCheckActivity deviceCheck = Robolectric.buildActivity(DeviceCheckActivity.class, check).setup().get();
        EditText code = (EditText) deviceCheck.findViewById(R.id.et_code);
        code.setText("111111");
        deviceCheck.findViewById(R.id.btn_confirm).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The server refuses the first code and shows its message. A second code is then tried on
        // the same page.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        code.setText("246810");
        deviceCheck.findViewById(R.id.btn_confirm).performClick();
        Intent next = awaitStarted(deviceCheck);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserSession.getInstance().isLogin());
    }

    @Test
    public void loggedInUserReachesMainWhenTheLogoAnimationEnds() throws Exception {
        // With a stored user and the login flag set, the page skips the form and forwards once its
        // startup animation has ended.
        UserSession.getInstance().setUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\"}");
        UserSession.getInstance().setLogin(true);
        OA_LoginActivity activity = Robolectric.buildActivity(OA_LoginActivity.class).setup().get();
        // awaitStarted advances the looper clock, which lets the logo animation finish and the
        // forward happen.
        Intent next = awaitStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginPage.isAppLaunched);
    }
}
