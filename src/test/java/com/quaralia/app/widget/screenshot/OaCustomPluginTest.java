/*
 * Calls oacustomplugin actions through PluginBridge as a web page would, collecting each callback
 * in a ContactProviderTest.Answer and idling the main looper for one second so responses posted to
 * it arrive before the checks. The capture test first opens an EJSWebLoader page through
 * ejs.provider.openNewPage and captures that page; the check-code test recomputes the SM3 digest
 * itself; the device test compares with Build.
 */
package com.quaralia.app.widget.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.quaralia.app.R;
import com.quaralia.contact.plugin.ContactProviderTest;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.bridge.PluginBridge;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The "oacustomplugin" plug-in as web pages call it: the page captured, saved and offered to the
 * share platforms, the check code, and the device details.
 */
@RunWith(RobolectricTestRunner.class)
public class OaCustomPluginTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own host.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private ContactProviderTest.Answer call(Context context, String action, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        ContactProviderTest.Answer answer = new ContactProviderTest.Answer();
        // The action name is appended to the plug-in and provider names to form the bridge path.
        PluginBridge.getInstance().invoke(context, "oacustomplugin.oacustomprovider." + action, params, answer);
        // One second of looper time, so any delayed response posted to the main thread has run
        // before the answer is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return answer;
    }

    @Test
    public void thePageIsCapturedSavedAndOfferedForSharing() {
        PluginBridge.getInstance().invoke(host, "ejs.provider.openNewPage",
                Collections.singletonMap("pageurl", "http://127.0.0.1:9/page.html"), null);
        // The capture runs against this web page built from the host's recorded intent, not
        // against the plain host.
        EJSWebLoader page = Robolectric.buildActivity(EJSWebLoader.class, shadowOf(host).getNextStartedActivity()).setup().get();

        ContactProviderTest.Answer answer = call(page, "screenCaptureandShareAction",
                "method", "screenCaptureToShare", "islong", "0", "longheight", "0");
        assertEquals("1", answer.result.get("code").getAsString());
        // The capture is written under DCIM/Camera on external storage; a non-empty file shows it
        // was saved.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/epointoa.jpg");
        assertTrue(saved.length() > 0);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.share_qq));
        // Tapping a share target is expected to close the share dialog.
        share.findViewById(R.id.share_qq).performClick();
        assertTrue(!share.isShowing());
    }

    @Test
    public void theCheckCodeIsPartOfTheDigestOfKeyAndTime() throws Exception {
        ContactProviderTest.Answer answer = call(host, "createCheckCodeAction", "method", "createcheckcode",
                "plainkey", "k1", "validityperiod", "3");
        // validity "3": part of the SM3 digest of the key and the start of today in epoch seconds
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting today as a date and parsing it back gives local midnight; the key text is
        // followed directly by those epoch seconds, with no separator.
        byte[] plain = ("k1" + day.parse(day.format(new Date())).getTime() / 1000).getBytes("UTF-8");
        SM3Digest sm3 = new SM3Digest();
        sm3.update(plain, 0, plain.length);
        byte[] digest = new byte[sm3.getDigestSize()];
        sm3.doFinal(digest, 0);
        String code = answer.result.get("result").getAsString();
        // The check passes for any hex substring of the digest of at least 16 characters, so it
        // does not fix which part is used; the code itself is the failure message.
        assertTrue(code, code.length() >= 16 && Hex.toHexString(digest).contains(code));

        // Without plainkey and validityperiod the action fails through the error path instead of
        // giving a result.
        assertEquals("0 调用者身份不明", call(host, "createCheckCodeAction", "method", "createcheckcode").error);
    }

    @Test
    public void theDeviceDetailsAreMakerAndModel() {
        // The answer is the maker and model joined by one space, as Build reports them in this
        // run.
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL,
                call(host, "oacustomAction", "method", "getdevicedetailinfo").result.get("result").getAsString());
    }
}
