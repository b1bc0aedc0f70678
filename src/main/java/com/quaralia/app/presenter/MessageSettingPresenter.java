/*
 * Loads the message types from the message plugin and toggles do-not-disturb for one of them.
 * requestListData fills messageTypes, which getListData exposes. requestListPage uses a position
 * into that same list, so it must follow a successful load.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.ListDataContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSettingPresenter implements ListDataContract.ListDataModel {
    private Context context;
    /**
     * Replaced wholesale on each successful load, while requestListPage changes entries in place.
     */
    private List<Map<String,Object>> messageTypes = new ArrayList<>();

    public MessageSettingPresenter(Context context){
        this.context = context;
    }

    @Override
    public List<Map<String, Object>> getListData() {
        return messageTypes;
    }

    @Override
    public void requestListData(final ResponseCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("method", "getAllMsgType");
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", paramMap, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                Gson gson = new Gson();
                List<Map<String,Object>> messageTypeData = (List<Map<String,Object>>) gson.fromJson(result.getAsJsonArray("infolist"),  new TypeToken<List<Map<String,Object>>>(){}.getType());
                // A null parse, such as a response without infolist, keeps the old list and
                // reports failure with code -1 and an empty message.
                if(messageTypeData != null){
                    messageTypes.clear();
                    messageTypes.addAll(messageTypeData);
                    if(callback != null){
                        // Success passes null; the data itself is read through getListData.
                        callback.onResponse(null);
                    }
                }else{
                    if(callback != null){
                        callback.onFailure(-1,"",null );
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                if(callback != null){
                    callback.onFailure(errorCode,errorMsg,error );
                }
            }
        });

    }

    @Override
    public void requestListPage(final Boolean value, final int position, final ResponseCallback callback) {
        // Inverts the flag: true sends isnodisturb 0 and false sends 1.
        final int noDisturb = value?0:1;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("method", "setMsgNoDisturb");
        // position must lie within messageTypes, otherwise List.get throws before any request is
        // sent.
        paramMap.put("typeid", String.valueOf(messageTypes.get(position).get("typeid")));
        paramMap.put("isnodisturb", "" + noDisturb);
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", paramMap, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The local item is updated only after the server accepts, and the value stored
                // under isenable is the same 0 or 1 that was sent as isnodisturb.
                messageTypes.get(position).put("isenable", noDisturb);
                if(callback != null){
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                if(callback != null){
                    callback.onFailure(errorCode,errorMsg,error );
                }
            }
        });
    }

}
