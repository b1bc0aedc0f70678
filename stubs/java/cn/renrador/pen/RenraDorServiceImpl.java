package cn.renrador.pen;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.renrador.pen.model.RobotDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the smart-pen vendor SDK's pen service (a Bluetooth device driver, not to be had
 * here). Binding hands out the one pen service, later on the main thread as a service connection
 * comes. The service connects a pen that is in range (state 6), disconnects it (state 0) and
 * passes the points written with the connected pen to its callbacks. Which pens are in range and
 * what is written are a test's own calls: penInRange and write.
 */
public class RenraDorServiceImpl implements c {

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 6;

    private static final PenService SERVICE = new PenService();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public RenraDorServiceImpl(Context context) {
    }

    @Override
    public void bindRenraDorService(Context context, final ServiceConnection connection) {
        final ComponentName name = new ComponentName(context, RenraDorServiceImpl.class);
        handler.post(() -> connection.onServiceConnected(name, SERVICE));
    }

    @Override
    public void unBindRenraDorService(Context context, ServiceConnection connection) {
    }

    @Override
    public void startRenraDorService(Context context, boolean foreground) {
    }

    /** A pen comes within range of the device. */
    public static void penInRange(String name, String address) {
        SERVICE.pens.put(address, new RobotDevice(name, address));
    }

    /** Whether the device at the address is a pen in range. */
    public static boolean isPen(String address) {
        return SERVICE.pens.containsKey(address);
    }

    /** A point written with the connected pen: kind of pad, x, y, pressure, pen-down flag. */
    public static void write(int type, int x, int y, int pressure, byte keys) throws RemoteException {
        if (SERVICE.current == null) {
            return;
        }
        for (b callback : new ArrayList<>(SERVICE.callbacks)) {
            callback.a(type, x, y, pressure, keys);
        }
    }

    private static class PenService extends a_2.a {
        final Map<String, RobotDevice> pens = new LinkedHashMap<>();
        final List<b> callbacks = new ArrayList<>();
        RobotDevice current;

        @Override
        public synchronized void a(b callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public synchronized void b(b callback) {
            callbacks.remove(callback);
        }

        @Override
        public RobotDevice e() {
            return current;
        }

        @Override
        public void a() throws RemoteException {
            RobotDevice pen = current;
            current = null;
            if (pen != null) {
                notifyState(STATE_DISCONNECTED, pen.e());
            }
        }

        @Override
        public void a(String address) throws RemoteException {
            RobotDevice pen = pens.get(address);
            if (pen == null) {
                notifyState(STATE_DISCONNECTED, address);
                return;
            }
            current = pen;
            notifyState(STATE_CONNECTED, address);
        }

        @Override
        public void b(String command) {
        }

        private void notifyState(int state, String address) throws RemoteException {
            for (b callback : new ArrayList<>(callbacks)) {
                callback.a(state, address);
            }
        }
    }
}
