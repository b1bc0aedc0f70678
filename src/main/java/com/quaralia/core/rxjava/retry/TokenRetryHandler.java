/*
 * RxJava retryWhen handler for token failures. When retry is enabled, an expired token
 * (TokenExpireException or HTTP 403) is force-refreshed through the SSO plugin bridge, and the
 * request is retried once the refresh emits. A kicked token (TokenKickedException or HTTP 417)
 * makes the UI bridge show a kicked dialog, and no retry signal is emitted. Both branches pass the
 * error on when the current activity's intent carries the kickedTokendDialog flag. getInstance
 * caches one instance per retry flag.
 */
package com.quaralia.core.rxjava.retry;

import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.exception.TokenExpireException;
import com.quaralia.core.rxjava.exception.TokenKickedException;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.HttpException;

/**
 * 处理token过期、被踢的异常
 */
public class TokenRetryHandler implements Function<Observable<Throwable>, ObservableSource<?>> {
	/**
	 * One cached instance per flag value, created lazily under the class lock in getInstance.
	 */
	private static TokenRetryHandler noRetryInstance;
	private static TokenRetryHandler retryInstance;
	/**
	 * When false, expired-token errors are not refreshed; a 403 or TokenExpireException then fails
	 * the kicked check below and passes through as an error.
	 */
	private boolean                  retryEnabled = false;

	public TokenRetryHandler(boolean retryEnabled) {
		this.retryEnabled = retryEnabled;
	}

	/**
	 * 获取实例
	 * 
	 * @param retryEnabled
	 *            是否可以重试
	 */
	public static synchronized TokenRetryHandler getInstance(boolean retryEnabled) {
		if (retryEnabled) {
			if (retryInstance == null) {
				retryInstance = new TokenRetryHandler(retryEnabled);
			}
			return retryInstance;
		} else {
			if (noRetryInstance == null) {
				noRetryInstance = new TokenRetryHandler(retryEnabled);
			}
			return noRetryInstance;
		}
	}

	@Override
	public ObservableSource<?> apply(Observable<Throwable> attempts) {
		return attempts.flatMap(new Function<Throwable, ObservableSource<?>>() {
			@Override
			public ObservableSource<?> apply(Throwable error) throws Exception {
				// needRefresh is reused below to hold the kicked-token test.
				boolean needRefresh = error instanceof TokenExpireException || (error instanceof HttpException && ((HttpException) error).code() == 403);
				if (needRefresh && retryEnabled) {
					// 当前界面的intent带有kickedTokendDialog标记时，直接返回错误
					if (AppContext.getInstance().getCurrentActivity().getIntent().getBooleanExtra("kickedTokendDialog", false)) {
						return Observable.error(error);
					}

					// The refresh result it emits resubscribes the upstream; a failed refresh
					// emits TokenExpireException, which ends retrying instead of coming back here.
					return refreshToken();
				}

				// 只有token被踢（或417）且未带kickedTokendDialog标记时才继续处理
				needRefresh = error instanceof TokenKickedException || (error instanceof HttpException && ((HttpException) error).code() == 417);

				// An error that is not a kick, or one raised while the flag is set, passes
				// through, so no second dialog is requested.
				if (!needRefresh || AppContext.getInstance().getCurrentActivity().getIntent().getBooleanExtra("kickedTokendDialog", false)) {
					return Observable.error(error);
				}

				// 启用ccim且存在sequenceid时不弹被踢窗
				String newSequenceID = UserSession.getInstance().getUserInfo().optString("sequenceid", "");
				if (UserSession.getInstance().isPluginEnabled("ccim") && !TextUtils.isEmpty(newSequenceID)) {
					return Observable.error(error);
				}

				return showKickedDialog();
			}
		});
	}

	/**
	 * Sends a forced refresh (isforce set to 1) through the SSO bridge, subscribed on io with
	 * results observed on the main thread. The disposal checks keep a callback that arrives after
	 * unsubscription from emitting.
	 */
	private Observable refreshToken() {
		return Observable.create(new ObservableOnSubscribe<JsonObject>() {
			@Override
			public void subscribe(ObservableEmitter<JsonObject> emitter) throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "refreshToken");
				params.put("isforce", "1");
				PluginBridge.getInstance().invoke(AppContext.getInstance(), "sso.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
					@Override
					public void onResponse(JsonObject result) {

						if (!emitter.isDisposed()) {
							emitter.onNext(result);
						}
					}

					@Override
					public void onFailure(int errorNo, @Nullable String errorMsg, @Nullable JsonObject result) {
						if (!emitter.isDisposed()) {
							if (result != null) {
								// The failure payload, when present, becomes the exception
								// message; otherwise a fixed message is used.
								emitter.onError(new TokenExpireException(result.toString()));
							} else {
								emitter.onError(new TokenExpireException("刷新token失败"));
							}
						}
					}
				});
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	private Observable showKickedDialog() {
		return Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
				Map<String, String> param = new HashMap<>(1);

				// 弹出被踢窗
				param.put("method", "kickedTokendDialog");
				// The callback is null, so the bridge result is ignored; the emitter then
				// completes without an item, and retryWhen does not resubscribe.
				PluginBridge.getInstance().invoke(AppContext.getInstance(), "ui.provider.operation", param, null);

				if (!emitter.isDisposed()) {
					emitter.onComplete();
				}
			}
		}).subscribeOn(AndroidSchedulers.mainThread());
	}
}
