/*
 * Drives the messages and mine tabs of MainActivity as the manifest's application builds it.
 * ServerSession supplies the server and login, plus the await, find, tap and lastStarted helpers.
 * Each test calls open, which builds MainActivity, clicks a bottom tab and takes that page from
 * the pager's adapter. The test then reads rows or views; act applies a long-press action, waits
 * for the list to change and refreshes it. tearDown destroys host and then stops the session, so
 * each test has to call open at least once.
 */
package com.quaralia.app.view;

import static com.quaralia.app.ServerSession.await;
import static com.quaralia.app.ServerSession.find;
import static com.quaralia.app.ServerSession.lastStarted;
import static com.quaralia.app.ServerSession.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.ServerSession;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages and mine tabs of the main screen under the manifest's application, logged in as
 * zhangsan (the sso token and the contact plug-in's user info, as the login does) against the
 * replacement platform server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageAndMineTabTest {
    /**
     * A new session is created for each test, and host is set by the latest call to open.
     */
    private ServerSession session;
    private ActivityController<MainActivity> host;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession();
    }

    @After
    public void tearDown() {
        host.pause().stop().destroy();
        session.stop();
    }

    /** Opens the main screen on the tab at index and returns that tab's page. */
    private Object open(int index) throws Exception {
        // Each call builds a fresh MainActivity and replaces host. A test that opens twice
        // destroys the first host itself, so tearDown handles only the last one.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = host.get().findViewById(R.id.ll_bottom);
        tabs.getChildAt(index).performClick();
        EpointViewPager pager = host.get().findViewById(R.id.vp);
        return ((MainPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private MainMessageFragment openMessages() throws Exception {
        MainMessageFragment tab = (MainMessageFragment) open(0);
        // Waits for the view binding and for the first refresh to end.
        await(() -> tab.swipeRefreshLayout != null && !tab.swipeRefreshLayout.isRefreshing());
        return tab;
    }

    /** Name, latest title and unread badge of each row ("-" when the badge is hidden). */
    private static List<String> rows(MainMessageFragment tab) {
        RecyclerView rv = tab.rvModule;
        // The list is measured and laid out at a fixed 720 by 1280 so that RecyclerView creates
        // its child rows. Only rows that fit in that area are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView tips = row.findViewById(R.id.tv_tips);
            // Each row becomes name|content|badge, with "-" when the badge is hidden and "|quiet"
            // appended when the no-disturb icon is shown.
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
        // The snapshot lets the wait below detect the action's effect, so each action must change
        // what is shown.
        List<String> before = rows(tab);
        tab.rvModule.getChildAt(row).performLongClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
        await(() -> !rows(tab).equals(before));
        // A refresh after the change shows what the next load returns, so the order and deletions
        // are checked after a reload.
        tab.onRefresh();
        await(() -> !tab.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void messagesTabShowsTheServersTypesNewestFirstWithoutImBars() throws Exception {
        MainMessageFragment tab = openMessages();
        assertEquals("[待办提醒|请审批：差旅费报销|1, 通知公告|办公楼电梯检修|1]", rows(tab).toString());
        assertEquals(View.GONE, tab.llIMState.getVisibility());
        assertEquals(View.GONE, tab.pcState.getVisibility());
        // the unread total on the tab bar
        ViewGroup tabs = host.get().findViewById(R.id.ll_bottom);
        // The tab button shows the unread total, 1 + 1 = 2.
        assertEquals(1, find(tabs.getChildAt(0), "2").size());
    }

    @Test
    public void aPinnedTypeMovesToTheTopAndStaysThereAfterARefresh() throws Exception {
        MainMessageFragment tab = openMessages();
        // Pinning row 1 moves it to the top. Unpinning it from row 0 restores the original order.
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
        // Row 1 is deleted first and then row 0, refreshing after each, until the list is empty.
        act(tab, 1, "删除");
        act(tab, 0, "删除");
        assertEquals("[]", rows(tab).toString());
        assertEquals(View.VISIBLE, tab.flStatus.getVisibility());
        assertEquals(1, find(tab.flStatus, "暂无数据").size());
    }

    @Test
    public void anUnreachableServerShowsTheErrorPage() throws Exception {
        // The message REST URL points at port 1 on loopback, so the load fails and the error page
        // replaces the list.
        CacheStore.put("message-rest-url", "http://127.0.0.1:1/rest/");
        MainMessageFragment tab = openMessages();
        assertEquals(1, find(tab.flStatus, "加载失败").size());
        assertEquals(View.GONE, tab.rvModule.getVisibility());
    }

    private View openMine() throws Exception {
        // Index 3 is the mine tab.
        MainSettingFragment tab = (MainSettingFragment) open(3);
        // The tv_switch view turning visible is used as the sign that the page has finished
        // loading.
        await(() -> tab.getView() != null && tab.getView().findViewById(R.id.tv_switch).getVisibility() == View.VISIBLE);
        return tab.getView();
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
        // The card URL is built from the server base with "rest/" removed.
        assertEquals(session.server.baseUrl().replace("rest/", "") + "h5/mobileapp/pages/brand/business_card.html?isHidden=0",
                ((EJSBean) card.getSerializableExtra("bean")).pageUrl);
    }

    @Test
    public void switchingDepartmentChangesTheShownUnitAndTheNextOffer() throws Exception {
        View root = openMine();
        tap(root, "切换部门");
        // The department dialog lists the user's units, and picking one updates both the shown
        // unit and the session's ouname.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "运维科");
        await(() -> "运维科".equals(text(root, R.id.tv_ou)));
        assertEquals("运维科", UserSession.getInstance().getUserInfo().optString("ouname"));

        // After the host is rebuilt, the page still shows the chosen unit, and the dialog now
        // offers the other one.
        host.pause().stop().destroy();
        View again = openMine();
        assertEquals("运维科", text(again, R.id.tv_ou));
        tap(again, "切换部门");
        assertEquals(1, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "办公室").size());
    }
}
