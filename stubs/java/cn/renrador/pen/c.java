package cn.renrador.pen;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * Stand-in for the smart-pen vendor SDK's service starter (its obfuscated name as the SDK ships
 * it): starts the pen service and binds to it.
 */
public interface c {
    void bindRenraDorService(Context context, ServiceConnection connection);

    void unBindRenraDorService(Context context, ServiceConnection connection);

    void startRenraDorService(Context context, boolean foreground);
}
