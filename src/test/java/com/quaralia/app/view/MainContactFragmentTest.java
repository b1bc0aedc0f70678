/*
 * Drives the contacts tab inside a minimal host activity under Robolectric, against a local
 * platform server that setUp logs into. setUp starts the server and logs in, then stores the user
 * info returned by the contact plug-in's getUserInfo call and empties the Recent_Contact table. It
 * then builds the host and polls until the nested ContactFragment exists and has finished its
 * first refresh. Each test taps rows, sends back keys or toggles the recent list, and waits for
 * the refresh layout to go idle before it reads the breadcrumb adapter (trail) and the bound list
 * rows (names). tearDown destroys the activity before it stops the server.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.contact.db.ContactDbHelper;
import com.quaralia.contact.plugin.ContactProviderTest;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

/**
 * The contacts tab in a host page, with the plug-ins of plugin_provider as the app loads them,
 * logged in as zhangsan against the replacement platform server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactProviderTest.TestApp.class)
public class MainContactFragmentTest {
    /** A page holding the contacts tab, as the main screen's pager does. */
    public static class Host extends FrmBaseActivity {
        /**
         * The tab is added with commitNow, which runs the transaction synchronously, so setUp can
         * find it under R.id.baseContent as soon as setup() returns.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pageControl.setShowNbBar(false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.baseContent, MainContactFragment.newInstance()).commitNow();
        }
    }

    /**
     * Fields are rebuilt by setUp for every test; contacts is the child fragment found inside tab,
     * and every helper reads its views and adapters.
     */
    private PlatformServer server;
    private ActivityController<Host> controller;
    private MainContactFragment tab;
    private ContactFragment contacts;

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test, with port 0 passed to start.
        server = PlatformServer.start(0);
        ContactProviderTest.login(server);
        // The session takes the JSON that the plug-in's getUserInfo call returns, so the user's
        // own unit comes from the server's data.
        UserSession.getInstance().setUserInfo(ContactProviderTest.call("contact.provider.serverOperation",
                "method", "getUserInfo").result.toString());
        // Deleting every row of Recent_Contact makes each test start with an empty recent list;
        // the second test depends on it, because it expects exactly the one contact it opens.
        ContactDbHelper.getInstance().getWritableDatabase().delete("Recent_Contact", null, null);
        controller = Robolectric.buildActivity(Host.class).setup();
        tab = (MainContactFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.baseContent);
        // The condition assigns contacts as a side effect. It also waits for the refresh layout to
        // exist and for the first load to end, because the tests read the fragment's adapters
        // directly.
        await(() -> (contacts = (ContactFragment) tab.getChildFragmentManager().findFragmentById(R.id.fl_contact)) != null
                && contacts.refreshLayout != null && !contacts.refreshLayout.isRefreshing());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void tabShowsTheTopUnitsOpensUnitsAndBackGoesUp() throws Exception {
        assertEquals("[组织架构]", trail());
        assertEquals("[办公室, 财务处, 信息中心]", names());

        // Position 2 is the third top-level unit; opening it appends that unit to the trail, and
        // the list then shows its sub-unit before its person.
        tap(2);
        assertEquals("[组织架构, 信息中心]", trail());
        assertEquals("[运维科, 王五]", names());
        // The sub-unit is at position 0 of the current list, so tapping it goes one level deeper.
        tap(0);
        // zhangsan's second unit lists him too
        assertEquals("[组织架构, 信息中心, 运维科]", trail());
        assertEquals("[张三]", names());

        // Back inside a sub-unit is handled and pops one breadcrumb level.
        assertTrue(back());
        assertEquals("[组织架构, 信息中心]", trail());
        assertEquals("[运维科, 王五]", names());
        // Position 1 is now a person, so the tap starts ContactDetailActivity with the userguid
        // extra instead of loading a list.
        tap(1);
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("u-0003", detail.getStringExtra("userguid"));

        assertTrue(back());
        assertEquals("[办公室, 财务处, 信息中心]", names());
        // At the top level onBackKey returns false, so the key is left to the host.
        assertFalse(back());
    }

    @Test
    public void anOpenedContactJoinsTheRecentContactsWhichALongPressRemoves() throws Exception {
        // Opening the detail page directly with the same guid is what later puts this contact in
        // the recent list.
        ActivityController<ContactDetailActivity> page = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("userguid", "u-0003").putExtra("pageStyle", -1)).setup();
        View root = page.get().findViewById(android.R.id.content);
        await(() -> "王五".equals(((TextView) root.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("信息中心", ((TextView) root.findViewById(R.id.tv_info_value)).getText().toString());
        assertEquals(2, ((LinearLayout) root.findViewById(R.id.ll_menucontainer)).getChildCount());
        page.pause().stop().destroy();

        // The first right-hand text of the tab's nav bar switches between the organisation view
        // and the recent contacts.
        TextView toggle = tab.pageControl.getNbBar().getViewHolder().nbRightTexts[0];
        toggle.performClick();
        awaitLoaded();
        assertEquals(View.GONE, contacts.orientationRv.getVisibility());
        assertEquals("[王五]", names());

        // A long press opens a confirmation dialog, and its positive button removes the contact.
        // The poll then waits for the adapter to empty.
        item(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> contacts.verticalRv.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.fl_status).getVisibility());

        // back to the organisation, at the user's own unit
        toggle.performClick();
        // Switching back does not return to the root: the trail shows two levels, ending at the
        // session user's unit.
        awaitLoaded();
        assertEquals("[组织架构, 办公室]", trail());
        assertEquals("[张三, 赵六]", names());
    }

    private void tap(int position) throws Exception {
        item(position).performClick();
        awaitLoaded();
    }

    /**
     * The back key is sent straight to onBackKey as a synthesized ACTION_DOWN event. awaitLoaded
     * runs even when the key is not handled and returns at once if nothing is refreshing.
     */
    private boolean back() throws Exception {
        boolean handled = tab.onBackKey(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitLoaded();
        return handled;
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so position
     * must be a bound row.
     */
    private View item(int position) {
        return contacts.verticalRv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void awaitLoaded() throws Exception {
        await(() -> !contacts.refreshLayout.isRefreshing());
    }

    /**
     * Polls for up to 10000 ms. Each round advances the paused main looper by 20 ms of virtual
     * time and sleeps 10 ms of real time, so background work can post its results. A final 100 ms
     * idle lets posted updates such as row binding land before the caller asserts.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Each breadcrumb item is a map, and its ouname entry is the unit's shown name.
     */
    private String trail() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < contacts.orgAdapter.getItemCount(); i++) {
            names.add(contacts.orgAdapter.getItem(i).get("ouname"));
        }
        return names.toString();
    }

    /**
     * Reads the rows through item(), so every adapter position must be bound, or the lookup fails.
     */
    private String names() {
        RecyclerView list = contacts.verticalRv;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) item(i).findViewById(R.id.tv_contact_name)).getText().toString());
        }
        return names.toString();
    }
}
