/*
 * Checks that UserSession and CacheStore keep login state, user info and tokens in persistent
 * preferences, how the server root and photo URLs are derived, which plug-ins count as enabled,
 * and how crash logs are kept. The first test simulates a new process by clearing Android's
 * shared-preference cache and the UserSession singleton, then building a fresh FrmApplication on
 * the same base context, so only values that reached storage can be read back.
 */
package com.quaralia.core.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.quaralia.app.util.AppConstants;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.bridge.PluginBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class UserSessionTest {

    @Test
    public void valuesSurviveNewApplicationInstance() throws Exception {
        CacheStore.put("key_lastSynTime", "42");
        UserSession.getInstance().setUserInfo("{\"loginid\":\"zhang\"}");
        UserSession.getInstance().setLogin(true);
        UserSession.getInstance().setToken(new JSONObject("{\"access_token\":\"t1\"}"));

        // A new process: no cached preferences, no session object, a new application.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        // Clearing the singleton means the next getInstance cannot return the object filled above.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        FrmApplication app = new FrmApplication();
        // attachBaseContext is protected, so it is called reflectively to give the new application
        // the running base context before onCreate.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();

        assertEquals("42", CacheStore.getValue("key_lastSynTime"));
        // A key that was never stored reads as the empty string, not null.
        assertEquals("", CacheStore.getValue("never_set"));
        assertEquals("zhang", UserSession.getInstance().getUserInfo().optString("loginid"));
        assertTrue(app.isLogin());
        assertEquals("t1", UserSession.getInstance().getTokenInfo().optString("access_token"));
    }

    @Test
    public void urlsComeFromSettingUntilPlatformUrlIsCached() {
        // With no cached platform URL the root comes from settings. Once key_PlatformURL is
        // cached, the root is that URL without its last path segment, so .../ctx/rest/ becomes
        // .../ctx/.
        assertEquals("http://127.0.0.1:8080/", AppConstants.getServerRoot());
        CacheStore.put("key_PlatformURL", "http://127.0.0.1:9000/ctx/rest/");
        assertEquals("http://127.0.0.1:9000/ctx/", AppConstants.getServerRoot());
        // A relative photo path is appended to the full platform URL, while an absolute http URL
        // is returned unchanged.
        assertEquals("http://127.0.0.1:9000/ctx/rest/photo/a.png", UserSession.getInstance().resolvePhotoUrl("photo/a.png"));
        assertEquals("http://cdn/a.png", UserSession.getInstance().resolvePhotoUrl("http://cdn/a.png"));
    }

    @Test
    public void clearLoginInfoKeepsUserForLoginPage() throws Exception {
        UserSession session = UserSession.getInstance();
        session.setUserInfo("{\"loginid\":\"zhang\",\"displayname\":\"Zhang\"}");
        session.setLogin(true);
        session.setToken(new JSONObject("{\"access_token\":\"t1\"}"));
        session.setSessionToken("s1");

        // clearLoginInfo drops the login flag, the token and the session id but keeps the user
        // info, so the login page can still show the login id.
        session.clearLoginInfo();
        assertFalse(session.isLogin());
        assertEquals("", session.getToken());
        assertEquals("", session.getSessionData().optString("jsessionid"));
        assertEquals("zhang", session.getUserInfo().optString("loginid"));

        // setLoginId(null) blanks only loginid and leaves the other user fields.
        session.setLoginId(null);
        assertEquals("", session.getUserInfo().optString("loginid"));
        assertEquals("Zhang", session.getUserInfo().optString("displayname"));
    }

    @Test
    public void pluginEnabledWhenAnyNamedPluginIsRegistered() {
        // The argument is a |-separated list of plug-in names; the result is true when at least
        // one of them is registered with PluginBridge.
        assertFalse(UserSession.getInstance().isPluginEnabled("ccim|fastmsg|qim"));
        PluginBridge.getInstance().registerProvider("ccim", "provider", new PluginProvider() {
            @Override
            protected void registerActions() {
            }
        });
        assertTrue(UserSession.getInstance().isPluginEnabled("fastmsg|ccim"));
        assertFalse(UserSession.getInstance().isPluginEnabled("qim"));

        // ImChannel drops the channel for a logged-in user without an IM id.
        UserSession.getInstance().setLogin(true);
        UserSession.getInstance().setUserInfo("{\"loginid\":\"zhang\"}");
        // For a logged-in user, no sequenceid gives no channel, and with sequenceid the registered
        // ccim plug-in is the channel.
        assertNull(new ImChannel().getChannel());
        UserSession.getInstance().setUserInfo("{\"loginid\":\"zhang\",\"sequenceid\":\"9\"}");
        assertEquals("ccim", new ImChannel().getChannel());
    }

    @Test
    public void crashLogsAreListedAndRemovedByTime() {
        // A crash_log_ key is listed by getLogs with its value as "log", and removeLog takes the
        // "time" value that getLogs reports for that entry.
        CacheStore.put("crash_log_2024-05-01 10:00:00", "trace");
        assertEquals("trace", CacheStore.getLogs().get(0).get("log"));
        CacheStore.removeLog(CacheStore.getLogs().get(0).get("time"));
        assertTrue(CacheStore.getLogs().isEmpty());
    }
}
