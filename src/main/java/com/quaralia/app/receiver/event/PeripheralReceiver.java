/*
 * Turns peripheral broadcasts into PeripheralEvent values and reacts according to peripheralLevel.
 * dispatch gets an event from the first handler that returns one. It keeps connected devices in
 * pendingEvents and drops them on disconnect. applyLevel then ignores a new connection, toasts it,
 * shows a dialog or ends the process. Confirming a dialog can open the next pending one, and
 * checkPending replays pending events for a caller.
 */
package com.quaralia.app.receiver.event;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.AppApplication;
import com.quaralia.app.R;
import com.quaralia.app.receiver.event.handler.BluetoothHandler;
import com.quaralia.app.receiver.event.handler.EventHandler;
import com.quaralia.app.receiver.event.handler.HeadsetHandler;
import com.quaralia.app.receiver.event.handler.SdCardHandler;
import com.quaralia.app.receiver.event.handler.UsbHandler;
import com.quaralia.app.view.InitActivity;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.ui.widget.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <h3>处理外设是否接带来的处理</h3>
 * <ul>
 * <li>0 - 外设连接不处理，拔出不关闭应用。</li>
 * <li>1 - [默认]外设连接时提示外设的名字，然后连接/拔出不采取后续操作。</li>
 * <li>2 - 外设连接时提示外设列表，每次关闭提示框时，如果还存在未关闭的提示，那么把未关闭的弹出显示，直到所有的框都被关闭。拔出不关闭应用。</li>
 * <li>3 - 和2一样，只是无法关闭，除非拔出外设。</li>
 * <li>4 - 外设连接时直接关闭应用。</li>
 * </ul>
 * <p/>
 * 提供扩展Handler，用于处理一些特殊类型的外设处理逻辑
 */

public class PeripheralReceiver implements EventHandler, FrmBroadcastReceiver.ReceiveCallback {
    // 0 - 不处理/1 - 外设连接提示一次/2 - 连续提示/3 - 睡眠式提示/4 - app强退
    public static int peripheralLevel = 1;

    static {
        // The id is 0 when no app_peripheral_level string exists, and level 1 is kept; 1 is also
        // passed as the fallback for parsing.
        int level = ResManager.getStringInt("app_peripheral_level");
        if (level != 0) {
            peripheralLevel = NumberUtil.parseInt(AppContext.getContext().getString(level), 1);
        }
    }

    /**
     * Created after peripheralLevel is set, because static initializers run in the order they are
     * written.
     */
    public static PeripheralReceiver INSTANCE = new PeripheralReceiver();

    /**
     * Screens on which dialogs that check this list stay hidden. It is matched by exact class, so
     * subclasses are not covered.
     */
    protected List<? extends Class<? extends Activity>> allowedActivities = Arrays.asList(InitActivity.class);

    /**
     * Order matters, because handle stops at the first non-null event, so at most one handler
     * claims an intent.
     */
    protected List<EventHandler> handlers = Arrays.asList(new SdCardHandler(), new BluetoothHandler(), new HeadsetHandler(), new UsbHandler());

    /**
     * Connected, not yet removed events in arrival order, with duplicates kept out by equals.
     */
    protected List<PeripheralEvent> pendingEvents = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;

        dispatch(context, intent);
    }

    @Nullable
    @Override
    public PeripheralEvent handle(@NonNull Context context, @NonNull Intent intent) {
        for (EventHandler handler : handlers) {
            PeripheralEvent event = handler.handle(context, intent);
            if (event != null) {
                return event;
            }
        }
        return null;
    }

    public void dispatch(Context context, Intent intent) {
        PeripheralEvent event = handle(context, intent);
        if (event != null) {
            // A connect that equals a pending event shows no second tip.
            if (event.connected) {
                if (!pendingEvents.contains(event)) {
                    pendingEvents.add(event);
                    applyLevel(event);
                }
            } else if (event.type == 0 && TextUtils.isEmpty(event.key) && TextUtils.isEmpty(event.title) && !event.connected) {
                //还原所有蓝牙
                Iterator<PeripheralEvent> iterator = pendingEvents.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().type == 0) {
                        iterator.remove();
                    }
                }
            } else {
                // Removes the stored connect event that equals this disconnect; if none matches,
                // nothing changes.
                pendingEvents.remove(event);
            }
        }
    }

    protected PeripheralReceiver() {
    }

    /**
     * Levels 0 and 1, and any unknown value, mark the event handled at once. Levels 2 and 3 leave
     * it unhandled until a non-force confirm or removal.
     */
    protected void applyLevel(@NonNull PeripheralEvent event) {
        switch (peripheralLevel) {
            case 0:
                event.handled = true;
                break;
            case 2:
                showDialog(event, false, true);
                break;
            case 3:
                showDialog(event, true, true);
                break;
            case 4:
                exitApp();
                break;
            default:
                event.handled = true;
                ToastUtil.show(tipText(event));
                break;
        }
    }

    String tipText(@NonNull PeripheralEvent event) {
        return String.format(AppContext.getContext().getString(R.string.peripheral_tip), event.title);
    }

    protected void showDialog(final PeripheralEvent event, final boolean force, final boolean checkAllowed) {
        showDialog(event, force, checkAllowed, null);
    }

    /**
     * Returns without a dialog, and without calling callback, when there is no current activity,
     * or when checkAllowed is set and the current screen is in allowedActivities.
     */
    protected void showDialog(final PeripheralEvent event, final boolean force, final boolean checkAllowed, @Nullable final ResponseCallback callback) {
        String tip = tipText(event);

        Activity activity = AppApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (checkAllowed) {
            Class currentClass = activity.getClass();
            if (allowedActivities.contains(currentClass)) {
                return;
            }
        }

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In force mode the event is never marked handled; it goes away only when dispatch
                // removes it on disconnect.
                if (!force) {
                    event.handled = true;
                }
                if (!pendingEvents.isEmpty()) {
                    if (force) {
                        // Re-shows the newest pending event, so at level 3 the dialog keeps coming
                        // back while any device stays connected.
                        showDialog(pendingEvents.get(pendingEvents.size() - 1), true, checkAllowed);
                        return;
                    } else {
                        for (PeripheralEvent pendingEvent : pendingEvents) {
                            if (!pendingEvent.handled) {
                                // Shows the oldest pending event that is still unhandled. The
                                // callback runs only once all are handled.
                                showDialog(pendingEvent, false, checkAllowed);
                                return;
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
        };
        DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        };

        if (force) {
            DialogUtil.showConfirmDialog(activity, AppContext.getContext().getString(R.string.prompt), tip + AppContext.getContext().getString(R.string.peripheral_force_tip_suffix), false, AppContext.getContext().getString(R.string.peripheral_removed), AppContext.getContext().getString(R.string.exit_app), confirmListener, exitListener);
        } else {
            DialogUtil.showConfirmDialog(activity, AppContext.getContext().getString(R.string.prompt), tip, false, AppContext.getContext().getString(R.string.peripheral_of_access), AppContext.getContext().getString(R.string.exit_app), confirmListener, exitListener);
        }
    }

    /**
     * With level 2 or 3 and a non-empty list, shows the oldest event, forced at level 3, and skips
     * the allowed-screen check. Otherwise it calls back at once.
     */
    public void checkPending(@Nullable final ResponseCallback callback) {
        if ((peripheralLevel == 2 || peripheralLevel == 3) && !pendingEvents.isEmpty()) {
            showDialog(pendingEvents.get(0), peripheralLevel == 3, false, callback);
        } else {
            if (callback != null) {
                callback.onResponse(null);
            }
        }
    }

    protected void exitApp() {
        // Ends the whole process with status 0; it is protected, so a subclass can replace it.
        System.exit(0);
    }
}
