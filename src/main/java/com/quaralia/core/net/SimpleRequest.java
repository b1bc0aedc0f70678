package com.quaralia.core.net;

import android.content.Context;

import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.rxjava.observer.CallbackObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Runs a Retrofit call through the Rx retry pipeline and hands the custom part of the platform
 * envelope to the callback (see SimpleObserver for the failure codes). With auto refresh on (the
 * default) an expired token (HTTP 403) is refreshed and the call repeated. A raw retrofit Callback
 * gets the response as it is.
 */
public class SimpleRequest {
    /** Set outside release builds: RxHttpClient then logs each request. */
    public static boolean NEED_LOG = false;

    private static final Type ENVELOPE = new TypeToken<BaseData<JsonObject>>() {
    }.getType();

    private final Call<ResponseBody> request;
    private ResponseCallback<JsonObject> callback;
    private Callback<ResponseBody> rawCallback;
    private boolean autoRefreshToken = true;

    public SimpleRequest(Call<ResponseBody> request, ResponseCallback<JsonObject> callback) {
        this.request = request;
        this.callback = callback;
    }

    /**
     * The context is not needed: the retry handlers work with the application.
     */
    public SimpleRequest(Context context, Call<ResponseBody> request, ResponseCallback<JsonObject> callback) {
        this(request, callback);
    }

    public SimpleRequest(Call<ResponseBody> request, Callback<ResponseBody> rawCallback) {
        this.request = request;
        this.rawCallback = rawCallback;
    }

    public SimpleRequest setAutoRefreshToken(boolean autoRefreshToken) {
        this.autoRefreshToken = autoRefreshToken;
        return this;
    }

    public void call() {
        if (rawCallback != null) {
            request.enqueue(rawCallback);
            return;
        }
        Observable.fromCallable(new Callable<BaseData<JsonObject>>() {
            @Override
            public BaseData<JsonObject> call() throws Exception {
                // A Retrofit call runs once, so a retry runs a copy.
                Response<ResponseBody> response = (request.isExecuted() ? request.clone() : request).execute();
                if (!response.isSuccessful()) {
                    throw new HttpException(response);
                }
                ResponseBody body = response.body();
                try {
                    return new Gson().fromJson(body.charStream(), ENVELOPE);
                } finally {
                    body.close();
                }
            }
        }).compose(RetryTransformers.<BaseData<JsonObject>>transformerWithRetry(autoRefreshToken))
                .subscribe(new CallbackObserver<JsonObject>(callback));
    }
}
