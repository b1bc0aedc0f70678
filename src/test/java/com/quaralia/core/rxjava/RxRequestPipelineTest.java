/*
 * Exercises the Rx request path against a JDK HttpServer on a loopback port. A Retrofit service
 * from RxHttpClient is composed with a RetryTransformers transformer and subscribed by a Recorder,
 * or its raw response is fed to RxResponseHandler. Each test sets the next reply with reply, then
 * send subscribes and waits through await, which idles the main looper so work posted there runs.
 * The server records every request's Authorization header, so tests can count requests and check
 * the bearer token set in setUp.
 */
package com.quaralia.core.rxjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.UserSession;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Response;
import retrofit2.http.GET;

/**
 * Requests through RxHttpClient, RetryTransformers and SimpleObserver / RxResponseHandler against a
 * loopback server. No plug-ins are loaded here, so the refresh, rate-limit and kick calls take
 * PluginBridge's not-found path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class RxRequestPipelineTest {
    private HttpServer server;
    /**
     * Holds one entry per request, "null" when no Authorization header came. It is a concurrent
     * list because the server thread writes it while the test thread reads it.
     */
    private final List<String> authHeaders = new CopyOnWriteArrayList<>();
    /**
     * Set by reply and read by the server thread on each request, hence volatile; every request
     * gets the same reply until reply is called again.
     */
    private volatile int replyCode;
    private volatile String replyBody;

    /**
     * Both endpoints reach the same catch-all context. data is parsed into the BaseData envelope,
     * while raw hands the unparsed response to RxResponseHandler.
     */
    interface Api {
        @GET("data")
        Observable<BaseData<JsonObject>> data();

        @GET("raw")
        Observable<Response<ResponseBody>> raw();
    }

    /**
     * Target type for MODE_LIST parsing; name is filled from each infolist entry.
     */
    public static class Item {
        String name;
    }

    /** Records what the observer is told. */
    static class Recorder extends SimpleObserver<JsonObject> {
        volatile JsonObject data;
        volatile Integer code;
        volatile String msg;
        volatile boolean done;

        @Override
        protected void onSuccess(JsonObject data) {
            this.data = data;
            done = true;
        }

        @Override
        protected void onError(int code, String msg, JsonObject data) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        /**
         * super.onComplete runs first so SimpleObserver's own completion handling is kept; done
         * also covers a stream that ends without success or error.
         */
        @Override
        public void onComplete() {
            super.onComplete();
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns a missing header into the text "null" rather than failing the
            // handler.
            authHeaders.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            byte[] bytes = replyBody.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(replyCode, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Every request below should carry this token as "Bearer tok".
        UserSession.getInstance().setToken(new JSONObject("{\"access_token\":\"tok\"}"));
        // TokenRetryHandler reads the current activity's intent.
        Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void replyReachesOnSuccessAndErrorStatusReachesOnError() {
        // status.code 1 is treated as success and custom is handed to onSuccess; the status.code 0
        // reply below ends in onError with status.text as the message.
        reply(200, "{\"status\":{\"code\":1,\"text\":\"\"},\"custom\":{\"a\":\"b\"}}");
        Recorder ok = send(RetryTransformers.<BaseData<JsonObject>>defaultTransformer());
        assertEquals("b", ok.data.get("a").getAsString());
        assertEquals("Bearer tok", authHeaders.get(0));

        reply(200, "{\"status\":{\"code\":0,\"text\":\"unsupported\"},\"custom\":{}}");
        Recorder bad = send(RetryTransformers.<BaseData<JsonObject>>defaultTransformer());
        assertEquals(0, (int) bad.code);
        assertEquals("unsupported", bad.msg);
    }

    @Test
    public void forbiddenTakesTheTokenRefreshPathOnlyWithRetry() {
        reply(403, "{\"status\":{\"code\":403,\"text\":\"expired\"}}");
        // Without retry, the 403 reaches onError with the HTTP code.
        assertEquals(403, (int) send(RetryTransformers.<BaseData<JsonObject>>transformerWithRetry(false)).code);

        // The refresh asks the sso plug-in; without it the request ends as an expired token.
        Recorder refreshed = send(RetryTransformers.<BaseData<JsonObject>>defaultTransformer());
        // With the default transformer the refresh fails with code -1 and the request is not
        // repeated, so the two sends made two requests in total.
        assertEquals(-1, (int) refreshed.code);
        assertEquals("刷新token失败", refreshed.msg);
        assertEquals(2, authHeaders.size());
    }

    @Test
    public void rateLimitAsksWorkplatformAndKickDropsTheRequest() {
        reply(429, "{\"customverification\":\"v\"}");
        Recorder limited = send(RetryTransformers.<BaseData<JsonObject>>defaultTransformer());
        // the workplatform plug-in reads the verification as JSON: "v" is not, which ends the request
        assertEquals("Not a JSON Object: \"v\"", limited.msg);

        // The kick only asks the ui plug-in for its dialog: the request is dropped, the observer never told.
        reply(417, "{}");
        // start rather than send, because the kicked request never finishes and waiting on done
        // would time out.
        Recorder kicked = start(RetryTransformers.<BaseData<JsonObject>>defaultTransformer());
        // Waits until the second request reaches the server, then 300 ms more so that a late
        // callback would have time to arrive before done is checked.
        await(() -> authHeaders.size() == 2);
        long settled = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > settled);
        assertFalse(kicked.done);
    }

    @Test
    public void responseHandlerParsesTheEnvelopeIntoTheCallbackType() {
        final List<Object> answers = new CopyOnWriteArrayList<>();
        reply(200, "{\"status\":{\"code\":200},\"custom\":{\"infolist\":[{\"name\":\"x\"}]}}");
        // MODE_LIST parses custom.infolist into the callback's List<Item>, and the first item's
        // name is recorded.
        new RxResponseHandler(raw(), new ResponseCallback<List<Item>>() {
            @Override
            public void onResponse(List<Item> result) {
                answers.add(result.get(0).name);
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                answers.add(code + " " + message);
            }
        }).setMode(RxResponseHandler.MODE_LIST).execute();
        await(() -> answers.size() == 1);

        reply(200, "{\"status\":{\"code\":0,\"text\":\"denied\"}}");
        // In the default mode, a status.code 0 reply goes to onFailure with the HTTP code 200,
        // status.text as the message and the whole reply as data, giving "200 denied 0".
        new RxResponseHandler(raw(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                answers.add(result);
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                answers.add(code + " " + message + " " + data.getAsJsonObject("status").get("code"));
            }
        }).execute();
        await(() -> answers.size() == 2);
        assertEquals("x", answers.get(0));
        assertEquals("200 denied 0", answers.get(1));
    }

    /**
     * Takes effect only for requests made afterwards; the server reads both fields on each
     * request.
     */
    private void reply(int code, String body) {
        replyCode = code;
        replyBody = body;
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private Observable<Response<ResponseBody>> raw() {
        return RxHttpClient.createRxService(baseUrl(), Api.class).raw();
    }

    private Recorder start(ObservableTransformer<BaseData<JsonObject>, BaseData<JsonObject>> transformer) {
        Recorder recorder = new Recorder();
        // compose applies the transformer to the service call, and subscribing the recorder starts
        // the request.
        RxHttpClient.createRxService(baseUrl(), Api.class).data().compose(transformer).subscribe(recorder);
        return recorder;
    }

    private Recorder send(ObservableTransformer<BaseData<JsonObject>, BaseData<JsonObject>> transformer) {
        Recorder recorder = start(transformer);
        await(() -> recorder.done);
        return recorder;
    }

    /** Runs the main looper until the condition holds; the requests run on Rx io threads. */
    private static void await(BooleanSupplier condition) {
        // Ten-second limit; the final assert turns a timeout into a failure, and an interrupted
        // sleep also fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
