package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.message.db.MessageDbConnection;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.sso.token.TokenManager;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

/**
 * The messages and mine tabs of the main screen under the manifest's application, logged in as
 * zhangsan (the sso token and the contact plug-in's user info, as the login does) against the
 * replacement platform server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageAndMineTabTest {
    private PlatformServer server;
    private ActivityController<MainActivity> host;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
        CacheStore.put("key_PlatformURL", server.baseUrl());
        CacheStore.put("oauth-rest-url", server.baseUrl());
        CacheStore.put("oauth-client-secret", "quaralia-oa-secret");
        CacheStore.put("message-rest-url", server.baseUrl());
        CacheStore.put("message-channel-id", "channel-oa");
        CacheStore.put("PrivacyisAgree", "1");
        TokenManager.destroyInstance();
        call("sso.provider.serverOperation", "method", "getToken", "loginid", "zhangsan", "password", "111111", "encrypttype", "0");
        UserSession.getInstance().setUserInfo(call("contact.provider.serverOperation", "method", "getUserInfo").toString());
        UserSession.getInstance().setLogin(true);
    }

    @After
    public void tearDown() {
        host.pause().stop().destroy();
        MessageDbConnection.closeDb();
        server.stop();
    }

    private static JsonObject call(String path, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        final JsonObject[] reply = new JsonObject[1];
        PluginBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), path, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                reply[0] = data;
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                throw new AssertionError(path + ": " + msg);
            }
        });
        await(() -> reply[0] != null);
        return reply[0];
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Opens the main screen on the tab at index and returns that tab's page. */
    private Object open(int index) throws Exception {
        host = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = host.get().findViewById(R.id.ll_bottom);
        tabs.getChildAt(index).performClick();
        EpointViewPager pager = host.get().findViewById(R.id.vp);
        return ((MainPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private MainMessageFragment openMessages() throws Exception {
        MainMessageFragment tab = (MainMessageFragment) open(0);
        await(() -> tab.swipeRefreshLayout != null && !tab.swipeRefreshLayout.isRefreshing());
        return tab;
    }

    /** Name, latest title and unread badge of each row ("-" when the badge is hidden). */
    private static List<String> rows(MainMessageFragment tab) {
        RecyclerView rv = tab.rvModule;
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView tips = row.findViewById(R.id.tv_tips);
            rows.add(text(row, R.id.tv_name) + "|" + text(row, R.id.tv_content) + "|"
                    + (tips.getVisibility() == View.VISIBLE ? tips.getText() : "-")
                    + (row.findViewById(R.id.iv_nodisturb).getVisibility() == View.VISIBLE ? "|quiet" : ""));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Long-presses row, picks action in the sheet, waits for the change and refreshes the list. */
    private static void act(MainMessageFragment tab, int row, String action) throws Exception {
        List<String> before = rows(tab);
        tab.rvModule.getChildAt(row).performLongClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
        await(() -> !rows(tab).equals(before));
        tab.onRefresh();
        await(() -> !tab.swipeRefreshLayout.isRefreshing());
    }

    private static List<View> find(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Clicks the view showing label, or its nearest clickable parent. */
    private static void tap(View root, String label) {
        View view = find(root, label).get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void messagesTabShowsTheServersTypesNewestFirstWithoutImBars() throws Exception {
        MainMessageFragment tab = openMessages();
        assertEquals("[待办提醒|请审批：差旅费报销|1, 通知公告|办公楼电梯检修|1]", rows(tab).toString());
        assertEquals(View.GONE, tab.llIMState.getVisibility());
        assertEquals(View.GONE, tab.pcState.getVisibility());
        // the unread total on the tab bar
        ViewGroup tabs = host.get().findViewById(R.id.ll_bottom);
        assertEquals(1, find(tabs.getChildAt(0), "2").size());
    }

    @Test
    public void aPinnedTypeMovesToTheTopAndStaysThereAfterARefresh() throws Exception {
        MainMessageFragment tab = openMessages();
        act(tab, 1, "置顶");
        assertEquals("[通知公告|办公楼电梯检修|1, 待办提醒|请审批：差旅费报销|1]", rows(tab).toString());
        act(tab, 0, "取消置顶");
        assertEquals("[待办提醒|请审批：差旅费报销|1, 通知公告|办公楼电梯检修|1]", rows(tab).toString());
    }

    @Test
    public void noDisturbAndDeleteLastOnTheServerAndAnEmptyListShowsTheEmptyPage() throws Exception {
        MainMessageFragment tab = openMessages();
        act(tab, 0, "消息免打扰");
        assertEquals("[待办提醒|请审批：差旅费报销|1|quiet, 通知公告|办公楼电梯检修|1]", rows(tab).toString());
        act(tab, 1, "删除");
        act(tab, 0, "删除");
        assertEquals("[]", rows(tab).toString());
        assertEquals(View.VISIBLE, tab.flStatus.getVisibility());
        assertEquals(1, find(tab.flStatus, "暂无数据").size());
    }

    @Test
    public void anUnreachableServerShowsTheErrorPage() throws Exception {
        CacheStore.put("message-rest-url", "http://127.0.0.1:1/rest/");
        MainMessageFragment tab = openMessages();
        assertEquals(1, find(tab.flStatus, "加载失败").size());
        assertEquals(View.GONE, tab.rvModule.getVisibility());
    }

    private View openMine() throws Exception {
        MainSettingFragment tab = (MainSettingFragment) open(3);
        await(() -> tab.getView() != null && tab.getView().findViewById(R.id.tv_switch).getVisibility() == View.VISIBLE);
        return tab.getView();
    }

    /** The last activity the app started. */
    private static Intent lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void mineTabShowsTheUsersNameUnitAndItems() throws Exception {
        View root = openMine();
        assertEquals("张三", text(root, R.id.tv_name));
        assertEquals("办公室", text(root, R.id.tv_ou));
        List<String> items = new ArrayList<>();
        ViewGroup rows = root.findViewById(R.id.ll_items);
        for (int i = 0; i < rows.getChildCount(); i++) {
            items.add(text(rows.getChildAt(i), R.id.tv_text));
        }
        assertEquals("[我的名片, 我的文件, 账号与安全, 意见反馈, 关于, 设置]", items.toString());

        tap(rows, "关于");
        Intent about = lastStarted();
        assertEquals("com.quaralia.app.view.AboutActivity", about.getComponent().getClassName());
        tap(rows, "我的文件");
        assertEquals(FileManageActivity.class.getName(), lastStarted().getComponent().getClassName());
        tap(rows, "我的名片");
        Intent card = lastStarted();
        assertEquals(EJSWebLoader.class.getName(), card.getComponent().getClassName());
        assertEquals(server.baseUrl().replace("rest/", "") + "h5/mobileapp/pages/brand/business_card.html?isHidden=0",
                ((EJSBean) card.getSerializableExtra("bean")).pageUrl);
    }

    @Test
    public void switchingDepartmentChangesTheShownUnitAndTheNextOffer() throws Exception {
        View root = openMine();
        tap(root, "切换部门");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "运维科");
        await(() -> "运维科".equals(text(root, R.id.tv_ou)));
        assertEquals("运维科", UserSession.getInstance().getUserInfo().optString("ouname"));

        host.pause().stop().destroy();
        View again = openMine();
        assertEquals("运维科", text(again, R.id.tv_ou));
        tap(again, "切换部门");
        assertEquals(1, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "办公室").size());
    }
}
