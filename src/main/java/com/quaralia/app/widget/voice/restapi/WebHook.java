/*
 * Retrofit declaration of a JSON POST to the webhook path, returning the raw response body for the
 * caller to parse.
 */
package com.quaralia.app.widget.voice.restapi;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface WebHook {
    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/webhooks/rest/webhook")
    Call<ResponseBody> getVoiceRerult(@Body RequestBody route);
}
