/*
 * Turns each MessageApi call into a cold Observable that runs the request synchronously when
 * subscribed. It checks the HTTP status and parses the body into the BaseData<JsonObject>
 * envelope. The public methods are one-to-one adapters, and all the behaviour lives in request.
 * Because execution is blocking, the subscriber's scheduler decides which thread does the network
 * work.
 */
package com.quaralia.message.api;

import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The MessageApi requests as Observables. Each emits the reply envelope, a BaseData&lt;JsonObject&gt;
 * that SimpleObserver unwraps (raw type, so that any transformer composes with it); a request
 * runs again on each subscription (retry).
 */
@SuppressWarnings("rawtypes")
public class MessageRepository {
    /**
     * Built once. The anonymous TypeToken subclass keeps the generic argument JsonObject, which a
     * plain class literal would lose, so Gson knows what the envelope holds.
     */
    private static final Type ENVELOPE = new TypeToken<BaseData<JsonObject>>() {
    }.getType();

    public static Observable getLastMsg() {
        return request(MessageApi.getLastMsg());
    }

    public static Observable deleteMsgByTypeId(String typeid) {
        return request(MessageApi.deleteMsgByTypeId(typeid));
    }

    public static Observable setMsgTop(String typeid, String istop) {
        return request(MessageApi.setMsgTop(typeid, istop));
    }

    public static Observable getStatus(String messageguid) {
        return request(MessageApi.getStatus(messageguid));
    }

    public static Observable getHistoryMsg(String typeid, int currentpageindex, int pagesize) {
        return request(MessageApi.getHistoryMsg(typeid, currentpageindex, pagesize));
    }

    public static Observable getEnableAndTop(String typeid) {
        return request(MessageApi.getEnableAndTop(typeid));
    }

    public static Observable setMsgNoDisturb(String typeid, String isnodisturb) {
        return request(MessageApi.setMsgNoDisturb(typeid, isnodisturb));
    }

    public static Observable deleteMsgByMsgGuid(String[] messageguids) {
        return request(MessageApi.deleteMsgByMsgGuid(messageguids));
    }

    public static Observable getAllMsgType() {
        return request(MessageApi.getAllMsgType());
    }

    public static Observable getHistoryMsgByStatus(String typeid, int currentpageindex, int pagesize, int status) {
        return request(MessageApi.getHistoryMsgByStatus(typeid, currentpageindex, pagesize, status));
    }

    public static Observable setStatusByMessageguid(String messageguid, int status) {
        return request(MessageApi.setStatusByMessageguid(messageguid, status));
    }

    public static Observable setStatusByTypeid(String typeid, int status) {
        return request(MessageApi.setStatusByTypeid(typeid, status));
    }

    public static Observable updateDeviceNum(String devicenumber) {
        return request(MessageApi.updateDeviceNum(devicenumber));
    }

    /**
     * Nothing runs until subscription. If MessageApi gave null, the NullPointerException from
     * call.isExecuted reaches onError instead of being thrown here.
     */
    private static Observable request(final Call<ResponseBody> call) {
        return Observable.fromCallable(new Callable<BaseData<JsonObject>>() {
            @Override
            public BaseData<JsonObject> call() throws Exception {
                // A Retrofit Call can run only once, so a later subscription, for example a retry,
                // executes a clone that sends the same request again.
                Response<ResponseBody> response = (call.isExecuted() ? call.clone() : call).execute();
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes an HttpException that carries the response to
                    // onError, and its body is never parsed.
                    throw new HttpException(response);
                }
                ResponseBody body = response.body();
                try {
                    return new Gson().fromJson(body.charStream(), ENVELOPE);
                } finally {
                    // The body is closed whether Gson succeeds or throws, which frees the
                    // connection.
                    body.close();
                }
            }
        });
    }
}
