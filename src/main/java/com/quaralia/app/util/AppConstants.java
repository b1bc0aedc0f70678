/*
 * Holds shared keys, request codes, relative web-page paths and a permission list, and turns the
 * paths into full addresses by joining them to a server root cut from the session's platform URL.
 * The card-key getters read the login id from the current session on every call, so they give a
 * per-user key only once user info is loaded. PendingLauncher uses the page-URL, enter-type and
 * URL-type names as cache keys.
 */
package com.quaralia.app.util;

import android.Manifest;

import com.quaralia.core.util.common.UserSession;

public class AppConstants {

    public static final int CODE_ONE = 0x5000 + 1;
    public static final int CODE_TWO = 0x5000 + 2;
    public static final int CODE_THREE = 0x6000 + 1;
    public static final int CODE_FOUR = 0x1000 + 6;

    /**
     * Keeps the platform URL up to the slash before "/rest/": for example "x/app/rest" first gains
     * a trailing slash to become "x/app/rest/", which lets a URL ending in "rest" still match, and
     * is then cut to "x/app/". With no "/rest/" at all, indexOf gives -1 and the result is the
     * empty string.
     */
    public static String getServerRoot() {
        String serverUrl = UserSession.getInstance().getPlatformUrl();
        if (!serverUrl.endsWith("/")) {
            serverUrl = serverUrl + "/";
        }
        return serverUrl.substring(0, serverUrl.indexOf("/rest/") + 1);
    }

    public static String COMPLEX_PASSWORD_KEY = "complexpassword";
    public static String CLASSIC_STYLE = "classic";
    public static String DEBUG_PANEL_FLAG = "ejs_isDebugPanel";

    public static String BUSINESS_CARD_PAGE = "h5/mobileapp/pages/brand/business_card.html?isHidden=0";
    public static String FEEDBACK_PAGE = "h5/mobileapp/pages/feedback/feedback_index.html";
    public static String VERSION_UPDATE_PAGE = "h5/mobileapp/pages/versionupdate/version_update.html";
    public static String EQUIPMENT_GUIDE_PAGE = "h5/mobileapp/pages/equipments/equipments_operation_guide.html";
    /**
     * The path ends in "appguid=" so getShareAppUrl can append the session's app GUID as its
     * value.
     */
    public static String SHARE_APP_PAGE = "h5/mobileapp/pages/shareAPP/d.html?appguid=";

    public static String FULLTEXT_SEARCH_URL_KEY = "ejs_fulltextsearch-url";

    /** The keys belong to the user logged in when they are read. */
    public static String getHiddenCardsKey() {
        return UserSession.getInstance().getUserInfo().optString("loginid") + "_hiddedcards";
    }

    public static String getDisplayCardsKey() {
        return UserSession.getInstance().getUserInfo().optString("loginid") + "_displaycards";
    }

    public static int REQUEST_CODE_OPEN = 10001;

    public static String ANDROID_ENTER_TYPE = "androidenter";
    public static String PAGE_URL_EXTRA = "pageUrl";
    public static String URL_EXTRA = "url";
    public static String URL_TYPE_EXTRA = "urltype";
    public static String NATIVE_TYPE = "native";

    public static String[] CALL_LOG_PERMISSIONS = new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};

    public static String getBusinessCardUrl() {
        return getServerRoot() + BUSINESS_CARD_PAGE;
    }

    public static String getVersionUpdateUrl() {
        return getServerRoot() + VERSION_UPDATE_PAGE;
    }

    public static String getEquipmentGuideUrl() {
        return getServerRoot() + EQUIPMENT_GUIDE_PAGE;
    }

    public static String getFeedbackUrl() {
        return getServerRoot() + FEEDBACK_PAGE;
    }

    public static String getShareAppUrl() {
        return getServerRoot() + SHARE_APP_PAGE + UserSession.getInstance().getAppGuid();
    }

}
