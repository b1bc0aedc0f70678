/*
 * Each request is built from a path, a method and an optional body, signed in an Authorization
 * header, and enqueued on a fresh OkHttp client. The reply arrives on OkHttp's background thread,
 * not the caller's. send stores the callback in a field, and executeRequest captures it before
 * enqueueing, so each reply goes to the callback that was current when the call was made.
 */
package com.drabefen.http.base;

import com.drabefen.log.Logger2;
import com.drabefen.manager.config.ServerConfig;
import com.drabefen.manager.util.IdUtils;
import com.drabefen.manager.util.Md5Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one HTTP request of the meeting service and answers its callback with the reply text, or
 * with the HTTP status (-1 when nothing came back). A path without a scheme goes to the REST
 * server named INTERFACE_BASE_URL in ServerConfig.
 */
public class HttpBase {

    private static final String TAG = "BaseHttpNet";

    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Last callback given to send; executeRequest reads it.
     */
    private ResponseCallback callback;

    public interface ResponseCallback {
        void onSuccess(String tag, String body);

        void onFailure(String tag, int errorCode, String msg);
    }

    protected void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * The app key and its signature over the URL: key ":" upper MD5(key + url + key).
     */
    protected String buildAuthorization(String url) {
        String appKey = IdUtils.getAppKey();
        return appKey + ":" + Md5Utils.md5(appKey + url + appKey).toUpperCase();
    }

    protected void postForm(ResponseCallback callback, String path, RequestBody body) {
        send(callback, path, "POST", body);
    }

    protected void putForm(ResponseCallback callback, String path, RequestBody body) {
        send(callback, path, "PUT", body);
    }

    protected void sendGet(ResponseCallback callback, String path) {
        send(callback, path, "GET", null);
    }

    protected void sendDelete(ResponseCallback callback, String path) {
        send(callback, path, "DELETE", null);
    }

    private void send(ResponseCallback callback, String path, String method, RequestBody body) {
        setCallback(callback);
        // A path starting with "http" (https included) is used as is. For example, "/user/info"
        // becomes the INTERFACE_BASE_URL value plus "/user/info"; with no stored address it stays
        // "/user/info" and fails the URL check below.
        String url = path.startsWith("http") ? path : ServerConfig.getAddress("INTERFACE_BASE_URL") + path;
        Request request;
        try {
            // A malformed URL, or a body that does not fit the method, makes the builder throw.
            // That failure is reported through the callback with code -1, and nothing is sent.
            request = new Request.Builder().url(url).method(method, body)
                    .addHeader("Authorization", buildAuthorization(url)).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(url, -1, String.valueOf(e.getMessage()));
            return;
        }
        executeRequest(request, TIMEOUT_MS);
    }

    protected void executeRequest(Request request, int timeoutMs) {
        final ResponseCallback target = callback;
        final String tag = request.url().toString();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.info(TAG, tag + " failed: " + e.getMessage());
                // -1 marks a network failure or timeout, where no HTTP status exists.
                target.onFailure(tag, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whole into a string, and a missing body counts as empty text.
                String text = response.body() == null ? "" : response.body().string();
                // Only statuses 200 to 299 succeed. Any other, such as 404, goes to onFailure with
                // that code and the server's text.
                if (response.isSuccessful()) {
                    target.onSuccess(tag, text);
                } else {
                    target.onFailure(tag, response.code(), text);
                }
            }
        });
    }
}
