/*
 * Runs a walk-through of the revision library as a JUnit test, with a main method that can launch
 * it outside a test runner. The test starts a local revision server and opens the handwriting
 * dialog, showing that the drawn stroke is not saved. It then switches the same dialog to text
 * mode, saves a typed opinion and waits for the SVG revision. That revision is saved under a newly
 * created document through the revision client and read back with loadRevision2, with each step
 * printed to standard output; the server is stopped at the end.
 */
package com.almetix.apprevision;

import static com.almetix.iapprevision_iwebrevision.RevisionServerTest.drawStroke;
import static com.almetix.iapprevision_iwebrevision.RevisionServerTest.waitFor;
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
import com.almetix.iapprevision_iwebrevision.FieldEntity;
import com.almetix.iapprevision_iwebrevision.iAppRevisionSVGCommon;
import com.almetix.iapprevision_iwebrevision.iAppRevisionServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import platformserver.PlatformServer;

/**
 * README example of the revision library: opens the handwriting dialog, draws in it and saves,
 * which the grid's refused licence stops; types an opinion in the text dialog, saves that
 * revision to the replacement revision server and loads it back, printing each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RevisionExample {

    public static void main(String[] args) throws Exception {
        // Set before any Robolectric class loads, so the runner instruments android-all at runtime
        // instead of using preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        ClassLoader loader = RevisionExample.class.getClassLoader();
        // The relaunched copy is loaded by a loader whose parent is the platform loader, so this
        // check fails there and the second pass goes straight to JUnit instead of relaunching
        // again.
        if (loader instanceof URLClassLoader && loader.getParent() != ClassLoader.getPlatformClassLoader()) {
            // exec:java looks in the project's jars first, and android-all there holds a javax.xml
            // that needs a native library; with the JDK's classes first, as under surefire, it runs.
            URLClassLoader parentFirst = new URLClassLoader(((URLClassLoader) loader).getURLs(), ClassLoader.getPlatformClassLoader());
            // Code that looks up classes through the context loader then sees the same loader as
            // the relaunched class.
            Thread.currentThread().setContextClassLoader(parentFirst);
            // Loading and invoking main through the new loader runs the whole program from its
            // classes; the cast passes args as the single String[] argument rather than spreading
            // it as varargs.
            Class.forName(RevisionExample.class.getName(), true, parentFirst).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        // Running the class through JUnitCore lets the Robolectric runner set up the Android
        // environment that run needs.
        Result result = new JUnitCore().run(RevisionExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Failure traces are printed above; the exit status is 0 only on success.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start(0);
        // The revision endpoint path is appended to whatever base URL the started server reports.
        String url = server.baseUrl() + "WebAppServer/server.do";
        System.out.println("revision server at " + url);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<Object> results = new ArrayList<>();
        // the dialog hands its third argument to the revision view's saves, where it is the signer's name
        SVGRevisionNormalDialog normal = new SVGRevisionNormalDialog(activity, "copyright", "zhangsan", "opinion", false);
        normal.setOnFinishListener(new UploadListener() {
            public void getUploadData(RevisionItem revisionItem) {
                results.add(revisionItem);
            }

            public void setOnFinish(View signView, Bitmap bitmap, String mode) {
                System.out.println("saved: a " + bitmap.getWidth() + "x" + bitmap.getHeight() + " bitmap, mode " + mode);
            }
        });
        normal.showDialog(SVGRevisionNormalDialog.Mode.SIGN, true, StampMode.NULLTEXT, false);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("handwriting dialog open: " + dialog.isShowing());
        drawStroke((iAppRevisionView) dialog.findViewById(R.id.demo_revision_view));
        System.out.println("one stroke drawn; tapping save");
        dialog.findViewById(R.id.save_btn).performClick();
        System.out.println("save: " + ShadowToast.getTextOfLatestToast() + " (the grid's licence was refused, so it kept no stroke)");
        // Closed before the same dialog object is shown again in text mode.
        dialog.dismiss();

        normal.showDialog(SVGRevisionNormalDialog.Mode.WORD, false, StampMode.TEXTTEXT, false);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        iAppRevisionView view = dialog.findViewById(R.id.demo_revision_view);
        // Text mode adds an EditText child to the revision view; the opinion is typed into each
        // one.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof EditText) ((EditText) view.getChildAt(i)).setText("同意");
        }
        // Idles so posted work from the text change runs before save.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("text dialog open, 同意 typed; tapping save");
        dialog.findViewById(R.id.save_btn).performClick();
        // Only getUploadData adds to this list, so every entry can be cast. Earlier items may have
        // an empty field value, so the wait is for one that has SVG data.
        waitFor(() -> results.stream().anyMatch(r -> !((RevisionItem) r).getFieldValue().isEmpty()));
        RevisionItem item = null;
        for (Object r : results) {
            // Keeps the last item with data, which is the one saved below.
            if (!((RevisionItem) r).getFieldValue().isEmpty()) item = (RevisionItem) r;
        }
        System.out.println("SVG revision of field " + item.getFieldName() + ": " + item.getFieldValue().length() + " characters of zipped SVG");

        iAppRevisionServer client = new iAppRevisionServer(activity);
        client.setServerUrl(url);
        // The document must exist on the server before revisions are saved under it; createDoc
        // returns whether that worked.
        System.out.println("document doc-1 created: " + client.createDoc("doc-1", "zhangsan", iAppRevisionServer.DocType.TYPE_FW));
        item.setSignerName("zhangsan");
        List<Boolean> saved = new ArrayList<>();
        // The current time in milliseconds serves as the second key for this saved set.
        client.saveRevisions("doc-1", String.valueOf(System.currentTimeMillis()), "zhangsan", Collections.singletonList(item),
                new iAppRevisionServer.OnSaveRevisionListener() {
                    public void onSaveRevisionFinish(List<RevisionItem> list) {
                        saved.add(list.get(0).isSaveSuccess());
                    }

                    public void onSaveRevisionState(String state) {
                        System.out.println("save: " + state);
                    }
                });
        // saveRevisions reports through its listener, so the code polls until the save result
        // arrives.
        waitFor(() -> !saved.isEmpty());

        List<FieldEntity> loaded = new ArrayList<>();
        iAppRevisionSVGCommon.getInstance(activity).loadRevision2(url, "opinion",
                Collections.singletonList(new FieldEntity("opinion", true, 300)), "zhangsan",
                new iAppRevisionServer.OnLoadRevisionListener() {
                    public void onLoadRevisionFinish(List<FieldEntity> list) {
                        loaded.addAll(list);
                    }

                    public void onLoadingState(String state) {
                        System.out.println("load: " + state);
                    }
                });
        waitFor(() -> !loaded.isEmpty());
        Bitmap image = loaded.get(0).getImage();
        System.out.println("loaded back field " + loaded.get(0).getName() + ": "
                + (image == null ? "no image, " + loaded.get(0).getSvgData() : "a " + image.getWidth() + "x" + image.getHeight() + " image"));
        server.stop();
    }
}
