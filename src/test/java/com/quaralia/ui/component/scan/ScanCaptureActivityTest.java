/*
 * Checks that the scan activity turns camera preview frames into a result. The test grants the
 * camera permission, builds the activity and fires the fake surface holder's callbacks so the
 * camera starts previewing. It then pushes hand-made frames through the shadow camera's preview
 * callback. A blank frame must leave the activity running. A frame carrying a QR code must finish
 * it with RESULT_OK and the decoded text under SCAN_RESULT.
 */
package com.quaralia.ui.component.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaralia.core.application.FrmApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class ScanCaptureActivityTest {

    /** A YUV frame whose luminance plane shows the text as a QR code (blank when text is null). */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The buffer is a full luminance plane plus quarter-size U and V planes (4:2:0); for
        // example, 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Only the first width*height bytes, the luminance, are painted white; the chroma bytes
        // stay 0, which the QR writer's output never touches.
        java.util.Arrays.fill(data, 0, width * height, (byte) 255);
        if (text != null) {
            // The code is drawn as a height×height square in the frame's left part, so this relies
            // on width being at least height, as in a landscape preview size.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < height; x++) {
                    if (m.get(x, y)) {
                        // Dark modules are written at row offset y*width, the frame's stride, not
                        // at y*height, so each matrix row lands on its own frame row.
                        data[y * width + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    @Test
    public void previewFrameWithCodeReturnsItsText() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanCaptureActivity activity = Robolectric.buildActivity(ScanCaptureActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.surfaceView).getFakeSurfaceHolder();
        // The holder's callbacks are called by hand; the isPreviewing assertion below depends on
        // surfaceCreated having reached the activity.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = activity.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        // Frames are built at the camera's reported preview size so their layout matches what a
        // real preview would deliver.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A frame with no code must not finish the activity, so a failed decode keeps the scan
        // going.
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        assertFalse(activity.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("https://example.org/q?id=7", size.width, size.height));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://example.org/q?id=7",
                shadowOf(activity).getResultIntent().getStringExtra(ScanCaptureActivity.SCAN_RESULT));
    }
}
