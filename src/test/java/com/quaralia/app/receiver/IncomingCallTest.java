/*
 * Follows the incoming-call popup on a ServerSession. First the setting screen syncs the
 * organisation and switches the popup on. Then PHONE_STATE broadcasts start PhoneService. Setup
 * grants the phone and call-log permissions and overlay drawing before any component runs, and the
 * session is stopped after each test. The test runs the service by hand with each started intent
 * and watches the window from PhoneWindowManager appear and close.
 */
package com.quaralia.app.receiver;

import static com.quaralia.app.ServerSession.await;
import static com.quaralia.app.ServerSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.ServerSession;
import com.quaralia.app.service.PhoneService;
import com.quaralia.app.view.ComingCallSettingActivity;
import com.quaralia.app.widget.PhoneWindowManager;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.config.ConfigKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Incoming calls: the setting screen syncs the organisation and switches the popup on; a ringing
 * PHONE_STATE broadcast then shows the caller's name and unit, and the end of the call closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private ServerSession session;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        session = new ServerSession();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Sends PHONE_STATE as Android does with the phone in state, and runs the window service it starts. */
    private Intent ring(int state, String number) throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The call state is set on the TelephonyManager before the broadcast because the broadcast
        // carries only the number.
        shadowOf(tm).setCallState(state);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", number));
        // peek leaves the intent queued for the get that follows, which takes it off the queue.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PhoneService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void aRingingNumberOfTheOrganisationShowsItsUserUntilTheCallEnds() throws Exception {
        ActivityController<ComingCallSettingActivity> set = Robolectric.buildActivity(ComingCallSettingActivity.class).setup();
        View root = set.get().getWindow().getDecorView();
        // Before the organisation is synced, tapping the switch leaves it off.
        tap(root, "来电时显示来电人信息");
        assertFalse("1".equals(CacheStore.getValue(ConfigKeys.getComingCallKey())));
        // a tap right after another is dropped
        shadowOf(Looper.getMainLooper()).idle();
        // The sync asks for confirmation in an AlertDialog, which is accepted with its positive
        // button.
        tap(root, "同步组织架构");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView synTime = root.findViewById(R.id.tv_syn_time);
        // The sync time label is filled once the sync has finished.
        await(() -> synTime.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        tap(root, "来电时显示来电人信息");
        // After the sync, the same tap switches the popup on.
        assertEquals("1", CacheStore.getValue(ConfigKeys.getComingCallKey()));
        // The setting screen is taken through pause, stop and destroy before the calls come in.
        set.pause().stop().destroy();

        Intent call = ring(TelephonyManager.CALL_STATE_RINGING, "13800000002");
        // The info extra is the caller's name and unit, taken from the synced organisation and
        // joined by two spaces.
        assertEquals("李四  财务处", call.getStringExtra("info"));
        // The service is created and then started with flags 0 and start id 1, as the system would
        // for a first start.
        ServiceController<PhoneService> window = Robolectric.buildService(PhoneService.class, call).create().startCommand(0, 1);
        await(PhoneWindowManager::isWindowShowing);

        // The same service gets the idle-state intent as start id 2, and that intent closes the
        // window.
        window.withIntent(ring(TelephonyManager.CALL_STATE_IDLE, "")).startCommand(0, 2);
        await(() -> !PhoneWindowManager.isWindowShowing());
        window.destroy();
    }
}
