/*
 * Exercises MainActivity after a real or a seeded login against a server from
 * ServerSession.startServer: its tabs, the session check on coming back to the front, the password
 * prompts and a kept push page. logIn fills OA_LoginActivity and returns the intent it starts;
 * loggedIn seeds UserSession and builds the intent with fromLogin 1; open sets the screen up and
 * then calls run(1000). comeBack replays the lifecycle of returning to the front, newDialog polls
 * for a dialog other than the one given, and token posts a password grant as another device would.
 */
package com.quaralia.app.view;

import static com.quaralia.app.ServerSession.nextStarted;
import static com.quaralia.app.ServerSession.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.ServerSession;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.oa.todo.LoginPage;
import com.quaralia.app.oa.view.OA_LoginActivity;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import platformserver.PlatformServer;

/**
 * The main screen under the manifest's application, after a login against the replacement
 * platform server: its tabs, the session check (checkuser) each time it comes back to the front,
 * the password prompt with the change page it opens, and the push page kept from before the login.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerSession.startServer();
        // isAppLaunched is a static field, so it is reset before each test to keep one test's
        // start from carrying into the next.
        LoginPage.isAppLaunched = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as zhangsan on the login page; returns the intent it opens the main screen with. */
    private static Intent logIn() throws InterruptedException {
        OA_LoginActivity login = Robolectric.buildActivity(OA_LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginid)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** A login kept from before (user, token, flag); returns the intent the login page opens main with. */
    private static Intent loggedIn(String userInfo, String accessToken) throws Exception {
        UserSession.getInstance().setUserInfo(userInfo);
        UserSession.getInstance().setToken(new JSONObject().put("access_token", accessToken));
        UserSession.getInstance().setLogin(true);
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromLogin", 1);
    }

    private static ActivityController<MainActivity> open(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // run(1000) from ServerSession follows setup so the screen's startup work can finish
        // before the controller is returned.
        run(1000);
        return main;
    }

    /** Brings the main screen back to the front, which checks the session again. */
    private static void comeBack(ActivityController<MainActivity> main) {
        // pause, stop, restart and resume is the lifecycle of coming back to the front, which
        // makes the screen check the session again.
        main.pause().stop().restart().resume();
    }

    /** The newest alert dialog once it is another than before, waiting up to 10 s. */
    private static AlertDialog newDialog(AlertDialog before) throws InterruptedException {
        // 200 rounds of run(50) give the 10 s; the comparison is by identity, and the latest
        // dialog is returned even if none came, leaving the caller's asserts to fail.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            run(50);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void afterLoginTheFourTabsShowAndATapSwitchesThePage() throws Exception {
        MainActivity main = open(logIn()).get();
        LinearLayout tabs = main.findViewById(R.id.ll_bottom);
        EpointViewPager pager = main.findViewById(R.id.vp);
        assertEquals(4, tabs.getChildCount());
        // Tab titles are found by searching each tab's views for the text, with the expected title
        // as the failure message.
        String[] titles = {"消息", "工作台", "通讯录", "我的"};
        for (int i = 0; i < 4; i++) {
            assertNotNull(titles[i], find(tabs.getChildAt(i), titles[i]));
        }
        assertEquals(0, pager.getCurrentItem());

        tabs.getChildAt(2).performClick();
        run(200);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(find(tabs.getChildAt(2), "通讯录").isSelected());
        assertFalse(find(tabs.getChildAt(0), "消息").isSelected());
        assertTrue(((MainPagerAdapter) pager.getAdapter()).getItem(2) instanceof MainContactFragment);
    }

    @Test
    public void anUnknownSessionGivesTheLoginExpiredDialogWhoseConfirmOpensLogin() throws Exception {
        // The token "gone" is unknown to the server, so the check on coming back fails; confirming
        // the dialog opens login and clears the login flag.
        ActivityController<MainActivity> main = open(loggedIn("{\"loginid\":\"zhangsan\"}", "gone"));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        comeBack(main);

        AlertDialog dialog = newDialog(before);
        assertTrue(dialog.isShowing());
        assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted();
        assertEquals(OA_LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserSession.getInstance().isLogin());
    }

    @Test
    public void aValidSessionPassesAndALoginElsewhereGivesOneDialogWithTheServersText() throws Exception {
        ActivityController<MainActivity> main = open(logIn());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        comeBack(main);
        run(1500);
        // A valid session passes the check: after 1500 ms the latest dialog is still the one from
        // before.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // A successful token request for zhangsan counts as a login elsewhere, so the next check
        // shows the server's text; a further comeBack brings no second dialog.
        assertEquals(200, token("111111").getResponseCode());
        comeBack(main);
        AlertDialog dialog = newDialog(before);
        assertEquals("您的账号已在其他设备登录", shadowOf(dialog).getMessage().toString());
        comeBack(main);
        run(1500);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void passwordPromptForcesTheChangeForModeOneAndOnlyRemindsForModeFour() throws Exception {
        // With pwdmodifymode "1" the prompt can't be cancelled and hides its negative button; its
        // positive button opens ChangePwdActivity with the force extra true.
        Intent intent = loggedIn("{\"loginid\":\"zhangsan\",\"pwdmodifymode\":\"1\"}", "");
        open(intent);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_modify_init_pwd), shadowOf(forced).getMessage().toString());
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent change = nextStarted();
        assertEquals(ChangePwdActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra(ChangePwdActivity.EXTRA_IS_FORCE_MODIFY_PWD, false));

        // The same intent with pwdmodifymode "4" gives the regular reminder, which keeps a 取消
        // button.
        UserSession.getInstance().setUserInfo("{\"loginid\":\"zhangsan\",\"pwdmodifymode\":\"4\"}");
        open(intent);
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_modify_regular_pwd), shadowOf(remind).getMessage().toString());
        assertEquals("取消", remind.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void aPushPageKeptBeforeLoginOpensOnceTheMainScreenStarts() throws Exception {
        // A page URL kept in CacheStore before login opens in EJSWebLoader once the main screen
        // starts, and the key is cleared to "".
        CacheStore.put("pageUrl", server.baseUrl() + "h5page?name=todo-card.html");
        open(logIn());
        Intent page = nextStarted();
        assertEquals(EJSWebLoader.class.getName(), page.getComponent().getClassName());
        assertEquals("", CacheStore.getValue("pageUrl"));
    }

    @Test
    public void theChangePageRefusesAWrongOldPasswordAndAfterAChangeTheNewOneLogsIn() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePwdActivity.class);
        ChangePwdActivity page = Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_oldpwd)).setText("000000");
        ((EditText) page.findViewById(R.id.et_newpwd)).setText("Abc12345");
        ((EditText) page.findViewById(R.id.et_confirmnewpwd)).setText("Abc12345");
        // onNbRight with a null view and 0 submits the form; with the wrong old password 000000,
        // the test polls up to 200 rounds of 50 ms for the 原密码错误 toast.
        page.onNbRight(null, 0);
        for (int i = 0; i < 200 && !"原密码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(50);
        }
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.et_oldpwd)).setText("111111");
        // With the right old password, the change logs the session out and shows a dialog; the
        // token endpoint then accepts Abc12345.
        page.onNbRight(null, 0);
        for (int i = 0; i < 200 && UserSession.getInstance().isLogin(); i++) {
            run(50);
        }
        assertFalse(UserSession.getInstance().isLogin());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String reply = new String(token("Abc12345").getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("access_token"));
    }

    /** A token request of zhangsan's, as another device sends it. */
    private HttpURLConnection token(String password) throws Exception {
        // setDoOutput makes the request a POST of the form body to oauth2/token; the caller reads
        // the response code or the body.
        HttpURLConnection other = (HttpURLConnection) new URL(server.baseUrl() + "oauth2/token").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("client_secret=quaralia-oa-secret&grant_type=password&username=zhangsan&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        return other;
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null
     * when none does.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
