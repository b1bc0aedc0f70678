/*
 * Runs one room-entry attempt at a time through a StartupRoomConfState, acting as its notify
 * target, and relays progress to a single StartupCallback. The start methods fill the cached
 * LoginParam, start the native state and post this object as a 60-second timeout; when the timeout
 * fires, run cancels the attempt. A state above 3, a password request, an action result or a
 * cancellation removes that timeout. The running flag blocks a second start until a password
 * prompt, action result, cancel or failure clears it.
 */
package com.drabefen.manager.startup;

import android.os.Handler;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.StartupRoomConfState;
import com.drabefen.nativeapi.interfaces.StartupRoomConfStateNotify;

/**
 * 入会管理器
 */
public class StartupManager implements StartupRoomConfStateNotify, Runnable {
    private static StartupManager instance;

    private StartupRoomConfState startupState;
    private StartupCallback callback;

    /**
     * 60 * 1000 = 60000 ms, the delay before run treats the attempt as timed out.
     */
    private final int timeoutMillis = 60 * 1000;

    private String userName;
    private String userPassword;

    /**
     * Last value reported through onState, reset to 0 when an attempt starts. cancelStartup only
     * tears the native state down while this is 6 or below.
     */
    private int state = 0;

    private boolean running = false;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first calls getInstance; the timeout and its removals run there.
     */
    private Handler handler = new Handler();

    private StartupManager() {
    }

    public static StartupManager getInstance() {
        if (instance == null)
            instance = new StartupManager();

        return instance;
    }

    public void setCallback(StartupCallback callback) {
        this.callback = callback;
    }

    /**
     * 用户账号
     *
     * @param userName
     * @param userPassword
     */
    public void setCredentials(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    /**
     * 用账号密码方式登录房间
     */
    public void startRoom(RoomInfo roomInfo) {
        // A call made while an attempt is running is ignored, not queued.
        if (running) {
            return;
        }

        running = true;
        state = 0;

        LoginParam loginInfoFromCache = ConfDataContainer.getInstance().getLoginInfoFromCache();

        loginInfoFromCache.lastUserName = userName;
        loginInfoFromCache.userPassword = userPassword;
        // This path writes type 1 and loginWithUnRegister false, against type 2 and true in
        // startRoomWithNickName. The room password is nulled so that submitRoomPassword supplies
        // it for this room.
        loginInfoFromCache.userLoginType = 1;
        loginInfoFromCache.loginWithUnRegister = false;
        loginInfoFromCache.loginRoomID = roomInfo.roomID;
        loginInfoFromCache.roomPassword = null;

        ConfDataContainer.getInstance().setLoginInfoToCache(loginInfoFromCache);
        ConfDataContainer.getInstance().setCurrentRoomInfo(roomInfo);

        // An existing state object is pointed at this manager again with initAction before
        // starting.
        if (startupState == null) {
            createStartupState();
        } else
            startupState.initAction(this);

        startupState.startupMeetingRoom();

        handler.postDelayed(this, timeoutMillis);
    }

    /**
     * 创建入会对象
     */
    public void createStartupState() {
        startupState = new StartupRoomConfState();
        startupState.initAction(this);
    }

    /**
     * 匿名登录的登录方式进入房间
     *
     * @param roomInfo
     */
    public void startRoomWithNickName(RoomInfo roomInfo, String nickName) {
        if (running) {
            return;
        }

        running = true;
        state = 0;

        LoginParam loginInfoFromCache = ConfDataContainer.getInstance().getLoginInfoFromCache();

        loginInfoFromCache.userLoginType = 2;
        loginInfoFromCache.loginWithUnRegister = true;
        loginInfoFromCache.loginRoomID = roomInfo.roomID;
        loginInfoFromCache.lastNickName = nickName;
        loginInfoFromCache.roomPassword = null;
        ConfDataContainer.getInstance().setCurrentRoomInfo(roomInfo);
        ConfDataContainer.getInstance().setLoginInfoToCache(loginInfoFromCache);

        // Unlike startRoom, the nickname path also saves the cached parameters, and it does not
        // call initAction on an existing state.
        ConfDataContainer.getInstance().saveLoginParamFromCache();

        if (startupState == null) {
            createStartupState();
        }

        startupState.startupMeetingRoom();

        handler.postDelayed(this, timeoutMillis);
    }

    /**
     * 提交房间密码并继续入会
     *
     * @param pwd 房间密码
     */
    public void submitRoomPassword(String pwd) {
        // The password is written into the cached parameters and saved before the native state
        // continues. No new timeout is posted here, and running stays false after
        // inputRoomPassword.
        LoginParam loginInfoFromCache = ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginInfoFromCache.roomPassword = pwd;
        ConfDataContainer.getInstance().setLoginInfoToCache(loginInfoFromCache);
        ConfDataContainer.getInstance().saveLoginParamFromCache();

        if (startupState == null) {
            createStartupState();
        }

        startupState.startupMeetingRoomWhenInputRoomPassWord();
    }

    public void cancelStartup() {
        running = false;

        handler.removeCallbacks(this);

        if (startupState == null)
            return;

        // Native teardown happens only while the last reported state is 6 or below. Above that,
        // cancelling only clears running and the timeout.
        if (state <= 6) {
            ConfDataContainer.getInstance().exitMeetingRoom();
            startupState.cancelStartup();
            release();
        }
    }

    public void release() {
        if (startupState != null) {
            startupState.release();
            startupState = null;
        }
    }

    @Override
    public void onUserCancel() {
        System.out.println("MyStartupRoomConfStateNotify: OnUserCancel");

        // All three failure callbacks follow one pattern: drop the timeout, clear running, cancel,
        // then report onStartupCancelled.
        handler.removeCallbacks(this);

        running = false;
        cancelStartup();

        if (callback != null)
            callback.onStartupCancelled();
    }

    @Override
    public void onSessionClosed() {
        System.out.println("MyStartupRoomConfStateNotify: OnSessionClosed");
        handler.removeCallbacks(this);
        running = false;
        cancelStartup();

        if (callback != null)
            callback.onStartupCancelled();
    }

    @Override
    public void onSessionCreateFailed() {
        System.out.println("MyStartupRoomConfStateNotify: OnSessionCreateFailed");

        handler.removeCallbacks(this);

        running = false;
        cancelStartup();
        if (callback != null)
            callback.onStartupCancelled();
    }

    @Override
    public void onState(int state) {
        // States 4 and up remove the timeout, so run never cancels an attempt past that point;
        // states 0 to 3 leave it pending.
        this.state = state;

        if (state > 3)
            handler.removeCallbacks(this);

        System.out.println("MyStartupRoomConfStateNotify: OnState=" + state);
        if (callback != null)
            callback.onStateChanged(state);
    }

    @Override
    public void inputRoomPassword(String title) {
        System.out.println("MyStartupRoomConfStateNotify: InputRoomPassword");

        handler.removeCallbacks(this);

        // Clearing running lets the caller start again, and the timeout was removed so waiting for
        // the password does not cancel the attempt.
        running = false;

        if (callback != null)
            callback.onPasswordRequired(title);
    }

    @Override
    public void onNeedUpdate(boolean isForceUpdate, String ip, String[] args2) {
        System.out.println("MyStartupRoomConfStateNotify: OnNeedUpdate");

        if (startupState == null) {
            createStartupState();
        }
        // An update prompt is answered by continuing with startupMeetingRoomWhenUpdateLater; the
        // timeout is left pending.
        startupState.startupMeetingRoomWhenUpdateLater();
    }

    @Override
    public void onActionResult(int result) {
        running = false;

        handler.removeCallbacks(this);

        if (callback != null)
            callback.onActionResult(result);
    }

    @Override
    public void run() {
        // On timeout, cancelStartup clears running and, for states up to 6, exits the room before
        // the callback receives onStartupCancelled.
        cancelStartup();

        if (callback != null)
            callback.onStartupCancelled();
    }

    public interface StartupCallback {
        void onStateChanged(int state);

        void onPasswordRequired(String title);

        void onActionResult(int actionType);

        void onStartupCancelled();
    }
}
