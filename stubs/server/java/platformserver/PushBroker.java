/*
 * The replacement of the push server's broker: Debian's mosquitto on a free loopback port, and the
 * publishing of a message to a user's topic. The platform server hands its URI to the app as the
 * commonparams value "message-mqtt-url" ("{mqtt}" in the data file).
 */
package platformserver;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PushBroker {
    private static PushBroker running;

    private final Process process;
    private final int port;

    private PushBroker(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    /** Starts mosquitto on a free port of 127.0.0.1 and waits until it takes connections. */
    public static synchronized PushBroker start() throws IOException, InterruptedException {
        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        Process process = new ProcessBuilder("mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                running = new PushBroker(process, port);
                return running;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        process.destroy();
        throw new IOException("mosquitto did not start on port " + port);
    }

    /** The running broker's URI, or "" when none runs. */
    static synchronized String uri() {
        return running == null ? "" : "tcp://127.0.0.1:" + running.port;
    }

    /** Publishes payload to topic on the running broker; false when none runs. */
    static synchronized boolean publish(String topic, String payload) throws MqttException {
        if (running == null) return false;
        MqttClient client = new MqttClient(uri(), MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
        return true;
    }

    public synchronized void stop() throws InterruptedException {
        synchronized (PushBroker.class) {
            if (running == this) running = null;
        }
        process.destroy();
        process.waitFor();
    }
}
