/*
 * Checks that the push config is built only once the push URL is cached, and that it subscribes to
 * the user's guid and to a common-message topic suffixed with that guid. It also checks that the
 * service posts a ReceiverEvent only for the common topic of the user its client was made for. The
 * test subscribes itself to the default EventBus mid-test, collects posted events in a list and
 * unsubscribes after each test.
 */
package com.quaralia.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.message.config.MqttConfigManager;
import com.quaralia.mqttshell.DefaultMqttShellClient;
import com.quaralia.mqttshell.MqttShellConfig;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Push config and message routing without a broker: the client is made but never connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class MessageMqttServiceTest {
    /**
     * Filled by onEvent; the assertions read it right after onMessageArrived returns, so they rely
     * on EventBus delivering on the posting thread.
     */
    public final List<ReceiverEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(ReceiverEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // The default bus is shared across tests, so leaving this instance registered would let
        // later posts reach it.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void onlyCommonMessagesOfTheClientsUserArePosted() throws Exception {
        UserSession.getInstance().setUserInfo("{\"userguid\":\"g1\"}");
        // No config exists while "message-mqtt-url" is absent from the cache.
        assertNull(MqttConfigManager.getInstance().getMqttConfig());
        CacheStore.put("message-mqtt-url", "tcp://127.0.0.1:1");
        MqttShellConfig config = MqttConfigManager.getInstance().getMqttConfig();
        // The bare user guid comes first, then the common topic with the same guid appended.
        assertEquals(Arrays.asList("g1", "topic-common-message-g1"), config.topics);

        EventBus.getDefault().register(this);
        MessageMqttService service = Robolectric.setupService(MessageMqttService.class);
        // The client is built from the g1 config and assigned directly; it is never connected, so
        // only the routing in onMessageArrived is exercised.
        service.mqttClient = new DefaultMqttShellClient(config, service);
        MqttMessage message = new MqttMessage("{\"title\":\"t\",\"typename\":\"n\"}".getBytes("UTF-8"));
        service.onMessageArrived("topic-common-message-g1", message);
        // The bare guid topic posts nothing, so one event in total is expected from these two
        // arrivals.
        service.onMessageArrived("g1", message);
        assertEquals(1, events.size());
        assertEquals(4099, events.get(0).code);
        // Paho's MqttMessage.toString() gives the payload as text, so the event carries the raw
        // JSON.
        assertEquals(message.toString(), events.get(0).extras.get("message"));

        // Another user: the old client's messages are dropped; after stop, a new config is made.
        UserSession.getInstance().setUserInfo("{\"userguid\":\"g2\"}");
        // The session user is now g2 but the client was made for g1, so this arrival is dropped
        // and the count stays at 1.
        service.onMessageArrived("topic-common-message-g1", message);
        assertEquals(1, events.size());
        // Stopping the service clears the stored config, so the next getMqttConfig builds one for
        // the current user, g2.
        MessageMqttService.stopMqttService(RuntimeEnvironment.getApplication());
        assertEquals("topic-common-message-g2", MqttConfigManager.getInstance().getMqttConfig().topics.get(1));
    }
}
