/*
 * Runs to-do flows against a PlatformServer started on a free port for each test. setUp points the
 * cached platform, OAuth and message URLs at that server, fetches a password-grant token over HTTP
 * and stores it with the user in the session, so the app's own calls authenticate there. Each test
 * opens an item as the app does, through openTodoDetail or the plugin bridge, then takes the
 * activity intent the shadow application recorded and builds that activity by hand. run() advances
 * the main looper while the server answers on its own threads. Assertions read the app's views,
 * the shared Constant singleton and the server's live data through reflection.
 */
package com.quaralia.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.oa.todo.TodoManager;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.signature.adapter.TemplateAdapter;
import com.quaralia.signature.bean.SignFileBean;
import com.quaralia.signature.tools.Constant;
import com.quaralia.sso.token.TokenManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.FrmPageControl;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import platformserver.PlatformServer;

/**
 * A to-do item opened as the app opens it (TodoManager.openTodoDetail, the epointworkflow plug-in)
 * against the replacement platform server:
 * the sign screen with its document, buttons and attachments, and the normal to-do page.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureTodoTest {
    /**
     * A new server per test, so its data starts from the data file each time.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() reports the chosen one.
        server = PlatformServer.start(0);
        CacheStore.put("key_PlatformURL", server.baseUrl());
        CacheStore.put("oauth-rest-url", server.baseUrl());
        // Must equal the client_secret sent in the token request below.
        CacheStore.put("oauth-client-secret", "quaralia-oa-secret");
        CacheStore.put("message-rest-url", server.baseUrl());
        TokenManager.destroyInstance();
        HttpURLConnection token = (HttpURLConnection) new URL(server.baseUrl() + "oauth2/token").openConnection();
        token.setDoOutput(true);
        try (OutputStream out = token.getOutputStream()) {
            // The user name here matches the loginid set on the session, so the token and session
            // describe the same user.
            out.write("client_secret=quaralia-oa-secret&grant_type=password&username=zhangsan&password=111111".getBytes(StandardCharsets.UTF_8));
        }
        // Gson parses the reply; its "custom" object is what the session keeps as the token.
        JsonObject reply = new JsonParser().parse(new InputStreamReader(token.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        UserSession.getInstance().setUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"u-0001\",\"displayname\":\"张三\"}");
        // Converted to an org.json object through its text, because setToken takes that type.
        UserSession.getInstance().setToken(new JSONObject(reply.getAsJsonObject("custom").toString()));
        UserSession.getInstance().setLogin(true);
    }

    @After
    public void tearDown() {
        // Stopped so the next test's server starts on clean data.
        server.stop();
    }

    /**
     * Makes ms / 50 steps, each advancing the main looper clock by 50 ms and running what is due,
     * then sleeping 25 ms of real time so server and background threads can progress. For example,
     * run(500) makes 10 steps, about 250 ms of real time; a value under 50 makes no step.
     */
    static void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** The next started activity of that class, waiting up to 15 s. */
    static Intent started(Class<?> activity) throws InterruptedException {
        // Up to 300 checks of run(50) each; getNextStartedActivity removes each intent it returns,
        // so intents for other classes seen while waiting are dropped.
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Implicit intents have no component and are skipped.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
            run(50);
        }
        // No matching intent within the wait.
        return null;
    }

    /** Opens a to-do message as the message list and the to-do jump do, from a page. */
    static void openTodo(String messageItemGuid, String isAip) {
        // A fresh page supplies the FrmPageControl that openTodoDetail needs.
        FrmBaseActivity page = Robolectric.buildActivity(FrmBaseActivity.class).setup().get();
        // isAip "1" leads to the sign screen; with "0" and a page URL, as in the later tests, the
        // normal to-do page opens instead.
        TodoManager.getInstance().openTodoDetail(isAip, "", messageItemGuid, "", "", (FrmPageControl) page.pageControl);
    }

    /** The sign screen once its document is open, waiting up to 15 s. */
    static TabSignActivity signScreen(Intent intent) throws InterruptedException {
        return signScreen(Robolectric.buildActivity(TabSignActivity.class, intent));
    }

    static TabSignActivity signScreen(ActivityController<TabSignActivity> controller) throws InterruptedException {
        TabSignActivity sign = controller.setup().get();
        // The fragment is looked up again on every check because the screen may replace it; the
        // wait ends once a content view exists and reports at least one page.
        for (int i = 0; i < 300 && (fragment(sign).contentView == null || fragment(sign).contentView.getPageCount() == 0); i++) {
            run(50);
        }
        // Lets work posted after the first page appears finish before the test reads the screen.
        run(300);
        return sign;
    }

    static PublicFragment fragment(TabSignActivity sign) {
        // R resolves to this package's resources, since no other R is imported.
        return (PublicFragment) sign.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void aSignatureTodoOpensTheSignScreenWithItsDocumentButtonsAndAttachments() throws Exception {
        // The first item with isAip "1", used by most tests here.
        openTodo("mi-0001", "1");
        Intent intent = started(TabSignActivity.class);
        assertNotNull(intent);
        TabSignActivity sign = signScreen(intent);

        // aiparea "zdy_opinion" on a phone: the custom sign fragment, with the downloaded PDF open
        assertTrue(fragment(sign) instanceof SignPhoneCustomFragment);
        assertTrue(fragment(sign).contentView.getPageCount() > 0);
        // Submit, Back and Print
        assertEquals(3, sign.buttonListView.getAdapter().getItemCount());
        // the document to sign first, then the item's attachment
        assertEquals(2, sign.fileListAdapter.getList().size());
        // Index 1 is the item's attachment, after the document at index 0.
        assertEquals("预算明细.pdf", sign.fileListAdapter.getList().get(1).getFileName());
    }

    /** A stroke drawn on the writing pad from (x, y) to the right. */
    static void stroke(android.view.View pad, float x, float y) {
        // Down, move and up at times 0, 10 and 20 ms, ending 40 px to the right of the start at
        // the same height.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 40, y, 0));
    }

    /** The data file of the running server, as earlier requests left it. */
    JsonObject serverData() {
        // Reads the server's private store and its data object; the object is live, so each call
        // sees what earlier requests changed.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "data");
    }

    JsonObject serverTodo(String messageItemGuid) {
        // Linear search by messageitemguid; gives null when no to-do has that guid.
        for (JsonElement e : serverData().getAsJsonArray("todos")) {
            if (e.getAsJsonObject().get("messageitemguid").getAsString().equals(messageItemGuid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void penStrokesUndoAndClearWorkAndAWorkflowButtonSavesTheFileAndOpensItsPage() throws Exception {
        openTodo("mi-0001", "1");
        TabSignActivity sign = signScreen(started(TabSignActivity.class));
        PublicFragment fragment = fragment(sign);
        // ivWrite enters pen mode before the strokes are drawn.
        fragment.getView().findViewById(R.id.ivWrite).performClick();
        stroke(fragment.djIV, 10, 10);
        stroke(fragment.djIV, 10, 50);
        // isSaved() returns 0 after the two strokes.
        assertEquals(0, fragment.contentView.isSaved());
        // llBack undoes one of the two strokes, and the nodes still begin with "pen", so one
        // stroke remains.
        fragment.getView().findViewById(R.id.llBack).performClick();
        assertTrue(fragment.contentView.getNodes().startsWith("pen"));

        // Button 0 is Submit; it saves the signed file, caches the upload list and opens the
        // workflow page.
        sign.buttonClick.itemClick(0);
        run(500);
        String saved = new String(Files.readAllBytes(new File(Constant.getInstance().otherSignFileBean.get(0).getFilePath()).toPath()), StandardCharsets.UTF_8);
        // Splitting on the marker gives one part more than its occurrences, so a text with "a%DJ
        // Sb" yields 2 parts, meaning one stroke was saved. A marker at the very end would not be
        // counted, because split drops trailing empty parts.
        assertEquals(1, saved.split("%DJ S").length - 1);
        assertTrue(CacheStore.getValue(Constant.getInstance().EJS_UPLOAD_FILE_LIST).contains("uploadFileList"));
        EJSFragment page = (EJSFragment) sign.getSupportFragmentManager().findFragmentById(R.id.fl_WorkFlow);
        assertTrue(page.getEJSBean().pageUrl.contains("todo_detail_all.html?messageitemguid=mi-0001"));
        assertTrue(page.getEJSBean().pageUrl.contains("operationtype=Submit"));

        // llClear asks for confirmation first, and only its positive button clears the strokes.
        fragment.getView().findViewById(R.id.llClear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        // After clearing, the nodes begin with "error" instead of "pen".
        assertTrue(fragment.contentView.getNodes().startsWith("error"));
    }

    @Test
    public void thePenWidthAndColourChosenOnTheSignScreenAreTheOnesTheNextItemStartsWith() throws Exception {
        openTodo("mi-0001", "1");
        ActivityController<TabSignActivity> controller = Robolectric.buildActivity(TabSignActivity.class, started(TabSignActivity.class));
        TabSignActivity sign = signScreen(controller);
        // ivBpen opens the pen options, where red is then chosen.
        fragment(sign).getView().findViewById(R.id.ivBpen).performClick();
        ((RadioButton) fragment(sign).getView().findViewById(R.id.radioRed)).setChecked(true);
        // The choice is kept when the screen closes; zeroing the Constant fields afterwards proves
        // that the next opening restores them from where the screen kept them, not from memory.
        controller.pause().stop().destroy();
        Constant.getInstance().PEN_WIDTH = 0;
        Constant.getInstance().PEN_COLOR = "";

        openTodo("mi-0001", "1");
        // The values are checked as soon as the next sign screen is started, before it is built.
        assertNotNull(started(TabSignActivity.class));
        assertEquals(8, Constant.getInstance().PEN_WIDTH);
        assertEquals("#FF0000", Constant.getInstance().PEN_COLOR);
    }

    @Test
    public void anOpinionTypedOnTheKeyboardPanelIsSavedAsTemplateAndDeletedOnTheServer() throws Exception {
        openTodo("mi-0001", "1");
        TabSignActivity sign = signScreen(started(TabSignActivity.class));
        android.view.View view = fragment(sign).getView();
        // tvTemplate opens the panel with the text field and the save-as-template action.
        view.findViewById(R.id.tvTemplate).performClick();
        ((EditText) view.findViewById(R.id.etSignValue)).setText("拟同意");
        view.findViewById(R.id.tvSaveAsTemplate).performClick();
        run(1500);
        // The server's data starts with two opinions, so the saved one is appended at index 2.
        JsonObject opinion = serverData().getAsJsonArray("opinions").get(2).getAsJsonObject();
        assertEquals("拟同意", opinion.get("opiniontext").getAsString());
        assertEquals("u-0001", opinion.get("userguid").getAsString());
        // Locally the new template goes to the front of the document's template list.
        assertEquals("拟同意", Constant.getInstance().otherSignFileBean.get(0).getTemplateList().get(0).getValue());

        // The private field is read by its exact name, so renaming it breaks this lookup.
        TemplateAdapter.DeleteItemListener delete = ReflectionHelpers.getField(fragment(sign), "deleteItemListner");
        delete.DeleteItem(0);
        run(1500);
        // Deleting the new template at index 0 brings the server back to its original two
        // opinions.
        assertEquals(2, serverData().getAsJsonArray("opinions").size());
    }

    @Test
    public void deletingTheOnlyTemplateEmptiesTheTemplateList() throws Exception {
        openTodo("mi-0001", "1");
        TabSignActivity sign = signScreen(started(TabSignActivity.class));
        fragment(sign).getView().findViewById(R.id.tvTemplate).performClick();
        ((EditText) fragment(sign).getView().findViewById(R.id.etSignValue)).setText("拟同意");
        fragment(sign).getView().findViewById(R.id.tvSaveAsTemplate).performClick();
        run(1500);
        ((TemplateAdapter.DeleteItemListener) ReflectionHelpers.getField(fragment(sign), "deleteItemListner")).DeleteItem(0);
        run(1500);
        // The list holds only the template saved above, so deleting it empties the list.
        assertTrue(Constant.getInstance().otherSignFileBean.get(0).getTemplateList().isEmpty());
    }

    @Test
    public void aFileTheServerDoesNotHaveIsReportedAsNotDownloaded() throws Exception {
        openTodo("mi-0001", "1");
        TabSignActivity sign = signScreen(started(TabSignActivity.class));
        // Asks for file index 1 from a URL the server cannot serve, so the download fails.
        sign.isSignFileDownload(1, "缺失.pdf", server.baseUrl() + "handledownload?file=missing.pdf", false);
        // Polls up to 100 times for the failure toast text, since the request runs off the main
        // thread.
        for (int i = 0; i < 100 && !"附件下载失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(50);
        }
        assertEquals("附件下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingLocksTheItemAndLeavingTheSignScreenUnlocksIt() throws Exception {
        openTodo("mi-0001", "1");
        ActivityController<TabSignActivity> controller = Robolectric.buildActivity(TabSignActivity.class, started(TabSignActivity.class));
        controller.setup();
        // Checked right after setup with no run(), so the lock must already be on the server by
        // then.
        assertEquals("u-0001", serverTodo("mi-0001").get("lockedby").getAsString());
        controller.pause().stop().destroy();
        // The unlock is not awaited by the screen, so the test polls until the field is gone.
        for (int i = 0; i < 100 && serverTodo("mi-0001").has("lockedby"); i++) {
            run(50);
        }
        assertFalse(serverTodo("mi-0001").has("lockedby"));
    }

    /** The external editor, which answers each opening with the given broadcast action. */
    static void editorReports(final String action) {
        // Registers the editor plugin's names with one action that answers at once with {"action":
        // the given value}, so no real editor runs.
        PluginBridge.getInstance().registerProvider("EpointTextEditor", "EpointTextEditorPluginProvider", new PluginProvider() {
            @Override
            protected void registerActions() {
                registerAction("EptTextEditorAction", new PluginAction() {
                    @Override
                    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                        JsonObject saved = new JsonObject();
                        saved.addProperty("action", action);
                        callback.onResponse(saved);
                    }
                });
            }
        });
    }

    @Test
    public void theWordDraftIsUploadedToTheItemWhenTheEditorReportsItSaved() throws Exception {
        // This saved action makes the screen upload the draft when the editor returns.
        editorReports("cn.wps.moffice.broadcast.AfterSaved");
        openTodo("mi-0001", "1");
        TabSignActivity sign = signScreen(started(TabSignActivity.class));
        // Writes five bytes to the path the screen uploads the edited draft from; the upload's
        // length below must match.
        Files.write(new File(PathUtil.getStoragePath() + Constant.getInstance().EDIT_DOC_DOWNLOAD_NAME).toPath(), "draft".getBytes(StandardCharsets.UTF_8));
        sign.openWpsAndEdit();
        // Editing starts only after the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the server records the first upload for the item.
        for (int i = 0; i < 100 && serverTodo("mi-0001").getAsJsonArray("uploads").size() == 0; i++) {
            run(50);
        }
        JsonObject upload = serverTodo("mi-0001").getAsJsonArray("uploads").get(0).getAsJsonObject();
        assertEquals(Constant.getInstance().EDIT_DOC_FILENAME, upload.get("attachfilename").getAsString());
        assertEquals(5, upload.get("length").getAsInt());
        assertEquals("revision", upload.get("clienttag").getAsString());
    }

    @Test
    public void aNormalTodoOpensItsPageWithTheGivenUrlAndItsButtons() throws Exception {
        FrmBaseActivity page = Robolectric.buildActivity(FrmBaseActivity.class).setup().get();
        // isAip "0" with a page URL opens the normal to-do page instead of the sign screen.
        TodoManager.getInstance().openTodoDetail("0", server.baseUrl() + "h5page?name=todo.html&canhandle=1", "mi-0001", "default", "", (FrmPageControl) page.pageControl);
        Intent intent = started(TodoDetailActivity.class);
        assertNotNull(intent);
        TodoDetailActivity detail = Robolectric.buildActivity(TodoDetailActivity.class, intent).setup().get();
        run(500);
        EJSFragment main = (EJSFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The page URL is the given one plus two parameters the app appends.
        assertEquals(server.baseUrl() + "h5page?name=todo.html&canhandle=1&activityname=bmfzrsh&type=1", main.getEJSBean().pageUrl);
        // Submit and Back; the print button is left out
        assertEquals(2, detail.buttonListView.getAdapter().getItemCount());
        // Without a document to sign, the attachment is at index 0.
        assertEquals("预算明细.pdf", detail.fileListAdapter.getList().get(0).getFileName());
        // nextDoc opens the next file in the preview frame, not in a sign fragment.
        detail.findViewById(R.id.nextDoc).performClick();
        run(300);
        EJSFragment preview = (EJSFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fl_FilePrev);
        assertEquals(server.baseUrl() + "handledownload?file=todo-sign.pdf&attachguid=att-0001", preview.getEJSBean().pageUrl);
    }

    @Test
    public void aToDoPageTheSystemDestroyedWhileTheEditorWasOpenComesBackWithItsItem() throws Exception {
        // This closed action is the report the editor gives when it exits without saving.
        editorReports("cn.wps.moffice.broadcast.AfterClosed");
        FrmBaseActivity page = Robolectric.buildActivity(FrmBaseActivity.class).setup().get();
        String url = server.baseUrl() + "h5page?name=todo.html&canhandle=1";
        TodoManager.getInstance().openTodoDetail("0", url, "mi-0001", "default", "", (FrmPageControl) page.pageControl);
        ActivityController<TodoDetailActivity> controller = Robolectric.buildActivity(TodoDetailActivity.class, started(TodoDetailActivity.class)).setup();
        // Opening the editor starts a service; its intent is kept before the page is destroyed, as
        // the system would destroy it.
        controller.get().openWpsAndEdit();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        controller.pause().stop().destroy();

        // Starting that service from the kept intent reopens the to-do page for the same item.
        Robolectric.buildService(WpsService.class, service).create().startCommand(0, 1);
        TodoDetailActivity detail = Robolectric.buildActivity(TodoDetailActivity.class, started(TodoDetailActivity.class)).setup().get();
        run(500);
        EJSFragment main = (EJSFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The prefix check allows for parameters the app appends to the URL.
        assertTrue(main.getEJSBean().pageUrl.startsWith(url));
    }

    @Test
    public void theOptionsPageSetsTheChosenFlagsAndGoesOnToTheSignScreen() throws Exception {
        SignFileBean bean = new SignFileBean();
        // Sign mode "1" makes the options page show the rlPhone row.
        bean.setSignMode("1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra(Constant.getInstance().SIGN_FILE_BEAN, bean)).setup().get();
        assertEquals(android.view.View.VISIBLE, start.findViewById(R.id.rlPhone).getVisibility());
        ((RadioButton) ((RadioGroup) start.findViewById(R.id.fileList)).getChildAt(0)).setChecked(true);
        assertEquals("0", Constant.getInstance().IS_SHOW_ATTACHMENT);
        // The navigation bar's right button carries the bean on to the sign screen.
        start.onNbRight(null, 0);
        Intent next = started(TabSignActivity.class);
        assertEquals("1", ((SignFileBean) next.getParcelableExtra(Constant.getInstance().SIGN_FILE_BEAN)).getSignMode());
    }

    @Test
    public void thePlugInOpensAGivenFileInThePadModeAndRefusesAnItemWithoutDocument() throws Exception {
        Map<String, String> given = new HashMap<>();
        given.put("method", "Signature");
        given.put("pviguid", "pvi-0001");
        // The given file path and fileList stand in for an item's own document, so no item guid is
        // needed.
        given.put("epw_filePath", Constant.getInstance().DEF_DOWNLOAD_FILENAME + ".pdf");
        given.put("fileList", "{\"infolist\":[{\"materialinstancename\":\"正文.pdf\",\"materialtype\":\"pdf\",\"materiallength\":\"426\","
                + "\"uploaddatetime\":\"2024-05-07\",\"downloadurl\":\"" + server.baseUrl() + "handledownload?file=todo-sign.pdf\"}]}");
        // A one-element array lets the callback record the failure message.
        String[] failure = new String[1];
        ResponseCallback<JsonObject> callback = new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                failure[0] = message;
            }
        };
        FrmBaseActivity page = Robolectric.buildActivity(FrmBaseActivity.class).setup().get();
        // The page is the context for the bridge call, as for a plug-in called from a screen.
        PluginBridge.getInstance().invoke(page, "epointworkflow.provider.tododetail", given, callback);
        TabSignActivity sign = signScreen(started(TabSignActivity.class));
        // Given a file, the plug-in opens the pad-mode fragment.
        assertTrue(fragment(sign) instanceof SignPadPhoneFragment);
        assertTrue(fragment(sign).contentView.getPageCount() > 0);

        Map<String, String> item = new HashMap<>();
        item.put("method", "Signature");
        // mi-0002 has no document to sign, so the plug-in answers failure.
        item.put("messageitemguid", "mi-0002");
        PluginBridge.getInstance().invoke(page, "epointworkflow.provider.tododetail", item, callback);
        for (int i = 0; i < 100 && failure[0] == null; i++) {
            run(50);
        }
        // The failure text is the app's no_signature_file string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_signature_file), failure[0]);
    }

    @Test
    public void theSignFragmentFollowsTheItemsSignAreaAndTheScreenSize() throws Exception {
        // mi-0004 on the default phone screen gets the fixed-area fragment.
        openTodo("mi-0004", "1");
        assertTrue(fragment(signScreen(started(TabSignActivity.class))) instanceof SignPhoneFixedFragment);

        // The qualifiers change the screen to a large landscape one, and mi-0003 then gets the pad
        // fragment.
        RuntimeEnvironment.setQualifiers("xlarge-land");
        openTodo("mi-0003", "1");
        assertTrue(fragment(signScreen(started(TabSignActivity.class))) instanceof SignPadFragment);
    }

    @Test
    public void theNextAttachmentIsDownloadedAndOpenedInTheSignFragment() throws Exception {
        openTodo("mi-0001", "1");
        TabSignActivity sign = signScreen(started(TabSignActivity.class));
        // nextDoc downloads the attachment to storage and opens it in the same sign fragment.
        sign.findViewById(R.id.nextDoc).performClick();
        File attachment = new File(PathUtil.getStoragePath() + "预算明细.pdf");
        // Polls up to 200 times until both the index has moved to 1 and the file exists.
        for (int i = 0; i < 200 && (sign.currentFileIndex != 1 || !attachment.exists()); i++) {
            run(50);
        }
        run(500);
        assertEquals(1, sign.currentFileIndex);
        assertEquals(1, fragment(sign).currentFileIndex);
        // The downloaded file is 426 bytes, the size given for the attachment in the server data.
        assertEquals(426, attachment.length());
        // The label puts the 1-based position, 2 for index 1, before the file name.
        assertEquals("2预算明细.pdf", ((android.widget.TextView) sign.findViewById(R.id.tvShowFileName)).getText().toString());
    }
}
