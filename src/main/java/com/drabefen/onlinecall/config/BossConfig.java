package com.drabefen.onlinecall.config;

/**
 * What the host hands the online-call library (CallModel.init): the addresses of the online-call
 * websocket and of the room REST server, the signed-in user's token for both, and whether a user is
 * signed in.
 */
public interface BossConfig {

    String onlineCallServerUrl();

    String bossBaseUrl();

    String bossTokenHolder();

    boolean isUserLogin();
}
