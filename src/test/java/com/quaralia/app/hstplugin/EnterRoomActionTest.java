/*
 * Checks what the meeting core caches after the meeting-entry action is run through PluginBridge.
 * The action's parameters are given as a flat key/value list. After each call, join advances the
 * main looper 61 seconds so any startup timeout has already fired before the assertions read the
 * cached login parameters, server port and room. The second test enters the same room twice, the
 * second time without a room password, and types that password into the dialog the action then
 * shows.
 */
package com.quaralia.app.hstplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.quaralia.plugin.bridge.PluginBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Entering a meeting through the hst plug-in's action ".provider.joinmeeting" (plug-in name ""),
 * under the manifest's application, against the stand-in meeting core.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterRoomActionTest {
    /**
     * The activity is built once per test instance and passed to PluginBridge as the calling
     * context for every action.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Takes alternating keys and values, so ("method", "userEnterRoom", "roomid", "8001") becomes
     * {method=userEnterRoom, roomid=8001}.
     */
    private void join(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // An odd count of arguments throws ArrayIndexOutOfBoundsException on the last key, and a
        // repeated key keeps its later value, since HashMap.put overwrites.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        PluginBridge.getInstance().invoke(activity, ".provider.joinmeeting", params, null);
        // past the startup's 60 s timeout: it fires only if the room was not entered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void userEnterRoomLogsInWithTheAccountOnTheGivenServer() {
        // userEnterRoom turns the string parameters into typed fields: port "1090" becomes
        // serverPort 1090, roomid "8001" becomes 8001 in both the login info and the current room,
        // and the login type is 1.
        join("method", "userEnterRoom", "serverip", "10.1.2.3", "port", "1090",
                "username", "zhangsan", "userpwd", "111111", "roomid", "8001");

        LoginParam login = ConfDataContainer.getInstance().getLoginInfoFromCache();
        assertTrue(login.setServerAddr);
        assertEquals("10.1.2.3", login.lastServerAddr);
        assertEquals(1090, ConfDataContainer.getInstance().getLoginNetworkParamFromCache().serverPort);
        assertEquals(1, login.userLoginType);
        assertEquals("zhangsan", login.lastUserName);
        assertEquals("111111", login.userPassword);
        assertEquals(8001, login.loginRoomID);
        assertEquals(8001, ConfDataContainer.getInstance().getCurrentRoomInfo().roomID);
        // With no dialog and no toast, the entry went through without asking for a room password
        // and without an error message.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomPasswordIsAnsweredWithTheGivenOneElseAskedOfTheUser() {
        // pwdEnterRoom is login type 2. It takes a display name instead of a username and
        // password, and it carries the room password itself.
        join("method", "pwdEnterRoom", "serverip", "10.1.2.3", "port", "1089",
                "displayname", "张三", "roomid", "8002", "roompwd", "9999");
        LoginParam login = ConfDataContainer.getInstance().getLoginInfoFromCache();
        assertEquals(2, login.userLoginType);
        assertEquals("张三", login.lastNickName);
        assertEquals("9999", login.roomPassword);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same room 8002, this time with no roompwd parameter, so the room password must come
        // from the user.
        join("method", "userEnterRoom", "serverip", "10.1.2.3", "port", "1089",
                "username", "zhangsan", "userpwd", "111111", "roomid", "8002");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("9999");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click resumes entry on the main looper, so the clock is moved past the
        // timeout again before the cached password is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("9999", ConfDataContainer.getInstance().getLoginInfoFromCache().roomPassword);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
