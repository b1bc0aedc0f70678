/*
 * Exercises two custom widgets inside a plain activity. swiped builds a two-page EpointViewPager,
 * lays it out at 480×800 and replays a right-to-left drag. One test uses it to compare the page
 * reached with sliding on and off, and confirms that setCurrentItem still moves a locked pager.
 * The other test checks that SwitchButton tells its listener only of real changes of state,
 * whether made in code or by a click.
 */
package com.quaralia.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.ui.widget.viewpager.ViewPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetBehaviourTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The returned pager is on item 1 if the drag was accepted and still on item 0 if it was
     * refused.
     */
    private EpointViewPager swiped(boolean canSlide) {
        EpointViewPager pager = new EpointViewPager(activity, null);
        List<ViewPagerAdapter.PagerItem> pages = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            final View view = new View(activity);
            pages.add(new ViewPagerAdapter.PagerItem() {
                @Override
                public View getView() {
                    return view;
                }
            });
        }
        pager.setAdapter(new ViewPagerAdapter(pages));
        pager.setCanSlide(canSlide);
        activity.setContentView(pager);
        // Layout is done by hand, so the pager has its 480-pixel width before any touch arrives.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        // The gesture is a down at x=400, then 18 moves in 20-pixel steps from 380 to 40, then an
        // up at 40. That is a 360-pixel leftward drag, three quarters of the width.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
        for (int x = 380; x >= 40; x -= 20) {
            // Event time grows with the distance covered, t+20 at x=380 up to t+360 at x=40, so
            // every move is later than the last and the up at t+400 comes last.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, 400, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 40, 400, 0));
        return pager;
    }

    @Test
    public void pagerRefusesSwipesButNotCodeWhenSlidingIsOff() {
        assertEquals(1, swiped(true).getCurrentItem());
        EpointViewPager locked = swiped(false);
        assertEquals(0, locked.getCurrentItem());
        // Locking blocks only touch, so a page change made in code must still go through.
        locked.setCurrentItem(1, false);
        assertEquals(1, locked.getCurrentItem());
    }

    @Test
    public void switchReportsEachChangeOfState() {
        final SwitchButton button = new SwitchButton(activity, null);
        final List<Boolean> heard = new ArrayList<>();
        button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                assertSame(button, switchButton);
                heard.add(isChecked);
            }
        });
        button.setChecked(true);
        // Repeating the same state must not notify, so the list holds a single true before the
        // click.
        button.setChecked(true);
        // The click toggles back to unchecked and reports false, which gives [true, false].
        button.performClick();
        assertEquals("[true, false]", heard.toString());
        assertEquals(false, button.isChecked());
    }
}
