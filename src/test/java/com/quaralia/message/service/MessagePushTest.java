/*
 * Runs the push path end to end against a local broker and server session. The test caches the
 * push URL the server reports, opens the main activity, clicks the messages tab and waits for the
 * push service's start intent. Robolectric only records started services, so the test builds the
 * service from that intent by hand and waits until its client connects. It then asks the server to
 * send a message and lays out the tab's list repeatedly until the title appears, and finally
 * checks the unread count on the tab bar. setUp starts the broker before the server, and tearDown
 * stops them in the reverse order after the activity and service.
 */
package com.quaralia.message.service;

import static com.quaralia.app.ServerSession.await;
import static com.quaralia.app.ServerSession.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;
import com.quaralia.app.ServerSession;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainMessageFragment;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.message.config.MqttConfigManager;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import platformserver.PushBroker;

/**
 * Push through Debian's mosquitto: the messages tab starts the push service, which connects to the
 * broker the server names; a message the server sends shows on the tab with its unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePushTest {
    private PushBroker broker;
    private ServerSession session;
    /**
     * Set by the test once the activity is built and torn down in tearDown.
     */
    private ActivityController<MainActivity> main;
    /**
     * Built from the intent the messages tab started, not by the tab itself.
     */
    private ServiceController<MessageMqttService> service;

    @Before
    public void setUp() throws Exception {
        broker = PushBroker.start();
        session = new ServerSession();
    }

    @After
    public void tearDown() throws Exception {
        // The activity and service go first so their network clients close before the server and
        // broker they talk to stop.
        main.pause().stop().destroy();
        service.destroy();
        session.stop();
        broker.stop();
    }

    /** The server's app params, as the start-up caches them. */
    private String appParam(String key) throws Exception {
        return post("getappparams", "{}").replaceAll(".*\"" + key + "\":\"([^\"]*)\".*", "$1");
    }

    private String post(String endpoint, String params) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(session.server.baseUrl() + endpoint).openConnection();
        // setDoOutput makes HttpURLConnection send a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The JSON goes form-encoded in a single "params" field.
            out.write(("params=" + URLEncoder.encode(params, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a failing endpoint fails the test here.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aMessageSentOnTheUsersTopicShowsOnTheMessagesTab() throws Exception {
        // Must be cached before the activity starts, because the push config is built from this
        // value.
        CacheStore.put("message-mqtt-url", appParam("message-mqtt-url"));
        // a config an earlier login left is dropped, as the logout does
        MqttConfigManager.getInstance().setMqttConfig(null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = main.get().findViewById(R.id.ll_bottom);
        // Clicking the first tab is what starts the push service.
        tabs.getChildAt(0).performClick();
        EpointViewPager pager = main.get().findViewById(R.id.vp);
        MainMessageFragment tab = (MainMessageFragment) ((MainPagerAdapter) pager.getAdapter()).getItem(0);
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda store the intent; peek leaves it in the shadow's
        // queue.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null);
        assertEquals(MessageMqttService.class.getName(), started[0].getComponent().getClassName());
        // Start flags 0 and start id 1, as the system would pass for a first start.
        service = Robolectric.buildService(MessageMqttService.class, started[0]).create().startCommand(0, 1);
        // Waiting for the connection makes the subscription exist before the server sends.
        await(() -> service.get().mqttClient.isConnected());

        post("sendmessage", "{\"userguid\":\"u-0001\",\"typeid\":\"notice\",\"title\":\"消防演练\",\"content\":\"周五下午。\"}");
        View rv = tab.getView().findViewById(R.id.rv_module);
        await(() -> {
            // The list is not laid out by itself here, so each poll measures and lays it out at
            // 720 by 1280 to make it bind rows that find can search.
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 720, 1280);
            // Exactly one row must carry the title that was sent.
            return find(rv, "消防演练").size() == 1;
        });
        // the tab bar's unread total: one more than the two unread of the data file
        assertEquals(1, find(tabs.getChildAt(0), "3").size());
    }
}
