/*
 * Exercises the mine-tab pages under Robolectric. setUp starts a PlatformServer through
 * ServerSession, clears LoginPage.isAppLaunched and logs in through OA_LoginActivity, so every
 * test begins logged in with MainActivity already started. Each test then builds one page, clicks
 * through it, and checks the outcome both on screen and in the server's stored JSON, reached via
 * ServerSession.serverData or a blocking request. Background work is waited on with run(50) in
 * loops capped at 100 rounds that stop on the condition each test looks for.
 */
package com.quaralia.app.view;

import static com.quaralia.app.ServerSession.nextStarted;
import static com.quaralia.app.ServerSession.run;
import static com.quaralia.ui.component.lockpattern.activity.CreateGestureActivityTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.ServerSession;
import com.quaralia.app.api.UserRequests;
import com.quaralia.app.oa.todo.LoginPage;
import com.quaralia.app.oa.view.OA_LoginActivity;
import com.quaralia.app.oa.view.OA_ShareActivity;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.quaralia.ui.component.lockpattern.util.constant.GestureConstants;
import com.quaralia.ui.widget.SwitchButton;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import platformserver.PlatformServer;

/**
 * The pages of the mine tab (settings, account and security, about, feedback), logged in as
 * zhangsan against the replacement platform server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    /**
     * Started in setUp and stopped in tearDown; the environment test stops it early to show that
     * requests now go elsewhere.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerSession.startServer();
        // The flag is static, so it is cleared before every login or it would carry over from an
        // earlier test in the same JVM.
        LoginPage.isAppLaunched = false;
        OA_LoginActivity login = Robolectric.buildActivity(OA_LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginid)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        // nextStarted waits for MainActivity, so every test starts only after the login request
        // has succeeded.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans the direct children of a settings container for the one whose tv_text equals text,
     * returning null when none matches, which the missing-row check relies on; every child must
     * hold a tv_text TextView or the cast fails.
     */
    private static View row(LinearLayout list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_text)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void settingsClearTheCacheItShowsAndLogoutEndsOnLogin() throws Exception {
        // A plain Activity that is never set up, used only to reach the application and its cache
        // folder.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        // the shared image loader keeps the cache folder of the first application in this JVM: set
        // it up again on this one's, as a new process does
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app.getApplication()));
        // Writing 2048 bytes ensures the cache size shown before clearing is not 0.00B.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.tmp"))) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        LinearLayout list = settings.findViewById(R.id.ll_container);
        assertEquals(null, row(list, "聊天设置"));
        View cache = row(list, "清除缓存");
        assertFalse("0.00B".equals(((TextView) cache.findViewById(R.id.tv_tips)).getText().toString()));

        // The clear is synchronous: the label is re-read at once as 0.00B, and the cache folder,
        // including the file written above, must be empty.
        cache.performClick();
        assertEquals("0.00B", ((TextView) row(list, "清除缓存").findViewById(R.id.tv_tips)).getText().toString());
        assertEquals(0, app.getCacheDir().list().length);

        row(list, "退出登录").performClick();
        // Logout asks first; confirming with the positive button must start the login page, end
        // the session and finish the settings page.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(OA_LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(UserSession.getInstance().isLogin());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aGestureIsSetOnTheServerCheckedWithTriesLeftAndTurnedOff() throws Exception {
        SecuritySettingActivity security = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        SwitchButton lock = security.findViewById(R.id.tb_lockpattern);
        assertFalse(lock.isChecked());
        // The switch is driven through its overlay button tb_lockpattern_btn, which starts the
        // gesture page for a result, so the intent is read from the shadow's next
        // started-for-result record.
        security.findViewById(R.id.tb_lockpattern_btn).performClick();
        Intent create = shadowOf(security).getNextStartedActivityForResult().intent;
        assertEquals(SecurityCreateGestureActivity.class.getName(), create.getComponent().getClassName());

        SecurityCreateGestureActivity draw = Robolectric.buildActivity(SecurityCreateGestureActivity.class, create).setup().get();
        // The same four-point pattern is drawn twice, the second as confirmation; the loop then
        // waits up to 100 × 50 ms for the page to finish after saving on the server.
        draw(draw.findViewById(com.quaralia.ui.R.id.lockPatternView), 0, 1, 2, 5);
        draw(draw.findViewById(com.quaralia.ui.R.id.lockPatternView), 0, 1, 2, 5);
        for (int i = 0; i < 100 && !draw.isFinishing(); i++) {
            run(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        // The server's flag is read with a blocking request, independently of anything stored on
        // the device.
        assertTrue(UserRequests.enableGesturePassword().blockingFirst().getCustom().get("enablegesturepassword").getAsBoolean());
        // Results between separately built activities are not delivered automatically, so the
        // result is handed back by hand before the switch state is checked.
        shadowOf(security).receiveResult(create, Activity.RESULT_OK, null);
        assertTrue(lock.isChecked());
        assertTrue(GesturePasswordHelper.isGestureEnabled());

        security.findViewById(R.id.tb_lockpattern_btn).performClick();
        Intent close = shadowOf(security).getNextStartedActivityForResult().intent;
        // With the gesture on, the same button now asks for verification, with GESTURE_CLOSE as
        // the requestCode extra.
        assertEquals(GestureConstants.GESTURE_CLOSE, close.getIntExtra("requestCode", 0));
        SecurityGestureLoginActivity verify = Robolectric.buildActivity(SecurityGestureLoginActivity.class, close).setup().get();
        TextView message = verify.findViewById(com.quaralia.ui.R.id.messageTv);
        // A different pattern fails; the loop waits until the message shows the remaining tries,
        // which after one miss contains 4.
        draw(verify.findViewById(com.quaralia.ui.R.id.lockPatternView), 0, 3, 6, 7);
        for (int i = 0; i < 100 && !message.getText().toString().contains("4"); i++) {
            run(50);
        }
        assertEquals("手势密码错误，还可以再输入4次", message.getText().toString());

        // The correct pattern finishes verification and must turn the gesture off on the server.
        draw(verify.findViewById(com.quaralia.ui.R.id.lockPatternView), 0, 1, 2, 5);
        for (int i = 0; i < 100 && !verify.isFinishing(); i++) {
            run(50);
        }
        assertTrue(verify.isFinishing());
        assertFalse(UserRequests.enableGesturePassword().blockingFirst().getCustom().get("enablegesturepassword").getAsBoolean());
        shadowOf(security).receiveResult(close, Activity.RESULT_OK, null);
        assertFalse(lock.isChecked());
    }

    @Test
    public void aboutShowsItsVersionAndOffersANewerOne() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Gives the version check started with the page time to answer before the labels are read.
        run(1000);
        assertEquals("V1.0.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_noupdate).getVisibility());

        // Raising the server's versionname to 1.1.0, above the shown 1.0.1, makes the next check
        // offer an update.
        ServerSession.serverData(server).getAsJsonObject("version").addProperty("versionname", "1.1.0");
        about.findViewById(R.id.rl_update).performClick();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Compares against the dialog that was latest before the click, so the loop waits for a
        // new dialog rather than reading a stale one.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            run(50);
        }
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_tips).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.tv_noupdate).getVisibility());
        assertEquals("修复若干问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sharingTheAppOffersThePlatformsAndClosesOnAPick() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_share).performClick();
        Intent share = nextStarted();
        OA_ShareActivity page = Robolectric.buildActivity(OA_ShareActivity.class, share).setup().get();
        // The web view must load the share URL from AppConstants with &isHide=1 appended.
        assertEquals(com.quaralia.app.util.AppConstants.getShareAppUrl() + "&isHide=1",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        page.findViewById(R.id.btn_share).performClick();
        // lets the click guard of the bound views open again for the next tests
        run(100);
        // The share dialog is the newest dialog; its entries are found by view id, and clicking
        // one must close it.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("QQ空间", ((TextView) dialog.findViewById(R.id.share_qzone)).getText().toString());
        dialog.findViewById(R.id.share_qq).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndTheServerStoresAText() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty text is refused on the device with a toast, and the server must not gain a
        // feedback array.
        feedback.onNbRight(null, 0);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(ServerSession.serverData(server).has("feedback"));

        ((EditText) feedback.findViewById(R.id.et_content)).setText("通讯录加载慢");
        // With text, sending runs in the background; the loop waits for the page to finish before
        // reading the stored entry, which must also carry the logged-in user's display name and
        // id.
        feedback.onNbRight(null, 0);
        for (int i = 0; i < 100 && !feedback.isFinishing(); i++) {
            run(50);
        }
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonObject stored = ServerSession.serverData(server).getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("通讯录加载慢", stored.get("content").getAsString());
        assertEquals("张三", stored.get("displayname").getAsString());
        assertNotNull(stored.get("userid"));
    }

    @Test
    public void aPersonalFieldIsCheckedThenKeptByTheServerAndShown() throws Exception {
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        LinearLayout fields = info.findViewById(R.id.ll_parent);
        row(fields, "手机").performClick();
        // The phone row starts the editor for a result, prefilled with the number stored for the
        // server's first user.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        PersonalInfoEditActivity editor = Robolectric.buildActivity(PersonalInfoEditActivity.class, edit).setup().get();
        EditText value = editor.findViewById(R.id.et);
        assertEquals("13800000001", value.getText().toString());

        // A 7-digit number is refused with a toast, while the 11-digit 13900000009 is accepted and
        // sent.
        value.setText("1380000");
        editor.onNbRight(null, 0);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        value.setText("13900000009");
        editor.onNbRight(null, 0);
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            run(50);
        }
        assertEquals("13900000009", ServerSession.serverData(server).getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("info").get("mobile").getAsString());
        // The editor's own result code and intent are fed back to the info page, which must then
        // show the new number in the row.
        shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("13900000009", ((TextView) row(fields, "手机").findViewById(R.id.tv_tips)).getText().toString());
    }

    @Test
    public void aNewHeadPictureIsStoredByTheServerAndBecomesTheHead() throws Exception {
        // Seven bytes are enough here; the test only checks that the server stores the upload and
        // serves the same count back.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_head).performClick();
        Intent choose = shadowOf(info).getNextStartedActivityForResult().intent;
        // The picker is bypassed: its result is given directly, with resultData holding a JSON
        // array containing the file path.
        shadowOf(info).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("resultData", "[\"" + picture.getPath() + "\"]"));
        String old = "";
        // Polls until the session's head URL changes, which marks the end of the upload.
        for (int i = 0; i < 100 && UserSession.getInstance().getHeadUrl().equals(old); i++) {
            run(50);
        }
        String head = UserSession.getInstance().getHeadUrl();
        // The new head URL must be served by the same server under headpicture and be written into
        // the first user's photourl.
        assertTrue(head.startsWith(server.baseUrl() + "headpicture"));
        assertEquals(head, ServerSession.serverData(server).getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("info").get("photourl").getAsString());
        try (java.io.InputStream in = new java.net.URL(head).openStream()) {
            assertEquals(7, in.readAllBytes().length);
        }
    }

    @Test
    public void aChangedEnvironmentServesTheNextRequestAndAFailedOneIsUndone() throws Exception {
        // A second server on a free port stands in as the new environment; the finally block stops
        // it even when an assertion fails.
        PlatformServer other = PlatformServer.start(0);
        try {
            ChangeEnvActivity env = Robolectric.buildActivity(ChangeEnvActivity.class).setup().get();
            EditText url = env.findViewById(R.id.et_platform_url);
            assertEquals(server.baseUrl(), url.getText().toString());

            ((EditText) env.findViewById(R.id.et_appkey)).setText("nosuchapp");
            url.setText(other.baseUrl());
            env.findViewById(R.id.btn_save).performClick();
            AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
            for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == failed; i++) {
                run(50);
            }
            assertEquals("应用不存在：nosuchapp", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(server.baseUrl(), UserSession.getInstance().getPlatformUrl());

            ((EditText) env.findViewById(R.id.et_appkey)).setText("");
            env.findViewById(R.id.btn_save).performClick();
            for (int i = 0; i < 100 && !env.isFinishing(); i++) {
                run(50);
            }
            assertEquals("切换环境成功", ShadowToast.getTextOfLatestToast());
            assertEquals(other.baseUrl(), UserSession.getInstance().getPlatformUrl());
            // Stopping the first server shows that the next request goes to the new URL, since
            // getAppParams must still answer with status code 1.
            server.stop();
            assertEquals(1, com.quaralia.app.api.AppRequests.getAppParams().blockingFirst().getStatus().getCode());
        } finally {
            other.stop();
        }
    }

    @Test
    public void theSecondLoginOpensMainAndItsIntroEndsOnLoginWhenLoggedOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login id from setUp's login must be remembered and prefilled.
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.et_loginid)).getText().toString());
        ((EditText) login.findViewById(R.id.et_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logging out locally makes the intro's last page lead to the login page instead of the
        // main screen.
        UserSession.getInstance().setLogin(false);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = intro.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Lets the pager settle on the last of its three pages before that page's view is fetched
        // and clicked.
        run(200);
        View last = (View) pager.getAdapter().instantiateItem(pager, 2);
        last.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
