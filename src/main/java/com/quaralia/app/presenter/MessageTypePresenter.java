/*
 * Holds the settings of one message type and sends changes to them through the plugin bridge. The
 * type id comes from the launching intent's "typeid" extra and goes with every call.
 * requestSwitchList and requestSwitchStatus fill top and enabled from the istop and isenable
 * fields of the local or server reply. The two setters change their cached field only after the
 * server call succeeds, so the getters return 0 until one of these calls has finished. Apart from
 * the two calls that pass the caller's callback straight to the bridge, success callbacks receive
 * null and the data is read through the getters.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.SwitchContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MessageTypePresenter implements SwitchContract.SwitchModel {

    private Context context;

    private String typeId;

    /**
     * 1 when the type is set to top, 0 otherwise, as read from istop or set by requestSwitchState.
     */
    private int top;
    /**
     * Holds isenable from the fetch calls, or the isnodisturb value sent by requestSwitchUpdate.
     */
    private int enabled;

    public MessageTypePresenter(Context context, Intent intent) {
        this.context = context;
        typeId = intent.getStringExtra("typeid");
    }


    @Override
    public int getSwitchMode() {
        return top;
    }

    @Override
    public int getSwitchStatus() {
        return enabled;
    }

    @Override
    public void requestSwitchConfig(ResponseCallback callback) {
        // Sends status 1 for the whole type; the caller gets the bridge result directly and no
        // cached field changes.
        Map<String, String> params = new HashMap<>();
        params.put("method", "setStatusByTypeid");
        params.put("typeid", typeId);
        params.put("status", "1");
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", params, callback);
    }

    /**
     * 从数据库获取当前最近消息具体信息
     */
    @Override
    public void requestSwitchList(ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getMsgWithTypeid");
        params.put("typeid", typeId);
        // Reads from localOperation, not the server, unlike the other calls here.
        PluginBridge.getInstance().invoke(context, "message.provider.localOperation", params, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleResponse((JsonObject) object);
            }

            public void handleResponse(JsonObject object) {

                // Both keys must be present, because JsonObject.get returns null for a missing
                // member and getAsInt would then throw.
                top = object.get("istop").getAsInt();
                enabled = object.get("isenable").getAsInt();

                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, msg, error);
                }
            }
        });
    }

    /**
     * 根据typeid获取当前消息是否要消息提示,同时是否要显示在首页顶部
     */
    @Override
    public void requestSwitchStatus(ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("method", "getEnableAndTop");
        params.put("typeid", typeId);
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback() {

            @Override
            public void onResponse(Object object) {
                handleResponse((JsonObject) object);
            }

            public void handleResponse(JsonObject object) {
                if (object != null) {
                    top = object.get("istop").getAsInt();
                    enabled = object.get("isenable").getAsInt();

                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } else {
                    // A null reply goes to this wrapper's onFailure, so the caller sees
                    // status_data_error.
                    onFailure(0, context.getString(R.string.status_data_error), null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, msg, error);
                }
            }
        });
    }

    /**
     * 设置当前消息类型是否置顶
     *
     * @param isTop :是否置顶
     */
    @Override
    public void requestSwitchState(final boolean isTop, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgTop");
        params.put("typeid", typeId);
        params.put("istop", (isTop ? 1 : 0) + "");
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleResponse((JsonObject) object);
            }

            public void handleResponse(JsonObject object) {
                // Stores the requested value, not anything read from the reply.
                top = isTop ? 1 : 0;
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, msg, error);
                }
            }
        });
    }


    @Override
    public void requestSwitch(ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMsgByTypeId");
        params.put("typeid", typeId);
        // Passes the caller's callback straight through; top and enabled are left as they were.
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", params, callback);
    }

    /**
     * 设置当前消息是否为免打扰
     *
     * @param isSetOn : 设置开关状态
     */
    @Override
    public void requestSwitchUpdate(Boolean isSetOn, ResponseCallback callback) {

        // Reversed mapping: switching on sends isnodisturb 0, and switching off sends 1.
        final int isnodisturb = isSetOn ? 0 : 1;

        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgNoDisturb");
        params.put("typeid", typeId);
        params.put("isnodisturb", (isnodisturb) + "");

        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleResponse((JsonObject) object);
            }

            public void handleResponse(JsonObject object) {

                // enabled takes the sent isnodisturb value, so after switching on it reads 0.
                enabled = isnodisturb;
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, msg, error);
                }
            }
        });
    }
}
