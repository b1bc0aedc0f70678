/*
 * Tests FingerLoginActivity, launched through go() with NextActivity as the screen to open after
 * unlock. setUp marks the user as logged in, so the tests can see whether the password path clears
 * it. Without fingerprint hardware, the activity says so and offers a password button, which logs
 * the user out and finishes. With hardware and an enrolled fingerprint, the shadow
 * FingerprintManager drives a failing and then a succeeding authentication.
 */
package com.quaralia.ui.component.lockfinger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class FingerLoginActivityTest {

    /**
     * An empty target activity, used only to check the class name of the started intent.
     */
    public static class NextActivity extends Activity {
    }

    @Before
    public void setUp() {
        UserSession.getInstance().setLogin(true);
    }

    private FingerLoginActivity start() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        FingerLoginActivity.go(caller, NextActivity.class);
        // The activity is built from the intent go() started, so it receives the same extras.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(FingerLoginActivity.class, intent).setup().get();
    }

    @Test
    public void noHardwareSaysSoAndOffersPassword() {
        FingerLoginActivity activity = start();
        // No shadow setup is made here, so the activity finds no hardware and shows
        // finger_no_hardware.
        assertEquals(activity.getString(R.string.finger_no_hardware), activity.messageView.getText().toString());
        assertEquals(View.VISIBLE, activity.passwordButton.getVisibility());
        activity.passwordButton.performClick();
        // The password path logs the user out before finishing.
        assertFalse(UserSession.getInstance().isLogin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enrolledFingerUnlocksAndOpensNextScreen() {
        // The feature, detected hardware and one enrolled fingerprint are set before start(), so
        // they are in place when the activity is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager manager = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        manager.setIsHardwareDetected(true);
        manager.setDefaultFingerprints(1);
        FingerLoginActivity activity = start();
        assertEquals(activity.getString(R.string.finger_default), activity.messageView.getText().toString());
        // A failed attempt only changes the message to finger_error. The success that follows
        // opens NextActivity, finishes, and keeps the user logged in.
        manager.authenticationFails();
        assertEquals(activity.getString(R.string.finger_error), activity.messageView.getText().toString());
        manager.authenticationSucceeds();
        assertEquals(NextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(UserSession.getInstance().isLogin());
    }
}
