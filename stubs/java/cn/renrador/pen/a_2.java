package cn.renrador.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.renrador.pen.model.RobotDevice;

/**
 * Stand-in for the smart-pen vendor SDK's pen service interface (obfuscated names as the SDK ships
 * them): a(b)/b(b) register and unregister a callback, e() the connected pen, a(String) connects
 * the pen with that address, a() disconnects it, b(String) sends it a command.
 */
public interface a_2 extends IInterface {

    void a(b callback) throws RemoteException;

    void b(b callback) throws RemoteException;

    RobotDevice e() throws RemoteException;

    void a() throws RemoteException;

    void a(String address) throws RemoteException;

    void b(String command) throws RemoteException;

    /** The service's local binder. */
    abstract class a extends Binder implements a_2 {

        /** The service behind a binder the pen service handed out. */
        public static a_2 a(IBinder binder) {
            return (a_2) binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
