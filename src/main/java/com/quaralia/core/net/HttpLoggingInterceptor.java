/*
 * An OkHttp interceptor. At level BODY it builds one debug log entry per exchange: method, URL,
 * headers and request body, then status, elapsed milliseconds, response headers and body. At NONE,
 * the default, it passes the request on untouched.
 */
package com.quaralia.core.net;

import com.quaralia.core.util.common.Logger2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and its response, headers and bodies included, when the level is BODY.
 */
public class HttpLoggingInterceptor implements Interceptor {
    public enum Level { NONE, BODY }

    private Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level != Level.BODY) {
            return chain.proceed(request);
        }
        StringBuilder log = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url())
                .append('\n').append(request.headers());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // The body is copied into a separate Buffer for the log; the request itself is sent
            // unchanged below.
            request.body().writeTo(buffer);
            log.append(buffer.readUtf8()).append('\n');
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // peekBody reads a copy, so whoever receives the response can still read its body;
        // Long.MAX_VALUE puts no size cap on the copy.
        log.append("<-- ").append(response.code()).append(' ').append(request.url()).append(" (")
                .append(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)).append("ms)\n")
                .append(response.headers()).append(response.peekBody(Long.MAX_VALUE).string());
        Logger2.debug(log.toString());
        return response;
    }
}
