/*
 * Checks the page scaffolding that FrmBaseActivity and FrmBaseFragment build under Robolectric:
 * nav bar, content area, loading overlay, status page, search bar, swipe-back and restore from
 * saved state. Page records each nav-bar and search callback as a string in calls, so tests
 * compare the list's toString. ContentFragment fills its own content with a one-line layout.
 * page() runs the activity through setup, so it is created, started and resumed before any
 * assertion.
 */
package com.quaralia.ui.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.quaralia.ui.baseactivity.control.StatusViewControl;
import com.quaralia.ui.baseactivity.control.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class FrmBaseActivityTest {

    /**
     * A page that records what its nav bar and search bar tell it.
     */
    public static class Page extends FrmBaseActivity {
        /**
         * One entry per callback in arrival order, such as "left", "right 0", "search zhang" or
         * "clear".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The layout and title are set after super.onCreate. The title set here is what the
            // nav bar's tvTitle later shows.
            super.onCreate(savedInstanceState);
            setLayout(android.R.layout.simple_list_item_1);
            setTitle("Feedback");
        }

        @Override
        public void onNbLeft(View view) {
            calls.add("left");
        }

        @Override
        public void onNbRight(View view, int index) {
            // index is the slot position. nbRightTexts[0] reports 0 and nbRightImages[1] reports
            // 1.
            calls.add("right " + index);
        }

        @Override
        public void onNbSearch(String keyword) {
            calls.add("search " + keyword);
        }

        @Override
        public void onNbSearchClear() {
            calls.add("clear");
        }
    }

    public static class ContentFragment extends FrmBaseFragment {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The layout set here becomes the fragment's content, which the test later finds
            // through text1.
            setLayout(android.R.layout.simple_list_item_1);
        }
    }

    private static Page page(Intent intent) {
        // A null intent gives a page with default settings. setup() drives the activity up to
        // resumed.
        return Robolectric.buildActivity(Page.class, intent).setup().get();
    }

    @Test
    public void navBarButtonsReachThePageAndLoadingShowsAndHides() {
        Page page = page(null);
        TitleBar.ViewHolder holder = page.getNbViewHolder();
        ViewGroup column = (ViewGroup) page.findViewById(R.id.root_layout);
        // The nav bar root must be the first child of root_layout. The layout's TextView must be
        // the first child of baseContent.
        assertSame(page.pageControl.getNbBar().getNbRoot(), column.getChildAt(0));
        assertTrue(((ViewGroup) page.findViewById(R.id.baseContent)).getChildAt(0) instanceof TextView);
        assertEquals("Feedback", holder.tvTitle.getText().toString());

        // The left button and two right slots are shown and then clicked in this order. calls must
        // hold one entry per click in the same order.
        holder.nbLeft.setText("Cancel");
        holder.nbLeft.setVisibility(View.VISIBLE);
        holder.nbRightTexts[0].setVisibility(View.VISIBLE);
        holder.nbRightImages[1].setVisibility(View.VISIBLE);
        holder.nbLeft.performClick();
        holder.nbRightTexts[0].performClick();
        holder.nbRightImages[1].performClick();
        assertEquals("[left, right 0, right 1]", page.calls.toString());

        // The loading view starts GONE. showLoading shows it with the given text, and hideLoading
        // sets it back to GONE.
        View loading = page.findViewById(R.id.frm_page_loading);
        assertEquals(View.GONE, loading.getVisibility());
        page.showLoading("Saving");
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("Saving", ((TextView) page.findViewById(R.id.frm_page_loading_text)).getText().toString());
        page.hideLoading();
        assertEquals(View.GONE, loading.getVisibility());

        // A click on the back icon finishes the page.
        holder.backIcon.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageStyleMinusOneHidesTheNavBarOfActivityAndFragmentPages() {
        // A pageStyle extra of -1 hides the activity's top bar.
        Page page = page(new Intent().putExtra("pageStyle", -1));
        assertEquals(View.GONE, page.pageControl.getTopBarView().getVisibility());

        page = page(null);
        // The fragment gets pageStyle -1 through its arguments. Only the fragment's own bar is
        // hidden, while the host page's bar stays visible, so the setting belongs to each page
        // control.
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putInt("pageStyle", -1);
        fragment.setArguments(args);
        // commitNow adds the fragment at once, so its view and pageControl exist before the
        // assertions below.
        page.getSupportFragmentManager().beginTransaction().add(R.id.baseContent, fragment).commitNow();
        assertEquals(View.VISIBLE, page.pageControl.getTopBarView().getVisibility());
        assertEquals(View.GONE, fragment.pageControl.getTopBarView().getVisibility());
        assertSame(fragment, fragment.pageControl.getFragment());
        assertNotNull(fragment.findViewById(android.R.id.text1));
    }

    @Test
    public void statusPageReplacesContentUntilHiddenAndResetGoesBackToThePageOwn() {
        Page page = page(null);
        StatusViewControl status = page.pageControl.getStatusPage();
        View frame = page.findViewById(R.id.frm_status);
        View content = page.findViewById(R.id.baseContent);
        // Status 0 shows the status frame with its text and hides baseContent. hide() reverses
        // both.
        status.showStatus(0);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("网络未连接", ((TextView) frame.findViewById(R.id.frm_status_text)).getText().toString());
        status.hide();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());

        // A second StatusViewControl over a separate frame and list replaces the page's own
        // control. showStatus with a custom text hides the list. resetStatus shows the list again
        // and restores the original control.
        FrameLayout listFrame = new FrameLayout(page);
        View list = new View(page);
        StatusViewControl listStatus = new StatusViewControl(page.pageControl, listFrame, list);
        page.pageControl.setStatusControl(listStatus);
        page.pageControl.getStatusPage().showStatus(0, "no members");
        assertEquals(View.GONE, list.getVisibility());
        page.pageControl.resetStatus();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertSame(status, page.pageControl.getStatusPage());
    }

    @Test
    public void searchBarSendsSearchAndClearToThePageOrItsClicksToAListener() {
        Page page = page(null);
        // The search bar is built on the page's control, and after init its edit field can be
        // found in the page.
        SearchBar bar = new SearchBar(page.pageControl);
        bar.init();
        EditText edit = (EditText) page.findViewById(R.id.frm_searchbar_edit);
        // The editor action sends the keyword trimmed, " zhang " becoming "zhang". Emptying the
        // text then sends a clear.
        edit.setText(" zhang ");
        edit.onEditorAction(0);
        edit.setText("");
        assertEquals("[search zhang, clear]", page.calls.toString());

        final List<View> clicked = new ArrayList<>();
        // Once a click listener is set, clicks on both the edit field and the search button reach
        // it, the button's click second. The edit field is no longer focusable, so it acts only as
        // a button.
        bar.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        });
        edit.performClick();
        bar.searchButton.performClick();
        assertEquals(2, clicked.size());
        assertSame(bar.searchButton, clicked.get(1));
        assertFalse(edit.isFocusable());
    }

    @Test
    public void swipeFromTheLeftEdgeClosesThePageUnlessSwipeBackIsOff() {
        Page page = page(null);
        // The same swipe is tried with swipe-back off and then on, and only the second finishes
        // the page.
        page.pageControl.setSwipeBackEnable(false);
        swipe(page);
        assertFalse(page.isFinishing());
        page.pageControl.setSwipeBackEnable(true);
        swipe(page);
        assertTrue(page.isFinishing());
    }

    /**
     * The gesture starts at x = 2, next to the left edge, at y = 300, and lifts 100 ms later at
     * 60% of the decor view's width.
     */
    private static void swipe(Page page) {
        int width = page.getWindow().getDecorView().getWidth();
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width * 0.6f, 300, 0));
    }

    @Test
    public void pageBroughtBackFromSavedStateRestartsTheApp() {
        // Passing a non-null Bundle to create() makes the page look restored from saved state. It
        // then starts InitActivity with NEW_TASK | CLEAR_TASK and finishes itself.
        Page page = Robolectric.buildActivity(Page.class).create(new Bundle()).get();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("com.quaralia.app.view.InitActivity", started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertTrue(page.isFinishing());
    }
}
