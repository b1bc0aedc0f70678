/*
 * Robolectric tests that join a meeting through PluginBridge's joinmeeting action and then drive
 * the MeetingRoomActivity it starts: roster rows, local video, the host closing the room, failed
 * joins, telephone members, a document upload onto a whiteboard, smart-pen strokes, BLE pen
 * scanning and terminal binding. invokeJoin builds the parameter map and calls the bridge, join
 * checks the started intent and builds the activity from it, and idle runs the main looper for one
 * second so posted callbacks have run before each assertion. The models are shared singletons, so
 * leaveRoom leaves any open room and resets the phone listener and upload instance after every
 * test.
 */
package com.drabefen.fastmeetingcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.view.MeetingRoomActivity;
import com.drabefen.fastmeetingcloud.view.VideoScreenView;
import com.drabefen.manager.meeting.TerminalConnector;
import com.drabefen.manager.model.FileUploadModel;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.PhoneCallModel;
import com.drabefen.manager.pen.RenraDorManager;
import com.drabefen.manager.pen.RenraDorScanner;
import com.drabefen.manager.share.WhiteBoard;
import com.drabefen.manager.share.WhiteBoardModel;
import com.drabefen.nativeapi.adaptor.CallUserInfo;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;
import com.drabefen.nativeapi.interfaces.UserManager;
import com.quaralia.plugin.bridge.PluginBridge;

import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.RenraDorServiceImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A meeting joined from the app through the hst plug-in's action, against the stand-in meeting
 * core: the room screen, its roster and video, and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomTest {
    /**
     * A plain Activity built and resumed per test instance; the bridge is invoked with it, so the
     * room intent lands on its shadow's started-activity queue.
     */
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by join and read by leaveRoom, which leaves and destroys a room still open when a test
     * ends.
     */
    private ActivityController<MeetingRoomActivity> roomController;

    /** Leaves a room a test stayed in, so the next test enters an empty one. */
    @After
    public void leaveRoom() {
        // Skips tests that never joined and rooms already destroyed; a room that is only
        // finishing, as after the host closes it, still gets the leave click and destroy.
        if (roomController != null && !roomController.get().isDestroyed()) {
            roomController.get().findViewById(R.id.btn_leave).performClick();
            roomController.destroy();
        }
        // Both are singletons, so without this one test's listener or upload state would carry
        // into the next test.
        PhoneCallModel.getInstance().clearListener();
        FileUploadModel.clearInstance();
    }

    /**
     * keyValues is read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key. serverip and port go in first, so a pair with the same key replaces them.
     */
    private void invokeJoin(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("serverip", "127.0.0.1");
        params.put("port", "1089");
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // idle follows so work the join posts to the main looper has run before the caller looks
        // at toasts or started activities.
        PluginBridge.getInstance().invoke(app, ".provider.joinmeeting", params, null);
        idle();
    }

    /**
     * Joins by user name and password and returns the room screen's controller, failing the test
     * if the bridge started any other activity.
     */
    private ActivityController<MeetingRoomActivity> join(String roomId) {
        invokeJoin("method", "userEnterRoom", "username", "zhangsan", "userpwd", "111111", "roomid", roomId);
        // Robolectric records started intents without launching them, so the room is built here
        // from that intent and setup runs its lifecycle through resume.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetingRoomActivity.class.getName(), opened.getComponent().getClassName());
        roomController = Robolectric.buildActivity(MeetingRoomActivity.class, opened).setup();
        idle();
        return roomController;
    }

    /**
     * Advances the main looper's clock by one second, running every task due within it, delayed
     * ones included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the user-name text of one roster row; in these tests row 0 is the local user.
     */
    private static String rowName(Activity room, int row) {
        ViewGroup users = room.findViewById(R.id.ll_users);
        return ((TextView) users.getChildAt(row).findViewById(R.id.tv_username)).getText().toString();
    }

    @Test
    public void joinShowsTheLocalUserThenAnotherMemberAndLeavingReturnsToTheApp() {
        ActivityController<MeetingRoomActivity> controller = join("8001");
        MeetingRoomActivity room = controller.get();

        assertEquals("项目周会", ((TextView) room.findViewById(R.id.tv_room_title)).getText().toString());
        ViewGroup users = room.findViewById(R.id.ll_users);
        // Right after joining, the roster holds only the local user.
        assertEquals(1, users.getChildCount());
        // The local row begins with the user name and also carries the local-user mark string.
        assertTrue(rowName(room, 0), rowName(room, 0).startsWith("zhangsan"));
        assertTrue(rowName(room, 0).contains(room.getString(R.string.local_user_mark)));
        // The local video frame's first child is a VideoScreenView already bound to the local
        // user's id.
        VideoScreenView local = (VideoScreenView) ((ViewGroup) room.findViewById(R.id.fl_local_video)).getChildAt(0);
        assertEquals(UserManager.getInstance().getLocalUserID(), local.getVideoInfo().getUserId());

        // Another member enters through the current conference state; after idle the roster has a
        // second row for them.
        MeetingRoomConfState.current().enterUser("李四", (byte) 3);
        idle();
        assertEquals(2, users.getChildCount());
        assertEquals("李四", rowName(room, 1));

        // Leaving finishes the screen, and once it is destroyed the local user, the current room
        // id and the conference state are all cleared.
        room.findViewById(R.id.btn_leave).performClick();
        assertTrue(room.isFinishing());
        controller.destroy();
        assertNull(UserManager.getInstance().getLocalUser());
        assertEquals(0, ConfDataContainer.getInstance().getCurrentRoomInfo().roomID);
        assertNull(MeetingRoomConfState.current());
    }

    @Test
    public void theHostClosingTheRoomClosesTheRoomScreen() {
        MeetingRoomActivity room = join("8001").get();
        // Closing from the meeting model, without the leave button, must finish the screen, toast
        // the room-closed string and clear the local user.
        MeetingModel.getInstance().closeRoom();
        idle();
        assertTrue(room.isFinishing());
        assertEquals(room.getString(R.string.meeting_room_closed), ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().getLocalUser());
    }

    @Test
    public void aWrongRoomPasswordOrAnUnknownRoomIsNotEntered() {
        // pwdEnterRoom joins by display name and room password. The two failures toast different
        // numeric codes in parentheses, and neither starts an activity nor sets a local user.
        invokeJoin("method", "pwdEnterRoom", "displayname", "张三", "roomid", "8002", "roompwd", "1234");
        assertEquals("进入会议失败(2)", ShadowToast.getTextOfLatestToast());
        invokeJoin("method", "userEnterRoom", "username", "zhangsan", "userpwd", "111111", "roomid", "9999");
        assertEquals("进入会议失败(1)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(UserManager.getInstance().getLocalUser());
    }

    @Test
    public void theLocalCameraOpensAndClosesFromTheRoster() {
        // Two cameras are registered, index 0 with default info and index 1 facing front, so the
        // room has cameras to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        MeetingRoomActivity room = join("8001").get();
        // A second member is entered first so the local row is not the only row when the camera is
        // toggled.
        MeetingRoomConfState.current().enterUser("李四", (byte) 2);
        idle();
        long localId = UserManager.getInstance().getLocalUserID();
        ViewGroup users = room.findViewById(R.id.ll_users);

        // Clicking the local row's video icon opens the local camera: channel 0 reaches state 2,
        // the local stream takes the first slot of ll_videos and the icon switches to the pressed
        // drawable.
        users.getChildAt(0).findViewById(R.id.iv_video).performClick();
        idle();
        assertEquals(2, UserManager.getInstance().getLocalUser().vclmgr.getChannelState(0));
        VideoScreenView first = (VideoScreenView) ((ViewGroup) room.findViewById(R.id.ll_videos)).getChildAt(0);
        assertEquals(localId, first.getVideoInfo().getUserId());
        ImageView video = users.getChildAt(0).findViewById(R.id.iv_video);
        assertEquals(R.drawable.toolbar_localcam_pressed, shadowOf(video.getDrawable()).getCreatedFromResId());

        // A second click on the same icon closes the camera, putting channel 0 back to 0 and
        // unbinding the video slot.
        video.performClick();
        idle();
        assertEquals(0, UserManager.getInstance().getLocalUser().vclmgr.getChannelState(0));
        assertNull(first.getVideoInfo());
    }

    @Test
    public void aMemberWhoOpensVideoAndLeavesAtOnceLeavesTheRoster() {
        MeetingRoomActivity room = join("8001").get();
        long lisi = MeetingRoomConfState.current().enterUser("李四", (byte) 2).userID;
        idle();
        // Video state and leave are sent back to back with no idle between them, so both are
        // pending together; the roster must still fall back to the local row alone.
        MeetingRoomConfState.current().userVideoState(lisi, (byte) 0, (byte) 2);
        MeetingRoomConfState.current().leaveUser(lisi);
        idle();
        assertEquals(1, ((ViewGroup) room.findViewById(R.id.ll_users)).getChildCount());
    }

    @Test
    public void aDialledNumberJoinsAsATelephoneMemberUntilHungUp() {
        MeetingRoomActivity room = join("8001").get();
        final List<String> heard = new ArrayList<>();
        // The listener turns each callback into a string so the order of callbacks can be checked
        // in one assertion.
        PhoneCallModel.getInstance().setListener(new PhoneCallModel.PhoneCallListener() {
            @Override
            public void onCallInvitationCallBack(ArrayList<CallUserInfo> infos) {
                heard.add("invited " + infos.get(0).userPhoneNumber);
            }

            @Override
            public void onHangUpCallBack(CallUserInfo info) {
                heard.add("hung up " + info.userPhoneNumber);
            }

            @Override
            public void onStateCallBack(CallUserInfo info) {
                heard.add("state " + info.callStatus);
            }

            @Override
            public void onCallListCallBack(CallUserInfo info) {
                heard.add("listed " + info.userPhoneNumber);
            }
        });
        CallUserInfo call = new CallUserInfo();
        call.userPhoneNumber = "13800000000";
        call.userNickname = "王五";
        ArrayList<CallUserInfo> calls = new ArrayList<>();
        calls.add(call);

        // Inviting one number adds a roster row under the caller's nickname with the telephone
        // role icon.
        PhoneCallModel.getInstance().invite(calls, 1);
        idle();
        ViewGroup users = room.findViewById(R.id.ll_users);
        assertEquals(2, users.getChildCount());
        assertEquals("王五", rowName(room, 1));
        ImageView role = users.getChildAt(1).findViewById(R.id.iv_role);
        assertEquals(R.drawable.ul_role_telphone, shadowOf(role.getDrawable()).getCreatedFromResId());
        // Asks for the call list of the local user in room 8001; once idle the listener hears the
        // invited number listed.
        PhoneCallModel.getInstance().requestCallList(UserManager.getInstance().getLocalUserID(), 8001, 1);
        idle();

        PhoneCallModel.getInstance().hangUp(calls, 1);
        idle();
        assertEquals(1, users.getChildCount());
        // Expected order: invitation, connected state, call list, then hang-up.
        assertEquals("[invited 13800000000, state " + PhoneCallModel.CALL_STATE_CONNECTED
                + ", listed 13800000000, hung up 13800000000]", heard.toString());
    }

    @Test
    public void anUploadedDocumentIsConvertedAndOpensOnAWhiteboard() throws Exception {
        MeetingRoomActivity room = join("8001").get();
        // A 2048-byte file of zeros; only its size and .docx name matter to the upload and
        // conversion.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "方案.docx");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(new byte[2048]);
        }
        final List<String> heard = new ArrayList<>();
        FileUploadModel.getInstance().setListener(new FileUploadModel.UploadCallback() {
            @Override
            public void onUploadResult(boolean success, int error) {
                heard.add("result " + success);
            }

            @Override
            public void onProgress(long totalBytes, long uploadedBytes) {
                heard.add(uploadedBytes + "/" + totalBytes);
            }

            @Override
            public void onWaiting(int count) {
                heard.add("waiting");
            }

            @Override
            public void onConverting(String fileName) {
                heard.add("converting " + fileName);
            }

            @Override
            public void onFinished(boolean success) {
                heard.add("finished");
            }

            @Override
            public void onSaveResult(boolean success) {
                heard.add("saved " + success);
            }
        });

        FileUploadModel.getInstance().startUpload(doc);
        idle();
        // Progress comes in two 1024-byte steps, then conversion is announced by file name; no
        // other callback is heard within the idle.
        assertEquals("[1024/2048, 2048/2048, converting 方案.docx]", heard.toString());
        // The converted document opens an active whiteboard, shows the data frame and leaves the
        // file id at 0.
        assertNotNull(WhiteBoardModel.getInstance().getActiveWb());
        assertEquals(View.VISIBLE, room.findViewById(R.id.fl_data).getVisibility());
        assertEquals(0, FileUploadModel.getInstance().getFileId());
    }

    @Test
    public void aConnectedSmartPenDrawsOnTheActiveWhiteboard() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        join("8001");
        // A 160x90 PNG is uploaded so the active whiteboard has a known bitmap width to check.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileUploadModel.getInstance().startUpload(image);
        idle();
        WhiteBoard board = WhiteBoardModel.getInstance().getActiveWb();
        assertEquals(160, board.getBitmapWidth());

        final List<String> states = new ArrayList<>();
        RenraDorManager.getDefaultInstance().addPenStateListener((state, address) -> states.add(state + " " + address));
        // The pen is put in range before sendPassword, which returns true for it and, once idle,
        // reports state 6 for its address.
        RenraDorServiceImpl.penInRange("笔", "AA:BB:CC:DD:EE:FF");
        assertTrue(RenraDorManager.getDefaultInstance().sendPassword("AA:BB:CC:DD:EE:FF"));
        idle();
        assertEquals("[6 AA:BB:CC:DD:EE:FF]", states.toString());

        // Two writes with 500 and flag 0x11 at different positions, then one with 0 and flag 0x10
        // at the last position, must give one stroke of exactly two points whose first coordinates
        // differ.
        int pad = DeviceType.T9A.ordinal();
        RenraDorServiceImpl.write(pad, 1000, 1000, 500, (byte) 0x11);
        RenraDorServiceImpl.write(pad, 4000, 3000, 500, (byte) 0x11);
        RenraDorServiceImpl.write(pad, 4000, 3000, 0, (byte) 0x10);
        idle();
        assertEquals(1, board.getStrokes().size());
        assertEquals(2, board.getStrokes().get(0).points.size());
        assertFalse(board.getStrokes().get(0).points.get(0)[0] == board.getStrokes().get(0).points.get(1)[0]);
    }

    @Test
    public void scanningListsThePensFoundOnce() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and the permissions granted so prepareScan answers
        // PERMISSIONS_GRANTED.
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION);
        RenraDorScanner scanner = new RenraDorScanner();
        final List<String> lists = new ArrayList<>();
        scanner.setListener(devices -> lists.add(String.valueOf(devices.size())));
        assertEquals(RenraDorScanner.PERMISSIONS_GRANTED, scanner.prepareScan(app));

        RenraDorServiceImpl.penInRange("笔", "AA:BB:CC:DD:EE:FF");
        scanner.startScan();
        BluetoothDevice pen = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        // Each scan callback the scanner registered receives the same pen twice with different
        // signal strengths.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(pen, null, -50, 0));
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(pen, null, -40, 0));
        }
        // The listener hears an empty list first and then one device; the repeat result for the
        // same address brings no third report.
        assertEquals("[0, 1]", lists.toString());
        assertEquals(0, scanner.getDeviceByAddress("AA:BB:CC:DD:EE:FF").getState());
    }

    @Test
    public void aTerminalIsBoundThroughTheTerminalServer() {
        TerminalConnector connector = TerminalConnector.getInstance();
        final List<String> answers = new ArrayList<>();
        connector.setQueryBindListener((key, value) -> answers.add(key + "=" + value));
        // connect reads terminal_config.xml; the connection is only checked after idle.
        connector.connect(app, "terminal_config.xml");
        idle();
        assertTrue(connector.isConnected());

        connector.queryBind(false, "T-01");
        connector.queryBind(true, "T-02");
        // Answers are posted to the main looper, so none arrive before idle.
        assertTrue("answers reach the listener on the main thread", answers.isEmpty());
        idle();
        // Both answers arrive in request order, each starting with its terminal id.
        assertEquals(2, answers.size());
        assertTrue(answers.get(0).startsWith("T-01="));
        assertTrue(answers.get(1).startsWith("T-02="));
        // The connector is a singleton, so it is disconnected before later tests use it.
        connector.disconnect();
    }
}
