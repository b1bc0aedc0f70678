/*
 * A singleton that gathers Retrofit settings between create calls. Each add or set call changes
 * the shared builder and returns this for chaining. create builds the service with the given base
 * URL and then swaps in a fresh builder.
 */
package com.quaralia.core.rxjava.client;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Fluent Retrofit builder. The factories and client set before a create call apply to that
 * service only; create starts the next one from scratch.
 */
public class RetrofitClient {
    private static RetrofitClient instance;
    private Retrofit.Builder builder = new Retrofit.Builder();

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public RetrofitClient addConverterFactory(Converter.Factory factory) {
        builder.addConverterFactory(factory);
        return this;
    }

    public RetrofitClient addCallAdapterFactory(CallAdapter.Factory factory) {
        builder.addCallAdapterFactory(factory);
        return this;
    }

    public RetrofitClient setClient(OkHttpClient client) {
        builder.client(client);
        return this;
    }

    public <K> K create(Class<K> clazz, String baseUrl) {
        Retrofit retrofit = builder.baseUrl(baseUrl).build();
        // Reset, so the next service starts without this one's converters, adapters or client.
        builder = new Retrofit.Builder();
        return retrofit.create(clazz);
    }

    public <K> K createWithPath(String baseUrl, String path, Class<K> clazz) {
        return create(clazz, baseUrl + path);
    }
}
