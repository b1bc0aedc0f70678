/*
 * Tests CreateGestureActivity, which asks for a pattern twice and stores it once both match.
 * draw() replays cells as touch events on the LockPatternView, and GestureLoginActivityTest reuses
 * it. stored() reads the saved pattern, as a string of cell digits, from GestureStore under
 * GesturePasswordHelper's gesture key. setUp sets the user info before building the activity.
 */
package com.quaralia.ui.component.lockpattern.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.R;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.quaralia.ui.component.lockpattern.util.store.GestureStore;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class CreateGestureActivityTest {

    /** Draws the cells (0-8, row by row) on the view with touch events. */
    public static void draw(LockPatternView view, int... cells) {
        // Each cell is a third of the view. Cell c is touched at the centre of column c % 3 and
        // row c / 3. For example, cell 5 is at x = 2.5w, y = 1.5h.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs cells.length + 1 times: DOWN on the first cell, MOVE on each later one,
        // and UP repeated on the last cell through Math.min. For (0, 1, 2, 5) this gives DOWN 0,
        // MOVE 1, 2, 5, UP 5. With no cells it throws on cells[-1].
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0));
        }
    }

    private CreateGestureActivity activity;

    @Before
    public void setUp() {
        UserSession.getInstance().setUserInfo("{\"loginid\":\"u1\"}");
        activity = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
        // If the view had no width yet, draw() would put every touch at 0, 0.
        assertTrue(activity.patternView.getWidth() > 0);
    }

    private String stored() {
        return GestureStore.getInstance(activity).getString(GesturePasswordHelper.getGestureKey());
    }

    @Test
    public void samePatternTwiceIsStored() {
        draw(activity.patternView, 0, 1, 2, 5);
        // The first draw only shows create_gesture_correct. The matching second draw stores "0125"
        // and finishes with RESULT_OK.
        assertEquals(activity.getString(R.string.create_gesture_correct), activity.messageView.getText().toString());
        draw(activity.patternView, 0, 1, 2, 5);
        assertEquals("0125", stored());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void shortOrDifferentPatternIsRefused() {
        // Three cells are refused as too short, while four are accepted as a first pattern.
        draw(activity.patternView, 0, 1, 2);
        assertEquals(activity.getString(R.string.create_gesture_less_error), activity.messageView.getText().toString());
        draw(activity.patternView, 0, 4, 8, 7);
        // A different second pattern shows create_gesture_confirm_error and stores nothing.
        draw(activity.patternView, 8, 4, 0, 1);
        assertEquals(activity.getString(R.string.create_gesture_confirm_error), activity.messageView.getText().toString());
        assertNull(stored());
        assertFalse(activity.isFinishing());
        // the first pattern is kept: confirming it now succeeds
        draw(activity.patternView, 0, 4, 8, 7);
        assertEquals("0487", stored());
    }

    @Test
    public void resetForgetsFirstPatternAndLineThroughCellTakesIt() {
        draw(activity.patternView, 0, 1, 2, 5);
        // Reset drops the first pattern, so the next draw counts as a new first pattern.
        activity.resetButton.performClick();
        // 0 -> 2 passes through 1 and 2 -> 8 through 5: the view takes 0,1,2,5,8
        draw(activity.patternView, 0, 2, 8);
        draw(activity.patternView, 0, 1, 2, 5, 8);
        assertEquals("01258", stored());
    }
}
