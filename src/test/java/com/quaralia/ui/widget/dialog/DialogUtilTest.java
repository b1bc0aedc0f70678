/*
 * Checks how DialogUtil's helpers map their arguments onto AlertDialog buttons, labels and
 * listeners. Each listener made by record appends its name and the which value it received to
 * heard. One string comparison then shows which listeners ran, in what order and with what value.
 * click takes the latest dialog Robolectric saw, clicks one button and idles the main looper so
 * queued work has run before the assertions.
 */
package com.quaralia.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilTest {
    private Activity activity;
    /**
     * A new instance is made for each test, so the list starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Button codes are negative constants, so the positive, negative and neutral
                // buttons record -1, -2 and -3; list items pass their index instead, as in
                // "item1".
                heard.add(name + which);
            }
        };
    }

    private AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs what the click queued on the main looper; without it the dismissal checked
        // by isShowing might not have happened yet.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void confirmAndCancelReachTheirOwnListeners() {
        DialogUtil.showConfirmDialog(activity, "t", "m", true, record("ok"), record("cancel"));
        AlertDialog dialog = click(DialogInterface.BUTTON_NEGATIVE);
        // No positive label is passed here, so this checks the label the helper supplies by
        // default.
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.isShowing());
        // The shorter overload takes only a message, with the listeners in the same order.
        DialogUtil.showConfirmDialog(activity, "m", record("ok"), record("cancel"));
        click(DialogInterface.BUTTON_POSITIVE);
        // The order shows the first dialog's negative click was heard before the second dialog's
        // positive one.
        assertEquals("[cancel-2, ok-1]", heard.toString());
    }

    @Test
    public void nullButtonTextLeavesTheButtonOut() {
        // A null negative text leaves that button GONE, and the false flag makes the dialog not
        // cancelable.
        DialogUtil.showConfirmDialog(activity, "t", "m", false, "go", null, record("ok"), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("go", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        DialogUtil.showAlert(activity, "t", "m", record("alert"));
        // showAlert has no negative button, and its positive click reaches the single listener
        // with -1.
        assertEquals(View.GONE, click(DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("[alert-1]", heard.toString());
    }

    @Test
    public void ignoreButtonReportsNeutralAndListItemsTheirIndex() {
        // The first call leaves the neutral button hidden. The second call differs only in its
        // last number and its flag and does show it; clicking it reports -3 to the ignore
        // listener, not the up listener.
        DialogUtil.show(activity, android.R.drawable.ic_dialog_info, 0, 0, "t", "m", false, "up", record("up"), record("ignore"), null);
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        DialogUtil.show(activity, android.R.drawable.ic_dialog_info, 0, 1, "t", "m", true, "up", record("up"), record("ignore"), null);
        click(DialogInterface.BUTTON_NEUTRAL);
        DialogUtil.showListDialog(activity, new String[]{"a", "b"}, record("item"));
        // Clicking a list item passes its index, so the second entry records item1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("[ignore-3, item1]", heard.toString());
    }
}
