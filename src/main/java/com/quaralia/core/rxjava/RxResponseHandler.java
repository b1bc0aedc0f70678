/*
 * Subscribes to a Retrofit observable of raw responses and turns each response into a
 * ResponseCallback call. execute subscribes through a retry transformer, and handleResponse reads
 * the body as text and parses it as JSON. dispatchResult then picks the shape to deliver from the
 * callback's own generic type argument and from the list or single mode. Stream errors reach
 * onFailure with code 0, HTTP codes other than 200 with the server's error text, and parse or
 * mapping errors with code 200.
 */
package com.quaralia.core.rxjava;

import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.JsonUtil;
import com.quaralia.core.util.common.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class RxResponseHandler {

    public static final int MODE_LIST = 0;
    public static final int MODE_SINGLE = 1;

    private int mode = MODE_SINGLE;

    /**
     * Passed to RetryTransformers when execute subscribes, so changing it afterwards has no
     * effect.
     */
    private boolean retry = true;

    private Observable<Response<ResponseBody>> observable;
    private ResponseCallback callback;
    /**
     * Element type for list mode, used only when the callback's type argument names no element
     * class, such as a raw List.
     */
    private Type listType = null;

    public RxResponseHandler(Observable<Response<ResponseBody>> observable) {
        this.observable = observable;
    }

    public RxResponseHandler(Observable<Response<ResponseBody>> observable, ResponseCallback callback) {
        this.observable = observable;
        this.callback = callback;
    }

    public RxResponseHandler setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public RxResponseHandler setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

    /**
     * With no observable, the callback, if there is one, gets onFailure(-1, ...) at once and
     * nothing is subscribed.
     */
    public void execute() {
        if (null != observable) subscribeRequest();
        else if (null != callback) callback.onFailure(-1, "非法的请求地址或参数", null);
    }

    private void subscribeRequest() {
        observable
                .compose(RetryTransformers.transformerWithRetry(retry))
                .subscribe(new Observer<Response<ResponseBody>>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        handleResult(response);
                    }

                    private void handleResult(Response<ResponseBody> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that arrive after disposal are dropped; otherwise the callback
                        // gets code 0 with no message or body.
                        if (!disposable.isDisposed())
                            if (!disposable.isDisposed() && null != callback)
                                callback.onFailure(0, null, null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Falls back to errorBody() when body() is null, as Retrofit gives for non-2xx codes, and
     * closes whichever body it read. Empty text gives onFailure(code, null, null).
     */
    private void handleResponse(Response<ResponseBody> response) {
        if (null == callback) return;
        int code = response.code();
        ResponseBody body = response.body();
        if (null == body) body = response.errorBody();
        String respStr = null;
        if (null != body) {
            try {
                respStr = body.string();
                body.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(respStr)) callback.onFailure(code, null, null);
        else {
            // Text that is not a JSON object becomes an empty object; on a 200 that makes
            // dispatchResult fail on the missing status and report the format error.
            JsonObject resp;
            try {
                resp = new JsonParser().parse(respStr).getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
                resp = new JsonObject();
            }
            if (200 == code) {
                try {
                    dispatchResult(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(200, "服务器响应数据格式错误或者数据解析失败", resp);
                }
            } else {
                String msg = JsonUtil.getErrorText(resp);
                callback.onFailure(code, msg, resp);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void dispatchResult(JsonObject resp) throws Exception {
        String className = typeToName(resolveCallbackType());
        boolean isCustomClass = isCustomClass(className);
        if (isCustomClass || MODE_SINGLE == mode) {
            JsonObject status = resp.get("status").getAsJsonObject();
            int code = status.get("code").getAsInt();
            String msg = "";
            if (status.has("text")) msg = status.get("text").getAsString();
            if (1 == code || 200 == code) {
                JsonElement result = resp.get("custom");
                // Given the outer test, this holds only for custom classes; a Json* or untyped
                // callback in single mode gets the raw "custom" element.
                if (isCustomClass || MODE_SINGLE != mode) {
                    // For "java.util.List<com.x.Bean>", actualCls becomes "com.x.Bean"; with no
                    // angle brackets it stays null.
                    if (className.startsWith(List.class.getName())) {
                        String actualCls = null;
                        if (className.contains("<") && className.contains(">")) {
                            actualCls = NumberUtil.substringBetween(className, "<", ">");
                        }
                        JsonArray data = null;
                        // The array is "custom" itself, else its "infolist" field, else its first
                        // array-valued field in key order; if none is found the list is empty.
                        if (result.isJsonArray()) {
                            data = result.getAsJsonArray();
                        } else {
                            if (result.getAsJsonObject().has("infolist")) {
                                data = result.getAsJsonObject().get("infolist").getAsJsonArray();
                            } else if (result.isJsonObject()) {
                                // otherwise take the first array-valued field
                                JsonObject obj = result.getAsJsonObject();
                                Set<String> keys = obj.keySet();
                                String[] props = new String[keys.size()];
                                keys.toArray(props);
                                for (String key : props) {
                                    if (obj.get(key).isJsonArray()) {
                                        data = obj.get(key).getAsJsonArray();
                                        break;
                                    }
                                }
                            }
                        }
                        if (null == data) data = new JsonArray();
                        List list;
                        // Without an element class, listType from setListType is required;
                        // otherwise the thrown exception surfaces as onFailure(200, ...).
                        if (TextUtils.isEmpty(actualCls)) {
                            if (null == listType)
                                throw new Exception("未定义实体类。请先调用setListType(), 或者设置泛型，例如List<Bean>。");
                            list = new Gson().fromJson(data, listType);
                        } else {
                            list = JsonUtil.toList(data, Class.forName(actualCls));
                        }
                        callback.onResponse(list);
                    } else {
                        // Any other custom class is loaded by name and filled from "custom" with
                        // Gson.
                        if (!TextUtils.isEmpty(className)) {
                            Object data = new Gson().fromJson(result, Class.forName(className));
                            callback.onResponse(data);
                        } else callback.onResponse(resp);
                    }
                } else callback.onResponse(result);
            } else callback.onFailure(200, msg, resp);
        } else callback.onResponse(resp);
    }

    private boolean isCustomClass(String className) {
        return !TextUtils.isEmpty(className)
                && !TextUtils.equals(className, JsonElement.class.getName())
                && !TextUtils.equals(className, JsonObject.class.getName())
                && !TextUtils.equals(className, JsonArray.class.getName());
    }

    /**
     * Reads only the first interface that the callback's class declares directly; for example, new
     * ResponseCallback<Bean>(){...} yields Bean. Returns null when that interface has no type
     * argument.
     */
    private Type resolveCallbackType() {
        Type[] interfaceTypes = callback.getClass().getGenericInterfaces();
        if (null == interfaceTypes || interfaceTypes.length == 0) return null;
        Type resultType = interfaceTypes[0];
        if (!(resultType instanceof ParameterizedType)) return null;
        Type[] genericTypes = ((ParameterizedType) resultType).getActualTypeArguments();
        if (null == genericTypes || genericTypes.length == 0) return null;
        return genericTypes[0];
    }

    /**
     * Class.toString gives "class com.x.Bean", so the text after the first space is kept. A
     * parameterized type such as java.util.List<com.x.Bean> has no space and passes through
     * unchanged, and null gives "".
     */
    private String typeToName(Type type) {
        String classFullName = "";
        if (null != type) {
            classFullName = type.toString();
            if (classFullName.contains(" ")) classFullName = classFullName.split(" ")[1];
        }
        return classFullName;
    }


    public RxResponseHandler setListType(Type listType) {
        this.listType = listType;
        return this;
    }
}
