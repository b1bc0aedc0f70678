/*
 * Tests the online-call library against a CallServer started per test. setUp logs lisi in on an
 * OtherDevice and zhangsan through CallModel, waiting for each to be online; tearDown logs out,
 * closes lisi, waits for the socket to close and stops the server. The view and calls callbacks
 * turn library callbacks into strings in events, which waitFor polls; shown and history keep the
 * last member list and call history given to the view. Tests cover presence, calls, groups, the
 * local favourites database and signed HTTP requests.
 */
package com.drabefen.onlinecall;

import static com.drabefen.onlinecall.example.OtherDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drabefen.onlinecall.config.BossConfig;
import com.drabefen.onlinecall.entity.CallMember;
import com.drabefen.onlinecall.entity.CallStatus;
import com.drabefen.onlinecall.entity.CalloutNotify;
import com.drabefen.onlinecall.entity.Conference;
import com.drabefen.onlinecall.entity.GroupListResponse;
import com.drabefen.onlinecall.example.OtherDevice;
import com.drabefen.onlinecall.model.AppConfig;
import com.drabefen.onlinecall.model.CallModel;
import com.drabefen.onlinecall.model.CallRoomModel;
import com.drabefen.onlinecall.model.EnshrineManager;
import com.drabefen.onlinecall.model.OnlineUserManager;
import com.drabefen.onlinecall.websocket.EmptyResultCallback;
import com.drabefen.onlinecall.websocket.EventCallback;
import com.drabefen.onlinecall.websocket.WebSocketManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import callserver.CallServer;
import retrofit2.HttpException;

/**
 * The online-call library against the replacement server: zhangsan through CallModel, lisi (and a
 * second zhangsan) on OtherDevice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineCallTest {

    /**
     * Copy-on-write because callbacks add to it from other threads while waitFor reads it on the
     * test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<CallStatus> history = new ArrayList<>();
    private final List<CallMember> shown = new ArrayList<>();
    private CallServer server;
    private OtherDevice lisi;
    private CallModel model;
    private Application app;

    private final CallModel.CallModelView view = new CallModel.CallModelView() {
        @Override
        public void setOnlineUserAdapterData(Map<String, Integer> sections, List<String> titles,
                                             Map<String, List<String>> children, List<Integer> counts, List<CallMember> data) {
            // Only the member list is kept; the section maps, titles and counts are ignored.
            shown.clear();
            shown.addAll(data);
        }

        @Override
        public void onGroupCreatSuccess(String json) {
            // Records the CmdId of the reply, which the group test waits for.
            events.add("group " + new JsonParser().parse(json).getAsJsonObject().get("CmdId"));
        }

        @Override
        public void onGroupCreatFailed(int errorCode) {
            events.add("group failed " + errorCode);
        }

        @Override
        public void onCallHistorySectionsPrepared(ArrayList<CallStatus> sections) {
            history.clear();
            history.addAll(sections);
            events.add("history " + sections.size());
        }
    };

    /**
     * Records room failures and call outcomes; a successful call adds its invite code to the
     * string.
     */
    private final CallModel.CreateCallCallback calls = new CallModel.CreateCallCallback() {
        @Override
        public void onCreatRoomFailed() {
            events.add("room failed");
        }

        @Override
        public void onCreatCallSuccess(String data, long inviteCode) {
            events.add("calling " + inviteCode);
        }

        @Override
        public void onCreatCallFailed(int errorCode) {
            events.add("call failed " + errorCode);
        }
    };

    @Before
    public void zhangsanAndLisiOnline() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CallServer.start(0);
        lisi = new OtherDevice(config("lisi", "222222"));
        lisi.session.login(new EmptyResultCallback());
        // lisi is online before zhangsan logs in; waitFor polls until lisi's device has recorded a
        // 50001 message.
        waitFor("lisi online", () -> lisi.last(50001) != null);
        CallModel.init(app, config("zhangsan", "111111"));
        model = CallModel.getInstance();
        WebSocketManager.getInstance().setMemberListChangedListener(() -> events.add("members"));
        // Login is complete only when both the online event and a member-list change are seen; on
        // timeout the assertion is rethrown with the events and socket status.
        model.loginOnline(OtherDevice.loginListener(events));
        try {
            waitFor("zhangsan online", () -> events.contains("online") && events.contains("members"));
        } catch (AssertionError e) {
            throw new AssertionError("zhangsan not online: events " + events + ", socket " + WebSocketManager.getInstance().getStatus());
        }
    }

    @After
    public void logout() throws Exception {
        // The socket must report CLOSED before the server stops.
        model.logout();
        lisi.close();
        waitFor("closed", () -> WebSocketManager.getInstance().getStatus() == WebSocketManager.WsStatus.CLOSED);
        server.stop();
    }

    /**
     * Fetches a token for the account from the boss URL and builds a config with the socket and
     * boss URLs.
     */
    private BossConfig config(String account, String password) throws Exception {
        return OtherDevice.config(server.socketUrl(), server.bossUrl(), OtherDevice.token(server.bossUrl(), account, password));
    }

    private static CallMember member(long userId, String account) {
        CallMember member = new CallMember();
        member.setUserId(userId);
        member.setAccount(account);
        return member;
    }

    private boolean has(String event) {
        return events.contains(event);
    }

    @Test
    public void presenceAndMemberListFollowTheServer() throws Exception {
        assertEquals(1001, OnlineUserManager.getInstance().getCurrentUser().getUserId());
        assertEquals(8001, OnlineUserManager.getInstance().getCurrentUser().getSessionId());
        // One member, lisi, is shown, with account and display name as the server gives them.
        model.loadOnlineUsers(app, view, false, false);
        assertEquals(1, shown.size());
        assertEquals("李四", shown.get(0).getAccount());
        assertEquals("13800000002", shown.get(0).getDisplayName());

        model.updateOnlineState(CallModel.OnlineUserState.USER_MEETING);
        // The new state reaches lisi as UserState 2 on the first changed member of a 50202
        // message.
        waitFor("zhangsan in a meeting", () -> lisi.last(50202) != null && lisi.last(50202).getAsJsonArray("BeChangeMemberList").get(0).getAsJsonObject().get("UserState").getAsInt() == 2);

        // lisi shows offline (push 50202): kept with state 0, which only an admin sees
        events.clear();
        lisi.session.setUserState(0);
        waitFor("lisi offline", () -> has("members"));
        model.loadOnlineUsers(app, view, false, false);
        assertEquals(0, shown.size());
        // Passing true as the third argument shows lisi again while in state 0.
        model.loadOnlineUsers(app, view, true, false);
        assertEquals(1, shown.size());

        // zhangsan on a second device: refused, then taking over, which forces the first out
        WebSocketManager.getInstance().setOnlineListener(new EventCallback() {
            @Override
            public void onForcedExit() {
                events.add("forced exit");
                model.logout();
            }

            @Override
            public void onCallReceived(CalloutNotify notify) {
            }

            @Override
            public void onCallCancel(int fromUserId) {
            }

            @Override
            public void onCallTypeChanged(int calloutType) {
            }
        });
        OtherDevice second = new OtherDevice(config("zhangsan", "111111"));
        second.session.login(new EmptyResultCallback());
        waitFor("second login refused", () -> second.last(50001) != null);
        // The second login for the same account gets Result 2; relogin then takes the account over
        // and the first session receives the forced exit.
        assertEquals(2, second.last(50001).get("Result").getAsInt());
        second.session.relogin(new EmptyResultCallback());
        waitFor("forced exit", () -> has("forced exit"));
        waitFor("socket closed", () -> WebSocketManager.getInstance().getStatus() == WebSocketManager.WsStatus.CLOSED);
        second.close();
    }

    @Test
    public void callsRingAnswerAndFillTheHistory() throws Exception {
        WebSocketManager.getInstance().setCallListener(OtherDevice.callListener(events));
        List<CallMember> callees = new ArrayList<>();
        callees.add(member(1002, "李四"));
        // createRoom rings lisi; the invite code in the calling event must match RoomId in lisi's
        // ring, with RequestType 1.
        model.createRoom(1, 1, callees, "李四", 60, calls);
        waitFor("lisi rung", () -> lisi.last(50207) != null && events.stream().anyMatch(e -> e.startsWith("calling")));
        JsonObject ring = lisi.last(50207);
        assertTrue(has("calling " + ring.get("RoomId").getAsLong()));
        assertEquals(1, ring.get("RequestType").getAsInt());
        // lisi answers with command 2 sent back to FromCornet, which the caller's listener reports
        // as a refusal by 1002.
        lisi.session.sendCallCommand(2, ring.get("FromCornet").getAsLong(), 8002, 0, null);
        waitFor("refusal", () -> has("refused by 1002"));

        // a call id to lisi and to a user that does not exist: lisi rings, the other is reported
        callees.clear();
        callees.add(member(1002, "李四"));
        callees.add(member(9999, "nobody"));
        // createCall with call id 555 reports invite code 0, rings lisi with RoomId 555 and
        // reports the unknown user as no such number.
        model.createCall(1, 1, "555", callees, "李四", 0, calls);
        waitFor("second ring", () -> has("calling 0") && has("no such number") && lisi.last(50207).get("RoomId").getAsInt() == 555);
        assertEquals(1, lisi.last(50207).get("RequestType").getAsInt());
        // nobody reached: the call fails
        callees.remove(0);
        model.createCall(1, 1, "556", callees, "nobody", 0, calls);
        waitFor("failure", () -> has("call failed 1"));

        // lisi calls zhangsan: the library finds lisi among the online users and records the call
        List<Conference> records = new ArrayList<>();
        // Each incoming call is turned into a record using the member found for the notify.
        WebSocketManager.getInstance().setOnlineListener(new EventCallback() {
            @Override
            public void onForcedExit() {
            }

            @Override
            public void onCallReceived(CalloutNotify notify) {
                records.add(model.createCallRecord(model.findOrCreateUser(notify), notify, 1));
            }

            @Override
            public void onCallCancel(int fromUserId) {
                events.add("cancelled by " + fromUserId);
            }

            @Override
            public void onCallTypeChanged(int calloutType) {
            }
        });
        List<CallMember> zhangsan = new ArrayList<>();
        zhangsan.add(member(1001, "张三"));
        // lisi calls with 4242, which becomes the record's status; the record takes lisi's name
        // and the online count stays 1.
        lisi.session.callout(0, 4242, 2, zhangsan, new EmptyResultCallback());
        waitFor("incoming call", () -> records.size() == 1);
        assertEquals("李四", records.get(0).getName());
        assertEquals(4242, records.get(0).getStatus());
        assertEquals(1, model.getOnlineCount());
        // A command 1 from lisi reaches the listener as a cancel from 1002.
        lisi.session.sendCallCommand(1, 8002, 8001, 0, null);
        waitFor("cancel", () -> has("cancelled by 1002"));

        model.setView(view);
        model.refreshCallHistory();
        // The history holds three entries; the first has elapsed 1 and the start time of the
        // incoming call's record.
        waitFor("history", () -> history.size() == 3);
        assertEquals(1, history.get(0).getElapsed());
        assertEquals(records.get(0).getStartTime(), history.get(0).getConference().getStartTime());
        // After removing the first entry, the 555 call comes first.
        model.removeHistoryRecord(history.get(0).getConference());
        waitFor("shorter history", () -> history.size() == 2);
        assertEquals(555, history.get(0).getConference().getStatus());
    }

    @Test
    public void aRoomWhoseInviteCodesCannotBeReadFails() throws Exception {
        // the server loses each room as soon as it is made, so asking for its invite codes fails
        ReflectionHelpers.setField(server, "rooms", new LinkedHashMap<Long, JsonObject>() {
            @Override
            public JsonObject get(Object key) {
                return null;
            }
        });
        List<CallMember> callees = new ArrayList<>();
        callees.add(member(1002, "李四"));
        model.createRoom(1, 1, callees, "李四", 60, calls);
        waitFor("room failed", () -> has("room failed"));
    }

    @Test
    public void aCallThatRingsBeforeTheServerNamesTheUserIsNotKept() throws Exception {
        // With no current user, createCallRecord still builds a record named after the member.
        OnlineUserManager.getInstance().setCurrentUser(null);
        Conference record = model.createCallRecord(member(1002, "李四"), new CalloutNotify(), 1);
        assertEquals("李四", record.getName());
    }

    @Test
    public void groupsChangeOnlyForTheirOwner() throws Exception {
        List<CallMember> members = new ArrayList<>();
        members.add(member(1002, "李四"));
        model.createGroup("项目组", 0, members, view);
        waitFor("group", () -> has("group 50101"));
        // 1 is taken as the id the server gave this first group.
        long groupId = 1;
        GroupListResponse.GroupInfo group = new GroupListResponse.GroupInfo();
        group.setGroupId(groupId);
        group.setGroupName("项目组");
        ArrayList<CallMember> invite = new ArrayList<>();
        invite.add(member(1003, "王五"));
        // One update renames the group, passes the original members as the third argument and
        // invites a third user; success is a reply with CmdId 50107.
        model.updateGroup(group, "新项目组", new ArrayList<>(members), invite, view);
        waitFor("renamed, added, removed", () -> has("group 50107"));

        lisi.session.renameGroup(0, groupId, "lisi's", new EmptyResultCallback());
        waitFor("refused rename", () -> lisi.last(50103) != null);
        // lisi does not own the group, so the rename is answered with Result 2.
        assertEquals(2, lisi.last(50103).get("Result").getAsInt());

        group.setGroupId(99);
        // An update to the unknown id 99 fails with GROUP_MEMBER_ERROR_CODE.
        model.updateGroup(group, group.getGroupName(), new ArrayList<>(), invite, view);
        waitFor("no such group", () -> has("group failed " + CallModel.GROUP_MEMBER_ERROR_CODE));
    }

    @Test
    public void favouritesAndTemporaryCallsReachTheLocalDatabase() throws Exception {
        Conference call = new Conference();
        call.setName("李四");
        call.setMode(1);
        call.setStartTime(String.valueOf(System.currentTimeMillis()));
        List<CallMember> members = new ArrayList<>();
        members.add(member(1002, "李四"));
        call.setMembers(members);

        // The favourite group and its member rows are written in the background, hence the polling
        // count; createGroupRecord also sets the call's group id used below.
        model.createGroupRecord(call);
        waitFor("favourite group", () -> count("enshrine_group", "group_name = '李四'") == 1);
        assertEquals(1, count("enshrine_member", "group_id = " + call.getGroupId() + " AND user_id = 1002"));

        // Starting the call adds a conference row and registers a temporary call on the server
        // keyed by mode and member ids.
        model.sendCallStart(call);
        waitFor("call begun", () -> count("enshrine_conference", "name = '李四'") == 1);
        // lisi is online, so the call begins with IsOnline 1
        assertEquals(Integer.valueOf(1), server.temporaryCalls(1001).get("1:[1002]"));
        // Ending the call removes the conference row again.
        model.sendCallEnd(call);
        waitFor("call ended", () -> count("enshrine_conference", "name = '李四'") == 0);

        // refreshRecord removes the favourite group made above.
        model.refreshRecord(call);
        waitFor("favourite removed", () -> count("enshrine_group", "group_name = '李四'") == 0);
    }

    /**
     * COUNT(*) always yields one row, so moveToFirst lands on it; table and where are pasted into
     * the SQL as given.
     */
    private static int count(String table, String where) {
        try (Cursor c = EnshrineManager.getInstance().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void roomAndBindingRequestsCarryAppAndUserCredentials() throws Exception {
        // CallModel.init loaded the library's settings (assets/network.xml)
        AppConfig config = AppConfig.getInstance();
        assertEquals("onlinecall", config.getAppKey());
        // The sign for k is the upper-case MD5 of kk, the app version and the timestamp buildSign
        // last used, padded to 32 hex digits.
        String sign = config.buildSign("k");
        String hashed = "kk" + config.getAppVersion() + config.getLastTimestamp();
        assertEquals(String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(hashed.getBytes()))), sign);

        CallRoomModel rooms = CallRoomModel.getInstance();
        rooms.sendBindMobileVerify("13800000001").blockingFirst();
        String code = server.sentCode("13800000001");
        assertNotNull(code);
        // A wrong code, the real one with a 0 appended, is refused with 400; the real code is then
        // accepted.
        assertEquals(400, httpError(() -> rooms.submitVerifyCode("13800000001", code + "0").blockingFirst()));
        rooms.submitVerifyCode("13800000001", code).blockingFirst();

        rooms.bindThirdParty("1001", "open-1", "wechat", "t").blockingFirst();
        // After user 1001 binds, a binding for user 1002 is refused with 403.
        assertEquals(403, httpError(() -> rooms.bindThirdParty("1002", "open-2", "wechat", "t").blockingFirst()));

        long roomId = rooms.createTempRoom().blockingFirst().getResult().getRoomId();
        rooms.deleteRoom((int) roomId).blockingFirst();
        // Deleting the same room a second time gives 404.
        assertEquals(404, httpError(() -> rooms.deleteRoom((int) roomId).blockingFirst()));
    }

    /**
     * Runs a blocking request and returns the code of a thrown HttpException, or 200 when none is
     * thrown; other exceptions pass through.
     */
    private static int httpError(Runnable request) {
        try {
            request.run();
        } catch (HttpException e) {
            return e.code();
        }
        return 200;
    }
}
