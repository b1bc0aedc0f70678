package com.quaralia.ejs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.JSEventHandler;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ejs.view.webview.EJSChromeClient;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.CookieManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The web container as the app reaches it: the ejs plug-in's openNewPage (pages, cookies), the JS
 * bridge through the page's chrome client, and an EJS card. X5 falls back to the system web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EJSWebContainerTest.TestApp.class)
public class EJSWebContainerTest {
    /**
     * The shadowed web view only records the URLs it is asked to load. The ejs_pagetitle query
     * parameter is what the first test expects to see as the navigation bar title.
     */
    private static final String PAGE = "http://127.0.0.1:9/notice.html?ejs_pagetitle=Notice";

    /** PluginApplication is abstract; this one loads plugin_provider like the app. */
    public static class TestApp extends PluginApplication {
    }

    /** A bridge of the app's kind: answers the text it gets. */
    public static class EchoBridge implements IBridgeImpl {
        /**
         * Has the static (view, web view, params, callback) shape that the bridge test reaches as
         * "echo". It answers with the params' text field, or an empty string when that field is
         * absent, because optString is used.
         */
        public static void echo(EJSPageView view, EJSWebView webView, JSONObject params, Callback callback) {
            callback.applySuccess(Collections.<String, Object>singletonMap("text", params.optString("text")));
        }
    }

    /**
     * A plain activity that only serves as the context that launches pages; its shadow records the
     * intent each open starts.
     */
    private Activity host;
    /**
     * A one-element array so the anonymous callback can store a result; each successful plug-in
     * call overwrites it.
     */
    private final JsonObject[] answer = new JsonObject[1];
    private final ResponseCallback<JsonObject> callback = new ResponseCallback<JsonObject>() {
        @Override
        public void onResponse(JsonObject result) {
            answer[0] = result;
        }

        @Override
        public void onFailure(int code, String message, JsonObject data) {
            // Turns a plug-in failure into a failed assertion instead of leaving answer[0] holding
            // an older result.
            throw new AssertionError(message);
        }
    };

    @Before
    public void setUp() {
        // A new host for each test, so getNextStartedActivity only returns intents started during
        // that test.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void ejs(Map<String, String> params) {
        // One action serves pages and operations alike: a pageurl entry opens a page, and a method
        // entry (setCookies, clearCookie) runs that operation.
        PluginBridge.getInstance().invoke(host, "ejs.provider.openNewPage", params, callback);
    }

    private ActivityController<EJSWebLoader> open(String url) {
        ejs(Collections.singletonMap("pageurl", url));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup creates, starts and resumes the loader before it is returned, so its fragment and
        // web view already exist.
        return Robolectric.buildActivity(EJSWebLoader.class, intent).setup();
    }

    private static String lastUrl(EJSWebView webView) {
        // Runs posted work such as pending loads first, so the shadow's last loaded URL is
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        // The wrapper's underlying view is cast to the system WebView to reach Robolectric's
        // WebView shadow.
        return shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
    }

    /** Sends a bridge message to the page's chrome client, as the page's prompt() does. */
    private static void prompt(EJSWebView webView, String message) {
        ((EJSChromeClient) webView.getWebChromeClient()).onJsPrompt(webView, webView.getUrl(), message, "",
                new JsPromptResult() {
                    // The result handlers do nothing, because the test reads the answer from the
                    // loaded URL rather than from the prompt result.
                    public void confirm(String s) {
                    }

                    public void confirm() {
                    }

                    public void cancel() {
                    }
                });
    }

    private static JSONObject call(EJSWebView webView, String message) throws Exception {
        // No extra wait is needed: lastAnswer idles the main looper, through lastUrl, before it
        // reads.
        prompt(webView, message);
        return lastAnswer(webView);
    }

    /** The last answer the page got through JSBridge._handleMessageFromNative. */
    private static JSONObject lastAnswer(EJSWebView webView) throws Exception {
        String js = lastUrl(webView);
        // Answers reach the page as a javascript: URL, so any other last URL means the bridge did
        // not reply.
        assertTrue(js, js.startsWith("javascript:JSBridge._handleMessageFromNative("));
        // Parses the text between the first "(" and the final character as JSON; for example
        // "…Native({"port":"7"})" yields {"port":"7"}.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1));
    }

    @Test
    public void openNewPageLoadsTheUrlUnderItsTitleAndBackClosesIt() {
        EJSWebLoader loader = open(PAGE).get();

        // The page URL is loaded unchanged, including its query.
        assertEquals(PAGE, lastUrl(loader.fragment.getEjsWebView()));
        assertEquals("Notice", loader.fragment.getPageControl().getNbBar().getViewHolder().tvTitle.getText().toString());
        // With no web history and no registered back handler, back finishes the loader.
        loader.onBackPressed();
        assertTrue(loader.isFinishing());
    }

    @Test
    public void bridgeCallReachesTheJavaMethodAndUnknownOnesAnswerAnError() throws Exception {
        EJSWebView webView = open(PAGE).get().fragment.getEjsWebView();

        JSONObject ok = call(webView, "bridge://" + EchoBridge.class.getName() + ":7/echo?{\"text\":\"hi\"}");
        assertEquals("7", ok.getString("port"));
        assertEquals(1, ok.getInt("code"));
        assertEquals("hi", ok.getJSONObject("result").getString("text"));
        // An unknown method still answers on its own port (8 here), but with code 0.
        JSONObject unknown = call(webView, "bridge://" + EchoBridge.class.getName() + ":8/nope?{}");
        assertEquals(0, unknown.getInt("code"));
        assertEquals("8", unknown.getString("port"));
        // only IBridgeImpl classes are reachable
        assertEquals(0, call(webView, "bridge://java.lang.Runtime:9/getRuntime").getInt("code"));
    }

    @Test
    public void backGoesThroughTheWebHistoryOrToThePagesOwnHandler() throws Exception {
        EJSWebLoader loader = open(PAGE).get();
        EJSWebView webView = loader.fragment.getEjsWebView();
        // a link followed in the page
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:9/detail.html");
        // The followed link is loaded in the same web view and becomes the last loaded URL.
        assertEquals("http://127.0.0.1:9/detail.html", lastUrl(webView));
        // Shadows report no history by default; declaring it makes back go through goBack.
        shadowOf((android.webkit.WebView) webView.getView()).setCanGoBack(true);

        loader.onBackPressed();
        assertFalse(loader.isFinishing());
        // Back steps through the history exactly once and keeps the activity open.
        assertEquals(1, shadowOf((android.webkit.WebView) webView.getView()).getGoBackInvocations());

        // Registering OnClickBack on port 3 sends back presses to the page instead: the next
        // answer arrives on port 3 and the loader stays open.
        prompt(webView, "bridge://" + JSEventHandler.class.getName() + ":3/registerEvent?{\"key\":\"OnClickBack\"}");
        loader.onBackPressed();
        assertEquals("3", lastAnswer(webView).getString("port"));
        assertFalse(loader.isFinishing());
    }

    @Test
    public void pageEventsReachTheirPortOnceThePageIsLoadedAndUntilTheNextPage() throws Exception {
        ActivityController<EJSWebLoader> controller = open(PAGE);
        EJSWebView webView = controller.get().fragment.getEjsWebView();
        // The page has finished loading before it registers, so the resume below is the first
        // event after registration.
        webView.getWebViewClient().onPageFinished(webView, PAGE);
        prompt(webView, "bridge://" + JSEventHandler.class.getName() + ":5/registerEvent?{\"key\":\"OnPageResume\"}");

        // Pausing and resuming the activity delivers OnPageResume to port 5.
        controller.pause().resume();
        assertEquals("5", lastAnswer(webView).getString("port"));
        // Starting another page drops the registration, so the old page's handlers don't receive
        // the next page's events.
        webView.getWebViewClient().onPageStarted(webView, "http://127.0.0.1:9/detail.html", null);
        assertFalse(controller.get().fragment.getWebloaderControl().jsEventHandler.isRegistered("OnPageResume"));
    }

    @Test
    public void aPageThatRegistersOnPageCreatedAfterItsLoadStillGetsIt() throws Exception {
        EJSWebView webView = open(PAGE).get().fragment.getEjsWebView();
        // Start and finish both happen before the page registers OnPageCreated, yet the event is
        // still answered on port 6.
        webView.getWebViewClient().onPageStarted(webView, PAGE, null);
        webView.getWebViewClient().onPageFinished(webView, PAGE);
        prompt(webView, "bridge://" + JSEventHandler.class.getName() + ":6/registerEvent?{\"key\":\"OnPageCreated\"}");
        assertEquals("6", lastAnswer(webView).getString("port"));
    }

    @Test
    public void setCookiesPutsTheSessionForTheUrlAndClearCookieRemovesIt() {
        open(PAGE); // pages call it, so a web view exists (its construction sets up the cookie sync)
        // The token s-42 drives both the rewritten URL and the cookies checked below.
        UserSession.getInstance().setSessionToken("s-42");
        String url = "http://127.0.0.1:9/sso/authorize?client=oa";
        Map<String, String> params = new HashMap<>();
        params.put("method", "setCookies");
        params.put("url", url);

        ejs(params);
        // The token is put in as ";jsessionid=s-42" before the query and added as "sid=s-42" after
        // client=oa; the rewritten URL is the call's result.
        assertEquals("http://127.0.0.1:9/sso/authorize;jsessionid=s-42?client=oa&sid=s-42", answer[0].get("result").getAsString());
        String cookie = CookieManager.getInstance().getCookie(url);
        // Both the JSESSIONID cookie and the sid cookie must be present for the URL.
        assertTrue(cookie, cookie.contains("JSESSIONID=s-42") && cookie.contains("sid=s-42"));
        ejs(Collections.singletonMap("method", "clearCookie"));
        // clearCookie takes no url; afterwards the cookie manager has no cookie for that URL.
        assertNull(CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void aRecreatedPageShowsOneWebPage() {
        // recreate destroys and rebuilds the loader; the count catches a restored fragment and a
        // newly added one being present together.
        EJSWebLoader loader = open(PAGE).recreate().get();
        int pages = 0;
        for (android.support.v4.app.Fragment f : loader.getSupportFragmentManager().getFragments()) {
            pages += f instanceof EJSFragment ? 1 : 0;
        }
        assertEquals(1, pages);
    }

    @Test
    public void ejsFragmentInACardLoadsItsPageAtTheCardsHeight() {
        // addFragment takes the activity and uses its support fragment manager, so a
        // FrmBaseActivity hosts the card.
        FrmBaseActivity activity = Robolectric.buildActivity(FrmBaseActivity.class).setup().get();
        EJSCardView card = new EJSCardView(activity);
        activity.setContentView(card);

        // 120 and 480 are the card's size arguments; the test checks only 120, as the web view's
        // layout height.
        card.addFragment(activity, new EJSBean(PAGE), 120, 480);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag joins the container id and the page URL with a colon, so the same page in two
        // cards gets different tags.
        EJSFragment fragment = (EJSFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(card.flContent.getId() + ":" + PAGE);
        assertEquals(PAGE, lastUrl(fragment.getEjsWebView()));
        assertEquals(120, fragment.getEjsWebView().getLayoutParams().height);
    }
}
