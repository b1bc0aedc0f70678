/*
 * The online-call websocket of the replacement server: one CallSocket per connection, and the Hub
 * that all connections share (who is online, groups, favourites, temporary calls). Frames are JSON
 * objects with a CmdId; each request is answered with its own CmdId and a Result (0 = done), and
 * the server pushes member lists (50201 whole, 50202 changes), incoming calls (50207), answers
 * (50205), cancels (50214), unknown numbers (50218) and forced exits (50003).
 */
package callserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Each connection has one CallSocket, and onMessage drives it: it parses a frame, takes the lock
 * on the server object and accepts 50001 (login) from any connection. Any other command is
 * accepted only from the connection registered in Hub.online for its user; onMessage then runs the
 * command and sends the reply. Commands read and change the Hub maps and push frames to other
 * users through each target's stored socket. A login registers the connection, replacing the
 * user's earlier one when Force is 1, and gone unregisters it on close or failure. Each state
 * change goes to the other online users as 50202.
 */
class CallSocket extends WebSocketListener {

    /** State shared by all connections; guarded by the server. */
    static class Hub {
        /**
         * The server object is the lock: every use of the maps below happens inside synchronized
         * (server), the same monitor CallServer's HTTP dispatcher takes, so REST requests and
         * frames never interleave.
         */
        final CallServer server;
        /** User id to its logged-in connection. */
        final Map<Long, CallSocket> online = new LinkedHashMap<>();
        /** Group id to group: GroupName, GroupType, Owner, Members (user ids). */
        final Map<Long, JsonObject> groups = new HashMap<>();
        /** User id to the ids of its favourite groups. */
        final Map<Long, Set<Long>> favourites = new HashMap<>();
        /** User id to its temporary calls under way: call type and member ids, to IsOnline. */
        final Map<Long, Map<String, Integer>> calls = new HashMap<>();
        /**
         * Ids only grow and are never reused, so a GroupId sent after its group was deleted gives
         * result 1 instead of naming a newer group.
         */
        long nextGroupId = 1;

        Hub(CallServer server) {
            this.server = server;
        }
    }

    private final Hub hub;
    /**
     * Set in onOpen; replies and pushes from other connections are sent through this field, not a
     * listener argument.
     */
    private WebSocket socket;
    /**
     * Null until a login succeeds. It stays set after another connection takes over the user, so
     * onMessage checks Hub.online, not this field, before accepting commands.
     */
    private JsonObject user;
    /**
     * The UserState the client last sent; gone sets it to 0, and callout skips callees whose state
     * is 0.
     */
    private int state;

    CallSocket(Hub hub) {
        this.hub = hub;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        JsonObject request = new JsonParser().parse(text).getAsJsonObject();
        int cmdId = request.get("CmdId").getAsInt();
        // The login check, the command and every push it triggers run under one lock, so no other
        // frame or REST request changes the hub in between.
        synchronized (hub.server) {
            JsonObject reply = new JsonObject();
            reply.addProperty("CmdId", cmdId);
            int result;
            if (cmdId == 50001) {
                result = login(request, reply);
            } else if (user == null || hub.online.get(userId()) != this) {
                // A connection that never logged in, or was displaced by a forced login elsewhere,
                // gets 1 for every command except 50001.
                result = 1;
            } else if (cmdId == 50301) {
                // 50301 is echoed with its CmdId only, without a Result field, and changes
                // nothing.
                socket.send(reply.toString());
                return;
            } else {
                result = handle(cmdId, request, reply);
            }
            reply.addProperty("Result", result);
            socket.send(reply.toString());
            // The reply goes out first, then the full list. For example, with A and B online and C
            // logging in, C gets 50201 listing A, B and C in login order, and A and B each get
            // 50202 naming C alone.
            if (cmdId == 50001 && result == 0) {
                JsonObject list = frame(50201);
                JsonArray members = new JsonArray();
                for (CallSocket other : hub.online.values()) members.add(other.member());
                list.add("OnlineMemberList", members);
                socket.send(list.toString());
                announce();
            }
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Closing back answers the close the peer started; gone then drops the user only if this
        // is still its registered connection.
        webSocket.close(code, reason);
        gone();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        gone();
    }

    private void gone() {
        synchronized (hub.server) {
            // A connection displaced by a forced login still has user set, but it must not remove
            // or announce on behalf of the connection that replaced it.
            if (user != null && hub.online.get(userId()) == this) {
                hub.online.remove(userId());
                // Zeroing the state first makes the 50202 push tell the others this user is now in
                // state 0.
                state = 0;
                announce();
            }
        }
    }

    /** Token to user; 1 unknown token, 2 online on another connection unless Force is 1. */
    private int login(JsonObject request, JsonObject reply) {
        JsonObject who = hub.server.userOfToken(request.get("Token").getAsString());
        if (who == null) return 1;
        long id = who.get("userId").getAsLong();
        CallSocket other = hub.online.get(id);
        // Logging in again on the same connection is not a conflict and simply re-registers it.
        if (other != null && other != this) {
            // Without Force 1 the new login fails with 2 and the earlier connection keeps the
            // user.
            if (request.get("Force").getAsInt() != 1) return 2;
            // The displaced client gets 50003 before its socket is closed, and its later gone call
            // removes nothing because of the check there.
            other.socket.send(frame(50003).toString());
            // the client's normal-close code: it does not reconnect
            other.socket.close(4999, "logged in elsewhere");
        }
        user = who;
        state = request.get("UserState").getAsInt();
        // put replaces any earlier connection for this user id.
        hub.online.put(id, this);
        reply.addProperty("UserCornet", who.get("cornet").getAsLong());
        return 0;
    }

    private int handle(int cmdId, JsonObject request, JsonObject reply) {
        // Unknown CmdIds give 1. Commands that share a handler pass it cmdId, or a boolean made
        // from it, to choose the variant: 50115 adds and 50117 cancels favourites, and 50121
        // begins and 50123 ends a temporary call.
        switch (cmdId) {
            case 50005:
                // 50005 only changes the state and tells the others, with no other check.
                state = request.get("UserState").getAsInt();
                announce();
                return 0;
            case 50101:
                return createGroup(request, reply);
            case 50103:
            case 50105:
            case 50107:
            case 50111:
                return changeGroup(cmdId, request);
            case 50115:
            case 50117:
                return collect(cmdId == 50115, request.getAsJsonArray("GroupList"));
            case 50121:
            case 50123:
                return tempCall(cmdId == 50121, request);
            case 50204:
            case 50212:
                return callout(cmdId, request, reply);
            case 50206:
                return command(request);
            case 50208:
                return forwardMembers(request);
            default:
                return 1;
        }
    }

    private int createGroup(JsonObject request, JsonObject reply) {
        // One unknown member rejects the whole request with 3 before anything is stored.
        Set<Long> members = memberIds(request.getAsJsonArray("MemberList"));
        if (members == null || request.get("GroupName").getAsString().isEmpty()) return 3;
        // The creator is always a member. The TreeSet sorts the ids and removes duplicates:
        // creator 5 naming users 7, 3 and 5 gives Members [3, 5, 7].
        members.add(userId());
        JsonObject group = new JsonObject();
        group.addProperty("GroupName", request.get("GroupName").getAsString());
        group.addProperty("GroupType", request.get("GroupType").getAsInt());
        group.addProperty("Owner", userId());
        group.add("Members", ids(members));
        long groupId = hub.nextGroupId++;
        hub.groups.put(groupId, group);
        reply.addProperty("GroupId", groupId);
        return 0;
    }

    /** Rename, add or remove members, delete: 1 no such group, 2 not its owner, 3 unknown member. */
    private int changeGroup(int cmdId, JsonObject request) {
        long groupId = request.get("GroupId").getAsLong();
        JsonObject group = hub.groups.get(groupId);
        if (group == null) return 1;
        long owner = request.get("OwnerId").getAsLong();
        // The caller must be the group's recorded owner, and the OwnerId sent must be 0 or the
        // caller's id; otherwise the result is 2.
        if (group.get("Owner").getAsLong() != userId() || owner != 0 && owner != userId()) return 2;
        if (cmdId == 50103) {
            group.addProperty("GroupName", request.get("GroupName").getAsString());
        } else if (cmdId == 50111) {
            hub.groups.remove(groupId);
            // Deleting a group also removes it from every user's favourites, so no favourite set
            // keeps a dead id.
            for (Set<Long> favourite : hub.favourites.values()) favourite.remove(groupId);
        } else {
            Set<Long> changed = memberIds(request.getAsJsonArray("MemberList"));
            if (changed == null) return 3;
            Set<Long> members = new TreeSet<>();
            // Members is rebuilt as a sorted set on each change. With [3, 5, 7], 50105 naming 9
            // gives [3, 5, 7, 9], and 50107 naming 7 gives [3, 5].
            for (JsonElement e : group.getAsJsonArray("Members")) members.add(e.getAsLong());
            if (cmdId == 50105) members.addAll(changed);
            else members.removeAll(changed);
            group.add("Members", ids(members));
        }
        return 0;
    }

    /** Adds or cancels favourite groups: 1 when a group does not exist or is not a favourite. */
    private int collect(boolean add, JsonArray list) {
        Set<Long> favourite = hub.favourites.computeIfAbsent(userId(), id -> new HashSet<>());
        int result = 0;
        for (JsonElement e : list) {
            long groupId = e.getAsJsonObject().get("GroupId").getAsLong();
            // Adding succeeds only for an existing group that is not yet a favourite, and
            // cancelling only for a current favourite. Later entries are still processed after a
            // failure, so adding groups 1 and 99 when 99 does not exist stores 1 and returns 1.
            boolean done = add ? hub.groups.containsKey(groupId) && favourite.add(groupId) : favourite.remove(groupId);
            if (!done) result = 1;
        }
        return result;
    }

    /** Begins or ends a temporary call; ending one that did not begin gives 1. */
    private int tempCall(boolean begin, JsonObject request) {
        Set<Long> members = memberIds(request.getAsJsonArray("MemberList"));
        if (members == null) return 3;
        // The member set is sorted, so CalloutType 1 with members 5 and 3 gives the key "1:[3, 5]"
        // whatever order the request lists them in.
        String key = request.get("CalloutType").getAsInt() + ":" + members;
        Map<String, Integer> calls = hub.calls.computeIfAbsent(userId(), id -> new HashMap<>());
        if (begin) {
            // Beginning the same call again only overwrites its IsOnline value.
            calls.put(key, request.get("IsOnline").getAsInt());
            return 0;
        }
        return calls.remove(key) != null ? 0 : 1;
    }

    /**
     * Calls each callee that is online (push 50207); unknown callees are reported back (push
     * 50218). The reply's CalloutList holds the callees reached; 1 when none was.
     */
    private int callout(int cmdId, JsonObject request, JsonObject reply) {
        // Only 50212 requires RoomId to be an existing group id; 50204 does not check it.
        if (cmdId == 50212 && !hub.groups.containsKey(request.get("RoomId").getAsLong())) return 1;
        JsonArray reached = new JsonArray();
        JsonArray rooms = new JsonArray();
        Map<CallSocket, JsonObject> callees = new LinkedHashMap<>();
        for (JsonElement e : request.getAsJsonArray("CalleeList")) {
            JsonObject callee = find(e.getAsJsonObject());
            if (callee == null) {
                JsonObject unknown = frame(50218);
                unknown.add("Callee", e);
                socket.send(unknown.toString());
                continue;
            }
            CallSocket target = hub.online.get(callee.get("userId").getAsLong());
            // Callees that are offline or in state 0 are skipped without any push or report.
            if (target == null || target.state == 0) continue;
            // The map is keyed by connection, so a callee named twice gets one 50207, although
            // reached lists it once for each time it is named.
            callees.put(target, callee);
            reached.add(target.member());
            // Callees with terminalType 2 add a room entry (their cornet and display name) that
            // every notified callee receives.
            if (callee.get("terminalType").getAsInt() == 2) {
                JsonObject room = new JsonObject();
                room.addProperty("RoomNumber", callee.get("cornet").getAsInt());
                room.addProperty("RoomName", callee.get("displayName").getAsString());
                rooms.add(room);
            }
        }
        // Pushes are sent only after the loop, so each 50207 carries the complete RoomList.
        for (CallSocket target : callees.keySet()) {
            JsonObject notify = frame(50207);
            notify.addProperty("FromUserId", userId());
            notify.addProperty("FromCornet", user.get("cornet").getAsLong());
            notify.addProperty("FromPhone", user.get("mobile").getAsString());
            notify.addProperty("RequestType", request.get("CalloutType").getAsInt());
            notify.addProperty("RoomId", request.get("RoomId").getAsLong());
            notify.addProperty("RoomType", request.get("RoomType").getAsInt());
            notify.add("RoomList", rooms);
            target.socket.send(notify.toString());
        }
        reply.add("CalloutList", reached);
        // When nobody was reached the reply still carries an empty CalloutList, with result 1.
        return reached.size() == 0 ? 1 : 0;
    }

    /** A callee's answer goes to the caller (50205 with Result = the answer); a cancel to the callee (50214). */
    private int command(JsonObject request) {
        int type = request.get("CommandType").getAsInt();
        long caller = request.get("Caller").getAsLong();
        long callee = request.get("Callee").getAsLong();
        long self = user.get("cornet").getAsLong();
        // CommandType 1 is a cancel, which only the Caller may send; any other type is an answer,
        // which only the Callee may send; a mismatch gives 2.
        if (self != (type == 1 ? caller : callee)) return 2;
        CallSocket target = byCornet(type == 1 ? callee : caller);
        if (target == null) return 1;
        // The other party, found by cornet among online users, gets 50214 for a cancel or 50205
        // for an answer. For example, callee 8002 answering caller 8001 with CommandType 2 sends
        // 50205 with Result 2 to 8001; 1 if that party is offline.
        JsonObject push = frame(type == 1 ? 50214 : 50205);
        push.addProperty("FromUserId", userId());
        push.addProperty("FromCornet", self);
        if (type != 1) {
            push.addProperty("Result", type);
            push.addProperty("ErrCode", request.get("ErrCode").getAsInt());
        }
        target.socket.send(push.toString());
        return 0;
    }

    /** Hands the room's member list to the other listed members that are online. */
    private int forwardMembers(JsonObject request) {
        Set<Long> members = memberIds(request.getAsJsonArray("MemberList"));
        if (members == null) return 3;
        JsonObject push = frame(50208);
        push.add("RoomId", request.get("RoomId"));
        push.add("MemberList", request.get("MemberList"));
        push.addProperty("FromUserId", userId());
        // The push goes to listed members that are online, skipping the sender; offline members
        // miss it without an error.
        for (long id : members) {
            CallSocket target = hub.online.get(id);
            if (target != null && target != this) target.socket.send(push.toString());
        }
        return 0;
    }

    /** Tells every other online user of this user's state (push 50202). */
    private void announce() {
        JsonObject change = frame(50202);
        JsonArray list = new JsonArray();
        list.add(member());
        change.add("BeChangeMemberList", list);
        // Only the other users are told; by the time gone calls this, the leaving user is already
        // out of the map.
        for (CallSocket other : hub.online.values()) {
            if (other != this) other.socket.send(change.toString());
        }
    }

    /**
     * Fixed fields come from the user's data.json entry; only UserState reflects this connection.
     */
    private JsonObject member() {
        JsonObject m = new JsonObject();
        m.addProperty("UserId", userId());
        m.addProperty("Cornet", user.get("cornet").getAsLong());
        m.addProperty("AllowCheck", user.get("allowCheck").getAsInt());
        m.addProperty("Tel", user.get("mobile").getAsString());
        m.addProperty("TerminalType", user.get("terminalType").getAsInt());
        m.addProperty("UserDisplayName", user.get("displayName").getAsString());
        m.addProperty("UserState", state);
        return m;
    }

    private long userId() {
        return user.get("userId").getAsLong();
    }

    /** The user a member entry names, by UserId, else by Cornet; null when there is none. */
    private JsonObject find(JsonObject member) {
        // A nonzero UserId wins: if it names no user, the result is null even when the Cornet
        // would match.
        long id = member.has("UserId") ? member.get("UserId").getAsLong() : 0;
        if (id != 0) return hub.server.user("userId", String.valueOf(id));
        long cornet = member.has("Cornet") ? member.get("Cornet").getAsLong() : 0;
        return cornet == 0 ? null : hub.server.user("cornet", String.valueOf(cornet));
    }

    /** The user ids of a member list, or null when one names no user. */
    private Set<Long> memberIds(JsonArray list) {
        // An empty list gives an empty set, not null; null means at least one entry named no user.
        Set<Long> ids = new TreeSet<>();
        for (JsonElement e : list) {
            JsonObject member = find(e.getAsJsonObject());
            if (member == null) return null;
            ids.add(member.get("userId").getAsLong());
        }
        return ids;
    }

    private CallSocket byCornet(long cornet) {
        for (CallSocket other : hub.online.values()) {
            // Returns the first online connection whose user has this cornet, scanning in login
            // order.
            if (other.user.get("cornet").getAsLong() == cornet) return other;
        }
        return null;
    }

    private static JsonArray ids(Set<Long> ids) {
        JsonArray array = new JsonArray();
        for (long id : ids) array.add(id);
        return array;
    }

    /**
     * Push frames carry a CmdId but no Result; callers add the remaining fields.
     */
    private static JsonObject frame(int cmdId) {
        JsonObject frame = new JsonObject();
        frame.addProperty("CmdId", cmdId);
        return frame;
    }
}
