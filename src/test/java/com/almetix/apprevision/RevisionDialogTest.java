package com.almetix.apprevision;

import static com.almetix.iapprevision_iwebrevision.RevisionServerTest.drawStroke;
import static com.almetix.iapprevision_iwebrevision.RevisionServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The handwriting and text dialogs hand back the signature bitmap and its SVG revision. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RevisionDialogTest {
    private Activity activity;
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
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The SVG revision that arrives after the bitmap. */
    private RevisionItem svgRevision() throws Exception {
        waitFor(() -> results.stream().anyMatch(r -> r instanceof RevisionItem && !((RevisionItem) r).getFieldValue().isEmpty()));
        for (Object r : results) {
            if (r instanceof RevisionItem && !((RevisionItem) r).getFieldValue().isEmpty()) return (RevisionItem) r;
        }
        throw new AssertionError();
    }

    @Test
    public void normalDialogSignsAndHandsBackBitmapAndSvg() throws Exception {
        SVGRevisionNormalDialog normal = new SVGRevisionNormalDialog(activity, "copyright", "zhangsan", "opinion", false);
        normal.setOnFinishListener(listener);
        normal.showDialog(SVGRevisionNormalDialog.Mode.SIGN, true, StampMode.NULLTEXT, false);
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.save_btn).performClick();
        assertTrue("nothing drawn, nothing saved", results.isEmpty());

        drawStroke((iAppRevisionView) dialog.findViewById(R.id.demo_revision_view));
        dialog.findViewById(R.id.save_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("0", results.get(0));
        assertTrue(results.get(1) instanceof Bitmap);
        assertEquals("opinion", svgRevision().getFieldName());
    }

    @Test
    public void normalDialogTypesAnOpinion() throws Exception {
        SVGRevisionNormalDialog normal = new SVGRevisionNormalDialog(activity, "copyright", "zhangsan", "opinion", false);
        normal.setOnFinishListener(listener);
        normal.showDialog(SVGRevisionNormalDialog.Mode.WORD, false, StampMode.TEXTTEXT, false);
        Dialog dialog = shownDialog();
        iAppRevisionView view = dialog.findViewById(R.id.demo_revision_view);
        EditText text = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof EditText) text = (EditText) view.getChildAt(i);
        }
        text.setText("同意");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.save_btn).performClick();
        assertEquals("1", results.get(0));
        assertEquals("同意", svgRevision().getRemark());
    }

    @Test
    public void gridDialogSetsEachWrittenCharacterInTheLine() throws Exception {
        SVGRevisionGridDialog grid = new SVGRevisionGridDialog(activity, "copyright", "zhangsan", "opinion");
        grid.setOnFinishListener(listener);
        grid.show2(false, StampMode.NULLTEXT);
        Dialog dialog = shownDialog();
        View save = dialog.findViewById(R.id.save_btn);
        assertFalse(save.isEnabled());

        drawStroke((iAppRevisionView) dialog.findViewById(R.id.demo_get_revision));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("the character went to the line", save.isEnabled());
        save.performClick();
        assertEquals("0", results.get(0));
        assertEquals("opinion", svgRevision().getFieldName());
    }

    @Test
    public void fullScreenDialogHandsBackTheSignature() {
        FullScreenSignDialog full = new FullScreenSignDialog(activity, "copyright", "zhangsan", "opinion");
        List<Bitmap> signed = new ArrayList<>();
        full.setOnFinishListener((view, sign, mode) -> signed.add(sign));
        full.show();
        Dialog dialog = shownDialog();
        drawStroke((iAppRevisionView) dialog.findViewById(R.id.fullscreen_handwrite_view));
        dialog.findViewById(R.id.save_btn).performClick();
        assertNotNull(signed.get(0));
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, ((ViewGroup) dialog.findViewById(R.id.manager_btn_layout)).getVisibility());
    }
}
