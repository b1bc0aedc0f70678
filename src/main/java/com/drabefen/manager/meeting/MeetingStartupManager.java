/*
 * Drives entry into a meeting room through the native StartupRoomConfState, which reports progress
 * back through the notify callbacks implemented here, and forwards outcomes to a single
 * StartupCallback listener. enterRoom and enterRoomAsGuest write login fields into the cached
 * LoginParam, start the native startup and post this object on a Handler as a 60-second timeout
 * whose run aborts. The running flag blocks a second start until abortStartup or one of several
 * callbacks clears it. The state field, fed by onState, decides whether abortStartup also exits
 * the room and releases the native object.
 */
package com.drabefen.manager.meeting;

import android.os.Handler;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.StartupRoomConfState;
import com.drabefen.nativeapi.interfaces.StartupRoomConfStateNotify;

public class MeetingStartupManager implements StartupRoomConfStateNotify,Runnable {

    private static MeetingStartupManager instance;

    private StartupRoomConfState confState;
    private StartupCallback listener;


    /**
     * 60 s; an onState value above 3 cancels it early.
     */
    private final int timeoutMillis = 60000;
    /**
     * Last value passed to onState, or 0 once a new startup begins. abortStartup tears the native side down only while this is 6
     * or less.
     */
    private int state = 0;

    private boolean running = false;
    private String userName;
    private String password;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first calls getInstance, and the timeout runs there.
     */
    private Handler handler = new Handler();

    private MeetingStartupManager(){

    }

    public static MeetingStartupManager getInstance() {
        if (instance == null) {
            instance = new MeetingStartupManager();
        }
        return instance;
    }

    public void setListener(StartupCallback listener) {
        this.listener = listener;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Ignored while running. Fills the cached LoginParam as login type 1 with the stored
     * credentials and no room password, so setCredentials must come first or those fields are
     * null; an existing confState is rebound with initAction rather than recreated.
     */
    public void enterRoom(RoomInfo roomInfo) {
        if (running) {
            return;
        }

        running = true;
        state = 0;
        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginParam.lastUserName = userName;
        loginParam.userPassword = password;
        loginParam.userLoginType = 1;
        loginParam.loginWithUnRegister = false;
        loginParam.loginRoomID = roomInfo.roomID;
        loginParam.roomPassword = null;
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);

        ConfDataContainer.getInstance().setCurrentRoomInfo(roomInfo);
        // 1. Create instance
        if (confState == null) {
            initStartupState();
        } else {
            confState.initAction(this);
        }
        // 2, Enter the room
        confState.startupMeetingRoom();

        // 3, Timeout
        handler.postDelayed(this, timeoutMillis);
    }

    public void initStartupState(){
        // 1. Create instance
        confState = new StartupRoomConfState();
        confState.initAction(this);
    }

    /**
     * Guest variant: login type 2 with loginWithUnRegister and the given nickname. Unlike
     * enterRoom it also saves the LoginParam, and it reuses an existing confState without calling
     * initAction again.
     */
    public void enterRoomAsGuest(RoomInfo roomInfo, String username) {
        if (running) {
            return;
        }

        running = true;
        state = 0;
        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginParam.userLoginType = 2;
        loginParam.loginWithUnRegister = true;
        loginParam.loginRoomID = roomInfo.roomID;
        loginParam.lastNickName = username;
        loginParam.roomPassword = null;

        ConfDataContainer.getInstance().setCurrentRoomInfo(roomInfo);
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);
        ConfDataContainer.getInstance().saveLoginParamFromCache();

        if (confState == null) {
            initStartupState();
        }
        confState.startupMeetingRoom();

        // 3, Timeout
        handler.postDelayed(this, timeoutMillis);
    }

    /**
     * Resumes startup after inputRoomPassword with the password stored in the cached and saved
     * LoginParam; it neither sets running nor posts a new timeout.
     */
    public void submitRoomPassword(String roomPass) {
        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginParam.roomPassword = roomPass;
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);
        ConfDataContainer.getInstance().saveLoginParamFromCache();

        if (confState == null) {
            initStartupState();
        }
        confState.startupMeetingRoomWhenInputRoomPassWord();
    }


    /**
     * Once teardown has run, confState is null, so a repeated call only clears the flag and the
     * timer.
     */
    public void abortStartup() {
        running = false;
        handler.removeCallbacks(this);

        if (confState != null && state <= 6) {
            ConfDataContainer.getInstance().exitMeetingRoom();

            confState.cancelStartup();
            releaseStartupState();
        }
    }

    /**
     * Leaves the field null so the next start builds a fresh object through initStartupState.
     */
    public void releaseStartupState() {
        if (confState != null) {
            // 清除StartupRoomConfState对象
            confState.release();
            confState = null;
        }
    }

    /**
     * Shared by onSessionClosed and onSessionCreateFailed: stop the timer, abort, then report
     * onStartupAborted.
     */
    public void onUserCancel() {
        System.out.println("MyStartupRoomConfStateNotify: OnUserCancel");
        handler.removeCallbacks(this);
        running = false;

        abortStartup();

        if (listener != null) {
            listener.onStartupAborted();
        }
    }

    public void onSessionClosed() {
        System.out.println("MyStartupRoomConfStateNotify: OnSessionClosed");
        handler.removeCallbacks(this);
        running = false;

        abortStartup();

        if (listener != null) {
            listener.onStartupAborted();
        }
    }

    public void onSessionCreateFailed() {
        System.out.println("MyStartupRoomConfStateNotify: OnSessionCreateFailed");
        handler.removeCallbacks(this);
        running = false;

        abortStartup();

        if (listener != null) {
            listener.onStartupAborted();
        }
    }

    /**
     * Every state reaches the listener; for example, state 4 stops the timeout, while states 1 to
     * 3 leave the 60 s deadline running.
     */
    public void onState(int state) {
        this.state = state;
        if (state > 3) {
            handler.removeCallbacks(this);
        }
        System.out.println("MyStartupRoomConfStateNotify: OnState=" + state);

        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Stops the timeout and clears running but does not abort, keeping confState for
     * submitRoomPassword.
     */
    public void inputRoomPassword(String title) {
        System.out.println("MyStartupRoomConfStateNotify: InputRoomPassword");
        handler.removeCallbacks(this);
        running = false;

        if (listener != null) {
            listener.onRoomPasswordRequired(title);
        }
    }

    /**
     * Ignores the force flag, version and URLs and always continues startup through the
     * update-later path.
     */
    public void onNeedUpdate(boolean boIsForce, String strVersion, String[] vecUpadteUrl) {
        System.out.println("MyStartupRoomConfStateNotify: OnNeedUpdate");

        if (confState == null) {
            initStartupState();
        }
        confState.startupMeetingRoomWhenUpdateLater();
    }

    /**
     * Ends the attempt and forwards the code without calling abortStartup, so no native teardown
     * happens here.
     */
    public void onActionResult(int nResult) {
        running = false;
        handler.removeCallbacks(this);
        if (listener != null) {
            listener.onActionResult(nResult);
        }
    }

    /**
     * Timeout posted by the enter methods; reports onStartupAborted the same way a session failure
     * does.
     */
    @Override
    public void run() {
        abortStartup();
        if (listener != null) {
            listener.onStartupAborted();
        }
    }

    public interface StartupCallback {
        void onStartupAborted();

        void onStateChanged(int state);
        void onRoomPasswordRequired(String title);
        void onActionResult(int nResult);
    }



}
