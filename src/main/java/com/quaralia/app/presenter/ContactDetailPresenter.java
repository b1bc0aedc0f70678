/*
 * Loads and holds one contact's detail record, their organisational units and the full name of
 * their unit, and exposes them through the BannerModel getters. Each request method makes
 * asynchronous PluginBridge or network calls whose responses write into shared fields:
 * contactInfo, ouList, fullOuName and userGuid. The method then answers the caller with a null
 * payload, and the view reads the results through the getters. requestBanner reads the local
 * contact store, and requestConfig reads the server, or the account API for the signed-in user.
 * The unit name is looked up last, after contactInfo is set, and only while it is still null.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.BannerContract.BannerModel;
import com.quaralia.app.api.UserRequests;
import com.quaralia.app.util.ImChannel;
import com.quaralia.contact.cache.UserDetailCache;
import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ContactDetailPresenter implements BannerModel {

    protected Context context;
    private Gson gson;

    private String userGuid;

    private String sequenceId;
    /**
     * Second-level units of the contact, filled either from a secondoulist field or from a local
     * getSecondOUList call.
     */
    private List<Map<String, String>> ouList;

    /**
     * Flat string-to-string view of the contact record; null until a request succeeds.
     */
    private Map<String, String> contactInfo;
    private String fullOuName;

    private String mailSendUrl;

    /**
     * True only for the package-private constructor; requestConfig then uses the account API
     * instead of the contact plugin.
     */
    private boolean isSelf = false;
    /**
     * Picks local or server operations for the unit-name lookup and lets requestBanner start that
     * lookup; isEnabled reports it.
     */
    private boolean isLocal = false;

    /**
     * Builds the presenter for another contact. userGuid identifies them when non-empty, otherwise
     * sequenceId does. The mail-send URL is read from the cache only here, so getUrl returns null
     * after the self constructor.
     */
    public ContactDetailPresenter(Context context, String userGuid, String sequenceId, boolean isLocal) {
        this.context = context;
        this.userGuid = userGuid;
        this.sequenceId = sequenceId;
        this.isLocal = isLocal;
        mailSendUrl = CacheStore.getValue("mail-send-url");
        isSelf = false;
        gson = new Gson();
    }

    /**
     * Builds the presenter for the signed-in user: the guid comes from the session user info and
     * isLocal stays false, so the unit name is fetched via serverOperation.
     */
    ContactDetailPresenter(Context context) {
        this.context = context;
        isSelf = true;
        userGuid = UserSession.getInstance().getUserInfo().optString("userguid");
        gson = new Gson();
    }

    @Override
    public boolean isEnabled() {
        return this.isLocal;
    }

    /**
     * Records the loaded contact as a recent contact in the local store, sending every contactInfo
     * field with the method name. contactInfo must already be loaded, since putAll on null throws.
     * No callback is passed, so the outcome is not reported.
     */
    @Override
    public void clearBanner() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "addRecentContact");
        params.putAll(contactInfo);
        PluginBridge.getInstance().invoke(context, "contact.provider.localOperation", params, null);
    }

    /**
     * Reads the contact from the local store. A success is not answered here: loadSecondOuList
     * answers the caller once the unit list arrives, so contact and units come back together.
     */
    @Override
    public void requestBanner(final ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getContactDetailInfo");
        if (!TextUtils.isEmpty(userGuid)) {
            params.put("userguid", userGuid);
        } else {
            params.put("sequenceid", sequenceId);
        }
        PluginBridge.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                contactInfo = gson.fromJson(object, new TypeToken<Map<String, String>>() {
                }.getType());
                // A record without userguid counts as a failure with code -1. It goes through the
                // onFailure below, which forwards it to the caller.
                if (contactInfo != null && contactInfo.get("userguid") != null) {
                    // Replaces the guid so that a contact looked up by sequenceid can then be
                    // queried by guid for its units.
                    userGuid = contactInfo.get("userguid");
                    loadSecondOuList(callback);
                    // The unit-name lookup runs alongside and is not awaited, so getTitle may
                    // still be null when the callback fires.
                    if (isLocal) {
                        loadFullOuName();
                    }
                } else {
                    onFailure(-1, null, null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject exceptionObject) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, exceptionObject);
                }
            }
        });
    }

    /**
     * Refreshes the contact from the server, or from the account API when isSelf. Both branches
     * parse the same shape and answer the callback before starting the unit-name lookup.
     */
    @Override
    public void requestConfig(final ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        if (this.isSelf) {
            fetchDetail(context, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(@Nullable JsonObject object) {
                    // secondoulist is a nested array. It is moved into ouList and removed so that
                    // the remaining fields parse as a string-to-string map.
                    if (object.has("secondoulist")) {
                        ouList = gson.fromJson(object.get("secondoulist"), new TypeToken<List<Map<String, String>>>() {
                        }.getType());
                        object.remove("secondoulist");
                    }
                    contactInfo = gson.fromJson(object, new TypeToken<Map<String, String>>() {
                    }.getType());

                    // When an IM channel is set, stores the contact's resolved photo URL in the
                    // session under their sequenceid.
                    if (ImChannel.getInstance().getChannel() != null && contactInfo != null) {
                        UserSession.getInstance().putPhotoUrl(contactInfo.get("sequenceid"), UserSession.getInstance().resolvePhotoUrl(contactInfo.get("photourl")));
                    }

                    // A null payload means the caller reads the results through getBannerInfo and
                    // getBannerList.
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                    loadFullOuName();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject exceptionObject) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg, exceptionObject);
                    }
                }
            });
        } else {
            // Uses the same identifier rule as requestBanner, but against serverOperation instead
            // of the local copy.
            params.put("method", "getContactDetailInfo");
            if (!TextUtils.isEmpty(userGuid)) {
                params.put("userguid", userGuid);
            } else {
                params.put("sequenceid", sequenceId);
            }
            PluginBridge.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    if (object.has("secondoulist")) {
                        ouList = gson.fromJson(object.get("secondoulist"), new TypeToken<List<Map<String, String>>>() {
                        }.getType());
                        object.remove("secondoulist");
                    }
                    contactInfo = gson.fromJson(object, new TypeToken<Map<String, String>>() {
                    }.getType());

                    if (ImChannel.getInstance().getChannel() != null && contactInfo != null) {
                        UserSession.getInstance().putPhotoUrl(contactInfo.get("sequenceid"), UserSession.getInstance().resolvePhotoUrl(contactInfo.get("photourl")));
                    }

                    if (callback != null) {
                        callback.onResponse(null);
                    }
                    loadFullOuName();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject exceptionObject) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg, exceptionObject);
                    }
                }
            });
        }
    }

    /**
     * This getter and the next two return fields filled asynchronously, so each returns null until
     * its request has succeeded.
     */
    @Override
    public Map<String, String> getBannerInfo() {
        return contactInfo;
    }

    @Override
    public List<Map<String, String>> getBannerList() {
        return ouList;
    }

    @Override
    public String getTitle() {
        return fullOuName;
    }

    @Override
    public String getUrl() {
        return mailSendUrl;
    }

    /**
     * Reads the current IM channel name from ImChannel on every call.
     */
    @Override
    public String getImage() {
        return ImChannel.getInstance().getChannel();
    }

    /**
     * Looks up the contact's unit by ouguid and stores its fullouname. It is skipped until
     * contactInfo exists and once a name is stored, so repeated requests do not refetch it.
     * Failures are ignored and leave fullOuName null, so a later call can try again.
     */
    private void loadFullOuName() {
        if (this.contactInfo != null && this.fullOuName == null) {
            Map<String, String> ouParams = new HashMap<>();
            ouParams.put("method", "getOUInfo");
            ouParams.put("ouguid", this.contactInfo.get("ouguid"));
            // This overload takes plugin, provider and operation separately, and isLocal picks
            // local or server.
            PluginBridge.getInstance().invoke(context, "contact", "provider", isLocal ? "localOperation" : "serverOperation", ouParams, new ResponseCallback<JsonObject>() {

                @Override
                public void onResponse(JsonObject object) {
                    if (object != null && object.has("fullouname")) {
                        fullOuName = object.get("fullouname").getAsString();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject exceptionObject) {
                }
            });
        }
    }

    /**
     * Fetches the units for the current userGuid from the local store's infolist, then answers the
     * requestBanner caller with success or failure.
     */
    private void loadSecondOuList(final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getSecondOUList");
        params.put("userguid", userGuid);
        PluginBridge.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                ouList = gson.fromJson(object.get("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject exceptionObject) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, exceptionObject);
                }
            }
        });
    }


    /**
     * Fetches the signed-in account's detail. Before forwarding it, it syncs the session photo
     * URL, applies the ccim id mapping and caches the record, in that order, so the cache and the
     * caller both see the mapped sequenceid.
     */
    private void fetchDetail(Context context, final ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> call = UserRequests.getAccountInfo();
        // A null Call is reported as a -1 failure and never sent.
        if (checkParam(call, callback)) {
            new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    try {
                        String oldPhotoUrl = UserSession.getInstance().getUserInfo().optString("photourl");
                        String currentPhotoUrl = object.get("photourl").getAsString();
                        // The session JSON is rewritten only when the photo URL differs from the
                        // stored one.
                        if (!TextUtils.equals(currentPhotoUrl, oldPhotoUrl)) {
                            JSONObject jsu = UserSession.getInstance().getUserInfo();
                            jsu.putOpt("photourl", currentPhotoUrl);
                            UserSession.getInstance().setUserInfo(jsu.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    handleCcimCompat(object);

                    UserDetailCache.save(gson.fromJson(object.toString(), UserDetailBean.class));
                    if (callback != null) {
                        callback.onResponse(object);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject exceptionObject) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg, exceptionObject);
                    }
                }
            }).call();
        }
    }

    /**
     * Returns false and reports a -1 parameter-error failure to the callback when call is null;
     * any non-null call passes.
     */
    public boolean checkParam(Object call, ResponseCallback responseCallback) {
        if (call == null) {
            reportParamError(responseCallback);
            return false;
        }
        return true;
    }

    public void reportParamError(ResponseCallback callback) {
        if (callback != null) {
            callback.onFailure(-1, "参数错误", (JsonObject) null);
        }
    }

    /**
     * Applies the id mapping only when the session has the ccim plugin enabled.
     */
    private void handleCcimCompat(JsonObject obj) {
        if (UserSession.getInstance().isPluginEnabled("ccim")) {
            mapCcworkSequenceId(obj);
        }
    }

    // 用 ccworksequenceid 替换 sequenceid
    private void mapCcworkSequenceId(JsonObject jsonObject) {
        // Example: {sequenceid: a, ccworksequenceid: b} becomes {sequenceid: b}. A missing or
        // JSON-null ccworksequenceid leaves the object unchanged.
        if (jsonObject.has("ccworksequenceid") && !jsonObject.get("ccworksequenceid").isJsonNull()) {
            jsonObject.addProperty("sequenceid", jsonObject.get("ccworksequenceid").getAsString());
            jsonObject.remove("ccworksequenceid");
        }
    }
}
