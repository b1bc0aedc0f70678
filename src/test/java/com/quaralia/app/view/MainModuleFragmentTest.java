/*
 * Exercises the workbench tab in a host activity against a local platform server. setUp stores the
 * server URL in CacheStore and copies the common params returned by getappparams into it. It then
 * obtains a token through the sso plug-in's getToken call and sets a fixed session user. Tests
 * build the host and poll until the module list, shortcut bar and card container fill. They check
 * rendering, the module tables reused on a start without the server, the pages that taps open, and
 * card hiding through EditCardActivity. The last test checks ModuleDataUtil and ModuleManager
 * storage directly. tearDown releases DatabaseHelper and then stops the server.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.R;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.app.data.ModuleDataUtil;
import com.quaralia.app.db.DatabaseHelper;
import com.quaralia.app.module.ModuleManager;
import com.quaralia.app.widget.modulecard.ModuleCard;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.sso.token.TokenManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.scan.ScanCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

/**
 * The workbench tab in a host page, logged in as zhangsan against the replacement platform server:
 * modules, shortcuts and web cards from the server, the per-user module tables, and tapping.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainModuleFragmentTest.TestApp.class)
public class MainModuleFragmentTest {
    /** PluginApplication is abstract; this one loads plugin_provider like the app. */
    public static class TestApp extends PluginApplication {
    }

    /** A page holding the workbench, as the main screen's pager does. */
    public static class Host extends FrmBaseActivity {
        /**
         * commitNow adds the fragment synchronously, so it exists once setup() returns.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pageControl.setShowNbBar(false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.baseContent, MainModuleFragment.newInstance()).commitNow();
        }
    }

    /**
     * Started anew for each test; the first test also stops it partway through to simulate a start
     * without the server.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
        // The platform URL goes into the cache before any plug-in or fragment call reads it.
        CacheStore.put("key_PlatformURL", server.baseUrl());
        // the app params as the splash caches them
        JsonObject params = post("getappparams", "params={}").getAsJsonObject("custom").getAsJsonObject("commonparams");
        for (String key : params.keySet()) {
            CacheStore.put(key, params.get(key).getAsString());
        }
        TokenManager.destroyInstance();
        // A one-element array acts as a mutable flag that the anonymous callback can set.
        final boolean[] done = new boolean[1];
        Map<String, String> login = new HashMap<>();
        login.put("method", "getToken");
        login.put("loginid", "zhangsan");
        login.put("password", "111111");
        login.put("encrypttype", "0");
        // The callback may arrive after invoke returns, so waitFor polls the flag. If onFailure
        // throws outside the test thread, the test fails through waitFor's final assert after 10 s
        // instead.
        PluginBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), "sso.provider.serverOperation", login,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int code, String message, JsonObject data) {
                        throw new AssertionError(message);
                    }
                });
        waitFor(() -> done[0]);
        // The session user is set from a fixed JSON string, not from the server, and marked logged
        // in.
        UserSession.getInstance().setUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"u-0001\",\"displayname\":\"张三\"}");
        UserSession.getInstance().setLogin(true);
    }

    @After
    public void tearDown() {
        // DatabaseHelper is released in tearDown so the next test does not reuse this one's
        // helper.
        DatabaseHelper.release();
        server.stop();
    }

    @Test
    public void workbenchShowsServerModulesShortcutsAndCardsAndKeepsModulesForAnOfflineStart() throws Exception {
        ActivityController<Host> first = Robolectric.buildActivity(Host.class).setup();
        View root = first.get().findViewById(R.id.ll_container).getRootView();
        // names skips rows without a bound holder, so waiting for eight names also waits for the
        // rows to be bound.
        waitFor(() -> names(moduleList(root)).size() == 8);
        List<String> modules = Arrays.asList("通知公告", "待办事项", "扫一扫", "卡片管理", "个人信息", "意见反馈", "账号登录", "功能介绍");
        assertEquals(modules, names(moduleList(root)));
        assertEquals(Arrays.asList("通知公告", "待办事项", "扫一扫"), shortcuts(root));
        // badges: zhangsan's unread messages of the module's type (one of his two notices is read)
        TextView tips = (TextView) item(moduleList(root), 0).findViewById(R.id.tv_module_tips);
        assertEquals("1", tips.getText().toString());
        // Position 2 is the third module, and its tip view is hidden because it has no badge.
        assertEquals(View.GONE, item(moduleList(root), 2).findViewById(R.id.tv_module_tips).getVisibility());

        LinearLayout container = (LinearLayout) root.findViewById(R.id.ll_container);
        // The container holds the ModuleCard first and then one EJSCardView per web card, three
        // children in all here.
        assertEquals(3, container.getChildCount());
        assertEquals(ModuleCard.class, container.getChildAt(0).getClass());
        EJSCardView card = (EJSCardView) container.getChildAt(1);
        String page = server.baseUrl() + "h5page?name=todo-card.html";
        // Each card's fragment is tagged with its frame id, a colon and the page URL, so the tag
        // finds the fragment for that card's page.
        EJSFragment fragment = (EJSFragment) first.get().getSupportFragmentManager()
                .findFragmentByTag(card.flContent.getId() + ":" + page);
        // Idling lets the pending load run, so the shadow WebView has a last loaded URL.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf((android.webkit.WebView) fragment.getEjsWebView().getView()).getLastLoadedUrl());
        first.pause().stop().destroy();

        // a later start without the server: the user's tables still hold what it sent
        server.stop();
        // The second host is built after the server has stopped and the helper has been released.
        // The module list and shortcuts it shows can only come from what the first run stored.
        DatabaseHelper.release();
        View offline = Robolectric.buildActivity(Host.class).setup().get().findViewById(R.id.ll_container).getRootView();
        // A single idle is enough, because there is no network reply to wait for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(modules, names(moduleList(offline)));
        assertEquals(Arrays.asList("通知公告", "待办事项", "扫一扫"), shortcuts(offline));
    }

    @Test
    public void tappingAModuleOrShortcutOpensItsPage() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View root = host.findViewById(R.id.ll_container).getRootView();
        waitFor(() -> names(moduleList(root)).size() == 8);

        // Position 1 is a page module. Tapping it starts EJSWebLoader, and the bean's pageUrl is
        // the server base with the page name and a category query.
        item(moduleList(root), 1).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(EJSWebLoader.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "h5page?name=todo.html&category=todo",
                ((EJSBean) web.getSerializableExtra("bean")).pageUrl);

        item(moduleList(root), 3).performClick();
        // Position 3 opens EditCardActivity instead of a web page.
        assertEquals(EditCardActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        ((LinearLayout) root.findViewById(R.id.ll_shortcut)).getChildAt(2).performClick();
        // getChildAt counts hidden icons too, unlike shortcuts(), so index 2 is the third child of
        // the bar.
        assertEquals(ScanCaptureActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardsHiddenInTheEditorLeaveTheWorkbench() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LinearLayout container = (LinearLayout) host.findViewById(R.id.ll_container);
        // Three children means the module card and both web cards are in place.
        waitFor(() -> container.getChildCount() == 3);
        host.findViewById(R.id.iv_edit_card).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        // The editor is built with the captured intent, so it gets the same extras the host sent.
        EditCardActivity editor = Robolectric.buildActivity(EditCardActivity.class, edit).setup().get();
        ((CheckBox) ((LinearLayout) editor.findViewById(R.id.ll_cards)).getChildAt(0)).setChecked(false);
        // Saving after unchecking the first card sets RESULT_OK on the editor.
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // the card list presenter leaves the hidden card out of the selected ones too
        assertEquals("c-schedule", new com.quaralia.app.presenter2.CardPresenter().getSelectedCards().get(0).id);

        // The result is delivered by hand with the same intent, so the host's result handling runs
        // and rebuilds the container with the one remaining card.
        shadowOf(host).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(2, container.getChildCount());
        // The remaining card's frame now holds the schedule page's fragment, tagged frame id,
        // colon, URL.
        String schedule = server.baseUrl() + "h5page?name=schedule-card.html";
        assertEquals(((EJSCardView) container.getChildAt(1)).flContent.getId() + ":" + schedule,
                host.getSupportFragmentManager().findFragmentById(((EJSCardView) container.getChildAt(1)).flContent.getId()).getTag());

        // lisi, logging in next in the same process, has hidden none of his cards
        UserSession.getInstance().setUserInfo("{\"loginid\":\"lisi\"}");
        // A new presenter is asked again after only the session's loginid has changed, and it
        // returns both cards.
        assertEquals(2, new com.quaralia.app.presenter2.CardPresenter().getSelectedCards().size());
    }

    @Test
    public void storedModulesAreReplacedAndSearchKeepsPageModules() {
        // Module a has a page entrance and b an app entrance; both have type "1" and a second
        // from=workbench param.
        ModuleBean page = module("a", "h5-enter", "http://x/a.html");
        ModuleBean app = module("b", "android-enter", "com.x.B");
        ModuleDataUtil.saveModules(Arrays.asList(page, app));
        // Of the two saved modules, ModuleManager returns only the one with the h5-enter param.
        assertEquals(Arrays.asList("a"), names(ModuleManager.getModules()));
        assertEquals("http://x/a.html", ModuleManager.getModules().get(0).loadBean.h5Enter);
        // Two params were saved; loadBean keeps one in params and carries the h5-enter value in
        // h5Enter.
        assertEquals(1, ModuleManager.getModules().get(0).loadBean.params.size());

        // A second save replaces the stored set: type "1" now lists only b, and ModuleManager no
        // longer has a.
        ModuleDataUtil.saveModules(Arrays.asList(app));
        assertEquals(Arrays.asList("b"), names(ModuleDataUtil.getModuleList("1")));
        assertTrue(ModuleManager.getModules().isEmpty());
    }

    /**
     * moduleguid and modulename both take name, and the entrance pair is added before
     * from=workbench.
     */
    private static ModuleBean module(String name, String entrance, String value) {
        ModuleBean module = new ModuleBean();
        module.moduleguid = name;
        module.modulename = name;
        module.type = "1";
        module.params = new ArrayList<>();
        for (String[] pair : new String[][]{{entrance, value}, {"from", "workbench"}}) {
            ParamBean param = new ParamBean();
            param.name = pair[0];
            param.value = pair[1];
            module.params.add(param);
        }
        return module;
    }

    /**
     * The module list is the first child of the ModuleCard, which is itself the container's first
     * child.
     */
    private static RecyclerView moduleList(View root) {
        LinearLayout container = (LinearLayout) root.findViewById(R.id.ll_container);
        return (RecyclerView) ((ModuleCard) container.getChildAt(0)).getChildAt(0);
    }

    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Positions without a bound holder are skipped, so the result can be shorter than the
     * adapter's item count.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                names.add(((TextView) holder.itemView.findViewById(R.id.tv_module_name)).getText().toString());
            }
        }
        return names;
    }

    private static List<String> names(List<ModuleBean> modules) {
        List<String> names = new ArrayList<>();
        for (ModuleBean module : modules) {
            names.add(module.modulename);
        }
        return names;
    }

    /** The descriptions of the visible shortcut icons. */
    private static List<String> shortcuts(View root) {
        LinearLayout icons = (LinearLayout) root.findViewById(R.id.ll_shortcut);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            // Hidden icons are left out, and String.valueOf turns an unset description into
            // "null".
            if (icons.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(String.valueOf(icons.getChildAt(i).getContentDescription()));
            }
        }
        return names;
    }

    /**
     * With doOutput set, HttpURLConnection sends a POST. The form is written as UTF-8 and the
     * reply is parsed as one JSON object.
     */
    private JsonObject post(String name, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + name).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Polls for up to 10 s. Each round idle() runs only the main-looper tasks already due, without
     * advancing the clock, then sleeps 10 ms. The condition is checked once more at the end, and a
     * false result fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
