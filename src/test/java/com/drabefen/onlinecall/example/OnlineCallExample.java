/*
 * Runs the online-call library end to end inside Robolectric against a local CallServer. The first
 * user is driven through the CallModel and WebSocketManager singletons, and the second user
 * through an OtherDevice that speaks the same protocol on its own websocket. Every library
 * callback appends a short string to the shared events list, and each step blocks in waitFor until
 * the string or server frame it needs has arrived. The order matters: the second user is online
 * before the first logs in, listeners are set before the calls that fire them, and setView comes
 * before refreshCallHistory.
 */
package com.drabefen.onlinecall.example;

import android.app.Application;

import com.google.gson.JsonObject;
import com.drabefen.onlinecall.entity.CallMember;
import com.drabefen.onlinecall.entity.CallStatus;
import com.drabefen.onlinecall.entity.Conference;
import com.drabefen.onlinecall.model.CallModel;
import com.drabefen.onlinecall.model.OnlineUserManager;
import com.drabefen.onlinecall.websocket.EmptyResultCallback;
import com.drabefen.onlinecall.websocket.WebSocketManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import callserver.CallServer;

/**
 * The online-call library's example (README): starts the replacement online-call server, hands
 * the library a BossConfig for zhangsan, brings lisi online on a second device, logs zhangsan in
 * online, lists the online members, calls lisi (temporary room, invite code, callout), lets lisi
 * accept, and prints zhangsan's call history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineCallExample {

    /**
     * Lets the example run as a plain program. It clears the preinstrumented-jars property before
     * JUnitCore runs the class, prints each failure's trace and exits with 0 on success and 1
     * otherwise.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(OnlineCallExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Holds the strings added by the listeners and the view, in the order they arrive. The waitFor
     * conditions and the final printout read this list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Wraps OtherDevice.waitFor and, on a timeout, rethrows with the events seen so far. A failure
     * therefore shows how far the flow got, for example "waited in vain for the answer (events
     * [online, members, calling])".
     */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        try {
            OtherDevice.waitFor(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (events " + events + ")");
        }
    }

    @Test
    public void run() throws Exception {
        CallServer server = CallServer.start(0);
        System.out.println("online-call server: " + server.bossUrl() + " and " + server.socketUrl());
        Application app = RuntimeEnvironment.getApplication();

        // The second user gets its own token from a password login and its own websocket. Its
        // login request goes through the library's SessionManager, and the wait ends once that
        // device has received a frame with CmdId 50001.
        OtherDevice lisi = new OtherDevice(OtherDevice.config(server.socketUrl(), server.bossUrl(),
                OtherDevice.token(server.bossUrl(), "lisi", "222222")));
        lisi.session.login(new EmptyResultCallback());
        waitFor("lisi online", () -> lisi.last(50001) != null);

        // CallModel.init must come before getInstance, and the config it gets carries the first
        // user's token.
        CallModel.init(app, OtherDevice.config(server.socketUrl(), server.bossUrl(),
                OtherDevice.token(server.bossUrl(), "zhangsan", "111111")));
        CallModel model = CallModel.getInstance();
        // The member-list listener is set before loginOnline, so that a list change during login
        // is recorded. The wait below needs both the "online" and the "members" entries.
        WebSocketManager.getInstance().setMemberListChangedListener(() -> events.add("members"));
        model.loginOnline(OtherDevice.loginListener(events));
        waitFor("zhangsan online", () -> events.contains("online") && events.contains("members"));
        // The current user is read only after the login wait, because before that it may not be
        // filled.
        CallMember me = OnlineUserManager.getInstance().getCurrentUser();
        System.out.println("zhangsan online: user " + me.getUserId() + ", session " + me.getSessionId());

        List<CallMember> members = new ArrayList<>();
        // Only setOnlineUserAdapterData and onCallHistorySectionsPrepared do anything here; the
        // two group-creation callbacks are left empty.
        CallModel.CallModelView view = new CallModel.CallModelView() {
            @Override
            public void setOnlineUserAdapterData(Map<String, Integer> sections, List<String> titles,
                                                 Map<String, List<String>> children, List<Integer> counts, List<CallMember> data) {
                // Keeps only the flat member list and ignores the sections, titles, children and
                // counts.
                members.addAll(data);
            }

            @Override
            public void onGroupCreatSuccess(String json) {
            }

            @Override
            public void onGroupCreatFailed(int errorCode) {
            }

            @Override
            public void onCallHistorySectionsPrepared(ArrayList<CallStatus> sections) {
                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                System.out.println("call history (" + sections.size() + "):");
                for (CallStatus status : sections) {
                    Conference call = status.getConference();
                    // An elapsed value of 1 prints as "today", 2 as "yesterday" and anything else
                    // as "earlier". The start time is parsed as a string of epoch milliseconds.
                    System.out.println("  " + (status.getElapsed() == 1 ? "today" : status.getElapsed() == 2 ? "yesterday" : "earlier")
                            + "  " + time.format(new Date(Long.parseLong(call.getStartTime()))) + "  " + call.getName()
                            + "  type " + call.getMode() + "  room " + call.getStatus() + "  with " + call.getMembers());
                }
                // The marker is added after every line has printed, so the history wait ends only
                // once the whole list is out.
                events.add("history");
            }
        };
        // members is read right after this call, with no wait. The view must therefore have been
        // filled before the call returns, or members.get(0) below throws.
        model.loadOnlineUsers(app, view, false, false);
        System.out.println("online members:");
        for (CallMember member : members) {
            System.out.println("  " + member.getAccount() + "  user " + member.getUserId() + ", session "
                    + member.getSessionId() + ", tel " + member.getDisplayName() + ", state " + member.getRole());
        }

        // The call listener is set before createRoom so that the callee's answer is caught.
        WebSocketManager.getInstance().setCallListener(OtherDevice.callListener(events));
        // The first listed member is taken as the callee, and the rest of the flow expects it to
        // be the second device's user.
        CallMember callee = members.get(0);
        // The callee list is wrapped in a new ArrayList because List.of returns an immutable list.
        model.createRoom(1, 1, new ArrayList<>(List.of(callee)), callee.getAccount(), 60, new CallModel.CreateCallCallback() {
            @Override
            public void onCreatRoomFailed() {
                events.add("room failed");
            }

            @Override
            public void onCreatCallSuccess(String data, long inviteCode) {
                events.add("calling");
                System.out.println("zhangsan calls " + callee.getAccount() + " in room " + inviteCode + ": " + data);
            }

            @Override
            public void onCreatCallFailed(int errorCode) {
                events.add("call failed " + errorCode);
            }
        });
        // The wait ends on the second device's first frame with CmdId 50207, which is the ring it
        // gets for this call.
        waitFor("lisi rung", () -> lisi.last(50207) != null);
        JsonObject ring = lisi.last(50207);
        System.out.println("lisi's phone rings: " + ring);
        // Answers the call: the ring's FromCornet is passed back, together with the device's own
        // UserCornet taken from its 50001 login reply. The wait below then looks for an "accepted
        // by …" event.
        lisi.session.sendCallCommand(0, ring.get("FromCornet").getAsLong(), lisi.last(50001).get("UserCornet").getAsLong(), 0, null);
        waitFor("the answer", () -> events.stream().anyMatch(e -> e.startsWith("accepted")));
        System.out.println("zhangsan hears: " + events.get(events.size() - 1));

        // The view is set before refreshCallHistory so that the history sections reach
        // onCallHistorySectionsPrepared.
        model.setView(view);
        model.refreshCallHistory();
        waitFor("the history", () -> events.contains("history"));

        // Both users disconnect, and the server is stopped only after the library's socket reports
        // CLOSED.
        model.logout();
        lisi.close();
        waitFor("logout", () -> WebSocketManager.getInstance().getStatus() == WebSocketManager.WsStatus.CLOSED);
        server.stop();
        System.out.println("events: " + events);
    }
}
