/*
 * Exercises the revision view and the revision client against a PlatformServer started fresh for
 * each test and stopped after it. The static helpers here are shared by the other test classes.
 * waitFor polls a condition while pumping the main looper, typedView builds a laid-out view
 * holding a typed opinion, drawStroke feeds one touch stroke to the view's drawing pad, and
 * saveSvg turns a typed view into an SVG revision. The tests then check the saved zip, the server
 * round trip through save, list, load and delete, and the error codes left in RevisionBase for bad
 * input and a stopped server.
 */
package com.almetix.iapprevision_iwebrevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.almetix.iapprevision.FieldItem;
import com.almetix.iapprevision.ResultCallback;
import com.almetix.iapprevision.RevisionItem;
import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.kinggridsign.AlmeTixView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import platformserver.PlatformServer;

/**
 * An opinion typed on the revision view becomes an SVG revision, which the revision client saves
 * to the replacement revision server, lists, loads back in its three ways, and deletes; a stroke
 * drawn on its grid is refused, as the grid's licence is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RevisionServerTest {
    private PlatformServer server;
    private String url;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so documents saved in one test are not seen by another.
        server = PlatformServer.start(0);
        url = server.baseUrl() + "WebAppServer/server.do";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Pumps the main looper and sleeps 20 ms per round for up to 3000 rounds, about a minute, so
     * both posted callbacks and background threads can finish. The final assert fails the test if
     * the condition never held.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** A revision view laid out at 600x400 with an opinion typed into it. */
    static iAppRevisionView typedView(Activity activity) {
        iAppRevisionView view = new iAppRevisionView(activity);
        view.setFieldName("opinion");
        view.showTextMode();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof EditText) ((EditText) view.getChildAt(i)).setText("同意");
        }
        // An exact 600x400 measure and layout gives the view a real size before it is drawn and
        // saved.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);
        return view;
    }

    /** Lets the view's pad draw and draws one stroke of three points on it. */
    public static void drawStroke(iAppRevisionView view) {
        view.setSignEnabled(true);
        AlmeTixView pad = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof AlmeTixView) pad = (AlmeTixView) view.getChildAt(i);
        }
        long t = SystemClock.uptimeMillis();
        float[][] stroke = {{100, 100}, {200, 160}, {320, 120}};
        for (int i = 0; i < stroke.length; i++) {
            // The first point is ACTION_DOWN, the last is ACTION_UP and the middle one is
            // ACTION_MOVE; all share the down time t, with event times one millisecond apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, stroke[i][0], stroke[i][1], 0));
        }
    }

    /** Saves the view's typed opinion as SVG; returns the finished revision. */
    static RevisionItem saveSvg(iAppRevisionView view, List<Object> results) throws Exception {
        view.saveSvgText("zhangsan", "opinion", true, false, new ResultCallback() {
            public void onBitmapReady(android.graphics.Bitmap bm) { results.add(bm); }
            public void onDrawableReady(android.graphics.drawable.Drawable d) { }
            public void onRevisionReady(RevisionItem revision) { results.add(revision); }
        });
        // Three results are expected in order: the bitmap, then a revision, then the finished
        // revision returned here.
        waitFor(() -> results.size() == 3);
        return (RevisionItem) results.get(2);
    }

    @Test
    public void handwritingIsRefusedWithoutTheLicence() throws Exception {
        iAppRevisionView view = new iAppRevisionView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);
        // The licence check goes to the local server, whose refusal leaves grid mode taking no
        // strokes.
        view.setCopyRight(activity, activity.getPackageName(), url);
        view.showGridMode();
        drawStroke(view);
        assertTrue("the refused grid keeps no stroke", view.isBlank());
        // With no stroke kept there is no grid bitmap either.
        assertNull(view.getGridBitmap());
    }

    @Test
    public void typedOpinionIsSavedAsSvgFileAndZip() throws Exception {
        List<Object> results = new ArrayList<>();
        RevisionItem item = saveSvg(typedView(activity), results);
        assertTrue(results.get(0) instanceof android.graphics.Bitmap);
        assertEquals("zhangsan", ((RevisionItem) results.get(1)).getSignerName());
        assertEquals("opinion", item.getFieldName());
        assertEquals("同意", item.getRemark());

        // The save writes its SVG file under the app's files directory in iAppRevision_V4, and
        // exactly one file is expected there.
        File[] svgs = new File(activity.getFilesDir(), "iAppRevision_V4").listFiles();
        assertEquals(1, svgs.length);
        assertTrue(svgs[0].getName().startsWith("zhangsanopinion"));
        // The field value is Base64 (flag 0, the default alphabet) of a zip whose first entry is
        // that same file.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(android.util.Base64.decode(item.getFieldValue(), 0)))) {
            assertEquals(svgs[0].getName(), zip.getNextEntry().getName());
            String svg = new String(readAll(zip), StandardCharsets.UTF_8);
            assertTrue(svg, svg.contains("同意"));
            assertTrue(svg.contains("user=\"zhangsan\""));
            assertTrue(svg.endsWith("</svg>"));
        }
    }

    /**
     * Copies the current zip entry; read returns -1 at the end of the entry, which ends the loop.
     */
    private static byte[] readAll(ZipInputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void revisionIsSavedListedLoadedAndDeleted() throws Exception {
        RevisionItem item = saveSvg(typedView(activity), new ArrayList<>());
        // The signer name is set on the item before it is saved.
        item.setSignerName("zhangsan");

        iAppRevisionServer client = new iAppRevisionServer(activity);
        client.setServerUrl(url);
        // Debug logging is on only for the register call, so the refusal is logged under the
        // AppRegister tag for the check below.
        RevisionBase.debugEnabled = true;
        client.registerRevision(activity, "app-key", "serial-1");
        RevisionBase.debugEnabled = false;
        assertTrue(ShadowLog.getLogsForTag("AppRegister").get(0).msg.contains("licence refused"));

        assertTrue(client.createDoc("doc-1", "zhangsan", iAppRevisionServer.DocType.TYPE_FW));
        List<List<RevisionItem>> saved = new ArrayList<>();
        // The fixed second key "1700000000000" is reused below to load this revision and then to
        // check that it was deleted.
        client.saveRevisions("doc-1", "1700000000000", "zhangsan", Collections.singletonList(item), new iAppRevisionServer.OnSaveRevisionListener() {
            public void onSaveRevisionFinish(List<RevisionItem> list) { saved.add(list); }
            public void onSaveRevisionState(String state) { }
        });
        waitFor(() -> !saved.isEmpty());
        assertTrue(saved.get(0).get(0).isSaveSuccess());

        iAppRevisionSVGCommon common = iAppRevisionSVGCommon.getInstance(activity);
        // The document created above is the first entry of the list.
        List<FieldData> docs = common.loadDocList(url);
        assertEquals("doc-1", docs.get(0).getName());

        List<List<FieldEntity>> loaded = new ArrayList<>();
        common.loadRevision2(url, "opinion", Collections.singletonList(new FieldEntity("opinion", true, 300)), "zhangsan",
                new iAppRevisionServer.OnLoadRevisionListener() {
                    public void onLoadRevisionFinish(List<FieldEntity> list) { loaded.add(list); }
                    public void onLoadingState(String state) { }
                });
        waitFor(() -> !loaded.isEmpty());
        // loadRevision2 hands back the field as an image, not as SVG data.
        assertNull(loaded.get(0).get(0).getSvgData());
        assertNotNull(loaded.get(0).get(0).getImage());

        assertNotNull(RevisionImageLoader.getInstance().loadRevisionBitmap(activity, "doc-1", "1700000000000", "opinion", ""));

        // A different user name is passed here, yet the field still lists the saver as its signer,
        // with a bitmap, and is visible.
        Map<String, FieldEntity> fields = SignatureInfoLoader.getInstance().getSignListByRecordId2("doc-1", "1700000000000", "lisi");
        FieldItem signer = fields.get("opinion").getItems().get(0);
        assertEquals("zhangsan", signer.getUser());
        assertNotNull(signer.getBitmap());
        assertTrue(fields.get("opinion").isVisible());

        List<Boolean> deleted = new ArrayList<>();
        // The listener receives the Boolean result of the delete; afterwards the revision image
        // for the same keys is gone.
        client.deleteRevision("doc-1", "doc-1", "opinion", "zhangsan", deleted::add);
        waitFor(() -> !deleted.isEmpty());
        assertTrue(deleted.get(0));
        assertNull(RevisionImageLoader.getInstance().loadRevisionBitmap(activity, "doc-1", "1700000000000", "opinion", ""));
    }

    @Test
    public void failuresAreReported() throws Exception {
        iAppRevisionServer client = new iAppRevisionServer(activity);
        client.setServerUrl(url);
        assertFalse("no document id", client.createDoc("", "zhangsan", iAppRevisionServer.DocType.TYPE_SW));
        // lastErrorCode is static, so each check reads the code left by the call just before it.
        assertEquals(iAppRevisionCommon.ErrorCode.ERROR_CODE_UNKNOWN, RevisionBase.lastErrorCode);

        List<RevisionItem> empty = new ArrayList<>();
        // A revision whose field value and other strings are empty is taken by the client but
        // reported as not saved.
        client.saveRevisions("doc-2", "1", "zhangsan", Collections.singletonList(new RevisionItem("opinion", "", "", "", "", "0", "0", null)),
                new iAppRevisionServer.OnSaveRevisionListener() {
                    public void onSaveRevisionFinish(List<RevisionItem> list) { empty.addAll(list); }
                    public void onSaveRevisionState(String state) { }
                });
        waitFor(() -> !empty.isEmpty());
        assertFalse(empty.get(0).isSaveSuccess());

        // With the server stopped, createDoc fails with the network error code and loadDocList
        // returns null.
        server.stop();
        assertFalse(client.createDoc("doc-3", "zhangsan", iAppRevisionServer.DocType.TYPE_FW));
        assertEquals(iAppRevisionCommon.ErrorCode.ERROR_CODE_NET_DISCONNECT, RevisionBase.lastErrorCode);
        assertNull(iAppRevisionSVGCommon.getInstance(activity).loadDocList(url));
    }
}
