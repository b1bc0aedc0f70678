/*
 * Tests GestureLoginActivity unlocking with the stored pattern "0125". setUp sets user u1, logs
 * in, enables the gesture, stores the pattern and launches the activity through go() with
 * NextActivity as the target. Patterns are drawn with CreateGestureActivityTest.draw. Dialogs are
 * confirmed through their positive button, and the main looper is idled before checking the
 * outcome.
 */
package com.quaralia.ui.component.lockpattern.activity;

import static com.quaralia.ui.component.lockpattern.activity.CreateGestureActivityTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.quaralia.ui.component.lockpattern.util.store.GestureStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class GestureLoginActivityTest {

    /**
     * An empty target activity, checked only by class name once unlock succeeds.
     */
    public static class NextActivity extends Activity {
    }

    private GestureLoginActivity activity;

    @Before
    public void setUp() {
        UserSession.getInstance().setUserInfo("{\"loginid\":\"u1\",\"displayname\":\"Ann\"}");
        UserSession.getInstance().setLogin(true);
        // The gesture is enabled and the pattern stored under getGestureKey() after the user info
        // is set. The tests read this same key back.
        GesturePasswordHelper.saveGesturePassword("1");
        GestureStore.getInstance(RuntimeEnvironment.getApplication()).putString(GesturePasswordHelper.getGestureKey(), "0125");
        Activity caller = Robolectric.setupActivity(Activity.class);
        GestureLoginActivity.go(caller, NextActivity.class);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(GestureLoginActivity.class, intent).setup().get();
    }

    private void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the positive button of the most recent dialog, then idles the main looper so work
        // posted by the click runs before the assertions.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightPatternOpensNextScreen() {
        draw(activity.patternView, 0, 1, 2, 5);
        // The right pattern opens NextActivity, then finishes with RESULT_OK.
        assertEquals(NextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongPatternsCountDownThenRelogin() {
        // Each wrong attempt shows gesture_error with the tries left, counting 4, 3, 2, 1. The
        // fifth wrong attempt brings up a dialog. Confirming it logs out and finishes without
        // opening NextActivity.
        for (int i = 4; i >= 1; i--) {
            draw(activity.patternView, 0, 3, 6, 7);
            assertEquals(activity.getString(com.quaralia.ui.R.string.gesture_error, i), activity.messageView.getText().toString());
        }
        draw(activity.patternView, 0, 3, 6, 7);
        confirmDialog();
        assertFalse(UserSession.getInstance().isLogin());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgetClearsGestureAndRelogsIn() {
        // Confirming the forget dialog removes the stored pattern, turns the gesture off, logs out
        // and finishes.
        activity.forgetButton.performClick();
        confirmDialog();
        assertNull(GestureStore.getInstance(activity).getString(GesturePasswordHelper.getGestureKey()));
        assertFalse(GesturePasswordHelper.isGestureEnabled());
        assertFalse(UserSession.getInstance().isLogin());
        assertTrue(activity.isFinishing());
    }
}
