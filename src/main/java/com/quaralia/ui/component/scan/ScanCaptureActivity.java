/*
 * Scans codes from the live camera preview. The camera opens in onResume once permission is
 * granted and is released in onPause. The preview starts only when both the camera and the surface
 * are ready; startPreview is called from both sides and waits for the second. Frames are requested
 * one at a time: onPreviewFrame decodes each with the shared reader and either returns the text
 * and finishes, or asks for the next frame. The static go methods start the screen so the result
 * comes back under REQUEST_CODE.
 */
package com.quaralia.ui.component.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码界面：相机预览逐帧解码（二维码、条形码），识别到的文本以 SCAN_RESULT 返回。
 */
public class ScanCaptureActivity extends FrmBaseActivity
        implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * The caller's onActivityResult receives the decoded text under this request code, in the
     * SCAN_RESULT extra.
     */
    public static final int REQUEST_CODE = 0x0c01;
    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final int REQUEST_CAMERA = 1;

    protected SurfaceView surfaceView;
    protected TextView tipView;
    protected Camera camera;
    /**
     * Set by the surface callbacks; startPreview does nothing until it is true.
     */
    protected boolean surfaceReady;
    /**
     * Once the user refuses, onResume (which runs again after the permission dialog closes) does
     * not ask again while this activity lives.
     */
    private boolean cameraPermissionDenied;
    /**
     * A single reader is reused for every frame; decode resets it after each attempt.
     */
    protected final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_scan_capture_activity);
        setTitle(getString(R.string.scan_title));
        surfaceView = (SurfaceView) findViewById(R.id.sv_preview);
        tipView = (TextView) findViewById(R.id.tv_scan_tip);
        surfaceView.getHolder().addCallback(this);
        // TRY_HARDER trades decoding speed for a better chance of finding a code in each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!cameraPermissionDenied) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, which is treated the same as a
        // refusal.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                cameraPermissionDenied = true;
                tipView.setText(R.string.scan_camera_error);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is dropped before release so that no frame is delivered for a camera
            // that is already released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting camera to null lets the guard in openCamera allow a fresh open on the next
            // resume.
            camera = null;
        }
    }

    protected void openCamera() {
        // Both onResume and the permission result can call this, so a second call must not open
        // the camera twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Only the on-screen preview is rotated for portrait; the frame bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the default focus
            // mode stays.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // If the surface is not created yet this returns early, and surfaceCreated starts the
            // preview later.
            startPreview();
        } catch (Exception e) {
            // 无相机或相机被占用
            if (camera != null) {
                camera.release();
            }
            camera = null;
            tipView.setText(R.string.scan_camera_error);
        }
    }

    protected void startPreview() {
        // Whichever of openCamera and surfaceCreated happens second is the one that actually
        // starts the preview.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            // A one-shot callback delivers a single frame, so decoding never piles up;
            // onPreviewFrame asks for the next frame itself.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            tipView.setText(R.string.scan_camera_error);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame size is read from the camera each time, so the decode always matches the
        // current preview format.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            Intent intent = new Intent();
            intent.putExtra(SCAN_RESULT, text);
            // finish sends this intent back to the caller of go with RESULT_OK.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // 本帧无码，取下一帧
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 解码一帧 YUV 预览图（前 width*height 字节为亮度），无码时返回 null。
     */
    protected String decode(byte[] data, int width, int height) {
        // The crop covers the whole frame and the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        try {
            // decodeWithState reuses the hints set in onCreate instead of passing them again for
            // each frame.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Resetting in finally clears the reader's per-frame state, whether or not a code was
            // found.
            reader.reset();
        }
    }

    public static void go(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ScanCaptureActivity.class), REQUEST_CODE);
    }

    public static void go(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ScanCaptureActivity.class), REQUEST_CODE);
    }
}
