package com.quaralia.core.util.common;

import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.plugin.bridge.PluginBridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The one session of the app. What must outlive the process (user info, login flag, token, session
 * id, platform settings and app params) is read from and written to CacheStore; the rest lives in
 * this object.
 */
public class UserSession {

    private static final String KEY_USER_INFO = "key_UserInfo";
    private static final String KEY_LOGIN = "key_isLogin";
    private static final String KEY_TOKEN = "key_userToken";
    private static final String KEY_SESSION_ID = "key_SessionId";

    private static UserSession instance;

    private final Map<String, String> userPhotoMap = new HashMap<>();
    private final SecurityParam securityParam = new SecurityParam();
    private int mainTaskId;
    private boolean canShowExpireTip = true;
    private boolean mainActive;
    private boolean returnToRoot;
    private String platformVersion;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * A copy of the stored user info, empty when there is none: change it and pass it to setUserInfo.
     */
    public JSONObject getUserInfo() {
        return parse(CacheStore.getValue(KEY_USER_INFO));
    }

    public void setUserInfo(String json) {
        CacheStore.put(KEY_USER_INFO, json);
    }

    /**
     * Sets the login id kept in the user info; null removes it.
     */
    public void setLoginId(String loginId) {
        JSONObject info = getUserInfo();
        info.remove("loginid");
        try {
            info.putOpt("loginid", loginId);
        } catch (JSONException e) {
            return;
        }
        setUserInfo(info.toString());
    }

    public void clearUserData() {
        CacheStore.remove(KEY_USER_INFO);
        userPhotoMap.clear();
    }

    /**
     * The user's IM id.
     */
    public String getImNumber() {
        return getUserInfo().optString("sequenceid");
    }

    public String getHeadUrl() {
        return resolvePhotoUrl(getUserInfo().optString("photourl"));
    }

    /**
     * A photo URL as the server sends it, resolved against the platform URL when relative.
     */
    public String resolvePhotoUrl(String url) {
        return TextUtils.isEmpty(url) ? url : URI.create(getPlatformUrl()).resolve(url).toString();
    }

    /**
     * Photo URLs of IM contacts by sequence id, for this process.
     */
    public Map<String, String> getUserPhotoMap() {
        return userPhotoMap;
    }

    public void putPhotoUrl(String sequenceId, String url) {
        userPhotoMap.put(sequenceId, url);
    }

    public boolean isLogin() {
        return "1".equals(CacheStore.getValue(KEY_LOGIN));
    }

    /**
     * A new login may show the login-expired prompt once again.
     */
    public void setLogin(boolean login) {
        CacheStore.put(KEY_LOGIN, login ? "1" : "0");
        if (login) {
            canShowExpireTip = true;
        }
    }

    /**
     * Ends the login: the flag, token and session id go; the user info stays for the login page.
     */
    public void clearLoginInfo() {
        setLogin(false);
        CacheStore.remove(KEY_TOKEN);
        CacheStore.remove(KEY_SESSION_ID);
    }

    /**
     * The OAuth token JSON as stored, "" when there is none.
     */
    public String getToken() {
        return CacheStore.getValue(KEY_TOKEN);
    }

    public JSONObject getTokenInfo() {
        return parse(getToken());
    }

    public void setToken(JSONObject token) {
        CacheStore.put(KEY_TOKEN, token.toString());
    }

    /**
     * The web session, as {"jsessionid": id}.
     */
    public JSONObject getSessionData() {
        return new JSONObject(Collections.singletonMap("jsessionid", CacheStore.getValue(KEY_SESSION_ID)));
    }

    public void setSessionToken(String sessionId) {
        CacheStore.put(KEY_SESSION_ID, sessionId);
    }

    /**
     * The platform REST URL: the cached one (kept after the app params load or set by a change of
     * environment), else the setting string platform_url. Every REST base URL is this one.
     */
    public String getPlatformUrl() {
        String url = CacheStore.getValue("key_PlatformURL");
        return TextUtils.isEmpty(url) ? AppContext.getContext().getString(ResManager.getStringInt("platform_url")) : url;
    }

    /**
     * The app's id on the platform (the app key).
     */
    public String getAppGuid() {
        return CacheStore.getValue("key_AppKey");
    }

    public String getPlatform() {
        return CacheStore.getValue("key_PlatformType");
    }

    public String getSecurityType() {
        return CacheStore.getValue("key_SecurityType");
    }

    /**
     * Removes the app params of the last load, whose keys are listed under "Platform_Keys".
     */
    public void clearAppSettings() {
        for (String key : CacheStore.getValue("Platform_Keys").split(";")) {
            CacheStore.remove(key);
        }
        CacheStore.remove("Platform_Keys");
    }

    /**
     * After new app params were cached: forgets the contact photo URLs, resolved against the
     * platform URL of before.
     */
    public void resetLocalState() {
        userPhotoMap.clear();
    }

    public SecurityParam getSecurityParam() {
        return securityParam;
    }

    public String getSsoType() {
        return CacheStore.getValue("sso-type");
    }

    public String getSsoUrl() {
        return CacheStore.getValue("sso-url");
    }

    /**
     * Set by the app param "im-check-skip" = "1": login then goes on without an IM id.
     */
    public boolean isImCheckSkipped() {
        return "1".equals(CacheStore.getValue("im-check-skip"));
    }

    /**
     * Whether a plug-in is registered; "a|b" asks whether any of them is.
     */
    public boolean isPluginEnabled(String names) {
        for (String name : names.split("\\|")) {
            if (PluginBridge.getInstance().hasPlugin(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled();
    }

    /**
     * The task of the main page.
     */
    public int getMainTaskId() {
        return mainTaskId;
    }

    public void setTaskId(int taskId) {
        mainTaskId = taskId;
    }

    public boolean canShowExpireTip() {
        return canShowExpireTip;
    }

    public void setCanShowExpireTip(boolean canShow) {
        canShowExpireTip = canShow;
    }

    public void setMainActive(boolean active) {
        mainActive = active;
    }

    public void setReturnToRoot(boolean toRoot) {
        returnToRoot = toRoot;
    }

    public void setPlatformVersion(String version) {
        platformVersion = version;
    }
}
