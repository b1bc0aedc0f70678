/*
 * Drives the message screens end to end under Robolectric. Each test starts a ServerSession,
 * builds MainActivity or a settings activity, clicks through to the screen under test, and checks
 * both what is shown and what the server reports through call. openType is the shared path: it
 * opens the messages tab, waits for its module list, taps a type, and builds MessageListActivity
 * from the intent that tap started. Loads arrive asynchronously, so await polls around repeated
 * layout passes, because the RecyclerView and ListView only create row views when measured and
 * laid out.
 */
package com.quaralia.app.view;

import static com.quaralia.app.ServerSession.await;
import static com.quaralia.app.ServerSession.call;
import static com.quaralia.app.ServerSession.lastStarted;
import static com.quaralia.app.ServerSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.signature.TabSignActivity;
import com.quaralia.signature.TodoDetailActivity;
import com.quaralia.app.ServerSession;
import com.quaralia.app.adapter.MainPagerAdapter;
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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A message type's list, opened from the messages tab, and the type's settings, against the
 * replacement platform server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    /**
     * Created fresh in setUp for every test; tests reach its server through session.server, and
     * tearDown stops it.
     */
    private ServerSession session;
    /**
     * Set only by openType, so it stays null in tests that never open the messages tab.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<MessageListActivity> list;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession();
    }

    @After
    public void tearDown() {
        // The null checks cover the notification-switch test, which builds neither activity; the
        // list goes down before the main screen that started it.
        if (list != null) list.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        session.stop();
    }

    /**
     * Shortcut for the notices type, whose settings page is later expected to carry the typeid
     * "notice".
     */
    private ListView openNotices() throws Exception {
        return openType("通知公告");
    }

    /** Taps the type on the messages tab and opens the list it starts. */
    private ListView openType(String typename) throws Exception {
        // setup() runs create, start and resume, so the bottom bar exists before its first child
        // is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.ll_bottom)).getChildAt(0).performClick();
        EpointViewPager pager = main.get().findViewById(R.id.vp);
        // The first pager page holds the messages fragment; its rvModule field is read directly to
        // reach the type list.
        MainMessageFragment tab = (MainMessageFragment) ((MainPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView rv = tab.rvModule;
        // Layout runs inside the poll because the rows are bound only after the server answers and
        // a layout pass follows; two rows must appear before a type can be tapped.
        await(() -> {
            layout(rv);
            return rv.getChildCount() == 2;
        });
        // tap finds the row by its text, so typename must match a label the server returns.
        tap(rv, typename);
        Intent intent = lastStarted();
        // Checking the class ensures the intent really comes from this tap and not from an earlier
        // start.
        assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the started intent gives the list activity the same extras the tap put
        // there.
        list = Robolectric.buildActivity(MessageListActivity.class, intent).setup();
        ListView lv = list.get().findViewById(R.id.lv_message);
        // Waits for the first page of messages; returning sooner would leave titles() with no rows
        // to read.
        await(() -> lv.getAdapter().getCount() > 0);
        return lv;
    }

    /**
     * Fixes a 720×1280 size so adapter-backed views create their child rows; without it
     * getChildCount() stays 0.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /**
     * Reads the text1 label of each laid-out row in order; rows that do not fit in 1280 pixels are
     * not created and so are not returned.
     */
    private static List<String> titles(ListView lv) {
        layout(lv);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            titles.add(((TextView) lv.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aTypesListOpensAMessagesPageWhichMarksItRead() throws Exception {
        ListView lv = openNotices();
        assertEquals("[办公楼电梯检修, 关于五一放假的通知]", titles(lv).toString());
        assertEquals(1, ServerSession.find(list.get().getWindow().getDecorView(), "通知公告").size());

        // The first row's click must start the web page loader with a pageUrl on the server's
        // messagepage for msg-0002, which ties that row to that message.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent page = lastStarted();
        assertEquals(EJSWebLoader.class.getName(), page.getComponent().getClassName());
        String url = ((EJSBean) page.getSerializableExtra("bean")).pageUrl;
        assertEquals(session.server.baseUrl() + "messagepage?messageguid=msg-0002", url);
        // the page as the web view loads it
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("周六上午电梯停用。"));
        }
        // back on the list: the read message leaves it
        list.pause().resume();
        // The pause and resume above make the list fetch again; the poll lays it out until one row
        // is left.
        await(() -> titles(lv).size() == 1);
        assertEquals("[关于五一放假的通知]", titles(lv).toString());
        // a long press on the read message offers delete alone
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        // Clicking item 0 deletes the message, after which the poll waits for the list to be
        // empty.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        await(() -> titles(lv).isEmpty());
    }

    @Test
    public void aToDoMessageOpensItsItemForSigningOrNormally() throws Exception {
        ListView lv = openType("待办提醒");
        assertEquals("[请审批：差旅费报销, 请签批：关于2024年度预算的请示]", titles(lv).toString());
        // Row 1 must open the signing activity and row 0 the detail activity; nextStarted is used
        // because these starts may follow background work.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertEquals(TabSignActivity.class.getName(), nextStarted().getComponent().getClassName());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals(TodoDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The next page started, waiting up to 20 s (the sign mode downloads its document first). */
    private static Intent nextStarted() throws InterruptedException {
        // Each round advances the main looper by 100 ms of fake time and sleeps 20 ms of real time
        // so background threads can post back; the loop ends on the first non-null intent, or at
        // the real-time deadline with null.
        Intent started = null;
        for (long end = System.currentTimeMillis() + 20000; started == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            started = lastStarted();
        }
        return started;
    }

    @Test
    public void theTypesSettingsPinItAndClearItsMessages() throws Exception {
        // Calls onNbRight on the fragment in fl_content directly; the intent it starts must carry
        // the type id "notice".
        openNotices();
        ((MessageListFragment) list.get().getSupportFragmentManager().findFragmentById(R.id.fl_content)).onNbRight(null, 0);
        Intent intent = lastStarted();
        assertEquals("notice", intent.getStringExtra("typeid"));
        ActivityController<MessageSetActivity> set = Robolectric.buildActivity(MessageSetActivity.class, intent).setup();
        View root = set.get().getWindow().getDecorView();

        tap(root, "置顶");
        // Pinning is checked on the server rather than on screen: getEnableAndTop is polled until
        // its JSON text contains istop 1.
        await(() -> call("message.provider.serverOperation", "method", "getEnableAndTop", "typeid", "notice").toString().contains("\"istop\":1"));

        tap(root, "清空消息");
        // Clearing finishes the settings page; the history query afterwards must return an empty
        // infolist.
        await(() -> set.get().isFinishing());
        assertEquals("{\"infolist\":[]}", call("message.provider.serverOperation", "method", "getHistoryMsg",
                "typeid", "notice", "currentpageindex", "1", "pagesize", "20").toString());
        // Destroyed here because tearDown only handles main and list.
        set.pause().stop().destroy();
    }

    @Test
    public void aTypesNotificationsSwitchOffAndOnAgainOnTheServer() throws Exception {
        // the settings' new-message notification row opens the switches per type
        tap(Robolectric.buildActivity(SettingActivity.class).setup().get().getWindow().getDecorView(), "新消息通知");
        Intent intent = lastStarted();
        assertEquals(MessageNotifySetActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MessageNotifySetActivity> set = Robolectric.buildActivity(MessageNotifySetActivity.class, intent).setup();
        ListView lv = set.get().findViewById(R.id.lv_message);
        // Three types must be listed in server order, and the second one, typeid waithandle in the
        // calls below, starts checked.
        await(() -> titles(lv).size() == 3);
        assertEquals("[通知公告, 待办提醒, 会议通知]", titles(lv).toString());
        assertTrue(((CheckedTextView) lv.getChildAt(1)).isChecked());

        // Each click toggles that type; the first must set isenable to 0 on the server.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        await(() -> call("message.provider.serverOperation", "method", "getEnableAndTop", "typeid", "waithandle").toString().contains("\"isenable\":0"));
        // Idling lets the first toggle's result reach the main thread before the second click, so
        // the second toggle starts from the updated state and must set isenable back to 1.
        shadowOf(Looper.getMainLooper()).idle();
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        await(() -> call("message.provider.serverOperation", "method", "getEnableAndTop", "typeid", "waithandle").toString().contains("\"isenable\":1"));
        set.pause().stop().destroy();
    }
}
