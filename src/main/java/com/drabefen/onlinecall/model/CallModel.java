/*
 * Holds the app-wide state for online calling as a lazily created singleton, and routes every
 * server request through the shared WebSocketManager session. Login and relogin results are posted
 * to the main thread, while group, call and collection replies go straight to the given view or
 * callback. Each user's call history is stored as Gson JSON in preferences under the current
 * user's sessionId and capped at twenty entries. The history is grouped into today, yesterday and
 * earlier sections on a computation thread, and a dirty flag decides when to regroup. Room
 * creation runs as a chain: temporary room, then invite code, then callout, then a history record.
 * Favourites are mirrored into EnshrineManager only when the server's reply carries the expected
 * CmdId, so init must run before any other call.
 */
package com.drabefen.onlinecall.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.drabefen.onlinecall.LoginListener;
import com.drabefen.onlinecall.config.BossConfig;
import com.drabefen.onlinecall.entity.CallHistory;
import com.drabefen.onlinecall.entity.CallMember;
import com.drabefen.onlinecall.entity.CallStatus;
import com.drabefen.onlinecall.entity.CalloutNotify;
import com.drabefen.onlinecall.entity.Conference;
import com.drabefen.onlinecall.entity.GroupListResponse;
import com.drabefen.onlinecall.sort.DurationComparator;
import com.drabefen.log.Logger2;
import com.drabefen.onlinecall.util.MainHandler;
import com.drabefen.onlinecall.util.PreferenceUtil;
import com.drabefen.onlinecall.websocket.ConnectListener;
import com.drabefen.onlinecall.websocket.EmptyResultCallback;
import com.drabefen.onlinecall.websocket.ResultCallback;
import com.drabefen.onlinecall.websocket.WebSocketManager;

import io.reactivex.Single;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallModel {

    /**
     * Local error code given to CallModelView.onGroupCreatFailed or
     * CreateCallCallback.onCreatCallFailed whenever a websocket request reports onTimeout; 17 to
     * 21 are defined here and do not come from the server.
     */
    public static final int TIMEOUT_ERROR_CODE = 17;

    /**
     * Reported through onCreatCallFailed when a callout reply has no JSON array under CalloutList,
     * which means the call was not set up.
     */
    public static final int INVALID_CALL_LIST_CODE = 18;

    /**
     * Reported when a group create or rename request fails with an error.
     */
    public static final int GROUP_CREATE_ERROR_CODE = 19;

    /**
     * Reported when adding members to a group fails, so the caller can tell it apart from rename
     * and remove failures.
     */
    public static final int GROUP_MEMBER_ERROR_CODE = 20;

    /**
     * Reported when removing members from a group fails.
     */
    public static final int GROUP_UPDATE_ERROR_CODE = 21;

    private static final String EMPTY_STRING = "";


    /**
     * Static and set only by init; the same instance is handed to WebSocketManager and
     * CallRoomModel. The history methods return early only when it is non-null and reports no
     * logged-in user, so while it is null history is still kept.
     */
    protected static BossConfig callConfig;

    //当前会议通话模式
    public int callMode = 2;

    /**
     * Both listeners are held weakly so this singleton does not keep a screen alive; every use
     * checks get() for null before calling.
     */
    private WeakReference<CallModelView> viewRef;
    private WeakReference<OnlineCountListener> countListenerRef;

    /**
     * Volatile because it is written from callout callbacks and read by getGroupMembers;
     * onRoomUsersLoaded clears it before merging, createCall only merges, and logout drops it.
     */
    private volatile List<CallMember> groupMembers;

    /**
     * Filled from the invite response item whose userRight is 2, then parsed as a long for the
     * callout and as an int for the record status, so it has to hold a number that fits both.
     */
    private String inviteCode;


    /**
     * When the history already holds this many entries, addCallRecord drops the oldest (last)
     * entry before adding the new one at the front.
     */
    private static final int MAX_HISTORY_SIZE = 20;
    /**
     * The most recent grouped result; it is replaced only on the main thread in
     * onHistorySectionsReady and re-sent to the view when nothing changed.
     */
    private ArrayList<CallStatus> historySections;
    /**
     * Newest-first list of records; null until loadHistory runs, and reset to null by clearCaches
     * so the next access reloads it from preferences.
     */
    private LinkedList<Conference> callHistory;
    /**
     * Set whenever callHistory changes and cleared when a grouping pass starts, so any change made
     * during a pass triggers one more pass when it finishes.
     */
    private volatile boolean historyDirty = false;
    /**
     * The grouping job that is running; while it is not disposed, refreshCallHistory starts no
     * second job.
     */
    private io.reactivex.disposables.Disposable historyDisposable;

    /**
     * Raised by one in createCallRecord and updateHistoryState when the state is 1; each change
     * notifies the count listener.
     */
    private int onlineCount;

    private CallModel() {

    }

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialisation
     * makes that creation happen exactly once, even across threads.
     */
    private static class SingletonHolder {
        private static final CallModel INSTANCE = new CallModel();
    }

    public static CallModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Call this once before any other method: it stores the static config, prepares preferences
     * and app config, and passes the same BossConfig to the socket and room models.
     */
    public static void init(Context context, BossConfig config) {
        callConfig = config;

        PreferenceUtil.init(context);
        AppConfig.getInstance().loadConfig(context);
        WebSocketManager.getInstance().setServerConfig(callConfig);
        CallRoomModel.getInstance().setBossConfig(callConfig);
    }

    /**
     * Acts only when the socket is CLOSED: it connects first and logs in from onConnected. In any
     * other socket state nothing happens and the listener gets no callback. A connect failure is
     * passed to the listener directly, without going through MainHandler.
     */
    public void loginOnline(LoginListener listener) {
        if (WebSocketManager.getInstance().getStatus() == WebSocketManager.WsStatus.CLOSED) {
            //webSocket未连接，先连接，在登录
            WebSocketManager.getInstance().connect(new ConnectListener() {
                @Override
                public void onConnected() {
                    registerLoginCallback(listener);
                }

                @Override
                public void onConnectFailed() {
                    listener.onLoginOnlineFailed();
                }
            });
        }
    }

    /**
     * Sends the enum's integer (0, 1 or 2) as the user state over the current session.
     */
    public void updateOnlineState(CallModel.OnlineUserState state) {
        WebSocketManager.getInstance().getSessionManager().setUserState(state.getValue());
    }

    /**
     * Success and timeout are posted to the main thread through MainHandler, and errors go through
     * handleLoginCode; a null listener makes the result be ignored.
     */
    private void registerLoginCallback(LoginListener listener) {
        WebSocketManager.getInstance().getSessionManager().login(new EmptyResultCallback() {
            @Override
            public void onSuccess(String data) {
                if (listener != null) {
                    MainHandler.post(listener::onLoginOnlineSuccess);
                }
            }

            @Override
            public void onError(int errorCode) {
                handleLoginCode(errorCode, listener);
            }

            @Override
            public void onTimeout() {
                if (listener != null) {
                    MainHandler.post(listener::onLoginOnlineTimeOut);
                }
            }
        });
    }

    /**
     * Maps login error codes to listener calls. Cancelled, failed and 1 are reported as a login
     * failure, and 2 as a login from another device. Any other code, for example 3, is dropped
     * with no callback, so a caller waiting on the listener hears nothing.
     */
    private void handleLoginCode(int code, LoginListener listener) {
        if (listener == null) {
            return;
        }

        switch (code) {
            case ResultCallback.CODE_CANCELLED:
            case ResultCallback.CODE_FAILED:
            case 1:
                MainHandler.post(listener::onLoginOnlineFailed);
                break;
            case 2:
                MainHandler.post(listener::onOtnerDeviceLogin);
                break;
            default:
                break;
        }
    }

    /**
     * Needs the socket to be OPEN already; otherwise it posts a login failure at once instead of
     * connecting, unlike loginOnline.
     */
    public void reloginOnline(LoginListener listener) {
        if (WebSocketManager.getInstance().getStatus() == WebSocketManager.WsStatus.OPEN) {
            WebSocketManager.getInstance().getSessionManager().relogin(new EmptyResultCallback() {
                @Override
                public void onSuccess(String data) {
                    if (listener != null) {
                        MainHandler.post(listener::onLoginOnlineSuccess);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    handleLoginCode(errorCode, listener);
                }

                @Override
                public void onTimeout() {
                    if (listener != null) {
                        MainHandler.post(listener::onLoginOnlineTimeOut);
                    }
                }
            });
        } else {
            if (listener != null) {
                MainHandler.post(listener::onLoginOnlineFailed);
            }
        }
    }

    /**
     * Closes the socket before clearing the user list, then drops every cached field, including
     * group members and the invite code.
     */
    public void logout() {
        WebSocketManager.getInstance().closeNormally();
        OnlineUserManager.getInstance().clearUsers();

        clearCaches(true);
    }

    /**
     * History and its sections are always dropped; since callHistory becomes null, the next
     * history call reloads it from preferences. Group members and the invite code are dropped only
     * on logout.
     */
    private void clearCaches(boolean isLogout) {
        if (callHistory != null) {
            //释放缓存数据
            callHistory.clear();
            callHistory = null;
        }

        if (historySections != null) {
            historySections.clear();
            historySections = null;
        }

        if (!isLogout) {
            return;
        }

        if (groupMembers != null) {
            groupMembers.clear();
            groupMembers = null;
        }

        inviteCode = null;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    /**
     * The listener runs on the caller's thread; when its reference is null or already collected,
     * the count is stored and no one is told.
     */
    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;

        if (countListenerRef != null && countListenerRef.get() != null) {
            countListenerRef.get().onCountChanged();
        }
    }

    public void setView(CallModelView view) {
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * Delivers grouped history to the attached view. It returns early when a config says no user
     * is logged in, or when there is no current user to load history for. When nothing has
     * changed, the cached sections are sent again. While a pass is still running it returns, and
     * onHistorySectionsReady starts another pass if the flag was set again in the meantime.
     */
    public void refreshCallHistory() {
        if (callConfig != null && !callConfig.isUserLogin()) {
            return;
        }

        if (callHistory == null) {
            loadHistory();
        }
        if (callHistory == null) {
            return;
        }

        //数据集没有改变，直接使用已有的分组数据
        if (!historyDirty) {
            if (viewRef != null && viewRef.get() != null) {
                //更新通话记录列表
                viewRef.get().onCallHistorySectionsPrepared(historySections);
            }
            return;
        }

        //历史记录更新操作仍在执行
        if (historyDisposable != null && !historyDisposable.isDisposed()) {
            return;
        }

        //在后台线程生成通话记录分组（用副本），取消“脏”标记；分组期间的改变会重新置位
        historyDirty = false;
        // The flag is cleared before the snapshot copy is taken, so the computation thread groups
        // a private list while the main thread may keep changing callHistory; any such change sets
        // the flag again.
        historyDisposable = Single.just(new ArrayList<>(callHistory))
            .map(this::buildHistorySections)
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::onHistorySectionsReady);

    }

    /**
     * Runs on the main thread. Because the finished job is already disposed, the nested
     * refreshCallHistory call passes the in-progress check and starts a new pass when the flag was
     * set during grouping.
     */
    private void onHistorySectionsReady(ArrayList<CallStatus> sections) throws Exception {

        this.historySections = sections;
        if (viewRef != null && viewRef.get() != null) {
            //更新通话记录列表
            viewRef.get().onCallHistorySectionsPrepared(historySections);
        }

        //分组期间数据集又有改变，重新分组
        if (historyDirty) {
            refreshCallHistory();
        }
    }

    /**
     * Sorts records into today, yesterday and earlier buckets and keeps the input order within
     * each. setElapsed stores the bucket as 1, 2 or 3, and setActive is true only for the first
     * record of a bucket so it can serve as the header. For example, three records today and one
     * yesterday give active flags true, false, false, true. Earlier records get a yyyy/MM/dd date
     * in the name; the others get sdf2's text in the nickname.
     */
    private ArrayList<CallStatus> buildHistorySections(List<Conference> callHistory) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("",Locale.getDefault());
        ArrayList<CallStatus> section1 = new ArrayList<>();
        ArrayList<CallStatus> section2 = new ArrayList<>();
        ArrayList<CallStatus> section3 = new ArrayList<>();
        ListIterator<Conference> it = callHistory.listIterator();
        while (it.hasNext()) {
            Conference conference = it.next();
            // Start times are stored as millisecond strings; a value that is not a number throws
            // here, on the computation thread.
            long time = Long.parseLong(conference.getStartTime());
            Date dt = new Date(time);
            CallStatus callStatus = new CallStatus();
            callStatus.setConference(conference);
            if (isToday(time)) {
                callStatus.setElapsed(1);
                callStatus.setNickname(sdf2.format(dt));
                callStatus.setActive(section1.isEmpty());
                section1.add(callStatus);
            } else if (isYesterday(time)) {
                callStatus.setElapsed(2);
                callStatus.setNickname(sdf2.format(dt));
                callStatus.setActive(section2.isEmpty());
                section2.add(callStatus);
            } else {
                callStatus.setElapsed(3);
                callStatus.setName(sdf1.format(dt));
                callStatus.setActive(section3.isEmpty());
                section3.add(callStatus);
            }
        }

        // Concatenated in fixed order, today first, then yesterday, then earlier, so the view
        // receives one flat list with header flags marking where each bucket starts.
        ArrayList<CallStatus> statusList = new ArrayList<>();
        statusList.addAll(section1);
        statusList.addAll(section2);
        statusList.addAll(section3);
        return statusList;
    }

    /**
     * Turns both instants into local day numbers by adding the zone's raw offset and dividing by
     * 86,400,000 ms. For example, with an offset of 28,800,000, a time of 57,600,000 gives day 1,
     * and a current time of 100,000,000 also gives day 1, so the result is true.
     */
    public boolean isToday(long time) {
        Calendar cd = Calendar.getInstance();
        int timezone = cd.getTimeZone().getRawOffset();
        return (time + timezone) / 86400000L - (System.currentTimeMillis() + timezone) / 86400000L == 0L;
    }

    /**
     * Same day-number arithmetic as isToday, but true only when the record's day is exactly one
     * less than today's; a future timestamp gives a positive difference and ends up in the earlier
     * bucket.
     */
    public boolean isYesterday(long time) {
        Calendar cd = Calendar.getInstance();
        int timezone = cd.getTimeZone().getRawOffset();
        return (time + timezone) / 86400000L - (System.currentTimeMillis() + timezone) / 86400000L == -1L;
    }

    /**
     * Reads the current user's history, keyed by that user's sessionId, so each account has its
     * own list. A missing key or a null parse leaves an empty list. Without a current user
     * callHistory stays null, and every caller then returns. The flag is set so the first refresh
     * always groups.
     */
    private void loadHistory() {
        //当前用户
        CallMember user = OnlineUserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        //呼叫历史(根据sessionId作为唯一标识)
        String record = PreferenceUtil.getString(String.valueOf(user.getSessionId()), null);
        if (record != null) {
            this.callHistory = new Gson().fromJson(record, new TypeToken<LinkedList<Conference>>() {
            }.getType());
        }

        if (callHistory == null) {
            this.callHistory = new LinkedList<>();
        }

        //置数据集为“脏”
        this.historyDirty = true;
    }

    /**
     * 将数据源的数据进行一些处理变成页面需要的数据
     */
    public void loadOnlineUsers(Context context, CallModelView view, boolean isAdmin,boolean isInConf) {
        // Refills the shared onlineUsers buffer from OnlineUserManager. When the caller is neither
        // an admin nor in a conference, users with role 0 are removed. The section containers are
        // passed on just as they are created, together with the filtered list.
        List<CallMember> userList = OnlineUserManager.getInstance().getOnlineUsers();
        if (onlineUsers == null) {
            onlineUsers = new ArrayList<>();
        } else {
            onlineUsers.clear();
        }
        if (userList != null) {
            this.onlineUsers.addAll(userList);
        }

        //非管理员且不在会议中，过滤role为0的用户
        if (!isAdmin && !isInConf && !onlineUsers.isEmpty()) {
            Iterator<CallMember> it = onlineUsers.iterator();
            while (it.hasNext()) {
                CallMember callMember = it.next();
                if (callMember.getRole() == 0) {
                    it.remove();
                }
            }
        }

        ArrayList<String> titleValues = new ArrayList<>();
        HashMap<String, List<String>> childrenValues = new HashMap<>();
        ArrayList<Integer> counts = new ArrayList<>();
        HashMap<String, Integer> sections = new HashMap<>();

        //data prepared over
        view.setOnlineUserAdapterData(sections, titleValues, childrenValues, counts, onlineUsers);
    }

    /**
     * A single buffer reused by every loadOnlineUsers call. The view receives this same instance,
     * so the next call's clear and refill change the list the view already holds.
     */
    private ArrayList<CallMember> onlineUsers;

    // 按首字母将在线用户分组，不匹配的归入“#”
    private void groupUsersByInitial(ArrayList<String> titleValues, HashMap<String, List<String>> childrenValues) {

        // Uses the upper-cased first character of each user's avatar URL as the key; titleValues
        // keeps keys in the order first seen, and childrenValues gathers the accounts under each
        // key, with anything that does not match going under "#".
        for (int i = 0; i < onlineUsers.size(); i++) {
            String initial = EMPTY_STRING;
            if (onlineUsers.get(i).getAvatarUrl().length() >= 1) {
                initial = onlineUsers.get(i).getAvatarUrl().substring(0, 1).toUpperCase();
            }
            String regex = "";
            if (initial.matches(regex)) {
                if(titleValues.contains(initial)) {
                    childrenValues.get(initial).add(onlineUsers.get(i).getAccount());
                } else {
                    titleValues.add(initial);
                    List<String>list = new ArrayList<>();
                    list.add(onlineUsers.get(i).getAccount());
                    childrenValues.put(initial, list);
                }
            } else {
                if(titleValues.contains("#")) {
                    childrenValues.get("#").add(onlineUsers.get(i).getAccount());
                } else {
                    titleValues.add("#");
                    List<String>list = new ArrayList<>();
                    list.add(onlineUsers.get(i).getAccount());
                    childrenValues.put("#", list);
                }
            }
        }

    }

    /**
     * Scans the whole online list without stopping early, so when several users share the caller's
     * userId the last one wins. When there is no match, a temporary member is built: account and
     * sessionId come from the caller's cornet, and the display name from the caller's phone.
     */
    @Nullable
    public CallMember findOrCreateUser(CalloutNotify calloutNotify) {
        //在在线用户中找呼叫方，在不存在则创建临时用户
        List<CallMember> onlineUsers = OnlineUserManager.getInstance().getOnlineUsers();
        CallMember callMember = null;

        if (onlineUsers != null) {
            for (int i = 0; i < onlineUsers.size(); i++) {
                CallMember member = onlineUsers.get(i);
                if (member.getUserId() == calloutNotify.getFromUserId()) {
                    callMember = member;
                }
            }
        }

        if (callMember == null) {
            callMember = new CallMember();
            callMember.setAccount(String.valueOf(calloutNotify.getFromCornet()));
            callMember.setUserId(calloutNotify.getFromUserId());
            callMember.setSessionId(calloutNotify.getFromCornet());
            callMember.setDisplayName(calloutNotify.getFromPhone());
        }

        return callMember;
    }

    /**
     * Builds and stores a history record for a call notification. Each room becomes a member
     * (userId is the room number, account is the room name), and the caller is added last. The
     * name is the joined room names, or the caller's account, or the caller's sessionId when the
     * account is empty. Priority 1 marks these records; updateHistoryState only edits priority 1
     * records.
     */
    public Conference createCallRecord(CallMember callMember, CalloutNotify calloutNotify, int state) {
        ArrayList<CallMember> members = new ArrayList<>();
        String name = "";
        List<CalloutNotify.Room> roomList = calloutNotify.getRoomList();
        StringBuilder sb = new StringBuilder();
        if (roomList != null && !roomList.isEmpty()) {
            for (int i = 0; i < roomList.size(); i++) {
                CallMember member = new CallMember();
                member.setUserId(roomList.get(i).getRoomNumber());
                member.setAccount(roomList.get(i).getRoomName());
                if (i == roomList.size() - 1) {
                    sb.append(member.getAccount());
                } else {
                    sb.append(member.getAccount());
                    sb.append("");
                }
                members.add(member);
            }
        }

        members.add(callMember);
        Conference conference = new Conference();
        conference.setConferenceId(callMember.getUserId());
        // For example, a notification with two rooms yields three members, so maxMembers is 2;
        // with no rooms only the caller is present, so it is 0.
        conference.setMaxMembers(members.size() == 1 ? 0 : 2);
        conference.setGroupId(0);
        if (roomList != null && !roomList.isEmpty()) {
            name = sb.toString();
            conference.setName(name);
        } else {
            name = callMember.getAccount();
            if (TextUtils.isEmpty(name)) {
                conference.setName(String.valueOf(callMember.getSessionId()));
            } else {
                conference.setName(name);
            }
        }
        conference.setPriority(1);
        conference.setMode(calloutNotify.getRequestType());
        conference.setMembers(members);
        conference.setStartTime(String.valueOf(System.currentTimeMillis()));
        // The room id goes into status and the state into version; updateHistoryState later finds
        // a record by conferenceId and optionally this status, and rewrites version.
        conference.setStatus(calloutNotify.getRoomId());
        conference.setVersion(state);

        //更新通信历史
        addCallRecord(conference);

        if (state == 1) {
            setOnlineCount(onlineCount + 1);
        }

        return conference;
    }


    /**
     * Adds a record and persists the list. An empty list simply takes it. A full list of 20 drops
     * its last entry and puts the new one first without sorting, so the size stays 20. Otherwise
     * the record goes first, and when it is not newer than the current head, the list is re-sorted
     * with DurationComparator. After that it saves, marks the list dirty and refreshes if a view
     * is attached.
     */
    private void addCallRecord(Conference conference) {
        if (callConfig != null && !callConfig.isUserLogin()) {
            //非登录用户，不缓存到登录本地
            return;
        }

        //呼叫通信历史
        if (callHistory == null) {
            loadHistory();
        }
        //没有当前用户，也就没有可更新的通信历史
        if (callHistory == null) {
            return;
        }

        if (callHistory.isEmpty()) {
            callHistory.add(conference);
        } else if (callHistory.size() >= MAX_HISTORY_SIZE) {
            callHistory.removeLast();
            callHistory.addFirst(conference);
        } else {
            long time = Long.parseLong(callHistory.getFirst().getStartTime());
            long newTime = Long.parseLong(conference.getStartTime());
            if (newTime > time) {
                callHistory.addFirst(conference);
            } else {
                callHistory.addFirst(conference);
                Collections.sort(callHistory, new DurationComparator());
            }
        }

        // The whole list is serialised on every change and written under the current user's
        // sessionId; without a current user the change stays only in memory.
        String json = new Gson().toJson(callHistory);
        //当前用户
        CallMember user = OnlineUserManager.getInstance().getCurrentUser();
        if (user != null) {
            PreferenceUtil.putString(String.valueOf(user.getSessionId()), json);
        }

        //数据集改变，置为“脏”
        this.historyDirty = true;

        //在视图启动后不断更新历史数据
        if (viewRef != null && viewRef.get() != null) {
            // Regrouping starts only when a view is attached; otherwise the flag stays set and the
            // next refreshCallHistory call groups the data.
            refreshCallHistory();
        }

    }

    /**
     * Removes the first record whose sortOrder and name both equal the given record's. When
     * nothing matches, nothing is written or refreshed; when a record is removed, the list is
     * saved, marked dirty and regrouped for an attached view.
     */
    public void removeHistoryRecord(Conference conference) {
        if (callConfig != null && !callConfig.isUserLogin()) {
            //非登录用户，不缓存到登录本地
            return;
        }

        //呼叫通信历史
        if (callHistory == null) {
            loadHistory();
        }
        if (callHistory == null) {
            return;
        }

        boolean removed = false;
        if (callHistory.isEmpty()) {
            return;
        } else {
            ListIterator<Conference> iterator = callHistory.listIterator();
            while (iterator.hasNext()) {
                Conference conff = iterator.next();
                if (conff.getSortOrder().equals(conference.getSortOrder())
                        && conff.getName().equals(conference.getName())) {
                    iterator.remove();
                    removed = true;
                    break;
                }
            }

            //无需删除的数据，直接返回
            if (!removed) {
                return;
            }
        }

        String json = new Gson().toJson(callHistory);
        //当前用户
        CallMember user = OnlineUserManager.getInstance().getCurrentUser();
        if (user != null) {
            PreferenceUtil.putString(String.valueOf(user.getSessionId()), json);
        }

        //数据集改变，置为“脏”
        this.historyDirty = true;
        //在视图启动后不断更新历史数据
        if (viewRef != null && viewRef.get() != null) {
            refreshCallHistory();
        }
    }

    /**
     * Sets the version of the first priority-1 record that matches. With a null roomId only
     * conferenceId has to match; otherwise status must equal roomId as well. For example, confId
     * 42 and roomId null update the first priority-1 record whose conferenceId is 42. The labelled
     * break leaves the if block and goes on to save.
     */
    public void updateHistoryState(long confId, Integer roomId, int state) {
        if (callConfig != null && !callConfig.isUserLogin()) {
            //非登录用户，不缓存到登录本地
            return;
        }

        if (callHistory == null) {
            loadHistory();
        }
        if (callHistory == null) {
            return;
        }

        boolean updated = false;

        // The label lets a match jump past the no-update return straight to persistence, skipping
        // the rest of the loop.
        examine:if (callHistory.isEmpty()) {
            return;
        } else {
            Iterator<Conference> it = callHistory.iterator();
            while (it.hasNext()) {
                Conference conff = it.next();
                if (conff.getPriority() != 1) {
                    continue;
                }

                if (roomId == null && conff.getConferenceId() == confId) {
                    //找到欲编辑的对象
                    conff.setVersion(state);
                    updated = true;
                    break examine;
                } else {
                    if (roomId != null && conff.getStatus() == roomId && conff.getConferenceId() == confId) {
                        conff.setVersion(state);
                        updated = true;
                        break examine;
                    }
                }
            }

            //无需更新的数据，直接返回
            if (!updated) {
                return;
            }
        }

        String json = new Gson().toJson(callHistory);
        //当前用户
        CallMember user = OnlineUserManager.getInstance().getCurrentUser();
        if (user != null) {
            PreferenceUtil.putString(String.valueOf(user.getSessionId()), json);
        }

        //在视图启动后不断更新历史数据
        if (viewRef != null && viewRef.get() != null && historySections != null) {
            viewRef.get().onCallHistorySectionsPrepared(historySections);
        }

        // State 1 counts as one more online call, just as in createCallRecord, so the listener is
        // told again.
        if (state == 1) {
            setOnlineCount(onlineCount + 1);
        }
    }


    /**
     * Stored weakly, like the view, so a screen that sets itself as listener can still be
     * collected.
     */
    public void setCountListener(OnlineCountListener listener) {
        this.countListenerRef = new WeakReference<>(listener);
    }

    /**
     * 在线用户接口
     */
    public enum OnlineUserState {
        /**
         * The numbers in brackets are what updateOnlineState sends to the session.
         */
        USER_OFFLINE(0),
        USER_ONLINE(1),
        USER_MEETING(2);

        private int value;

        OnlineUserState(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }
    }

    /**
     * Callbacks from the model to the screen; the group methods report every successful final step
     * through onGroupCreatSuccess and every failure through onGroupCreatFailed with one of the
     * local codes.
     */
    public interface CallModelView {

        void setOnlineUserAdapterData(Map<String, Integer> sections, List<String> stringValues, Map<String, List<String>> stringMap, List<Integer> counts, List<CallMember> data);

        void onGroupCreatSuccess(String json);

        void onGroupCreatFailed(int errorCode);

        void onCallHistorySectionsPrepared(ArrayList<CallStatus> historySections);
    }

    /**
     * Called synchronously from setOnlineCount on the thread that changed the count.
     */
    public interface OnlineCountListener {
        void onCountChanged();
    }

    /**
     * Result callbacks call the view straight from the websocket callback, without MainHandler;
     * any server error is reported as GROUP_CREATE_ERROR_CODE instead of the server's code.
     */
    public void createGroup(String groupName,int groupType,List<CallMember> list,CallModelView view) {
        WebSocketManager.getInstance().getSessionManager().createGroup(groupName, groupType, list, new EmptyResultCallback(){
            @Override
            public void onSuccess(String data) {
                //创建群组成功
                view.onGroupCreatSuccess(data);
            }

            @Override
            public void onError(int errorCode) {
                //创建群组失败
                view.onGroupCreatFailed(GROUP_CREATE_ERROR_CODE);
            }

            @Override
            public void onTimeout() {
                //请求超时
                view.onGroupCreatFailed(TIMEOUT_ERROR_CODE);
            }
        });
    }

    //群组更新
    public void updateGroup(GroupListResponse.GroupInfo groupInfo, String groupName,ArrayList<CallMember> removeList,ArrayList<CallMember>inviteList,CallModelView view) {
        //不同名,则先更新群组名称
        if (!(groupName.equals(groupInfo.getGroupName()))) {
            createGroupInvite(groupInfo.getGroupId(),groupName,groupInfo,removeList,inviteList,view);
            return;
        }

        //有新增成员,添加新增成员
        if (!(inviteList.isEmpty())) {
            inviteMembers(groupInfo.getGroupId(),inviteList, groupInfo, removeList, view);
            return;
        }

        //有移除成员的情况,只需要移除成员即可
        if (!(removeList.isEmpty())) {
            removeMembers(groupInfo.getGroupId(),removeList, view,groupInfo);
            return;
        }
    }

    //更新群组名称，成功后继续处理新增和移除的成员
    private void createGroupInvite(long groupId, String groupName,GroupListResponse.GroupInfo groupInfo,ArrayList<CallMember> removeList,ArrayList<CallMember>inviteList,CallModelView view) {
        // After a rename succeeds, it moves on to inviting, or removing, or reports success when
        // only the name changed; a favourite copy of the group is renamed locally after the next
        // step has been started.
        WebSocketManager.getInstance().getSessionManager().renameGroup(0L, groupId, groupName, new EmptyResultCallback() {
            @Override
            public void onSuccess(String data) {
                //成功之后判断是否有新增成员或者移除成员
                if (!(inviteList.isEmpty())){
                    //有新增成员,添加新增成员
                    inviteMembers(groupInfo.getGroupId(),inviteList, groupInfo, removeList, view);
                } else if (!(removeList.isEmpty())){
                    //有移除成员的情况,只需要移除成员即可
                    removeMembers(groupInfo.getGroupId(),removeList, view,groupInfo);
                } else {
                    //只有名称变了 ,创建成功,更新显示
                    view.onGroupCreatSuccess(data);
                }

                //如果期间有收藏的情况,需要更新数据库
                if (groupInfo.getCollectionFlag() == 1){
                    EnshrineManager.getInstance().updateGroupName(groupInfo,groupName);
                }
            }

            @Override
            public void onError(int errorCode) {
                //创建群组失败
                view.onGroupCreatFailed(GROUP_CREATE_ERROR_CODE);
            }

            @Override
            public void onTimeout() {
                //请求超时
                view.onGroupCreatFailed(TIMEOUT_ERROR_CODE);
            }
        });
    }

    //添加成员
    private void inviteMembers(long groupId, List<CallMember> inviteList,GroupListResponse.GroupInfo groupInfo,ArrayList<CallMember> removeList,CallModelView view) {
        // Adds members. On success it either moves on to removal or reports success; for a
        // favourite group the local copy also gets the new members. A failure stops the chain with
        // GROUP_MEMBER_ERROR_CODE, so no removal is sent.
        WebSocketManager.getInstance().getSessionManager().addGroupMembers(0L, groupId, inviteList, new EmptyResultCallback() {
            @Override
            public void onSuccess(String data) {
                //添加成员成功,判断是否需要移除
                if (!(removeList.isEmpty())) {
                    removeMembers(groupInfo.getGroupId(),removeList, view,groupInfo);
                } else {
                    //添加成员成功,更新显示
                    view.onGroupCreatSuccess(data);
                }

                //如果期间有收藏的情况,需要更新数据库
                if (groupInfo.getCollectionFlag() == 1){
                    EnshrineManager.getInstance().addGroupMembers(groupInfo,inviteList);
                }
            }

            @Override
            public void onError(int errorCode) {
                //添加成员失败
                view.onGroupCreatFailed(GROUP_MEMBER_ERROR_CODE);
            }

            @Override
            public void onTimeout() {
                //添加成员超时
                view.onGroupCreatFailed(TIMEOUT_ERROR_CODE);
            }
        });
    }

    //移除成员
    private void removeMembers(long groupId, List<CallMember> removeList,CallModelView view,GroupListResponse.GroupInfo groupInfo) {
        // The final step in every update chain; on success it reports to the view and, for a
        // favourite group, removes the same members from the local copy.
        WebSocketManager.getInstance().getSessionManager().removeGroupMembers(0L, groupId, removeList, new EmptyResultCallback() {
            @Override
            public void onSuccess(String data) {
                //移除成员成功,更新显示
                view.onGroupCreatSuccess(data);

                //如果期间有收藏的情况,需要更新数据库
                if (groupInfo.getCollectionFlag() == 1){
                    EnshrineManager.getInstance().removeGroupMembers(groupInfo,removeList);
                }
            }

            @Override
            public void onError(int errorCode) {
                //移除成员失败
                view.onGroupCreatFailed(GROUP_UPDATE_ERROR_CODE);
            }

            @Override
            public void onTimeout() {
                //移除成员超时
                view.onGroupCreatFailed(TIMEOUT_ERROR_CODE);
            }
        });
    }


    /**
     * Results of createRoom and createCall; onCreatRoomFailed covers failures before the callout,
     * and onCreatCallFailed covers the callout itself.
     */
    public interface CreateCallCallback {
        void onCreatRoomFailed();

        void onCreatCallSuccess(String data, long inviteCode);

        void onCreatCallFailed(int errorCode);
    }

    /**
     * Removes the current user from the caller-supplied list in place, matching by userId or
     * sessionId. It then requests a temporary room on the io scheduler and handles the result on
     * the main thread through onRoomUsersLoaded. When there is no current user and the list is not
     * empty, it returns without any callback.
     */
    @SuppressLint("CheckResult")
    public void createRoom(int callType, int requestType, List<CallMember> members, String callName,int maxDuration,
                           CreateCallCallback callback) {
        CallMember tmpCaller;
        CallMember caller = OnlineUserManager.getInstance().getCurrentUser();
        for (Iterator<CallMember> it = members.iterator(); it.hasNext();) {
            if(caller == null) {
                return;
            }
            tmpCaller = it.next();
            if(tmpCaller.getUserId() == caller.getUserId() || tmpCaller.getSessionId() == caller.getSessionId()) {
                it.remove();
            }
        }
        //cloud
        CallRoomModel.getInstance().createTempRoom().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        call -> onRoomUsersLoaded(members, callType,
                                requestType, callName, maxDuration, callback, call),
                        throwable -> onCreateRoomError(callback, throwable));
    }


    /**
     * Clears the group and rebuilds it from the callees, then asks for the room's invite code.
     * callMode is set straight away, before the invite or callout finishes.
     */
    private void onRoomUsersLoaded(List members,
                                   int callType, int requestType, String callName, int maxDuration, CreateCallCallback callback,
                                   CallHistory history) throws Exception {
        Logger2.i("websocket", history.toString());
        //获取当前群组成员列表
        if (groupMembers == null) {
            groupMembers = new LinkedList<>();
        } else {
            groupMembers.clear();
        }

        mergeGroupMembers(members);

        //请求邀请码
        requestInviteCode(history.getResult().getRoomId(), callType,
                requestType, members, callName, maxDuration, callback);

        //更新会议模式
        this.callMode = callType;
    }

    /**
     * Used for both the room request and the invite request; it logs the message and reports
     * onCreatRoomFailed.
     */
    private static void onCreateRoomError(CreateCallCallback callback, Throwable
            throwable) throws Exception {
        Logger2.w(throwable.getMessage());
        callback.onCreatRoomFailed();
    }

    /**
     * Returns the live list, not a copy, so later merges and clears are seen by the caller.
     */
    public List<CallMember> getGroupMembers() {
        return groupMembers;
    }

    /**
     * Each of these three send methods passes a null result callback, so their outcome is not
     * reported to this model.
     */
    public void sendCallCommand(int type, long caller, long callee, int errCode) {
        WebSocketManager.getInstance().getSessionManager().sendCallCommand(type, caller, callee, errCode, null);
    }

    public void sendMemberList(List<CallMember> members, int inviteCode) {
        WebSocketManager.getInstance().getSessionManager().sendMemberList(inviteCode, members, null);
    }

    public void sendGroupCall(long groupId, int callType, int requestType, List<CallMember> finalList) {
        WebSocketManager.getInstance().getSessionManager().groupCall(groupId, callType, requestType, finalList, null);

        //更新会议模式
        this.callMode = callType;
    }


    /**
     * Both subscribe and observe on io, so parsing, the callout request and any onCreatRoomFailed
     * caused by a failed request run off the main thread.
     */
    private void requestInviteCode(long roomId, int callType, int requestType,
                                   List<CallMember> members, String callName, int maxDuration, CreateCallCallback callback) {
        CallRoomModel.getInstance().getRoomInvite(roomId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(responseBody -> {
                    //转换成string
                    parseInviteCodeResponse(callType, requestType, members,
                            callName, maxDuration, callback, responseBody);
                }, e -> onCreateRoomError(callback, e));
    }

    /**
     * With resCode 1, it takes the invite code from the items with userRight 2, the last such item
     * winning, and then sends the callout. Any other resCode reports onCreatRoomFailed.
     */
    private void parseInviteCodeResponse(int callType, int requestType,
                                         List members, String callName, int maxDuration, CreateCallCallback callback,
                                         ResponseBody responseBody) throws Exception {
        String response = responseBody.string();
        Logger2.i("websocket", response);
        //转换成JsonObject
        JSONObject json = new JSONObject(response);
        int resCode = json.getInt("resCode");
        if (resCode == 1) {
            JSONArray jsonArray = json.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                int userRight = object.getInt("userRight");
                if (userRight == 2) {
                    inviteCode = object.getString("inviteCode");
                }
            }
            createRoomWithCode(callType, requestType, members,
                    callName, maxDuration, callback);
        } else {
            callback.onCreatRoomFailed();
        }
    }


    /**
     * Sends a type 0 callout using the invite code. A reply with a CalloutList array reports
     * success first and then saves a record: priority 0 (so updateHistoryState never edits it),
     * status set to the invite code, and conferenceId set to the current user's id or 0. Errors
     * pass the server's code through.
     */
    private void createRoomWithCode(int callType, int requestType, List<CallMember> members,
                                    String callName, int maxDuration, CreateCallCallback callback) {
        WebSocketManager.getInstance().getSessionManager()
                .callout(0, Long.parseLong(inviteCode), callType, members, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        JsonParser parser = new JsonParser();
                        JsonObject obj = parser.parse(data).getAsJsonObject();
                        //查看创建会议是否会失败
                        if (obj.get("CalloutList").isJsonArray()) {
                            callback.onCreatCallSuccess(data, Long.parseLong(inviteCode));

                            ArrayList<CallMember> list = new ArrayList<>(members);
                            // For callType 2 with one callee, the lone member's sessionId is
                            // overwritten with a value from the first CalloutList entry; since the
                            // list copy shares objects, the caller's member is changed too.
                            if (list.size() == 1 && callType == 2) {
                                long currentIds = obj.getAsJsonArray("CalloutList").get(0).getAsJsonObject().get("").getAsLong();
                                CallMember callMember = list.get(0);
                                callMember.setSessionId(currentIds);
                                list.clear();
                                list.add(callMember);
                            }
                            CallMember currentUser = OnlineUserManager.getInstance().getCurrentUser();
                            long confId = currentUser != null ? currentUser.getUserId() : 0;
                            Conference conf = new Conference();
                            conf.setConferenceId(confId);
                            conf.setMaxMembers(requestType);
                            conf.setGroupId(0);
                            conf.setName(callName);
                            conf.setMode(callType);
                            conf.setPriority(0);
                            conf.setMaxDuration(maxDuration);
                            conf.setMembers(list);
                            conf.setStartTime(String.valueOf(System.currentTimeMillis()));
                            conf.setStatus(Integer.parseInt(inviteCode));

                            //更新通信历史
                            addCallRecord(conf);
                        } else {
                            //创建失败
                            callback.onCreatCallFailed(INVALID_CALL_LIST_CODE);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        //创建失败
                        callback.onCreatCallFailed(errorCode);
                    }

                    @Override
                    public void onTimeout() {
                        //请求超时
                        callback.onCreatCallFailed(TIMEOUT_ERROR_CODE);
                    }
                });
    }


    /**
     * Set through setOnlineUserListener and called by mergeGroupMembers with the live group list.
     */
    public interface OnlineUserListener {
        void onOnlineUsersChanged(List<CallMember> members);
    }

    /**
     * Removes the current user from the list in place, as createRoom does, then sends a type 2
     * callout to the existing callId. A null callId, or no current user with a non-empty list,
     * returns without any callback. Unlike createRoom, the group is merged without being cleared
     * first, and success reports invite code 0.
     */
    public void createCall(int callType, int requestType, String callId, List<CallMember> members, String callName, int maxDuration,
                           CreateCallCallback callback) {
        CallMember tmpCaller;
        CallMember caller = OnlineUserManager.getInstance().getCurrentUser();
        for (Iterator<CallMember> it = members.iterator(); it.hasNext();) {
            if(caller == null) {
                return;
            }
            tmpCaller = it.next();
            if(tmpCaller.getUserId() == caller.getUserId() || tmpCaller.getSessionId() == caller.getSessionId()) {
                it.remove();
            }
        }

        if(callId == null) {
            return;
        }

        //直接发起群呼
        WebSocketManager.getInstance().getSessionManager()
                .callout(2, Long.parseLong(callId), callType, members, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        JsonParser parser = new JsonParser();
                        JsonObject obj = parser.parse(data).getAsJsonObject();
                        //查看创建会议是否会失败
                        if(obj.get("CalloutList").isJsonArray()) {
                            //更新群组成员列表
                            if (groupMembers == null) {
                                groupMembers = new LinkedList<>();
                            }
                            // Merged before the success callback runs, so a listener or the caller
                            // sees the updated group members at once.
                            mergeGroupMembers(members);


                            callback.onCreatCallSuccess(data, 0);

                            ArrayList<CallMember> list = new ArrayList<>(members);
                            if(list.size() == 1 && callType == 2) {
                                long currentId = obj.getAsJsonArray("CalloutList").get(0).getAsJsonObject().get("").getAsLong();
                                CallMember callMember = list.get(0);
                                callMember.setSessionId(currentId);
                                list.clear();
                                list.add(callMember);
                            }
                            CallMember currentUser = OnlineUserManager.getInstance().getCurrentUser();
                            long confId = currentUser != null ? currentUser.getUserId() : 0;
                            Conference conf = new Conference();
                            conf.setConferenceId(confId);
                            conf.setMaxMembers(requestType);
                            conf.setGroupId(0);
                            conf.setName(callName);
                            conf.setPriority(0);
                            conf.setMode(callType);
                            conf.setMaxDuration(maxDuration);
                            conf.setMembers(list);
                            conf.setStartTime(String.valueOf(System.currentTimeMillis()));
                            // The record's status takes callId parsed as an int, the way
                            // createRoomWithCode stores the invite code.
                            conf.setStatus(Integer.parseInt(callId));

                            //更新通信历史
                            addCallRecord(conf);
                        } else {
                            //通话发起失败
                            callback.onCreatCallFailed(INVALID_CALL_LIST_CODE);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        //创建失败
                        callback.onCreatCallFailed(errorCode);
                    }

                    @Override
                    public void onTimeout() {
                        //请求超时
                        callback.onCreatCallFailed(TIMEOUT_ERROR_CODE);
                    }
                });

    }

    /**
     * Adds every member whose userId is not yet in the group; members repeated within the input
     * are added once, because later ones see the earlier addition. For example, a group of {1, 2}
     * merged with {2, 3} gains 3, and the listener is notified once with the live list.
     */
    private void mergeGroupMembers(List<CallMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }

        boolean flag = false;
        for (CallMember u : members) {
            boolean beSame = false;
            for (CallMember callee : groupMembers) {
                if (u.getUserId() == callee.getUserId()) {
                    //the group already includes the callee, do nothing.
                    beSame = true;
                }
            }
            if (!beSame) {
                //the group doesn't include the callee, add it.
                groupMembers.add(u);
                flag = true;
            }
        }

        if (flag && onlineUserListener != null) {
            //成员改变通知
            onlineUserListener.onOnlineUsersChanged(groupMembers);
        }

    }

    /**
     * Held as a strong reference, unlike the view and count listener; passing null stops
     * notifications.
     */
    private OnlineUserListener onlineUserListener;

    public void setOnlineUserListener(OnlineUserListener listener) {
        this.onlineUserListener = listener;
    }

    //添加临时会议的收藏
    public void addCollectionRecord(Conference conference) {
        ArrayList<GroupListResponse.GroupInfo> list = buildRecordRequest(conference);
        WebSocketManager.getInstance().getSessionManager().addCollection(list, new EmptyResultCallback(){
            @Override
            public void onSuccess(String data) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(data).getAsJsonObject();
                long cmdId = jsonObject.get("CmdId").getAsLong();
                if (cmdId == 50115L){
                    for (int i = 0; i < list.size(); i++) {
                        EnshrineManager.getInstance().addCollection(list.get(i));
                    }
                }
            }
        });
    }

    //添加群组收藏
    public void sendAddRecord(GroupListResponse.GroupInfo groupInfo){
        ArrayList<GroupListResponse.GroupInfo> list = new ArrayList<>();
        list.add(groupInfo);
        WebSocketManager.getInstance().getSessionManager().addCollection(list, new EmptyResultCallback(){
            @Override
            public void onSuccess(String data) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(data).getAsJsonObject();
                long cmdId = jsonObject.get("CmdId").getAsLong();
                if (cmdId == 50115L){
                    for (int i = 0; i < list.size(); i++) {
                        EnshrineManager.getInstance().addCollection(list.get(i));
                    }
                }
            }
        });
    }

    //取消群组收藏
    public void sendRemoveRecord(GroupListResponse.GroupInfo groupInfo){
        ArrayList<GroupListResponse.GroupInfo> list = new ArrayList<>();
        list.add(groupInfo);
        WebSocketManager.getInstance().getSessionManager().cancelCollection(list, new EmptyResultCallback(){
            @Override
            public void onSuccess(String data) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(data).getAsJsonObject();
                long cmdId = jsonObject.get("CmdId").getAsLong();
                if (cmdId == 50117L){
                    for (int i = 0; i < list.size(); i++) {
                        EnshrineManager.getInstance().removeCollection(list.get(i));
                    }
                }
            }
        });
    }

    //删除收藏的临时会议
    public void deleteCallRecord(Conference conference) {
        ArrayList<GroupListResponse.GroupInfo> list = buildRecordRequest(conference);

        WebSocketManager.getInstance().getSessionManager().cancelCollection(list, new EmptyResultCallback(){
            @Override
            public void onSuccess(String data) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(data).getAsJsonObject();
                long cmdId = jsonObject.get("CmdId").getAsLong();
                if (cmdId == 50117L){
                    EnshrineManager.getInstance().removeConference(conference);
                }
            }
        });
    }

    //创建收藏的临时会议
    public void createGroupRecord(Conference conference) {
        // Group names are cut to their first 64 characters, so a 70-character sortOrder sends only
        // its first 64.
        String groupName = conference.getSortOrder();
        if (groupName.length() > 64){
            groupName = groupName.substring(0,64);
        }
        List<CallMember> list = conference.getMembers();
        // Creates a type 1 group from the record's members. The returned GroupId is written back
        // into the Conference before addCollectionRecord runs, so the favourite carries the new
        // id. A reply that cannot be parsed is printed, and no favourite is added.
        WebSocketManager.getInstance().getSessionManager().createGroup(groupName, 1, list, new EmptyResultCallback(){
            @Override
            public void onSuccess(String data) {
                //创建群组之后，记录GroupId并添加收藏
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int conferenceId = jsonObject.getInt("GroupId");
                    conference.setGroupId(conferenceId);
                    addCollectionRecord(conference);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //更新群组的收藏
    public void refreshRecord(Conference conference) {
        // Runs in order: cancel the favourite, then delete the group by the record's groupId, and
        // only after that remove the favourite locally; a failure at any step stops the rest.
        ArrayList<GroupListResponse.GroupInfo> infos = buildRecordRequest(conference);
        //重新添加收藏之前，移除收藏
        WebSocketManager.getInstance().getSessionManager().cancelCollection(infos, new EmptyResultCallback(){
            @Override
            public void onSuccess(String data) {
                //移除收藏成功
                removeRecordById(conference.getGroupId(),infos);
            }
        });
    }

    //删除群组，成功后移除数据库中对应的收藏
    private void removeRecordById(int id,ArrayList<GroupListResponse.GroupInfo> infos) {
        // Removes each GroupInfo from the local store only when the delete reply's CmdId matches;
        // the 0L first argument is passed exactly as in the other group requests.
        WebSocketManager.getInstance().getSessionManager().deleteGroup(0L, id, new EmptyResultCallback(){
            @Override
            public void onSuccess(String data) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(data).getAsJsonObject();
                long cmdId = jsonObject.get("CmdId").getAsLong();
                if (cmdId == 50111L){
                    for (int i = 0; i < infos.size(); i++) {
                        EnshrineManager.getInstance().removeCollection(infos.get(i));
                    }
                }
            }
        });
    }


    //临时会议开始
    public void sendCallStart(Conference conference) {
        // Expects at least one member; the first member is treated as the callee, and online
        // status is 1 only when the online list contains that member according to CallMember
        // equality. The record is stored locally when the reply's CmdId matches.
        List<CallMember> list = conference.getMembers();
        CallMember callMember = list.get(0);
        List<CallMember> users = OnlineUserManager.getInstance().getOnlineUsers();
        int isOnline;

        //判断callee是否是在线用户
        isOnline = (users != null && users.contains(callMember)) ? 1 : 0;
        WebSocketManager.getInstance().getSessionManager().callBegin(list, conference.getMode(), isOnline, new EmptyResultCallback() {
            @Override
            public void onSuccess(String data) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(data).getAsJsonObject();
                long cmdId = jsonObject.get("CmdId").getAsLong();
                if (cmdId == 50121L){
                    EnshrineManager.getInstance().addConference(conference);
                }
            }
        });
    }

    //临时会议结束
    public void sendCallEnd(Conference conference) {
        // Reports the call's end with its members and mode, and removes the record from the local
        // store when the reply's CmdId matches.
        List<CallMember> list = conference.getMembers();
        WebSocketManager.getInstance().getSessionManager().callEnd(list, conference.getMode(), new EmptyResultCallback() {
            @Override
            public void onSuccess(String data) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(data).getAsJsonObject();
                long cmdId = jsonObject.get("CmdId").getAsLong();
                if (cmdId == 50123L){
                    EnshrineManager.getInstance().removeConference(conference);
                }
            }
        });
    }

    @NonNull
    private ArrayList<GroupListResponse.GroupInfo> buildRecordRequest(Conference conference) {
        GroupListResponse.GroupInfo groupInfo = new GroupListResponse.GroupInfo();
        groupInfo.setGroupId(conference.getGroupId());
        groupInfo.setGroupName(conference.getSortOrder());
        List<CallMember> list = conference.getMembers();
        ArrayList<GroupListResponse.GroupInfo.GroupMember> list1 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CallMember member = list.get(i);
            GroupListResponse.GroupInfo.GroupMember groupMember = new GroupListResponse.GroupInfo.GroupMember();
            groupMember.setDisplayName(member.getAccount());
            groupMember.setUserId((int) member.getUserId());

            list1.add(groupMember);
        }
        groupInfo.setMembers(list1);

        ArrayList<GroupListResponse.GroupInfo> list2 = new ArrayList<>();
        list2.add(groupInfo);

        return list2;
    }


}
