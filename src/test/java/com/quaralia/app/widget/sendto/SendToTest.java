/*
 * Follows a file shared to the app: the manifest resolves the share intent to SendToCheckActivity,
 * which stores the path in the SendToUtil singleton and starts SendToActivity, or the login screen
 * when logged out. SendToActivity then either hands over to the file manager or lets the user pick
 * a target and sends through a provider registered under qim, which here records its calls. State
 * is shared through singletons, namely SendToUtil, UserSession, PluginBridge's provider map and
 * ImChannel's static instance field, so setUp and tearDown reset them by hand, partly by
 * reflection.
 */
package com.quaralia.app.widget.sendto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.util.ImChannel;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.InitActivity;
import com.quaralia.contact.plugin.ContactProviderTest;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import platformserver.PlatformServer;

/**
 * A file shared to the app, under the manifest's application, logged in as zhangsan against the
 * replacement platform server: the share entry, then the send-to picker and the send through the IM
 * channel's plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SendToTest {
    /** The provider an IM channel plug-in registers; this one records the files it is asked to send. */
    static class ImProvider extends PluginProvider {
        /**
         * Parameters of each openNewPage call, in call order.
         */
        final List<Map<String, String>> sent = new ArrayList<>();

        @Override
        protected void registerActions() {
            registerAction("openNewPage", new PluginAction() {
                @Override
                public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                    // Answers at once with an empty object on the calling thread.
                    sent.add(params);
                    callback.onResponse(new JsonObject());
                }
            });
        }
    }

    private PlatformServer server;
    private File file;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
        ContactProviderTest.login(server);
        // Points the message-rest-url entry at this test's server.
        CacheStore.put("message-rest-url", server.baseUrl());
        // Stores the getUserInfo answer in the session, so the session's user is the one logged in
        // on the server.
        UserSession.getInstance().setUserInfo(ContactProviderTest.call("contact.provider.serverOperation",
                "method", "getUserInfo").result.toString());
        UserSession.getInstance().setLogin(true);
        // Only the path is used; nothing writes the file.
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        // Drops whatever ImChannel instance a previous test stored.
        resetImChannel();
    }

    @After
    public void tearDown() throws Exception {
        ((Map<?, ?>) field(PluginBridge.class, "providers").get(PluginBridge.getInstance())).remove("qim.provider");
        resetImChannel();
        // Clears the shared path so a later test cannot pass on a stale sendFileUrl.
        SendToUtil.getInstance().clear();
        server.stop();
    }

    @Test
    public void aSharedFileReachesSendToWhichWithoutAnImChannelOpensTheFileManager() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0);
        // The manifest's first match for a PDF share must be the check activity.
        assertEquals(SendToCheckActivity.class.getName(), targets.get(0).activityInfo.name);

        Activity check = Robolectric.buildActivity(SendToCheckActivity.class, share).setup().get();
        // The path is read from EXTRA_STREAM into the singleton before the check activity
        // finishes.
        assertEquals(file.getPath(), SendToUtil.getInstance().sendFileUrl);
        assertTrue(check.isFinishing());
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(SendToActivity.class.getName(), next.getComponent().getClassName());

        // IM channels are not part of this build: the picker is skipped for the file manager
        Activity send = Robolectric.buildActivity(SendToActivity.class, next).setup().get();
        // The shared path stays set for the file manager to use.
        assertEquals(FileManageActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        assertTrue(send.isFinishing());
        assertEquals(file.getPath(), SendToUtil.getInstance().sendFileUrl);
    }

    @Test
    public void aFileSharedWhileLoggedOutGoesToTheLoginWithTheFile() {
        // Logged out, so the check activity routes to login and hands the path on as an extra.
        UserSession.getInstance().setLogin(false);
        // A view intent with the file as its data URI is also taken as a share.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        Activity check = Robolectric.buildActivity(SendToCheckActivity.class, view).setup().get();

        Intent login = shadowOf(check).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(file.getPath(), login.getStringExtra(SendToActivity.SENDTO_SENDFILEURL));
        assertTrue(check.isFinishing());
    }

    @Test
    public void aPersonPickedFromTheOrganisationGetsTheFileThroughTheImChannel() throws Exception {
        ImProvider im = imChannel();
        SendToActivity send = openSendTo();
        assertEquals("发送到", send.pageControl.getNbBar().getViewHolder().tvTitle.getText().toString());
        row(send, "财务处").performClick();
        await(send, "[李四]");
        row(send, "李四").performClick();

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm title names the chosen person.
        assertEquals("确定发送给李四？", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One idle lets the send run and the activity finish.
        idle();

        assertTrue(send.isFinishing());
        assertEquals(1, im.sent.size());
        Map<String, String> sent = im.sent.get(0);
        assertEquals("goChattingSendFile", sent.get("method"));
        assertEquals("李四", sent.get("name"));
        // A person is sent with usertype 1; the own-computer entry below uses 7.
        assertEquals("1", sent.get("usertype"));
        assertEquals(file.getPath(), sent.get("filepath"));
    }

    @Test
    public void myComputerSendsTheFileToTheUsersOwnImNumber() throws Exception {
        ImProvider im = imChannel();
        SendToActivity send = openSendTo();
        LinearLayout entries = send.findViewById(R.id.ll_root);
        // The first entry of ll_root, above the organisation list, sends to the user's own IM
        // number.
        assertEquals("我的电脑", ((TextView) entries.getChildAt(0).findViewById(R.id.tv_send_itemname)).getText().toString());
        entries.getChildAt(0).performClick();

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The sequenceid set in imChannel is what identifies the user's own number.
        assertEquals("seq-0001", im.sent.get(0).get("sequenceid"));
        assertEquals("张三", im.sent.get(0).get("name"));
        assertEquals("7", im.sent.get(0).get("usertype"));
    }

    /** Registers the qim channel's provider, for a user with an IM number. */
    private ImProvider imChannel() throws Exception {
        ImProvider im = new ImProvider();
        PluginBridge.getInstance().registerProvider("qim", "provider", im);
        JSONObject info = UserSession.getInstance().getUserInfo();
        // org.json put returns the same object, so this stores the updated info with the
        // sequenceid.
        UserSession.getInstance().setUserInfo(info.put("sequenceid", "seq-0001").toString());
        // Reset after the provider and sequenceid are in place, so no instance stored before them
        // is reused.
        resetImChannel();
        return im;
    }

    /** Opens send-to as the share entry does, for a file already shared, and waits for the top units. */
    private SendToActivity openSendTo() throws Exception {
        // Sets the path directly, as the check activity would have done.
        SendToUtil.getInstance().sendFileUrl = file.getPath();
        Activity check = Robolectric.buildActivity(Activity.class).setup().get();
        SendToActivity.go(check);
        SendToActivity send = Robolectric.buildActivity(SendToActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        await(send, "[办公室, 财务处, 信息中心]");
        return send;
    }

    private static void resetImChannel() throws Exception {
        // A static field takes null as its target object.
        field(ImChannel.class, "instance").set(null, null);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        // Needed because the fields read here are private.
        field.setAccessible(true);
        return field;
    }

    private static void await(Activity page, String names) throws Exception {
        // Polls up to 500 rounds, then asserts, so a list that never loads fails with both lists
        // shown.
        for (int i = 0; i < 500 && !names.equals(names(page)); i++) {
            idle();
        }
        assertEquals(names, names(page));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Looper time moves 20 ms; the real sleep lets the server's answers come back.
        Thread.sleep(10);
    }

    private static View row(Activity page, String name) {
        LinearLayout list = page.findViewById(R.id.ll_choose_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_choose_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String names(Activity page) {
        LinearLayout list = page.findViewById(R.id.ll_choose_list);
        List<String> names = new ArrayList<>();
        // The null check makes names return "[]" before the list exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_choose_name)).getText().toString());
        }
        return names.toString();
    }
}
