/*
 * Covers the voice assistant against a PlatformServer started and logged into per test, with
 * key_VoiceWebhookURL pointing at it so the assistant's questions are answered there.
 * SpeechRecognizer.hear delivers words to whatever is listening and returns whether they were
 * taken; the tests use it to speak to OA_VoiceActivity and the speech plug-in, and read the chat
 * rows back through the list's adapter. Other tests shake MainActivity with accelerometer events,
 * call the voice-command matcher directly, and send a bridge prompt from a web page to check the
 * JavaScript reply.
 */
package com.quaralia.app.widget.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.voice.kdxf.bridge.KDXF_YYHCBridegeImpl;
import com.quaralia.app.widget.voice.view.OA_VoiceActivity;
import com.quaralia.app.widget.voice.yyfx.bean.YyfxBean;
import com.quaralia.app.widget.voice.yyfx.util.YyfxUtil;
import com.quaralia.contact.plugin.ContactProviderTest;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ejs.view.webview.EJSChromeClient;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.plugin.bridge.PluginBridge;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import platformserver.PlatformServer;

/**
 * The voice assistant: shaking the main screen opens it, what is said or typed goes to the
 * platform's webhook and its answer is listed, the voice-command matcher, the speech plug-in's
 * recognizer and the text-to-speech bridge of web pages, over the speech SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
        ContactProviderTest.login(server);
        // The webhook URL is the server's host and port with no path.
        CacheStore.put("key_VoiceWebhookURL", "http://127.0.0.1:" + server.port());
        UserSession.getInstance().setUserInfo(ContactProviderTest.call("contact.provider.serverOperation",
                "method", "getUserInfo").result.toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to ten seconds of real time and asserts nothing itself; callers check
        // afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs every main-looper task due now without moving its clock; the sleep lets server
            // answers come in.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String row(ListView list, int index) {
        // A fresh view from the adapter, so rows can be read without the ListView laying them out.
        android.view.View row = list.getAdapter().getView(index, null, list);
        TextView left = row.findViewById(R.id.tv_left);
        // A visible tv_left marks the user's words with "< "; otherwise the answer in tv_right
        // gets "> ".
        return (left.getVisibility() == android.view.View.VISIBLE ? "< " + left.getText() : "> "
                + ((TextView) row.findViewById(R.id.tv_right)).getText());
    }

    @Test
    public void shakingTheMainScreenOpensTheAssistant() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // The accelerometer must exist before MainActivity is created, or it has nothing to listen
        // to.
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        UserSession.getInstance().setLogin(true);
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromLogin", 1)).setup();

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A resting reading, then a real pause, then 30 on every axis, which MainActivity must
        // take as a shake.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 0}).build());
        Thread.sleep(150);
        SensorEvent shaken = SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 30, 30}).build();
        shadow.sendSensorEventToListeners(shaken);
        assertEquals(OA_VoiceActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whatIsSaidOrTypedIsAnsweredByTheWebhook() throws Exception {
        OA_VoiceActivity voice = Robolectric.buildActivity(OA_VoiceActivity.class).setup().get();
        ListView list = voice.findViewById(R.id.lv);
        // the welcome words are spoken first; then the microphone listens on a tap
        shadowOf(Looper.getMainLooper()).idle();
        voice.findViewById(R.id.pop).performClick();
        // True because the tap started listening.
        assertTrue(SpeechRecognizer.hear("请打开邮件"));
        // The words heard and the webhook's answer make two rows.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("< 请打开邮件", row(list, 0));
        assertEquals("> 正在打开公务邮件", row(list, 1));

        ((EditText) voice.findViewById(R.id.etTest)).setText("今天天气");
        voice.findViewById(R.id.btnTest).performClick();
        await(() -> list.getAdapter().getCount() == 4);
        // Typed text adds rows 2 and 3; the answer at index 3 quotes the unknown phrase.
        assertEquals("> 抱歉，我还不会处理“今天天气”", row(list, 3));
    }

    @Test
    public void aCancelledListeningRunsNoCommand() {
        OA_VoiceActivity voice = Robolectric.buildActivity(OA_VoiceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        voice.findViewById(R.id.pop).performClick();
        // The second tap stops listening, so the words below are not taken and no row is added.
        voice.findViewById(R.id.pop).performClick();
        assertFalse(SpeechRecognizer.hear("请打开邮件"));
        assertEquals(0, ((ListView) voice.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void aVoiceCommandNamesItsPage() {
        // The matcher needs only a context, no running activity.
        YyfxBean bean = new YyfxUtil(RuntimeEnvironment.getApplication()).filterString("打开我的文件");
        assertEquals("1", bean.type);
        assertEquals(FileManageActivity.class.getName(), bean.className);
        assertEquals("正在打开我的文件", bean.content);
    }

    @Test
    public void theSpeechPluginRecognizesWhatIsSaid() throws Exception {
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ContactProviderTest.Answer answer = new ContactProviderTest.Answer();
        // The recognize action waits for speech; hear delivers it and the result arrives in the
        // answer.
        PluginBridge.getInstance().invoke(page, "speech.provider.recognize", Collections.<String, String>emptyMap(), answer);
        assertTrue(SpeechRecognizer.hear("查看待办"));
        assertEquals("查看待办", answer.result.get("voiceString").getAsString());
    }

    @Test
    public void theSpeechBridgeAnswersThePage() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PluginBridge.getInstance().invoke(host, "ejs.provider.openNewPage",
                Collections.singletonMap("pageurl", server.baseUrl() + "h5page?name=todo.html"), null);
        EJSWebLoader loader = Robolectric.buildActivity(EJSWebLoader.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The prompt goes straight to the chrome client, as the page's bridge call would; the 7
        // after the class name must come back in the reply.
        EJSWebView webView = loader.fragment.getEjsWebView();
        ((EJSChromeClient) webView.getWebChromeClient()).onJsPrompt(webView, webView.getUrl(),
                "bridge://" + KDXF_YYHCBridegeImpl.class.getName() + ":7/voicePaly?{\"text\":\"您有3条待办\"}", "",
                new JsPromptResult() {
                    // The prompt result is unused; the reply is loaded into the page as
                    // JavaScript.
                    public void confirm(String s) {
                    }

                    public void confirm() {
                    }

                    public void cancel() {
                    }
                });
        // Runs the posted reply before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge answers by loading a javascript: URL into the underlying WebView.
        String js = shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:JSBridge._handleMessageFromNative(") && js.contains("\"7\""));
    }

    @Test
    public void everyAnswerIsSpoken() throws Exception {
        OA_VoiceActivity voice = Robolectric.buildActivity(OA_VoiceActivity.class).setup().get();
        ListView list = voice.findViewById(R.id.lv);
        // Each typed phrase adds two rows, so the loop waits for 2 and then 4 before going on.
        for (int rows = 2; rows <= 4; rows += 2) {
            ((EditText) voice.findViewById(R.id.etTest)).setText("今天天气");
            voice.findViewById(R.id.btnTest).performClick();
            final int expected = rows;
            await(() -> list.getAdapter().getCount() == expected);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No toast appears while the two answers are spoken.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
