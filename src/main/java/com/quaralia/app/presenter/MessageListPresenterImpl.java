package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.UserInfoContract;
import com.quaralia.app.oa.api.OaRequests;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.task.TaskExecutor;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.db.MessageDb;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Holds two lists, message types and recent chats, both kept sorted by sortByTopAndTime.
 * Index-based operations act on their current order, and some of them reorder or shrink the list
 * on success.
 */
public class MessageListPresenterImpl implements UserInfoContract.UserInfoModel {

    private Gson gson;
    private Context context;

    private List<Map<String, Object>> recentList;
    private List<Map<String, Object>> messageTypeList;

    private TaskExecutor taskRunner;
    private boolean firstLoad = true;
    private String providerName;

    private String lastServerJson;
    private String lastLocalJson;

    public MessageListPresenterImpl(Context context) {
        this.context = context;
        this.gson = new Gson();

        recentList = new ArrayList<>();
        messageTypeList = new ArrayList<>();

        if (UserSession.getInstance().isPluginEnabled("message")) {
            providerName = "message";
        }
    }

    @Override
    public String getUserName() {
        return ImChannel.getInstance().getChannel();
    }

    @Override
    public List<Map<String, Object>> getFields() {
        return messageTypeList;
    }

    @Override
    public List<Map<String, Object>> getFieldValues() {
        return recentList;
    }

    @Override
    public void requestPermission(final ResponseCallback<Boolean> callback) {
        // Only the first call passes true. Every later call passes false.
        if (firstLoad) {
            firstLoad = false;
            loadMessageTypes(true, callback);
        }else {
            loadMessageTypes(false, callback);
        }
    }

    @Override
    public void requestLogout(ResponseCallback callback) {
        // Without an IM channel there is nothing local to load, so the callback is answered with
        // null right away.
        if (!TextUtils.isEmpty(getUserName())) {
            loadRecentChats(callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }

    @Override
    public void requestEdit(final boolean forceRefresh,final ResponseCallback callback) {
        String sequenceid = "";
        // Collects the ids of chats with chattype "1" that have no cached photo, or all of them
        // when forceRefresh is set. The ids are joined with a trailing ";", for example ids a and
        // b give "a;b;". If none qualify, no request is sent and the callback is never called.
        for (Map<String, Object> info : recentList) {
            String sid = info.get("chatid").toString();
            String chatType = info.get("chattype").toString();
            if ("1".equals(chatType) && (forceRefresh || TextUtils.isEmpty(UserSession.getInstance().getUserPhotoMap().get(sid)))) {
                sequenceid = sequenceid + sid + ";";
            }
        }

        if (!"".equals(sequenceid)) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "getUserInfoList");
            param.put("sequenceid", sequenceid);

            PluginBridge.getInstance().invoke(context, "contact.provider.serverOperation", param, new ResponseCallback() {
                @Override
                public void onResponse(Object object) {
                    handleResult((JsonObject) object);
                }

                public void handleResult(JsonObject data) {
                    boolean changed = false;
                    if (data.has("infolist") && data.get("infolist") instanceof JsonArray) {
                        JsonArray infolist = data.get("infolist").getAsJsonArray();
                        for (int i = 0; i < infolist.size(); i++) {
                            JsonObject info = infolist.get(i).getAsJsonObject();
                            String sequenceid = info.has("sequenceid") ? info.get("sequenceid").getAsString() : "";
                            String photourl = info.has("photourl") ? UserSession.getInstance().resolvePhotoUrl(info.get("photourl").getAsString()) : "";
                            if (!TextUtils.isEmpty(sequenceid) && !TextUtils.isEmpty(photourl)) {
                                changed = true;
                                UserSession.getInstance().putPhotoUrl(sequenceid, photourl);
                            }
                        }
                    }
                    // Success means at least one entry had both a sequenceid and a photourl and
                    // was cached. A reply with no usable entry is reported as onFailure(-1).
                    if (callback != null) {
                        if (changed) {
                            callback.onResponse(null);
                        } else {
                            callback.onFailure(-1, null, null);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg, errorDetail);
                    }
                }
            });
        }
    }

    @Override
    public void clearUserInfo() {
        // Fire-and-forget offline message sync. No callback is passed.
        if (!TextUtils.isEmpty(getUserName())) {
            //----------同步离线消息
            Map<String, String> param = new HashMap<>();
            param.put("method", "getOfflineMsg");
            PluginBridge.getInstance().invoke(context, getUserName(), "provider", "serverOperation", param, null);
        }
    }

    //消息分类置顶
    @Override
    public void requestFieldDetail(final int index, final ResponseCallback callback) {
        int state;
        // Toggles pinning: an istop of 0 becomes 1, and any other value becomes 0. A missing
        // typeid is sent as "".
        if (NumberUtil.parseInt(messageTypeList.get(index).get("istop")) == 0) {
            state = 1;
        } else {
            state = 0;
        }
        Map<String, String> param = new HashMap<>();
        param.put("method", "setMsgTop");
        param.put("typeid", messageTypeList.get(index).containsKey("typeid") ? messageTypeList.get(index).get("typeid").toString() : "");
        param.put("istop", state + "");
        final int finalState = state;
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", param, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleResult((JsonObject) object);
            }

            public void handleResult(JsonObject data) {
                // The local entry is updated only after the server accepts. Then the list is
                // re-sorted, so the entry may move away from index.
                messageTypeList.get(index).put("istop", finalState);
                sortByTopAndTime(messageTypeList);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    //消息分类免打扰
    @Override
    public void requestFieldOptions(final int index, final ResponseCallback callback) {

        // A missing isenable counts as 1. The new value is the flip of the current one. It is sent
        // as isnodisturb and stored back as isenable.
        int isEnable = messageTypeList.get(index).containsKey("isenable") ? NumberUtil.parseInt(messageTypeList.get(index).get("isenable")) : 1;

        int state = isEnable == 1 ? 0 : 1;

        Map<String, String> param = new HashMap<>();
        param.put("method", "setMsgNoDisturb");
        param.put("typeid", messageTypeList.get(index).containsKey("typeid") ? messageTypeList.get(index).get("typeid").toString() : "");
        param.put("isnodisturb", state + "");

        final int finalState = state;
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", param, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleResult((JsonObject) object);
            }

            public void handleResult(JsonObject data) {
                messageTypeList.get(index).put("isenable", finalState);

                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    //最近聊天置顶
    @Override
    public void requestFieldDelete(final int index, final ResponseCallback callback) {
        int state;
        // Same toggle as for message types, but the request goes to the IM channel's local
        // operation, keyed by chatid and chattype.
        if (NumberUtil.parseInt(recentList.get(index).get("istop")) == 0) {
            state = 1;
        } else {
            state = 0;
        }
        Map<String, String> param = new HashMap<>();
        param.put("method", "setMsgTop");
        param.put("sequenceid", recentList.get(index).get("chatid").toString());
        param.put("usertype", recentList.get(index).get("chattype").toString());
        param.put("state", state + "");
        final int finalState = state;
        PluginBridge.getInstance().invoke(context, getUserName(), "provider", "localOperation", param, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleResult((JsonObject) object);
            }

            public void handleResult(JsonObject data) {
                recentList.get(index).put("istop", finalState);
                sortByTopAndTime(recentList);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    @Override
    public void requestFieldUpdate(final int index, final ResponseCallback callback) {

        Map<String, String> param = new HashMap<>();
        param.put("method", "ignoreMsg");
        param.put("sequenceid", recentList.get(index).get("chatid").toString());
        param.put("usertype", recentList.get(index).get("chattype").toString());
        PluginBridge.getInstance().invoke(context, getUserName(), "provider", "localOperation", param, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleResult((JsonObject) object);
            }

            public void handleResult(JsonObject data) {
                // Ignoring a chat only clears its local unread count. Its position in the list is
                // left unchanged.
                recentList.get(index).put("tips", 0);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    //按消息分类删除消息
    @Override
    public void requestFieldValidate(final int index, final ResponseCallback callback) {
        // An empty list fails at once with code 0 and the data error text, without any request.
        if (messageTypeList.size() != 0) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "deleteMsgByTypeId");
            final Map<String, Object> entry = messageTypeList.get(index);
            param.put("typeid", messageTypeList.get(index).containsKey("typeid") ? messageTypeList.get(index).get("typeid").toString() : "");
            PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", param, new ResponseCallback() {
                @Override
                public void onResponse(Object object) {
                    handleResult((JsonObject) object);
                }

                public void handleResult(JsonObject data) {
                    // The removal happens after the server confirms. The server data is passed on
                    // to the caller, unlike the other handlers.
                    messageTypeList.remove(entry);
                    if (callback != null) {
                        callback.onResponse(data);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg, errorDetail);
                    }
                }
            });
        } else if (callback != null) {
            callback.onFailure(0, context.getString(R.string.status_data_error), null);
        }
    }

    //删除最近聊天
    @Override
    public void requestFieldSave(final int index, final ResponseCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "deleteRecent");
        param.put("sequenceid", recentList.get(index).get("chatid").toString());
        param.put("usertype", recentList.get(index).get("chattype").toString());
        PluginBridge.getInstance().invoke(context, getUserName(), "provider", "localOperation", param, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleResult((JsonObject) object);
            }

            public void handleResult(JsonObject data) {
                recentList.remove(index);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    /**
     * Total unread count: sums tips over both lists, counting only entries whose isenable parses
     * to 1. For example, types with tips 3 (enabled) and 2 (disabled) plus a chat with tips 1
     * (enabled) give 4.
     */
    @Override
    public int getUserType() {
        int count = 0;
        for (Map<String, Object> info : messageTypeList) {
            if (NumberUtil.parseInt(info.get("isenable")) == 1) {
                count += NumberUtil.parseInt(info.get("tips"));
            }
        }
        for (Map<String, Object> info : recentList) {
            if (NumberUtil.parseInt(info.get("isenable")) == 1) {
                count += NumberUtil.parseInt(info.get("tips"));
            }
        }
        return count;
    }

    @Override
    public void requestAvatar(ResponseCallback callback) {
        // Runs only when the message plugin exists, and the callback argument is never used.
        if (providerName != null) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "registerMqttPush");
            PluginBridge.getInstance().invoke(context, providerName + ".provider.serverOperation", param, null);
        }
    }

    private void loadMessageTypes(final boolean refresh, final ResponseCallback<Boolean> callback) {
        Call<ResponseBody> request = OaRequests.getFirstMessagePerType();
        new SimpleRequest(request, new ResponseCallback() {
            @Override
            public void onResponse(@Nullable Object object) {
                handleResult((JsonObject) object);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorDetail);
                }
            }

            // Parsing and database work run on taskRunner, which is created on first use and then
            // reused. The UI lists are only replaced in onSuccess.
            private void handleResult(@Nullable final JsonObject data) {
                if (taskRunner == null) {
                    taskRunner = new TaskExecutor();
                }
                taskRunner.execute(
                    new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // A null response returns null. The success handler then sees no
                            // infolist and reports onFailure(-1, null, null).
                            if (data == null) {
                                return data;
                            }
                            List<MessageBean> messageBeanList = new ArrayList<>();
                            if (data.get("infolist").isJsonArray()) {
                                JsonArray messages = data.getAsJsonArray("infolist");
                                for (JsonElement eleMessage : messages) {
                                    MessageBean bean = new Gson().fromJson(eleMessage, MessageBean.class);
                                    // A server item without isenable takes the stored value for
                                    // its typeid. This keeps a local do-not-disturb choice across
                                    // refreshes. Items with no stored match keep whatever Gson
                                    // leaves in the bean.
                                    if (!eleMessage.getAsJsonObject().has("isenable")) {
                                        MessageBean dbBean = MessageDb.getMessageByTypeid(bean.typeid);
                                        if (dbBean != null) {
                                            bean.isenable = dbBean.isenable;
                                        }
                                    }
                                    messageBeanList.add(bean);
                                }
                            }
                            // All parsed beans are saved before the result is built, so the
                            // database matches the latest server list even when the UI list is
                            // left unchanged below.
                            MessageDb.saveMessages(messageBeanList);
                            JsonObject result = new JsonObject();
                            result.add("infolist", new Gson().toJsonTree(messageBeanList));
                            return result;
                        }
                    }, new TaskCallback() {
                        @Override
                        public void onFailed(Throwable throwable) {
                            if (callback != null) {
                                callback.onFailure(-1, null, null);
                            }
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleResult((JsonObject) result);
                        }

                        public void handleResult(JsonObject data) {
                            if (data != null && data.get("infolist") instanceof JsonArray) {
                                JsonArray jsonInfoList = data.getAsJsonArray("infolist");
                                String serverJson = jsonInfoList.toString();
                                boolean changed = false;//判断数据是否发生变化
                                // The rebuilt infolist is compared as serialized JSON. The list is
                                // only rebuilt when the text differs. The callback still fires on
                                // every load and receives whether anything changed.
                                if (lastServerJson == null || !TextUtils.equals(lastServerJson, serverJson)) {
                                    changed = true;
                                    lastServerJson = serverJson;
                                    List<Map<String, Object>> infolist = gson.fromJson(jsonInfoList, new TypeToken<List<Map<String, Object>>>() {
                                    }.getType());
                                    messageTypeList.clear();
                                    messageTypeList.addAll(infolist);
                                    sortByTopAndTime(messageTypeList);
                                }

                                if (callback != null) {
                                    callback.onResponse(changed);
                                }
                            } else {
                                onFailure(-1, null, data);
                            }
                        }
                    }
                );
            }
        }).call();
    }

    private void loadRecentChats(final ResponseCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "getLastMsg");
        PluginBridge.getInstance().invoke(context, getUserName(), "provider", "localOperation", param, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleResult((JsonObject) object);
            }

            public void handleResult(JsonObject data) {
                JsonArray jsonInfoList = data.getAsJsonArray("infolist");
                String localJson = jsonInfoList.toString();
                // The callback fires only when the local list text differs from the last load. An
                // unchanged result produces no callback at all.
                if (lastLocalJson == null || !TextUtils.equals(lastLocalJson, localJson)) {
                    lastLocalJson = localJson;
                    List<Map<String, Object>> infolist = gson.fromJson(jsonInfoList, new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
                    recentList.clear();
                    recentList.addAll(infolist);
                    sortByTopAndTime(recentList);
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    /**
     * Pinned entries come first (larger istop first), then larger sendtime first. The sendtime
     * values are compared as strings, not numbers. An entry with no sendtime key compares as "",
     * so it sorts last among entries with the same istop.
     */
    private void sortByTopAndTime(List<Map<String, Object>> list) {
        if (list != null) {
            Collections.sort(list, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareMaps((Map<String, Object>) o1, (Map<String, Object>) o2);

                }

                public int compareMaps(Map<String, Object> lhs, Map<String, Object> rhs) {
                    int istop1 = NumberUtil.parseInt(lhs.get("istop"), 0);
                    int istop2 = NumberUtil.parseInt(rhs.get("istop"), 0);
                    String sendtime1 = lhs.containsKey("sendtime") ? lhs.get("sendtime").toString() : "";
                    String sendtime2 = rhs.containsKey("sendtime") ? rhs.get("sendtime").toString() : "";
                    if (istop1 != istop2) {
                        return istop2 - istop1;
                    } else {
                        return sendtime2.compareTo(sendtime1);
                    }
                }
            });
        }
    }

    @Override
    public void requestUserInfo(Context context, ResponseCallback<JsonObject> callback) {
        if (getUserName() != null) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "login");
            param.put("loginid", UserSession.getInstance().getUserInfo().optString("loginid"));
            PluginBridge.getInstance().invoke(context, getUserName(), "provider", "serverOperation", param, callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }

    @Override
    public void requestUserSave(Context context, ResponseCallback<JsonObject> callback) {
        // Runs only on the ccim channel. On other channels the callback is never invoked.
        if (ImChannel.getInstance().isCcim()) {
            Map<String, String> param = new HashMap<>(1);
            param.put("method", "getPCLoginState");
            PluginBridge.getInstance().invoke(context, getUserName(), "provider", "serverOperation", param, callback);
        }
    }

}
