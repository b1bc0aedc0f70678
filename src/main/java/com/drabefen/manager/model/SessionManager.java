/*
 * Keeps the room's member list as MeetingUser objects keyed by user id, along with a
 * visible-member count, a presenter, a speaker, a main speaker and the local user. Room events
 * enter through addUser, addUsers, updateUser, refreshUser and removeUser. Each of them passes
 * through createUser or applyUserInfo and then notifyUserChange, which adjusts the count and the
 * main speaker and then hands the event to UserHelper's listener buckets. Count changes reach
 * UserCountListeners on the UI thread, throttled by scheduleNotify. Video and main-speaker
 * requests go to the MeetingRoomConfState set by attach, so attach must run before them.
 */
package com.drabefen.manager.model;

import android.app.Activity;

import com.drabefen.log.Logger2;
import com.drabefen.manager.uihandler.ActivityHandler;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.interfaces.MeetingCoreMessage;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;
import com.drabefen.nativeapi.interfaces.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 会话成员管理类
 * <p>
 * 负责用户列表的增删改查，以及主讲人、主扬声器的管理。
 * 通过 UserHelper 管理用户状态监听器，并按事件类型分发通知。
 * </p>
 *
 * 使用 {@link #getInstance()} 获取单例。
 */
public class SessionManager {

    private static final String TAG = "UserModel";
    private static SessionManager instance;

    private MeetingRoomConfState confState;
    /**
     * Holds every created user, including the presenter, the speaker and the local user, keyed by
     * RoomUserInfo.userID. A second put for the same id replaces the earlier object.
     */
    private ConcurrentHashMap<Long, MeetingUser> userMap = new ConcurrentHashMap<>(4096);
    private UserItemFactory userFactory = new UserItemFactory();
    private MeetingUser mainSpeaker = null;
    private MeetingUser localUser = null;
    /**
     * Set when a newly created user reports isGuest, and cleared when any removed user reports
     * isGuest. speakerRef follows the same pattern for hasAudio.
     */
    private AtomicReference<MeetingUser> presenterRef = new AtomicReference<>();
    private AtomicReference<MeetingUser> speakerRef = new AtomicReference<>();
    /**
     * Changed only by updateVisibleCount, and only for event types 1, 4 and 1024.
     */
    private int totalVisibleUser = 0;
    /**
     * Throttle state for count notifications. notifyReady is false while a deferred notification
     * is pending, and lastNotifyTime is when the latest notification was posted.
     */
    private boolean notifyReady = true;
    private long lastNotifyTime = 0;

    // 用户状态监听管理器，按事件类型分桶管理
    private UserHelper userHelper;

    // UI 线程通知器，将通知切回到 Activity 的 UI 线程
    private ActivityHandler uiPoster;

    private final ActivityHandler.ActivityTask userCountNotifier =
            new ActivityHandler.ActivityTask() {

                @Override
                public void runOnUiThread() {
                    // The count is read when the task runs on the UI thread, not when it is
                    // posted, so a deferred post delivers the latest value.
                    int userCount = totalVisibleUser;
                    List<UserHelper.UserCountListener> countChangeListeners = userHelper.getUserCountListeners();
                    for (UserHelper.UserCountListener listener : countChangeListeners) {
                        if (listener != null) {
                            listener.onUserCountChanged(userCount);
                        }
                    }
                }
            };

    /**
     * Posted by scheduleNotify through MeetingCoreMessage when a count change arrives inside the
     * throttle interval.
     */
    private final Runnable deferredNotify = () -> notifyNow();

    /**
     * The instance is created lazily on first call, and release clears it so that the next call
     * builds a new one with an empty map.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private SessionManager() {
        uiPoster = new ActivityHandler(null);
        userHelper = new UserHelper();

        RoomUserInfo localUserInfo = UserManager.getInstance().getLocalUser();
        // Without a user name, localUser stays null and getLocalUser tries again later.
        if (localUserInfo == null || localUserInfo.strUserName == null) {
            Logger2.error(TAG, "localUser = null");
        } else {
            Logger2.info(TAG, "localUser.strNickName = " + localUserInfo.strNickName);
            localUser = createUser(localUserInfo);
            if (localUser != null) {
                // With update set to false, the local user is counted and checked for main
                // speaker, but no state listener is told.
                notifyUserChange(false, localUser, 1);
            }
        }
    }

    /**
     * Must be called before any method that sends a request through confState. uiPoster needs the
     * activity reference before posted tasks can reach the UI thread.
     */
    void attach(MeetingRoomConfState confState, WeakReference<Activity> mainActRef) {
        this.confState = confState;
        uiPoster.setActivityReference(mainActRef);
    }

    MeetingUser addUser(RoomUserInfo userInfo) {
        return addUserWithNotify(userInfo, true);
    }

    void setLocalUser(RoomUserInfo roomUserInfo) {
        // Goes through addUser, so the local user is stored in userMap and notified like any other
        // addition.
        this.localUser = addUser(roomUserInfo);
    }

    void addUsers(RoomUserInfo[] userInfoArray) {
        if (userInfoArray != null) {
            // Each user is added without its own dispatch. The whole batch then goes out as a
            // single type 2 event. An entry stays null when the factory rejects that user.
            MeetingUser[] updateUsers = new MeetingUser[userInfoArray.length];
            int i = 0;
            for (RoomUserInfo userInfo : userInfoArray) {
                updateUsers[i++] = addUserWithNotify(userInfo, false);
            }
            dispatchStateUpdate(2, null, updateUsers);
        }
    }

    void removeUser(long userId) {
        RoomUserInfo roomUserInfo = UserManager.getInstance().getUser(userId);
        MeetingUser meetingUser = userMap.get(userId);
        // Refreshes the stored object from UserManager before removal, so listeners of the type 4
        // event see the latest state.
        if (roomUserInfo != null && meetingUser != null) {
            meetingUser.setUserInfo(roomUserInfo);
            Logger2.info(TAG, "removeUserInfo != null");
        }

        MeetingUser removeUser = userMap.remove(userId);
        if (removeUser != null) {
            // Removing a user that reports isGuest or hasAudio clears the matching reference,
            // whether or not that user is the one currently stored.
            if (removeUser.isGuest()) {
                presenterRef.set(null);
            }
            if (removeUser.hasAudio()) {
                speakerRef.set(null);
            }

            Logger2.info(TAG, "remove user, name = " + removeUser.isHost());
            notifyUserChange(true, removeUser, 4);
        }
    }

    MeetingUser refreshUser(long userId, int eventType) {
        RoomUserInfo userInfo = UserManager.getInstance().getUser(userId);
        // Returns MeetingUser.EMPTY_USER rather than null when UserManager no longer knows the id.
        if (userInfo == null) {
            return MeetingUser.EMPTY_USER;
        }
        return applyUserInfo(userInfo, eventType);
    }

    MeetingUser updateUser(RoomUserInfo userInfo, int eventType) {
        return applyUserInfo(userInfo, eventType);
    }

    private MeetingUser applyUserInfo(RoomUserInfo userInfo, int eventType) {
        MeetingUser user = userMap.get(userInfo.userID);
        if (user != null) {
            user.setUserInfo(userInfo);
            notifyUserChange(true, user, eventType);
            Logger2.info(TAG, "updateUserInfo, user = " + user.isHost());
        } else {
            Logger2.warn(TAG, "the user is not in user map, user = " + userInfo.strNickName +
                    "USER.ID = " + userInfo.userID + "USER.RIGHT = " + userInfo.userRight);
            // A user missing from the map but still known to UserManager is added, which reports
            // event type 1 rather than the requested eventType. An unknown user gives EMPTY_USER.
            if (UserManager.getInstance().getUser(userInfo.userID) != null) {
                user = addUser(userInfo);
            } else {
                user = MeetingUser.EMPTY_USER;
            }
        }
        return user;
    }

    private MeetingUser addUserWithNotify(RoomUserInfo userInfo, boolean notify) {
        MeetingUser meetingUser = createUser(userInfo);
        if (meetingUser != null) {
            // Presenter and speaker users are stored and referenced, but they skip
            // notifyUserChange. They therefore never change the visible count or the main speaker
            // here.
            if (meetingUser.isGuest()) {
                presenterRef.set(meetingUser);
            } else if (meetingUser.hasAudio()) {
                speakerRef.set(meetingUser);
            } else {
                Logger2.info(TAG, "addUserWithNotify, user = " + meetingUser.isHost());
                notifyUserChange(notify, meetingUser, 1);
            }
        }

        return meetingUser;
    }

    private MeetingUser createUser(RoomUserInfo userInfo) {
        MeetingUser meetingUser = userFactory.createUserItem(userInfo);
        if (meetingUser != null) {
            // Only users that the factory accepts are stored. The key comes from the RoomUserInfo,
            // not from the created item.
            userMap.put(userInfo.userID, meetingUser);
        }
        return meetingUser;
    }

    /**
     * 统一通知入口：更新可见人数 + 主扬声器 + 调度通知
     */
    private void notifyUserChange(boolean update, MeetingUser targetUser, int eventType) {
        // Count and main speaker are updated even when update is false. Only the listener dispatch
        // depends on the flag.
        updateVisibleCount(targetUser, eventType);
        updateMainSpeaker(targetUser);
        if (update) {
            dispatchStateUpdate(eventType, targetUser, null);
        }
    }

    /**
     * 根据事件类型更新可见人数统计，并调度 UI 通知
     */
    private void updateVisibleCount(MeetingUser targetUser, int eventType) {
        if (shouldSkipCount(eventType)) {
            return;
        }

        // May lazily resolve, and even add, the local user. Until one exists, no event changes the
        // count.
        MeetingUser localUser1 = getLocalUser();
        if (localUser1 == null ||
                targetUser == null ||
                targetUser.isGuest() ||
                targetUser.hasAudio()) {
            return;
        }

        boolean localUserIsConnecting = localUser1.isAudioConnecting();
        String targetUsername = targetUser.getNickName();
        boolean listenerNumber = false;
        String watchingUserNumberStr = "旁听人数:";
        // The prefix is five characters long, which matches the substring(0, 5) below. A name
        // equal to the bare prefix is not treated as a listener-count entry.
        if (localUserIsConnecting && targetUsername.length() > watchingUserNumberStr.length()) {
            String watchingStr = targetUsername.substring(0, 5);
            listenerNumber = watchingStr.equals(watchingUserNumberStr);
        }

        int previousCount = totalVisibleUser;
        switch (eventType) {
            case 1:
                if (listenerNumber) {
                    // For a nickname made of the prefix followed by 7, the entry stands for 7
                    // listeners, so the count rises by 6 instead of 1. Text after the colon that
                    // is not a number makes parseInt throw.
                    int watchingUserCount = Integer.parseInt(targetUsername.split(":")[1]);
                    totalVisibleUser += (watchingUserCount - 1);
                } else {
                    totalVisibleUser++;
                }
                break;
            case 4:
                totalVisibleUser--;
                break;
            // Recomputes the count from the map size. With 10 stored users, a listener number of 1
            // gives 9 and a listener number of 7 gives 15. Other type 1024 users leave the count
            // unchanged.
            case 1024:
                if (listenerNumber) {
                    int currentUserNum = Integer.parseInt(targetUsername.split(":")[1]);
                    if (currentUserNum == 1) {
                        totalVisibleUser = userMap.size() - currentUserNum;
                    } else {
                        totalVisibleUser = userMap.size() + (currentUserNum - 2);
                    }
                }
                break;
        }
        Logger2.info(TAG, "totalVisibleUser = " + totalVisibleUser);
        // Count listeners are scheduled only when the value actually changed.
        if (previousCount != totalVisibleUser) {
            scheduleNotify(totalVisibleUser);
        }
    }

    private void updateMainSpeaker(MeetingUser targetUser) {
        // A user reporting isDataPaused becomes the main speaker. The main speaker is cleared only
        // when that same user is updated without the flag.
        if (targetUser.isDataPaused()) {
            this.mainSpeaker = targetUser;
            Logger2.info(TAG, "main speaker = " + mainSpeaker.isHost());
        } else if (mainSpeaker != null && mainSpeaker == targetUser) {
            mainSpeaker = null;
            Logger2.info(TAG, "do not have main speaker");
        }
    }


    public void setUserNickName(long userId, String nickName) {
        UserManager userManager = UserManager.getInstance();
        if (userManager != null) {
            RoomUserInfo userInfo = userManager.getUser(userId);
            if (userInfo != null) {
                // Edits the RoomUserInfo held by UserManager and then sends it to the room. The
                // local MeetingUser changes only once the room reports the update back.
                userInfo.strNickName = nickName;
                confState.userUpdateInfo(userInfo);
            }
        }
    }

    /**
     * Asks the room to make the user the main speaker (data state 1), or to end that when the
     * user already is; the room's user update then moves mainSpeaker.
     */
    public void toggleMainSpeaker(MeetingUser user) {
        confState.userDataState(user.getUserId(), user == mainSpeaker ? (byte) 0 : (byte) 1);
    }

    public int getVisibleUserCount() {
        return totalVisibleUser;
    }

    public MeetingUser getMainSpeaker() {
        return mainSpeaker;
    }

    public boolean hasMainSpeaker() {
        return mainSpeaker != null;
    }


    /**
     * The local user goes through the local toggle. Any other user goes through the per-user
     * toggle.
     */
    public boolean switchUserVideo(MeetingUser targetUser) {

        if (targetUser.isLocalUser()) {
            return toggleLocalVideo();
        } else {
            return toggleUserVideo(targetUser);
        }
    }

    public boolean startLocalVideo() {
        // Retries the lazy lookup. A local user that is connecting audio refuses the request. Data
        // state 1 is sent only when the user is not data idle, and true is still returned when
        // nothing is sent.
        if (localUser == null) {
            localUser = getLocalUser();
        }

        if (localUser != null) {
            if (localUser.isAudioConnecting()) {
                return false;
            }
            if (!localUser.isDataIdle() && confState != null) {
                confState.userDataState(localUser.getUserId()
                        , (byte) 1);
            }
            return true;
        }

        return false;
    }

    public boolean enableUserVideo(MeetingUser targetUser) {

        if (targetUser.isAudioConnecting()) {
            return false;
        }

        if (!localUser.isHostRole()) {    // 主讲角色可以管理视频
            return false;
        }

        // Data state 2 is sent only for a user that is data active or data idle. As with
        // startLocalVideo, true is returned without a request otherwise.
        if (targetUser.isDataActive() || targetUser.isDataIdle()) {
            confState.userDataState(targetUser.getUserId()
                    , (byte) 2);
        }

        return true;
    }

    public boolean disableUserVideo(MeetingUser targetUser) {

        if (targetUser.isAudioConnecting()) {
            return false;
        }
        // Requires localUser to be non-null and the local user to be audio connected. Otherwise
        // data state 0 is sent for the target without any further check.
        if (!localUser.isAudioConnected()) {
            return false;
        }

        confState.userDataState(targetUser.getUserId()
                , (byte) 0);

        return true;
    }

    public boolean stopLocalVideo() {
        if (localUser.isAudioConnecting()) {
            return false;
        }
        confState.userDataState(localUser.getUserId()
                , (byte) 0);
        return true;
    }

    /**
     * 暂停/开启自己视频
     */
    public boolean toggleLocalVideo() {
        // A data-active local user goes to startLocalVideo. Any other state sends data state 0
        // through stopLocalVideo.
        if (localUser.isDataActive()) {
            return startLocalVideo();
        } else {
            return stopLocalVideo();
        }
    }

    public boolean toggleUserVideo(MeetingUser targetUser) {
        // A user not in data-paused state is enabled, and a paused user is disabled.
        if (!targetUser.isDataPaused()) {
            return enableUserVideo(targetUser);
        } else {
            return disableUserVideo(targetUser);
        }
    }


    /**
     * 获取普通用户列表（排除主讲人、扬声器和访客）
     *
     * @return 普通用户的 ArrayList
     */
    public ArrayList<MeetingUser> getOrdinaryUsers() {
        Collection<MeetingUser> collection = userMap.values();
        MeetingUser presenter = getPresenter();
        MeetingUser speaker = getSpeaker();
        // With no presenter and no speaker, the whole map is copied, including the local user.
        // Otherwise users reporting hasAudio or isGuest are dropped, and the local user is kept.
        if (presenter == null && speaker == null) {
            return new ArrayList<>(collection);
        } else {
            ArrayList<MeetingUser> userList = new ArrayList<>(totalVisibleUser + 2);
            for (MeetingUser ordinaryUser : collection) {
                if (ordinaryUser.hasAudio() || ordinaryUser.isGuest() || ordinaryUser.hasAudio()) {
                    continue;
                }
                userList.add(ordinaryUser);
            }
            return userList;
        }
    }

    /**
     * The local user is left out in both branches. The capacity of
     * totalVisibleUser + 2 is only a sizing hint.
     */
    public ArrayList<MeetingUser> getVisibleUsers() {
        Collection<MeetingUser> collection = userMap.values();
        ArrayList<MeetingUser> visibleItems = new ArrayList<>(totalVisibleUser + 2);
        MeetingUser presenter = getPresenter();
        MeetingUser speaker = getSpeaker();
        // Both branches skip the local user. Only the second branch also drops users reporting
        // hasAudio or isGuest.
        if (presenter == null && speaker == null) {
            for (MeetingUser orUser : collection) {
                if (!orUser.isLocalUser()) {
                    visibleItems.add(orUser);
                }
            }
            return visibleItems;
        }

        for (MeetingUser orUser : collection) {
            if (orUser.hasAudio() ||
                    orUser.isLocalUser() ||
                    orUser.isGuest() ||
                    orUser.hasAudio()) {
                continue;
            }
            visibleItems.add(orUser);
        }
        return visibleItems;
    }

    public ArrayList<MeetingUser> getAllUsers() {
        return new ArrayList<>(userMap.values());
    }

    public MeetingUser getPresenter() {
        return presenterRef.get();
    }

    public MeetingUser getSpeaker() {
        return speakerRef.get();
    }

    public MeetingUser getUserById(long userId) {
        return userMap.get(userId);
    }

    /**
     * Looks the user's id up among the userID keys of userMap.
     */
    public boolean containsUser(MeetingUser targetUser) {
        return getUserById(targetUser.getUserId()) != null;
    }

    /**
     * @return true, if the local user is not available
     */
    public boolean isLocalUserUnavailable() {
        // True when either the cached MeetingUser or UserManager's own local entry is missing.
        return getLocalUser() == null || UserManager.getInstance().getLocalUser() == null;
    }

    public MeetingUser getLocalUser() {
        if (localUser == null) {
            RoomUserInfo roomUserInfo = UserManager.getInstance().getLocalUser();
            if (roomUserInfo != null) {
                // Reuses the map entry when one exists. Otherwise the user goes through addUser,
                // which stores it, notifies listeners and may set the presenter or speaker
                // reference.
                localUser = getUserById(roomUserInfo.userID);
                localUser = localUser == null ? addUser(roomUserInfo) : localUser;
            }
        }
        return localUser;
    }


    static void release() {
        // Only the static reference is dropped. Listeners and state of the old instance are not
        // carried into the next getInstance result.
        if (instance != null) {
            instance = null;
        }
    }


    private void scheduleNotify(int totalVisibleUser) {
        if (notifyReady) {
            // Example: with 300 visible users the interval is 400 ms. If the last post was 150 ms
            // ago, the notification is deferred by 250 ms.
            long delayedTime = getNotifyIntervalMs(totalVisibleUser);
            long currentTimeMillis = System.currentTimeMillis();
            long gapTime = currentTimeMillis - lastNotifyTime;
            if (gapTime > delayedTime) {
                lastNotifyTime = currentTimeMillis;
                uiPoster.postTask(userCountNotifier);
            } else {
                // While a deferred notification is pending, further count changes schedule
                // nothing. The deferred task still posts the latest count when it runs.
                notifyReady = false;
                MeetingCoreMessage.getInstance().postDelayed(deferredNotify, delayedTime - gapTime);
            }
        }
    }

    private void notifyNow() {
        // Resets the throttle window and re-enables scheduling before posting to the UI thread.
        lastNotifyTime = System.currentTimeMillis();
        notifyReady = true;
        uiPoster.postTask(userCountNotifier);
    }

    private void dispatchStateUpdate(int type, MeetingUser targetUser, MeetingUser[] targetUsers) {
        UserHelper.ListenerBucket listenerBucket = userHelper.getBucket(type);
        // An event type with no bucket in UserHelper is logged and dropped.
        if (listenerBucket == null) {
            Logger2.warn(TAG, "type = " + type + ", do not have UserListenerParam!!!");
            return;
        }

        // Posting listeners run synchronously on the calling thread, before the main listeners.
        List<UserHelper.UserStateUpdateListener> postingListeners = listenerBucket.postingListeners;
        if (postingListeners.size() != 0) {
            for (UserHelper.UserStateUpdateListener listener : postingListeners) {
                notifyListener(type, targetUser, targetUsers, listener);
            }
        }

        List<UserHelper.UserStateUpdateListener> listeners = listenerBucket.mainListeners;
        if (listeners.size() != 0) {
            // Main listeners run together inside one task posted to the UI thread.
            notifyListeners(type, targetUser, targetUsers, listeners);
        }
    }


    private void notifyListeners(int type, MeetingUser targetUser, MeetingUser[] targetUsers,
                                 List<UserHelper.UserStateUpdateListener> listeners) {
        uiPoster.postTask(new ActivityHandler.ActivityTask() {

            @Override
            public void runOnUiThread() {
                for (UserHelper.UserStateUpdateListener listener : listeners) {
                    notifyListener(type, targetUser, targetUsers, listener);
                }
            }

        });
    }

    private void notifyListener(int type, MeetingUser targetUser,
                                MeetingUser[] targetUsers, UserHelper.UserStateUpdateListener listener) {
        listener.onUserStateUpdate(type, targetUser, targetUsers);
    }


    /**
     * 添加用户总数监听器
     *
     * @param listener 监听器回调
     */
    public void addUserCountListener(UserHelper.UserCountListener listener) {
        userHelper.addUserCountListener(listener);
    }

    /**
     * 移除用户总数监听器
     *
     * @param listener 监听器回调
     */
    public void removeUserCountListener(UserHelper.UserCountListener listener) {
        userHelper.removeUserCountListener(listener);
    }

    /**
     * 添加用户状态更新监听器
     *
     * @param stateUserListener 监听器回调
     */
    public void addUserStateListener(UserHelper.UserStateUpdateListener stateUserListener) {
        userHelper.registerListener(stateUserListener);
    }

    /**
     * 移除用户状态更新监听器
     *
     * @param stateUserListener 监听器回调
     */
    public void removeUserStateListener(UserHelper.UserStateUpdateListener stateUserListener) {
        userHelper.unregisterListener(stateUserListener);
    }


    /**
     * Only event types 1, 4 and 1024 affect the visible count. Any other type leaves it unchanged.
     */
    private boolean shouldSkipCount(int eventType) {
        switch (eventType) {
            case 1:
            case 1024:
            case 4:
                break;
            default:
                return true;
        }
        return false;
    }


    /**
     * Larger rooms get longer gaps between count notifications. For example, 50 users give 200 ms,
     * 500 give 400 ms and 800 or more give 1000 ms.
     */
    private long getNotifyIntervalMs(int targetCount) {
        long notifyIntervalMs = 200;
        if (targetCount < 100) {
            notifyIntervalMs = 200;
        } else if (targetCount < 800) {
            notifyIntervalMs = 400;
        } else {
            notifyIntervalMs = 1000;
        }
        return notifyIntervalMs;
    }
}
