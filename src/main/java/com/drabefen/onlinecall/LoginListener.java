package com.drabefen.onlinecall;

/**
 * Outcome of CallModel.loginOnline and reloginOnline, told on the main thread.
 */
public interface LoginListener {

    void onLoginOnlineSuccess();

    void onLoginOnlineFailed();

    void onLoginOnlineTimeOut();

    /** The account is online on another device. */
    void onOtnerDeviceLogin();
}
