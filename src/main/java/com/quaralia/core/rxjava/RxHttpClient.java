/*
 * Builds Retrofit service proxies over OkHttp clients that add auth headers and encrypt form
 * fields. Each factory method checks its arguments, builds a fresh OkHttpClient through
 * buildClient and hands it to the shared RetrofitClient. It then creates the interface for the
 * base URL, plus a path in the ForPath variants. The Rx variants also add the response converter
 * and the RxJava2 call adapter and switch the client into token mode; the plain variants use
 * client-id mode. The WithParam variants take the caller's SecurityParam instead of the session's,
 * and cancel and cancelAll delegate to RequestManager.
 */
package com.quaralia.core.rxjava;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.HttpLoggingInterceptor;
import com.quaralia.core.net.HttpsHelper;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.rxjava.client.RetrofitClient;
import com.quaralia.core.rxjava.request.RequestManager;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.security.ParamEncryptor;
import com.quaralia.core.util.security.SecurityParam;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RxHttpClient {

    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String CLIENT_ID_HEADER = "clientid";
    /**
     * Overwritten by every buildClient call, so it reflects only the most recently built client.
     */
    public static boolean tokenEnabled = true;

    @SuppressLint("StaticFieldLeak")
    private static RxHttpClient instance = null;

    /**
     * Created lazily on the first call; the synchronized block with a second null check keeps two
     * threads from each constructing one.
     */
    public static RxHttpClient getInstance() {
        if (instance == null)
            synchronized (RxHttpClient.class) {
                if (instance == null)
                    instance = new RxHttpClient();
            }
        return instance;
    }

    public RetrofitClient getRetrofit() {
        return RetrofitClient.getInstance();
    }

    /**
     * Returns null when clazz is null or baseUrl is null or empty; otherwise the session's
     * SecurityParam is used with token mode off.
     */
    public static <K> K createService(String baseUrl, Class<K> clazz) {
        if (clazz == null || TextUtils.isEmpty(baseUrl)) return null;
        return RetrofitClient.getInstance().setClient(buildClient(UserSession.getInstance().getSecurityParam(), false)).create(clazz, baseUrl);
    }

    public static <K> K createRxService(String baseUrl, Class<K> clazz) {
        if (clazz == null || TextUtils.isEmpty(baseUrl)) return null;
        return RetrofitClient.getInstance().addConverterFactory(com.quaralia.core.rxjava.gson.ResponseConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).setClient(buildClient(UserSession.getInstance().getSecurityParam(), true)).create(clazz, baseUrl);
    }

    public static <K> K createServiceWithParam(String baseUrl, Class<K> clazz, SecurityParam params) {
        if (clazz == null || TextUtils.isEmpty(baseUrl)) return null;
        return RetrofitClient.getInstance().setClient(buildClient(params, false)).create(clazz, baseUrl);
    }

    public static <K> K createRxServiceWithParam(String baseUrl, Class<K> clazz, SecurityParam params) {
        if (clazz == null || TextUtils.isEmpty(baseUrl)) return null;
        return RetrofitClient.getInstance().addConverterFactory(com.quaralia.core.rxjava.gson.ResponseConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).setClient(buildClient(params, true)).create(clazz, baseUrl);
    }

    /**
     * Works like createService but also returns null on an empty path, and creates the service
     * through createWithPath.
     */
    public static <K> K createServiceForPath(String baseUrl, String path, Class<K> clazz) {
        if (clazz == null || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(path)) return null;
        return RetrofitClient.getInstance().setClient(buildClient(UserSession.getInstance().getSecurityParam(), false)).createWithPath(baseUrl, path, clazz);
    }

    public static <K> K createRxServiceForPath(String baseUrl, String path, Class<K> clazz) {
        if (clazz == null || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(path)) return null;
        return RetrofitClient.getInstance().addConverterFactory(com.quaralia.core.rxjava.gson.ResponseConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).setClient(buildClient(UserSession.getInstance().getSecurityParam(), true)).createWithPath(baseUrl, path, clazz);
    }

    public static <K> K createServiceForPathWithParam(String baseUrl, String path, Class<K> clazz, SecurityParam params) {
        if (clazz == null || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(path)) return null;
        return RetrofitClient.getInstance().setClient(buildClient(params, false)).createWithPath(baseUrl, path, clazz);
    }

    public static <K> K createRxServiceForPathWithParam(String baseUrl, String path, Class<K> clazz, SecurityParam params) {
        if (clazz == null || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(path)) return null;
        return RetrofitClient.getInstance().addConverterFactory(com.quaralia.core.rxjava.gson.ResponseConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).setClient(buildClient(params, true)).createWithPath(baseUrl, path, clazz);
    }

    public static void cancelAll() {
        RequestManager.getInstance().cancelAll();
    }

    public static void cancel(Object... tags) {
        RequestManager.getInstance().cancel(tags);
    }

    /**
     * Seeded from the session when the class loads, then replaced by each buildClient call.
     */
    public static SecurityParam securityParam = UserSession.getInstance().getSecurityParam();

    /**
     * Each call overwrites the static tokenEnabled and securityParam. The interceptor uses the
     * settings captured at build time, so services made earlier keep their own settings.
     */
    private static OkHttpClient buildClient(SecurityParam params, boolean isToken) {
        tokenEnabled = isToken;
        securityParam = params;
        // Sets a 20-second connect timeout and a 30-second read timeout; the pool keeps at most 5
        // idle connections, each for about one second.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(HttpsHelper.getSslSocketFactory())
                .hostnameVerifier(HttpsHelper.getHostnameVerifier())
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS));
        // Added before the header interceptor, so the log shows the request as the caller built
        // it, before headers and encryption are applied.
        if (SimpleRequest.NEED_LOG) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder builder = original.newBuilder();
                // The URL checks are case-insensitive substring matches on the full URL. In token
                // mode every request except the token endpoint gets "Bearer" plus the session's
                // access token.
                if (isToken && !original.url().toString().toLowerCase().contains("oauth2/token"))
                    builder.addHeader(AUTHORIZATION_HEADER, getBearerToken());
                // The client id goes on every token-endpoint request and on non-token requests
                // other than getappparams. For example, token mode with .../oauth2/token gets
                // clientid but no Authorization, and non-token mode with .../getAppParams gets
                // neither header.
                if ((!isToken && !original.url().toString().toLowerCase().contains("getappparams")) || original.url().toString().toLowerCase().contains("oauth2/token"))
                    builder.addHeader(CLIENT_ID_HEADER, CacheStore.getValue("oauth-client-id"));

                // Only FormBody requests are rewritten, and only when a SecurityParam is present
                // with security enabled; other bodies pass through unchanged.
                if (null != params && params.isSecurityEnable() && original.body() instanceof FormBody) {
                    FormBody formBody = (FormBody) original.body();
                    FormBody.Builder newFormBody = new FormBody.Builder();
                    for (int i = 0; i < formBody.size(); i++) {
                        // Only fields named exactly "params" are encrypted, and getappparams URLs
                        // use encryptWithMode with mode 1. Other fields are copied with addEncoded
                        // so their already-encoded names and values are not encoded twice.
                        if (TextUtils.equals(formBody.name(i), "params")) {
                            if (original.url().toString().toLowerCase().contains("getappparams"))
                                newFormBody.add("params", ParamEncryptor.encryptWithMode(formBody.value(i), params, 1));
                            else newFormBody.add("params", ParamEncryptor.encrypt(formBody.value(i), params));
                        } else newFormBody.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                    }
                    // Rebuilds the request with the same HTTP method and the new body, keeping the
                    // URL and the headers set above.
                    builder.method(original.method(), newFormBody.build());
                }
                return chain.proceed(builder.build());
            }
        });
        return builder.build();
    }

    /**
     * Read on each request, so a token refreshed in the session is picked up without rebuilding
     * the client.
     */
    public static String getBearerToken() {
        return "Bearer " + UserSession.getInstance().getTokenInfo().optString("access_token");
    }
}
