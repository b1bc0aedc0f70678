/*
 * Drives the revision dialogs in a Robolectric activity and records, in one list, what their
 * finish listener hands back. Each test shows a dialog, idles the main looper so it is on screen,
 * then acts on its views: it draws a stroke through the shared helper from the server test, types
 * into the view's text child, or clicks save or close. Handwriting tests expect the empty-save
 * toast, an open dialog and no results. The text test expects the mode first and then, once the
 * background save finishes, an SVG revision carrying the typed remark.
 */
package com.almetix.apprevision;

import static com.almetix.iapprevision_iwebrevision.RevisionServerTest.drawStroke;
import static com.almetix.iapprevision_iwebrevision.RevisionServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.almetix.iapprevision.RevisionItem;
import com.almetix.iapprevision.iAppRevisionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The text dialog hands back the opinion's bitmap and its SVG revision; the handwriting dialogs
 * take no stroke, as the grid's licence is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RevisionDialogTest {
    private Activity activity;
    /**
     * Receives, in arrival order, revision items from getUploadData and the mode string then the
     * bitmap from setOnFinish, so indexes depend on that order.
     */
    private final List<Object> results = new ArrayList<>();
    private final UploadListener listener = new UploadListener() {
        public void getUploadData(RevisionItem revisionItem) {
            results.add(revisionItem);
        }

        public void setOnFinish(View signView, Bitmap bitmap, String mode) {
            results.add(mode);
            results.add(bitmap);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Dialog shownDialog() {
        // Runs posted main-thread work so the dialog created by showDialog is actually showing
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The SVG revision that arrives after the bitmap. */
    private RevisionItem svgRevision() throws Exception {
        // Items with an empty field value can arrive first; only one with SVG data counts, and
        // waitFor polls until it is there.
        waitFor(() -> results.stream().anyMatch(r -> r instanceof RevisionItem && !((RevisionItem) r).getFieldValue().isEmpty()));
        for (Object r : results) {
            if (r instanceof RevisionItem && !((RevisionItem) r).getFieldValue().isEmpty()) return (RevisionItem) r;
        }
        // Not reached once waitFor has passed, but it gives the method an outcome on every path.
        throw new AssertionError();
    }

    @Test
    public void normalDialogSavesNoHandwritingWithoutTheLicence() {
        SVGRevisionNormalDialog normal = new SVGRevisionNormalDialog(activity, "copyright", "zhangsan", "opinion", false);
        normal.setOnFinishListener(listener);
        normal.showDialog(SVGRevisionNormalDialog.Mode.SIGN, true, StampMode.NULLTEXT, false);
        Dialog dialog = shownDialog();
        drawStroke((iAppRevisionView) dialog.findViewById(R.id.demo_revision_view));
        dialog.findViewById(R.id.save_btn).performClick();
        // The stroke is not kept, so save finds nothing, shows this toast and leaves the dialog
        // open.
        assertEquals("保存内容为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void normalDialogShownTwiceClosesWithItsCloseButton() {
        SVGRevisionNormalDialog normal = new SVGRevisionNormalDialog(activity, "copyright", "zhangsan", "opinion", false);
        normal.showDialog(SVGRevisionNormalDialog.Mode.SIGN, true, StampMode.NULLTEXT, false);
        Dialog dialog = shownDialog();
        // A second showDialog on the same object must not leave the first dialog stuck open; the
        // close button on it still dismisses it.
        normal.showDialog(SVGRevisionNormalDialog.Mode.SIGN, true, StampMode.NULLTEXT, false);
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void normalDialogTypesAnOpinion() throws Exception {
        SVGRevisionNormalDialog normal = new SVGRevisionNormalDialog(activity, "copyright", "zhangsan", "opinion", false);
        normal.setOnFinishListener(listener);
        normal.showDialog(SVGRevisionNormalDialog.Mode.WORD, false, StampMode.TEXTTEXT, false);
        Dialog dialog = shownDialog();
        iAppRevisionView view = dialog.findViewById(R.id.demo_revision_view);
        EditText text = null;
        // Text mode adds an EditText child to the revision view; the last one found is used.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof EditText) text = (EditText) view.getChildAt(i);
        }
        text.setText("同意");
        // Lets text-change work posted by the view run before save reads the field.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.save_btn).performClick();
        // setOnFinish adds the mode first, so index 0 is the mode string "1" for a WORD save.
        assertEquals("1", results.get(0));
        assertEquals("同意", svgRevision().getRemark());
    }

    @Test
    public void gridAndFullScreenDialogsTakeNoHandwritingWithoutTheLicence() {
        SVGRevisionGridDialog grid = new SVGRevisionGridDialog(activity, "copyright", "zhangsan", "opinion");
        grid.setOnFinishListener(listener);
        grid.show2(false, StampMode.NULLTEXT);
        Dialog dialog = shownDialog();
        drawStroke((iAppRevisionView) dialog.findViewById(R.id.demo_get_revision));
        // Advances the looper clock 600 ms so delayed work after the stroke has run before the
        // save button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse("no character went to the line", dialog.findViewById(R.id.save_btn).isEnabled());

        FullScreenSignDialog full = new FullScreenSignDialog(activity, "copyright", "zhangsan", "opinion");
        List<Bitmap> signed = new ArrayList<>();
        // Only the bitmap is collected; an empty list after save means the full-screen dialog kept
        // no stroke.
        full.setOnFinishListener((view, sign, mode) -> signed.add(sign));
        full.show();
        dialog = shownDialog();
        drawStroke((iAppRevisionView) dialog.findViewById(R.id.fullscreen_handwrite_view));
        dialog.findViewById(R.id.save_btn).performClick();
        assertTrue(signed.isEmpty());
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
    }
}
