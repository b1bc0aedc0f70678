package cn.renrador.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the smart-pen vendor SDK's callback of its pen service (obfuscated names as the
 * SDK ships them). a(int, String): a pen's connection state (0 disconnected, 6 connected);
 * a(int, int, int, int, byte): a point written with the pen (kind of pad, x, y, pressure, pen-down
 * flag); b(int): the pen's battery. The others are the service's other reports (offline notes,
 * firmware, pages, settings).
 */
public interface b extends IInterface {

    void a(int state, String address) throws RemoteException;

    void a(int type, int x, int y, int pressure, byte keys) throws RemoteException;

    void a(int hoverPattern, float x, float y, int pressure, byte keys, int timestamp) throws RemoteException;

    void a(String json) throws RemoteException;

    void a(String name, int size, int type) throws RemoteException;

    void a(String header, byte[] data) throws RemoteException;

    void b(String error) throws RemoteException;

    void a(int event) throws RemoteException;

    void a(int current, int total) throws RemoteException;

    void a(int progress, int total, String info) throws RemoteException;

    void a() throws RemoteException;

    void a(byte[] result) throws RemoteException;

    void b() throws RemoteException;

    void b(byte[] result) throws RemoteException;

    void b(int progress, int total, String info) throws RemoteException;

    void c() throws RemoteException;

    void b(int power) throws RemoteException;

    void c(int current, int total) throws RemoteException;

    void a(long page) throws RemoteException;

    void c(int result) throws RemoteException;

    void d(int result) throws RemoteException;

    void e(int result) throws RemoteException;

    void f(int result) throws RemoteException;

    void g(int result) throws RemoteException;

    void a(String currentVersion, String requestVersion) throws RemoteException;

    void i(int sleepType) throws RemoteException;

    void h(int minute) throws RemoteException;

    void b(int xy, int error) throws RemoteException;

    void a(boolean support) throws RemoteException;

    /** The callback's local binder. */
    abstract class a extends Binder implements b {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
