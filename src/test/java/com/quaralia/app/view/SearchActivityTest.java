/*
 * Walks from the contacts tab to SearchActivity under Robolectric: it builds MainActivity, selects
 * the third bottom tab, clicks the second right-hand text of that tab's nav bar, and builds
 * SearchActivity from the intent that started. A keyword search is awaited until the result list,
 * laid out at 720×1280, has one row, and that row's click must start ContactDetailActivity for
 * user u-0002. tearDown assumes both activities were built, then stops the ServerSession.
 */
package com.quaralia.app.view;

import static com.quaralia.app.ServerSession.await;
import static com.quaralia.app.ServerSession.find;
import static com.quaralia.app.ServerSession.lastStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;
import com.quaralia.app.ServerSession;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The search the contacts tab opens: a keyword finds the server's users, whose row opens their
 * detail; an empty keyword goes back to the prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private ServerSession session;
    private ActivityController<MainActivity> main;
    private ActivityController<SearchActivity> search;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession();
    }

    @After
    public void tearDown() {
        search.pause().stop().destroy();
        main.pause().stop().destroy();
        session.stop();
    }

    @Test
    public void aKeywordFindsUsersAndAnEmptyOneShowsThePrompt() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.ll_bottom)).getChildAt(2).performClick();
        EpointViewPager pager = main.get().findViewById(R.id.vp);
        MainContactFragment tab = (MainContactFragment) ((MainPagerAdapter) pager.getAdapter()).getItem(2);
        // The nav bar belongs to the fragment's view, so pageControl is read only once getView()
        // is non-null.
        await(() -> tab.getView() != null);
        tab.pageControl.getNbBar().getViewHolder().nbRightTexts[1].performClick();
        Intent intent = lastStarted();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        View root = search.get().getWindow().getDecorView();
        View rv = root.findViewById(R.id.rv_result);

        // onNbSearch is called directly; results come from the server, so the poll repeats layout
        // until exactly one row is bound.
        search.get().onNbSearch("李");
        await(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 720, 1280);
            return ((ViewGroup) rv).getChildCount() == 1;
        });
        // The single hit shows the phone number, and its userguid extra ties the row to server
        // user u-0002.
        assertEquals(1, find(rv, "13800000002").size());
        ((ViewGroup) rv).getChildAt(0).performClick();
        Intent detail = lastStarted();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("u-0002", detail.getStringExtra("userguid"));

        // The visibility checks follow with no await, so switching back to the prompt on an empty
        // keyword must happen synchronously.
        search.get().onNbSearch("");
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_prompt).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.sv_result).getVisibility());
    }
}
