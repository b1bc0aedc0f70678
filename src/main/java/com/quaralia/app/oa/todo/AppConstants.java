/*
 * Shared keys, codes and settings used across the app. It holds cache and intent keys for login,
 * page URLs and the launch page, the permission lists to request, and numeric values such as a
 * timeout and a refresh interval. All fields are public static, so any class reads them directly.
 */
package com.quaralia.app.oa.todo;

import android.Manifest;

/**
 * app常量
 */

public class AppConstants
{
    /**
     * The fields from here to KEY_CAN_HANDLE are plain string keys; other classes use them to
     * store and read values under fixed names.
     */
    public static String KEY_SHOW_LAST_LOGIN_ID = "showLastLoginId";
    public static String KEY_ANDROID_ENTER = "androidenter";
    public static String KEY_IS_AIP = "isaip";
    public static String KEY_MESSAGE_ITEM_GUID = "MessageItemGuid";
    public static String KEY_URL_TYPE = "urltype";
    public static String KEY_TYPE_ID = "typeid";
    // 保存 url
    public static String KEY_PAGE_URL = "pageUrl";
    public static String KEY_URL = "url";
    public static String KEY_CAN_HANDLE = "canhandle";
    public static int REQUEST_CODE = 10001;
    /**
     * Mixes raw strings for the launcher read/write-settings permissions with Manifest constants
     * for Wi-Fi state, network state, external storage writes and phone state.
     */
    public static String[] REQUIRED_PERMISSIONS = new String[] {
            "com.android.launcher.permission.READ_SETTINGS",
            "com.android.launcher.permission.WRITE_SETTINGS",
            "android.permission.WRITE_SETTINGS",
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * Read and write call-log permissions, kept apart from REQUIRED_PERMISSIONS.
     */
    public static String[] CALL_LOG_PERMISSIONS = {Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
    // 启动页
    public static String LAUNCH_URL_KEY = "launch_url";
    /**
     * Companion keys to LAUNCH_URL_KEY for the launch page: display duration, fullscreen flag,
     * push URL, start and end dates, and the URL shown last.
     */
    public static String LAUNCH_DURATION_KEY = "launch_duration";
    public static String LAUNCH_FULLSCREEN_KEY = "launch_fullscreen";
    public static String LAUNCH_PUSH_URL_KEY = "launch_pushurl";
    public static String LAUNCH_START_DATE_KEY = "launch_startdate";
    public static String LAUNCH_END_DATE_KEY = "launch_enddate";
    public static String LAUNCH_URL_LAST_KEY = "launch_url_last";
    public static String MSG_LOGIN_STATE_KEY = "msg_login_state";
    public static int TIMEOUT_VALUE = 30;
    public static String LAST_APP_CONFIG_KEY = "lastAppConfig";
    /**
     * Seconds after the last app-param load (LAST_APP_CONFIG_KEY) when the main page loads them
     * again, then posting EVENT_ACCOUNT_REFRESHED.
     */
    public static int ACCOUNT_REFRESH_INTERVAL = 3600;
    public static int EVENT_ACCOUNT_REFRESHED = 4103;
    public static String FLAG_ON = "1"; // true
    public static String FLAG_OFF = "0"; // false
    public static int RESULT_CODE = 99;
    public static String NEED_STATIC_CARD_KEY = "need_staticcard";
}
