/*
 * RxJava retryWhen handler that turns HTTP 429 errors into a verification call through the plugin
 * bridge and resubscribes the request once that call succeeds. For each 429, the error body is
 * read and its customverification field, when it can be parsed, is passed to the workplatform
 * server operation. An item from that call triggers a retry, and a bridge failure ends the stream
 * with the bridge's message. Any other error is passed on unchanged. Callers share one instance
 * from getInstance.
 */
package com.quaralia.core.rxjava.retry;

import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.application.AppContext;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * 处理请求接口超过限制的问题
 */
public class RateLimitRetryHandler implements Function<Observable<Throwable>, ObservableSource<?>> {
	/**
	 * Lazily created shared instance; apply keeps no per-request state between calls.
	 */
	private static RateLimitRetryHandler instance;

	protected RateLimitRetryHandler() {
	}

	/**
	 * 获取实例
	 */
	public static synchronized RateLimitRetryHandler getInstance() {
		if (instance == null) {
			instance = new RateLimitRetryHandler();
		}
		return instance;
	}

	@Override
	public ObservableSource<?> apply(Observable<Throwable> attempts) throws Exception {
		return attempts.flatMap(new Function<Throwable, ObservableSource<?>>() {
			@Override
			public ObservableSource<?> apply(Throwable error) throws Exception {
				boolean isRateLimit = error instanceof HttpException && ((HttpException) error).code() == 429;
				if (isRateLimit) {
					String errorinfo = "";
					ResponseBody rb = ((HttpException) error).response().errorBody();
					if (rb != null) {
						// string() reads the body once; if the JSON parsing below throws,
						// errorinfo keeps this raw body text.
						errorinfo = rb.string();
						try {
							JsonObject jo           = new JsonParser().parse(errorinfo).getAsJsonObject();
							JsonElement customverification = jo.get("customverification");
							// A body without customverification makes get return null, so
							// getAsString throws; the catch then leaves errorinfo as the raw body.
							errorinfo = customverification.getAsString();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Map          param      = new HashMap<>(2);
					param.put("method", "validateOperationRateLimit");
					param.put("errorinfo", errorinfo);

					// The bridge call is subscribed on the main thread.
					return Observable.create(new ObservableOnSubscribe<Object>() {
						@Override
						public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
							PluginBridge.getInstance().invoke(AppContext.getInstance(), "workplatform.provider.serverOperation", param, new ResponseCallback<JsonObject>() {
								@Override
								public void onResponse(@Nullable JsonObject result) {
									// Any emitted item makes retryWhen resubscribe the upstream;
									// the value 1 itself is ignored.
									emitter.onNext(1);
								}

								@Override
								public void onFailure(int errorNo, @Nullable String errorMsg, @Nullable JsonObject result) {
									emitter.onError(new Exception(errorMsg));
								}
							});
						}
					}).subscribeOn(AndroidSchedulers.mainThread());
				} else {
					// An error from the handler ends retrying, and downstream receives the
					// original error.
					return Observable.error(error);
				}
			}
		});
	}
}
