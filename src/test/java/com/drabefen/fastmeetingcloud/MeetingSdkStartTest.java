/*
 * Robolectric tests of the meeting layer's start-up. The first starts a PlatformServer on a free
 * port, stores it as the config-centre address and calls initSdk, then polls ConfigChannel until
 * the fetched settings arrive. The other two check ActivityStack against activity lifecycles and
 * ServerManager's history of connected servers.
 */
package com.drabefen.fastmeetingcloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.drabefen.manager.application.ActivityStack;
import com.drabefen.manager.config.ServerConfig;
import com.drabefen.manager.model.configCenter.ConfigModel;
import com.drabefen.manager.server.ServerAddress;
import com.drabefen.manager.server.ServerManager;
import com.drabefen.nativeapi.interfaces.ConfigChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import platformserver.PlatformServer;

/**
 * The meeting layer as the app's start sets it up: the config centre, the activity stack and the
 * meeting-server history.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingSdkStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startAsksConfigCentreForAddressesAndFeatures() throws Exception {
        PlatformServer server = PlatformServer.start(0);
        try {
            // baseUrl ends with a slash; the config-centre address is stored without it, while the
            // expected crash-report address is baseUrl followed by a path.
            String centre = server.baseUrl().substring(0, server.baseUrl().length() - 1);
            ServerConfig.updateAddress(app, Collections.singletonMap(ServerConfig.CONFIG_CENTER_ADDRESS, centre));
            HstLoginManager.getInstance().initSdk(app);
            // The settings arrive in the background, so this waits for max_video_count, giving up
            // after 200 tries of 50 ms, about ten seconds.
            for (int i = 0; i < 200 && ConfigChannel.getInstance().localGet("max_video_count") == null; i++) {
                Thread.sleep(50);
            }
            assertEquals("4", ConfigChannel.getInstance().localGet("max_video_count"));
            assertEquals("1", ConfigChannel.getInstance().localGet("record_enabled"));
            assertEquals(server.baseUrl() + "analysis/postCrashInfo", ServerConfig.getAddress("ANALYSIS_POST_CRASHINFO"));
            assertEquals(2, ConfigModel.getInstance().getFeatureVersion());
        } finally {
            server.stop();
        }
    }

    @Test
    public void activityStackFollowsActivities() {
        // A first activity is made so it can be checked as the top once the second is gone; before
        // is read after it is already counted.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        int before = ActivityStack.getInstance().getActivityCount();
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(before + 1, ActivityStack.getInstance().getActivityCount());
        assertEquals(page.get(), ActivityStack.getInstance().getTopActivity());
        // Pausing, stopping and destroying the second activity takes it off the stack again.
        page.pause().stop().destroy();
        assertEquals(before, ActivityStack.getInstance().getActivityCount());
        assertEquals(first.get(), ActivityStack.getInstance().getTopActivity());
    }

    @Test
    public void serverHistoryKeepsThreeNewestFirst() {
        ServerManager servers = ServerManager.getInstance();
        // ServerManager is shared, so any history left by earlier tests is removed first.
        for (ServerAddress old : servers.getHistory()) {
            servers.removeServer(old);
        }
        // b.local connects again last. Trace: a; b,a; c,b,a; d,c,b; b,d,c. Only three entries are
        // kept, newest first, without a duplicate.
        for (String host : new String[] {"a.local", "b.local", "c.local", "d.local", "b.local"}) {
            servers.connect(host, "1089");
        }
        assertEquals(Arrays.asList(new ServerAddress("b.local", "1089"), new ServerAddress("d.local", "1089"),
                new ServerAddress("c.local", "1089")), servers.getHistory());
        // With entries in the history, shouldUseDefaultServer answers false.
        assertEquals(false, servers.shouldUseDefaultServer());
    }
}
