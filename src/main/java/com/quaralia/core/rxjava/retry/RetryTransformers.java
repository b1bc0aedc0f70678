/*
 * Builds ObservableTransformers that run a request on the io scheduler and deliver results on the
 * main thread. They report start and finish to an optional RequestListener, then attach token
 * retry handling and rate-limit retry handling. The three shortcut factories differ only in the
 * retry flag and listener they pass to buildTransformer.
 */
package com.quaralia.core.rxjava.retry;

import com.quaralia.core.rxjava.listener.RequestListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RetryTransformers {
	public static <T> ObservableTransformer<T, T> defaultTransformer() {
		return buildTransformer(true, null);
	}

	public static <T> ObservableTransformer<T, T> transformerWithRetry(boolean retry) {
		return buildTransformer(retry, null);
	}

	public static <T> ObservableTransformer<T, T> transformerWithListener(final RequestListener listener) {
		return buildTransformer(true, listener);
	}

	public static <T> ObservableTransformer<T, T> buildTransformer(final boolean retry, final RequestListener listener) {
		return new ObservableTransformer<T, T>() {

			@Override
			public ObservableSource<T> apply(@NonNull Observable<T> upstream) {
				// The first subscribeOn(io) decides where the upstream subscribes, while
				// doOnSubscribe runs on the main thread given by the later subscribeOn. Both
				// retryWhen handlers sit downstream of doOnSubscribe and doFinally, so each retry
				// calls onStart and onFinish again. Errors the token handler passes on then reach
				// the rate-limit handler.
				return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
					@Override
					public void accept(@NonNull Disposable disposable) throws Exception {
						if (listener != null) {
							listener.onStart();
						}
					}
				}).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
					@Override
					public void run() throws Exception {
						if (listener != null) {
							listener.onFinish();
						}
					}
				}).retryWhen(TokenRetryHandler.getInstance(retry)).retryWhen(RateLimitRetryHandler.getInstance());
			}
		};
	}
}
