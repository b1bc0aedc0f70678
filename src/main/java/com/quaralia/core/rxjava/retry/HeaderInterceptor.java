/*
 * OkHttp interceptor that adds subclass-supplied headers to each outgoing request before passing
 * it down the chain. intercept asks getHeaders for a fresh map on every call and, when the map is
 * non-empty, rebuilds the request with the result of mergeHeaders.
 */
package com.quaralia.core.rxjava.retry;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截请求并添加头部
 */
public abstract class HeaderInterceptor implements Interceptor {
	public abstract Map<String, String> getHeaders();

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request originalRequest = chain.request();
		Map<String, String> headers = getHeaders();
		if (headers == null || headers.isEmpty()) {
			return chain.proceed(originalRequest);
		}
		Request request = originalRequest.newBuilder().headers(mergeHeaders(originalRequest, headers)).build();
		return chain.proceed(request);
	}

	private Headers mergeHeaders(Request request, Map<String, String> headers) {
		Headers oldHeader = request.headers();
		if (oldHeader == null) {
			return oldHeader;
		}
		Headers.Builder newHeaderBuild = oldHeader.newBuilder();
		for (String key : headers.keySet()) {
			// Headers.Builder.add appends rather than replaces, so a key the request already
			// carries is then sent twice, once with each value.
			newHeaderBuild.add(key, headers.get(key));
		}
		return newHeaderBuild.build();
	}
}
