package com.quaralia.core.rxjava.gson;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads response bodies with Gson, e.g. into BaseData&lt;T&gt;.
 */
public class ResponseConverterFactory {
    public static Converter.Factory create() {
        return GsonConverterFactory.create();
    }
}
