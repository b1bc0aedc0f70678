/*
 * Singleton that creates the Retrofit service against the session platform URL on each call and
 * packs arguments into the JSON "params" string each endpoint expects. Each wrapper returns null
 * when no service is created, so callers must check before subscribing. uploadFile does not use
 * Retrofit: it turns a JSON description into a multipart OkHttp request and hands it to
 * okhttpRequest. That method sends the request asynchronously, parses the reply into a Gson
 * JsonObject and reports through ResponseCallback. getMediaType lets a Content-Type header replace
 * the multipart type.
 */
package com.quaralia.signature.restapi;

import android.net.Uri;

import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.security.SecurityParam;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class Rest_ApiCall {
    private static Rest_ApiCall instance;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized Rest_ApiCall getInstance() {
        if (instance == null) {
            instance = new Rest_ApiCall();
        }
        return instance;
    }


    /*
    * baseurl登录后请求地址
    * */
    private String getBaseUrl() {
        String baseUrl = UserSession.getInstance().getPlatformUrl();
        // Unlike getDefalutBaseUrl there is no null check, so the platform URL must be set before
        // this is called.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    /*
    * baseurl默认请求地址
    * */
    public String getDefalutBaseUrl() {
        String baseUrl = UserSession.getInstance().getPlatformUrl();
        // A null platform URL is returned as null.
        if (baseUrl != null) {
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
        }
        return baseUrl;
    }


    //处理待办
    public Observable<BaseData<JsonObject>> dealwaithandle(String strJson) {
        // The service is requested on every call with the current base URL rather than held in a
        // field.
        Rest_Api api = RxHttpClient.createRxService(getDefalutBaseUrl(), Rest_Api.class);

        if (api == null) {
            return null;
        }
        return api.dealwaithandle(strJson);
    }

    //静态签名上传
    public Observable<BaseData<JsonObject>> jgSignatureUpdatePhoto(String contenttype, String fieldvalue, String fieldname, String pviguid, String type, String userguid) {

        // Only this upload goes through createRxServiceWithParam with a new SecurityParam; the
        // other wrappers use createRxService.
        Rest_Api api = RxHttpClient.createRxServiceWithParam(getDefalutBaseUrl(), Rest_Api.class, new SecurityParam());

        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("userguid", userguid);
        jsonObject.addProperty("fieldname", fieldname);
        jsonObject.addProperty("pviguid", pviguid);
        jsonObject.addProperty("fieldvalue", fieldvalue);
        jsonObject.addProperty("contenttype", contenttype);
        jsonObject.addProperty("type", type);
        return api.jgSignatureUpdatePhoto(jsonObject.toString());
    }


    //获取办理详情
    public Observable<BaseData<JsonObject>> gethandledetail_base_v7(String messageitemguid, String type) {
        Rest_Api api = RxHttpClient.createRxService(getDefalutBaseUrl(), Rest_Api.class);

        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("messageitemguid", messageitemguid);
        jsonObject.addProperty("type", type);


        return api.gethandledetail_base_v7(jsonObject.toString());
    }

    //获取附件列表
    public Observable<BaseData<JsonObject>> getFileList(String messageitemguid, String type, String pviguid) {
        Rest_Api api = RxHttpClient.createRxService(getDefalutBaseUrl(), Rest_Api.class);

        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("messageitemguid", messageitemguid);
        jsonObject.addProperty("pviguid", pviguid);
        jsonObject.addProperty("type", type);


        return api.getFileList(jsonObject.toString());
    }

    //获取意见模板列表
    public Observable<BaseData<JsonObject>> getTemplateList() {
        Rest_Api api = RxHttpClient.createRxService(getDefalutBaseUrl(), Rest_Api.class);

        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // The form field therefore carries the text {"params":""}.
        jsonObject.addProperty("params", "");


        return api.getTemplateList(jsonObject.toString());
    }

    //添加意见模板
    public Observable<BaseData<JsonObject>> addOpinion(String text) {
        Rest_Api api = RxHttpClient.createRxService(getDefalutBaseUrl(), Rest_Api.class);

        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("opiniontext", text);
        // Every new template is sent with ordernumber "0".
        jsonObject.addProperty("ordernumber", "0");


        return api.addOpinion(jsonObject.toString());
    }

    //删除意见模板
    public Observable<BaseData<JsonObject>> deleteOpinion(String text) {
        Rest_Api api = RxHttpClient.createRxService(getDefalutBaseUrl(), Rest_Api.class);

        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // The text parameter is sent as the opinion guid.
        jsonObject.addProperty("opinionguid", text);


        return api.deleteOpinion(jsonObject.toString());
    }

    //获取操作列表
    public Observable<BaseData<JsonObject>> handledetail_operationlist_v7(String messageitemguid, String type) {
        Rest_Api api = RxHttpClient.createRxService(getDefalutBaseUrl(), Rest_Api.class);

        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("messageitemguid", messageitemguid);
        jsonObject.addProperty("type", type);


        return api.handledetail_operationlist_v7(jsonObject.toString());
    }


    //解锁

    public Observable<BaseData<JsonObject>> handle_unlock_v7(String messageitemguid) {
        Rest_Api api = RxHttpClient.createRxService(getDefalutBaseUrl(), Rest_Api.class);

        if (api == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("messageitemguid", messageitemguid);


        return api.handle_unlock_v7(jsonObject.toString());
    }

    /**
     * 附件上传
     *
     * @param jsonObject 入参JonObject格式
     *                   {
     *                   "url": "...",                       # 上传地址
     *                   "headers": {                        # header[map类型]
     *                   "ViewGuid": "1234567"
     *                   },
     *                   "file": {                           # 上传的文件
     *                   "name": "fileInfo",               # 指定文件的key
     *                   "path": "path/to/rect1234.png",   # 文件的相对/绝对路径
     *                   "fileName": "photo.png",          # 上传后的文件名
     *                   "mediaType": "image/png"          # 文件类型
     *                   },
     *                   "dataForm": {                          # POST请求的formdata格式数据
     *                   "height": 1280
     *                   }
     *                   }
     * @param callBack   方法调用后的回调类
     */
    public void uploadFile(final JSONObject jsonObject, final ResponseCallback callBack) {

        try {

            // optString yields "" for a missing url; Request.Builder rejects that with
            // IllegalArgumentException, which the catch below reports.
            String url = jsonObject.optString("url");
            JSONObject headers = jsonObject.optJSONObject("headers");
            JSONObject file = jsonObject.optJSONObject("file");
            JSONObject dataForm = jsonObject.optJSONObject("dataForm");
            // A missing "file" object makes file null, and the NullPointerException here ends in
            // the catch below.
            String name = file.optString("name");
            String filePath = file.optString("path");
            String mediaType = file.optString("mediaType");
            String fileName = file.optString("fileName");
            File file1 = new File(filePath);
            if (!file1.exists()){
                callBack.onFailure(0,"file path is not exist",null);
                return;
            }
            Request.Builder requestBuilder = new Request.Builder().url(url);

            MultipartBody.Builder builder = new MultipartBody.Builder();
            // A Content-Type header such as "multipart/mixed" replaces multipart/form-data. OkHttp
            // rejects a type that is not multipart, and that also ends in the catch.
            builder.setType(getMediaType(headers, MultipartBody.FORM));
            // Name and file name are percent-encoded, so a space becomes "%20". An empty or
            // unparsable mediaType gives a null MediaType and a part without a content type.
            builder.addFormDataPart(Uri.encode(name), Uri.encode(fileName), RequestBody.create(MediaType.parse(mediaType), file1));

            if (dataForm != null) {
                Iterator<String> iterator = dataForm.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    // Values are read with optString, so a number such as 1280 is sent as "1280".
                    // Keys are added without encoding, unlike the file part.
                    builder.addFormDataPart(key, dataForm.optString(key));
                }
            }

            requestBuilder.post(builder.build());

            // Returns at once; the result arrives later through callBack.
            okhttpRequest(headers, requestBuilder, callBack);

        }catch (Exception e){
            // Any exception thrown while building the request, including from header validation in
            // okhttpRequest, is reported as failure code 0 with its text.
            callBack.onFailure(0, e.toString(), null);
        }
    }

    /**
     * 封装的okhttp请求
     *
     * @param headers        header信息
     * @param requestBuilder 入参的requestBuilder
     * @param callBack       方法调用后的回调类
     */
    private static void okhttpRequest(JSONObject headers, Request.Builder requestBuilder, final ResponseCallback callBack) {
        // The same headers object also sets the multipart type, so a Content-Type entry is sent as
        // a header too.
        Headers.Builder headerBuild = new Headers.Builder();
        if (headers != null) {
            Iterator iterator = headers.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String values = headers.optString(key);

                headerBuild.add(key, values);
            }
        }

        // Replaces any headers already on the builder with exactly this set.
        requestBuilder.headers(headerBuild.build());
        final Request request = requestBuilder.build();

        // A new client is built per request. Its pool keeps at most 5 idle connections, each for 1
        // second.
        OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS))
                .build();

        // enqueue runs both callbacks on an OkHttp worker thread, not the caller's thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The failure is reported before the call is cancelled.
                callBack.onFailure(0, e.toString(), null);
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays null when a successful response has no body, so onResponse can receive
                // null.
                JsonObject jsonObject = null;
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            String str = responseBody.string();
                            // The body must be a JSON object: "[1]" or plain text throws and is
                            // reported as a failure instead.
                            jsonObject = new JsonParser().parse(str).getAsJsonObject();
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onFailure(0, e.toString(), null);
                            return;
                        }
                    }
                    callBack.onResponse(jsonObject);
                } else {
                    // For a non-2xx status the body is closed unread. The message is the request
                    // description, not the status or server text.
                    response.close();
                    callBack.onFailure(0, request.toString(), null);
                }
            }
        });
    }

    /**
     * 获取文件的MediaType
     *
     * @param headers          header信息
     * @param defaultMediaType 入参的mediaType
     */
    private MediaType getMediaType(JSONObject headers, MediaType defaultMediaType) {
        if (headers == null)
            return defaultMediaType;
        // A missing Content-Type gives "", which MediaType.parse turns into null, so the default
        // is used.
        MediaType mediaType = MediaType.parse(headers.optString("Content-Type"));
        if (mediaType == null) {
            mediaType = defaultMediaType;
        }
        return mediaType;
    }


}
