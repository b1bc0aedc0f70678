/*
 * Tests the workplatform plug-in's actions through PluginBridge against a PlatformServer, after
 * logging in with ContactProviderTest.login so that requests carry a token. call builds the
 * parameter map, invokes the action with an Answer collector and idles the main looper. open uses
 * call and then polls for the activity the action started. download opens DownloadActivity on a
 * served URL and waits until the page shows either its finished state or a toast. The tests then
 * drive the opened pages directly: a downloaded file, its listing and preview, each page method in
 * turn, and a rate-limit flow where FilePreviewPresenter requests past the server's limit wait for
 * a password and are then retried.
 */
package com.quaralia.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.oa.view.OA_LoginActivity;
import com.quaralia.app.presenter.FilePreviewPresenter;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.app.widget.previewfile.PreviewFileActivity;
import com.quaralia.contact.plugin.ContactProviderTest;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

/**
 * The workplatform plug-in as the app registers it: its pages opened through
 * "workplatform.provider.openNewPage", a download from the replacement platform server, and the
 * rate-limit check of "serverOperation".
 */
@RunWith(RobolectricTestRunner.class)
public class WorkplatformPluginTest {
    private PlatformServer server;
    /**
     * Every action is invoked from this activity, so the intents the actions start are read from
     * its shadow.
     */
    private final Activity top = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
        // The login runs before any action, so the pages and requests see a logged-in session.
        ContactProviderTest.login(server);
        CacheStore.put("message-rest-url", server.baseUrl());
        // the device's free space, which the download checks first
        ShadowStatFs.registerStats(PathUtil.getStoragePath(), 1024, 1024, 1024);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Keys and values alternate as in the other helpers. The returned Answer holds the action's
     * result, and its error field is set for an unknown method.
     */
    private ContactProviderTest.Answer call(String path, String... keyValues) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        ContactProviderTest.Answer answer = new ContactProviderTest.Answer();
        PluginBridge.getInstance().invoke(top, path, params, answer);
        // idle runs only the tasks that are already due and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private Intent open(String... keyValues) throws InterruptedException {
        call("workplatform.provider.openNewPage", keyValues);
        // Polls every 10 ms for up to 10 seconds of wall time and returns null if no activity was
        // started.
        long end = System.currentTimeMillis() + 10000;
        Intent intent = null;
        while (intent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each open reads the next
            // intent not yet taken from top.
            intent = shadowOf(top).getNextStartedActivity();
            Thread.sleep(10);
        }
        return intent;
    }

    private DownloadActivity download(String attachguid, String filename) throws Exception {
        // The test clicks btn_open itself later and reads the view intent that click starts.
        Intent intent = open("method", "goDownloadFile", "url", server.baseUrl() + "attachdownload?attachguid=" + attachguid,
                "filename", filename, "autostart", "1", "autoopen", "0");
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        // The page is built from the intent the action started, so it sees that intent's url and
        // filename.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        // The loop ends at a toast, which is how the failure test finishes, or when btn_open
        // becomes visible, which is how success finishes. After 30 seconds it returns anyway and
        // leaves the outcome to the assertions.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (ShadowToast.getTextOfLatestToast() == null
                && activity.findViewById(R.id.btn_open).getVisibility() != View.VISIBLE)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void aServedFileDownloadsIntoTheAppFolderAndOpens() throws Exception {
        DownloadActivity activity = download("att-0001", "会议纪要.txt");
        // No toast means the download took the success path.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The file is saved directly under the storage path with the filename given to the action.
        File file = new File(PathUtil.getStoragePath(), "会议纪要.txt");
        assertEquals("周例会纪要：一、本周工作总结；二、下周工作安排。", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("会议纪要.txt", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_send).getVisibility());

        activity.findViewById(R.id.btn_open).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        // the downloaded files page lists it among the documents
        Intent files = open("method", "goShowDownloadFile", "path", PathUtil.getStoragePath(), "title", "我的文件");
        // Built from the intent the goShowDownloadFile action started, with that intent's path and
        // title.
        FileManageActivity manager = Robolectric.buildActivity(FileManageActivity.class, files).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The list of documents is the first child of the pager.
        RecyclerView documents = ((ViewGroup) manager.findViewById(R.id.vp)).getChildAt(0).findViewById(R.id.rv_file);
        // The RecyclerView creates its row views only on layout, so it is measured and laid out at
        // 720 by 1280 before the first row is read.
        documents.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        documents.layout(0, 0, 720, 1280);
        assertEquals("会议纪要.txt", ((TextView) documents.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // the preview button the server's preview URL brings
        TextView preview = activity.pageControl.getNbBar().getViewHolder().nbRightTexts[0];
        // The first right-hand text in the navigation bar is the preview button, shown because the
        // server supplied a preview URL.
        assertEquals("预览", preview.getText().toString());
        preview.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewFileActivity.class.getName(), page.getComponent().getClassName());
        // The preview page is given the server's attachpreview URL for the same attach guid,
        // inside an EJSBean under the "bean" extra.
        assertEquals(server.baseUrl() + "attachpreview?attachguid=att-0001", ((EJSBean) page.getSerializableExtra("bean")).pageUrl);
    }

    @Test
    public void aMissingFileGivesTheDownloadError() throws Exception {
        download("att-none", "missing.txt");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(PathUtil.getStoragePath(), "missing.txt").exists());
    }

    @Test
    public void eachPageMethodOpensItsPage() throws Exception {
        assertEquals(ContactDetailActivity.class.getName(),
                open("method", "goContactDetail", "userguid", "u-0002").getComponent().getClassName());
        Intent files = open("method", "goShowDownloadFile", "path", PathUtil.getStoragePath(), "title", "我的文件");
        assertEquals(FileManageActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(OA_LoginActivity.class.getName(), open("method", "goLogin").getComponent().getClassName());
        Intent preview = open("method", "goPreview", "previewurl", server.baseUrl() + "attachpreview?attachguid=att-0002",
                "filename", "差旅费报销制度.pdf", "downloadurl", server.baseUrl() + "attachdownload?attachguid=att-0002");
        assertEquals(PreviewFileActivity.class.getName(), preview.getComponent().getClassName());
        // logged in through the sso plug-in: the page gets the fresh access token
        assertTrue(((EJSBean) preview.getSerializableExtra("bean")).pageUrl.contains("&access_token="));
        // its right button downloads the file shown
        PreviewFileActivity page = Robolectric.buildActivity(PreviewFileActivity.class, preview).setup().get();
        page.fragment.getPageControl().getNbBar().getViewHolder().nbRightTexts[0].performClick();
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(server.baseUrl() + "attachdownload?attachguid=att-0002", download.getStringExtra("url"));

        assertEquals(FileChoose2Activity.class.getName(),
                open("method", "goSelectDownloadFile", "multi", "1", "requestcode", "7").getComponent().getClassName());
        assertEquals(ChoosePersonActivity.class.getName(),
                open("method", "goSelectPerson", "issingle", "1", "requestcode", "8").getComponent().getClassName());
        // A method the action does not know sets an error on the Answer instead of starting a
        // page.
        assertNotNull(call("workplatform.provider.openNewPage", "method", "unknown").error);
    }

    @Test
    public void pastTheLimitAPreviewWaitsForThePasswordAndIsRetried() throws Exception {
        // The intent carries only the download URL, and FilePreviewPresenter reads it from there.
        Intent intent = new Intent().putExtra("url", server.baseUrl() + "attachdownload?attachguid=att-0001");
        final List<String> urls = new ArrayList<>();
        // The callback records both outcomes in arrival order, a success URL or a failure message,
        // so urls.size() counts every request that has been answered.
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onResponse(String url) {
                urls.add(url);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                urls.add(msg);
            }
        };
        // the server's limit is 5 previews a minute: the sixth is answered 429 and asks for the password
        for (int i = 0; i < 6; i++) {
            // Six separate presenters send six requests. Five are answered within the limit, and
            // the sixth waits on the password dialog.
            new FilePreviewPresenter(intent).requestSync(callback);
        }
        await(() -> urls.size() == 5 && ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.too_many_handle_tip),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_password)).setText("654321");
        // A wrong password gives the error toast, and the waiting request is not answered, so urls
        // stays at five.
        dialog.findViewById(R.id.btn_positive).performClick();
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, urls.size());

        // A new request brings up a new dialog. The wait compares identity because the latest
        // dialog would otherwise still be the first one.
        new FilePreviewPresenter(intent).requestSync(callback);
        await(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_password)).setText("111111");
        // The right password retries the waiting request, and its answer becomes the sixth entry.
        again.findViewById(R.id.btn_positive).performClick();
        await(() -> urls.size() == 6);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.too_many_handle_success), ShadowToast.getTextOfLatestToast());
        // The answer to a download URL is the matching attachpreview URL for the same guid.
        assertEquals(server.baseUrl() + "attachpreview?attachguid=att-0001", urls.get(5));
    }

    /**
     * Idles the main looper and sleeps 20 ms per round, for up to 10 seconds. On timeout it
     * returns without failing, so the next assertion reports the problem.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
