/*
 * Hosts each chat fragment in a bare FragmentActivity and checks what it shows while the IM
 * channel's plug-in action is not registered. host adds the fragment with commitNow and idles the
 * main looper so the fragment's first load has run before the checks. Each test tears its host
 * down through pause, stop and destroy.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quaralia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The IM groups and "my computer" pages while no IM channel is enabled: both reach the channel's
 * plug-in, which is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPagesTest {

    private static ActivityController<FragmentActivity> host(Fragment page) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its views can be found as soon as host
        // returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void theGroupsPageShowsItsTwoEmptySectionsAndStopsRefreshing() {
        ActivityController<FragmentActivity> host = host(ChatGroupFragment.newInstance());
        ExpandableListView list = host.get().findViewById(R.id.elv);
        // There are exactly two sections, and the first header shows the organisation-group label
        // with a count of 0.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(host.get().getString(R.string.org_im_group) + " (0)",
                ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)).getText().toString());
        // Even though nothing was loaded, the refresh indicator has been stopped.
        assertFalse(((SwipeRefreshLayout) host.get().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        host.pause().stop().destroy();
    }

    @Test
    public void myComputerToastsThatTheChannelsPluginIsMissing() {
        ActivityController<FragmentActivity> host = host(ChatDeviceFragment.newInstance());
        host.get().findViewById(R.id.ll_computer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast carries the bridge's message for a missing action, naming the path it looked
        // up.
        assertEquals("plug-in action not found: qim.provider.openNewPage", ShadowToast.getTextOfLatestToast());
        host.pause().stop().destroy();
    }
}
