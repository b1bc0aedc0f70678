/*
 * Wraps the android.hardware.Camera API as a single shared controller that opens the back or front
 * camera and fits its preview size, frame-rate range, pixel format and focus mode to a VideoParam.
 * It then streams each preview frame, or a scaled placeholder image, to VideoDevice. openCamera
 * and openCameraById bind an Activity, read its requested orientation and the saved config into
 * the videoParam field, and then startCamera runs openDevice followed by configureCamera.
 * configureCamera publishes the chosen format to ConfDataContainer, restarts the preview on the
 * remembered SurfaceHolder, saves the settings and notifies the preview-size listener. The camera,
 * videoParam, contextRef and surfaceHolder fields are shared state used by the synchronized public
 * methods, and release() frees the camera and drops the context.
 */
package com.drabefen.manager.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.drabefen.log.Logger2;
import com.drabefen.manager.R;
import com.drabefen.manager.config.ConfigEntity;
import com.drabefen.manager.config.ConfigService;
import com.drabefen.manager.config.DevicePlatform;
import com.drabefen.manager.share.VncSendModel;
import com.drabefen.manager.util.BitmapUtil;
import com.drabefen.nativeapi.adaptor.RoomConfig;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.VideoChannel;
import com.drabefen.nativeapi.adaptor.VideoChannelManager;
import com.drabefen.nativeapi.adaptor.VideoParam;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;
import com.drabefen.nativeapi.interfaces.UserManager;
import com.drabefen.nativeapi.interfaces.VideoDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地的相机控制类
 * {@link #openCamera(Context)}
 * {@link #openCameraById(Context, int)}
 * {@link #openFrontCamera(Context)}
 * {@link #isContinuousVideoSupported()}
 * {@link #release()}
 */
public class CameraDeviceController {

    private static String TAG = "CameraDeviceController";

    /**
     * Return codes of openCamera, openFrontCamera and openCameraById: zero means the camera
     * opened, and the negative values come from openDevice or startCamera.
     */
    public static final int SUCCESS = 0;
    /** 相机连接错误 */
    public static final int ERROR_CONNECT = -1;
    /** 相机已打开 */
    public static final int ERROR_ALREADY_OPEN = -2;
    /** 相机打开失败 */
    public static final int ERROR_OPEN = -3;

    /**
     * Colour-space code passed to applyVideoCsp when the camera's preview format is YV12; the NV21
     * and RGB_565 cases pass literal codes instead.
     */
    private static final int VIDEO_CSP_YV12 = 0x2;

    /***
     * 摄像头 ID
     */
    private static final int BACK_CAMERA_ID = 0;
    /**
     * IDs as passed to Camera.open; isBackCamera compares cameraId against the back ID, so any
     * other ID is treated as front-facing in the orientation and focus choices.
     */
    private static final int FRONT_CAMERA_ID = 1;

    /**
     * 屏幕方向代码
     */
    private static final int SCREEN_LANDSCAPE = 0;
    /**
     * These values match the ActivityInfo screen-orientation constants returned by
     * getRequestedOrientation, so screenOrientation is compared against them directly; any other
     * requested orientation skips display-orientation setup.
     */
    private static final int SCREEN_PORTRAIT = 1;
    private static final int SCREEN_REVERSE_LANDSCAPE = 8;
    private static final int SCREEN_REVERSE_PORTRAIT = 9;

    /**
     * Not final: buildEnterVideoParam sets it to 10 or 15 depending on MeetingModel.isCultivate(),
     * and loadLocalConfig and buildSwitchParam read whatever value was set last.
     */
    private static int DEFAULT_FRAME_RATE = 15;
    /**
     * Created on the first getInstance call and never reset by this class, not even by release().
     */
    private static CameraDeviceController INSTANCE;
    /**
     * Non-null only between a successful Camera.open in openDevice and releaseCamera; most methods
     * return early or report defaults while it is null.
     */
    private Camera camera;
    /**
     * Keeps its value after release, so isBackCamera reflects the last opened camera and
     * openCamera reopens it, while getCurrentCameraId returns -1 once camera is null.
     */
    private int cameraId;
    /**
     * Stays -1 until an open call reads the Activity's requested orientation; -1 matches none of
     * the four constants, so applyDisplayOrientation does nothing before that.
     */
    private int screenOrientation = -1;
    /**
     * Set by setRoomState from the same package and read only by setVideoStatus to report the
     * local user's video state.
     */
    private MeetingRoomConfState roomState;
    /**
     * Remembered by startPreview so that configureCamera, the error path of updateVideoParam and
     * switchCameraById can restart the preview on the same surface.
     */
    private SurfaceHolder surfaceHolder;
    private PreviewSizeListener previewSizeListener;
    /**
     * Last size reported to previewSizeListener; notifyPreviewSizeChanged compares against it so
     * the listener fires only on a change, and release clears it so the next open reports again.
     */
    private Camera.Size previewSize;

    /**
     * Android 设备列表中有部分特殊设备, 设置角度有问题
     */
    private String[] unsupportedModels = {"Nexus 6"};

    /**
     * Working parameters: loadLocalConfig and buildEnterVideoParam fill it, openDevice publishes
     * it, and the orientation methods write its rotationAngle. openCameraById and switchCameraById
     * replace the object itself, so do not hold on to an old reference.
     */
    private VideoParam videoParam = new VideoParam();
    // 是否发送占位图像
    private boolean sendPlaceholder = false;
    // 广播的占位图像
    private byte[] placeholderFrame = null;
    /**
     * Weak so the controller does not keep the Activity alive; the config loaders and savers check
     * it for null and skip their work once it is gone.
     */
    private WeakReference<Context> contextRef;

    /**
     * 最大预览分辨率
     */
    private int maxWidth = 640;
    /**
     * Caps applied only in buildEnterVideoParam to the width and height taken from remote or local
     * config; they default to 640x480 and are changed by setMaxPreviewSize.
     */
    private int maxHeight = 480;

    /**
     * When false, configureCamera uses findFocusMode even on a back camera that supports
     * continuous-video focus.
     */
    private boolean autoFocusEnabled = true;

    /**
     * When a local user exists and the device reports no camera, clears that user's video channel
     * manager; otherwise constructing the controller has no side effects.
     */
    private CameraDeviceController() {
        RoomUserInfo roomUserInfo = UserManager.getInstance().getLocalUser();
        if (roomUserInfo != null) {
            VideoChannelManager vclmgr = roomUserInfo.vclmgr;
            if (getCameraCount() < 1) {
                vclmgr.clear();
                Logger2.debug(TAG, "vclmgr clear... has no camera! ");
            }
        }
    }

    /**
     * Returns the one shared controller, creating it on the first call, which also runs the
     * camera-count check in the constructor.
     */
    public static CameraDeviceController getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new CameraDeviceController();
        }
        return INSTANCE;
    }

    public void setPreviewSizeListener(PreviewSizeListener listener) {
        this.previewSizeListener = listener;
    }

    /**
     * Package-private; without a room state, setVideoStatus still switches cameras but reports
     * nothing.
     */
    void setRoomState(MeetingRoomConfState roomState) {
        this.roomState = roomState;
    }

    /**
     * 设置本地视频配置及通知服务器
     *
     * @param videoParam
     */
    synchronized void updateVideoParam(VideoParam videoParam) {
        try {
            // Only the frame rate is copied into the stored parameters. Everything else is
            // adjusted on the object passed in, and any exception is printed and the preview is
            // restarted.
            this.videoParam.frameRate = videoParam.frameRate;
            adjustBitrate(videoParam);
            configureCamera(videoParam);
        } catch (Exception e) {
            e.printStackTrace();
            // Restarting the preview on the remembered surface recovers when a failure came after
            // configureCamera had stopped the preview; startPreview only logs if the camera or the
            // holder is null.
            startPreview(surfaceHolder);
        }
    }

    /**
     * Returns without change if camera or videoParam is null. Otherwise it stops the preview,
     * applies size, fps range, format and focus, reads the size the camera accepted back into
     * videoParam, maps the format to a colour-space code and publishes it, and then restarts the
     * preview, saves config and notifies the listener. Exceptions from the Camera calls propagate
     * to the caller.
     */
    private void configureCamera(VideoParam videoParam) throws Exception {
        if ((camera == null) || (videoParam == null)) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();

        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        logSupportedPreviewSizes(supportedPreviewSizes);

        // Picks the range with the highest maximum and breaks ties by the highest minimum; e.g.
        // from {15000,15000}, {7000,30000}, {15000,30000} it keeps 15000-30000. Values are fps
        // times 1000, as the Camera API uses them.
        int min = 0, max = 0;
        List<int[]> list = parameters.getSupportedPreviewFpsRange();
        for (int[] entry : list) {
            if (entry[entry.length - 1] > max || (entry[entry.length - 1] == max && entry[0] > min)) {
                max = entry[entry.length - 1];
                min = entry[0];
            }
        }
        // The preview is stopped before the parameters change, and startPreview at the end of this
        // method starts it again.
        camera.stopPreview();
        selectPreviewSize(supportedPreviewSizes, parameters, videoParam);
        // 根据列表中最后一组帧率选择
        int[] range = list.get(list.size() - 1);
        // 设备支持的帧率低于 15 帧并且是 TV 设备时, 尝试指定 30 帧率, 如果 30 帧也不支持, 则使用本身支持的帧率
        if (range[range.length - 1] < 15000 && DevicePlatform.isTVDevice()) {
            try {
                // 15000 is 15 fps in the API's units. When the last listed range tops out below
                // that on a TV device, a fixed 30-30 fps range is used if it is listed exactly,
                // else the best range found above; any exception falls back to that range.
                if (isFpsRangeSupported(list, 30000, 30000)) {
                    parameters.setPreviewFpsRange(30000, 30000);
                } else {
                    parameters.setPreviewFpsRange(min, max);
                }
            } catch (Exception e) {
                Logger2.debug(TAG, e);
                parameters.setPreviewFpsRange(min, max);
            }
        } else {
            parameters.setPreviewFpsRange(min, max);
            Logger2.info(TAG, "set fps Range: " + min + " " + max);
        }

        // A format is only chosen while an Activity is still bound; otherwise the camera keeps its
        // current format.
        selectPreviewFormat(parameters.getSupportedPreviewFormats(), parameters);

        Camera.Size size = parameters.getPreviewSize();
        Logger2.info(TAG, "Preview size " + size.width + "x" + size.height + " has applied.");

        // 只有在使用后置摄像头, 允许并支持自动对焦的时候才设置自动对焦
        if (isBackCamera() && isContinuousVideoSupported() && autoFocusEnabled) {
            // Continuous-video focus needs all three: the back camera, the mode in the supported
            // list, and autoFocusEnabled; the front camera always goes through findFocusMode.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            Logger2.info(TAG, "已启用FOCUS_MODE_CONTINUOUS_VIDEO自动对焦模式");
        } else {
            // findFocusMode prefers fixed, then infinity, then EDOF, and otherwise keeps the
            // camera's current mode.
            String focusMode = findFocusMode();
            parameters.setFocusMode(focusMode);
            Logger2.info(TAG, "未启用自动对焦,当前对焦模式:" + focusMode);
        }

        // All parameters are committed in one call; Camera.setParameters throws a RuntimeException
        // on values the camera rejects, and that reaches the caller.
        camera.setParameters(parameters);

        // Width and height are read back from the camera rather than taken from selectPreviewSize,
        // so videoParam matches the size in use even when no supported size fitted the target.
        videoParam.width = camera.getParameters().getPreviewSize().width;
        videoParam.heigth = camera.getParameters().getPreviewSize().height;

        // Only NV21, YV12 and RGB_565 map to a colour-space code and reach ConfDataContainer from
        // here; any other format leaves videoParam unpublished.
        int videoCsp = camera.getParameters().getPreviewFormat();//相机的颜色格式
        switch (videoCsp) {
            case ImageFormat.NV21: {
                applyVideoCsp(videoParam, 9);
                break;
            }
            case ImageFormat.YV12: {
                applyVideoCsp(videoParam, VIDEO_CSP_YV12);
                break;
            }
            case ImageFormat.RGB_565: {
                applyVideoCsp(videoParam, 6);
                break;
            }
            default:
                break;
        }

        // startPreview allocates a callback buffer for the new size and format before frames flow
        // again.
        startPreview(surfaceHolder);
        saveVideoConfig();
        notifyPreviewSizeChanged();
    }

    /**
     * 通知回调监听器预览大小已更改
     */
    private void notifyPreviewSizeChanged() {
        if (previewSizeListener != null) {
            Camera.Size curPreviewSize = camera.getParameters().getPreviewSize();
            if (curPreviewSize != null &&
                    (previewSize == null || !curPreviewSize.equals(previewSize))) {
                previewSize = curPreviewSize;
                Logger2.info(TAG, "curPreviewSize width = " + curPreviewSize.width
                        + ", height = " + curPreviewSize.height);
                previewSizeListener.onPreviewSizeChanged(curPreviewSize);
            }
        }
    }


    /**
     * 判断当前页面方向是否不是四种固定的横竖屏方向之一
     *
     * @return
     */
    private boolean isOrientationUnset() {
        // True while screenOrientation is -1 or any requested orientation other than the four
        // fixed ones.
        return screenOrientation != SCREEN_PORTRAIT
                && screenOrientation != SCREEN_LANDSCAPE
                && screenOrientation != SCREEN_REVERSE_LANDSCAPE
                && screenOrientation != SCREEN_REVERSE_PORTRAIT;
    }

    /**
     * 设置照相机的显示方向（预览图像）
     */
    private void applyDisplayOrientation() {
        // Called from openDevice right after Camera.open; a display orientation is only set when
        // the Activity requests one of the four fixed orientations.
        if ((camera == null) || isOrientationUnset()) {
            return;
        }
        if (isSpecialDevice()) {
            applySpecialOrientation();
        } else {
            applyDefaultOrientation();
        }
    }

    /**
     * 适用于特殊机型
     * <p>
     * portrait 和 landscape 方向的适配有差异
     */
    private void applySpecialOrientation() {
        // On listed models the front camera gets the display rotation opposite to the back
        // camera's, e.g. landscape shows the back camera at 0 and the front at 180. rotationAngle
        // follows the display in the landscape cases but is fixed per orientation, 90 or 270, in
        // the portrait cases.
        switch (screenOrientation) {
            case SCREEN_LANDSCAPE: {
                if (isBackCamera()) {
                    camera.setDisplayOrientation(0);
                    videoParam.rotationAngle = 0;
                } else {
                    camera.setDisplayOrientation(180);
                    videoParam.rotationAngle = 180;
                }
                break;
            }

            case SCREEN_PORTRAIT: {
                if (isBackCamera()) {
                    camera.setDisplayOrientation(90);
                } else {
                    camera.setDisplayOrientation(270);
                }

                videoParam.rotationAngle = 90;
                break;
            }

            case SCREEN_REVERSE_LANDSCAPE: {
                if (isBackCamera()) {
                    camera.setDisplayOrientation(180);
                    videoParam.rotationAngle = 180;

                } else {
                    camera.setDisplayOrientation(0);
                    videoParam.rotationAngle = 0;

                }
                break;
            }

            case SCREEN_REVERSE_PORTRAIT: {
                if (isBackCamera()) {
                    camera.setDisplayOrientation(270);
                } else {
                    camera.setDisplayOrientation(90);
                }

                videoParam.rotationAngle = 270;
                break;
            }

            default:
                break;
        }
    }

    /**
     * The display rotation depends only on the screen orientation, while the rotationAngle sent
     * with the video differs by camera in the portrait cases, e.g. portrait gives 90 for the back
     * camera and 270 for the front; the landscape cases use one angle for both.
     */
    private void applyDefaultOrientation() {
        switch (screenOrientation) {
            case SCREEN_LANDSCAPE:
                camera.setDisplayOrientation(0);
                videoParam.rotationAngle = 0;
                break;

            case SCREEN_PORTRAIT:
                camera.setDisplayOrientation(90);
                if (isBackCamera()) {
                    videoParam.rotationAngle = 90;
                } else {
                    videoParam.rotationAngle = 270;
                }
                break;

            case SCREEN_REVERSE_LANDSCAPE:
                // 反横,由于和原生横相反, 这里设置 180 度
                camera.setDisplayOrientation(180);
                videoParam.rotationAngle = 180;
                break;

            case SCREEN_REVERSE_PORTRAIT:
                camera.setDisplayOrientation(270);
                if (isBackCamera()) {
                    videoParam.rotationAngle = 270;
                } else {
                    videoParam.rotationAngle = 90;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Needs an exact match on both ends, so a listed 15000-30000 range does not count as support
     * for 30000-30000.
     */
    private boolean isFpsRangeSupported(List<int[]> ranges, int min, int max) {
        for (int[] entry : ranges) {
            if (entry[0] == min && entry[entry.length - 1] == max) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps sizes no larger than the target in both dimensions, then takes the largest area; e.g.
     * a 640x480 target with 1280x720, 640x480, 640x360 and 320x240 yields 640x480. If none fits,
     * nothing is set and the camera keeps its previous preview size.
     */
    private void selectPreviewSize(List<Camera.Size> sizes, Camera.Parameters parameters,
                                   VideoParam videoParam) {
        List<Camera.Size> temp = new ArrayList<>();
        for (Camera.Size size : sizes) {
            if (size.width <= videoParam.width && size.height <= videoParam.heigth) {
                temp.add(size);
            }
        }
        // 选出不超过目标分辨率的最大预览尺寸
        Camera.Size bestSize = null;
        for (Camera.Size size : temp) {
            if (bestSize == null || size.height * size.width > bestSize.width * bestSize.height) {
                bestSize = size;
            }
        }
        if (bestSize != null) {
            videoParam.width = bestSize.width;
            videoParam.heigth = bestSize.height;
            parameters.setPreviewSize(bestSize.width, bestSize.height);
        }

    }

    /**
     * Prefers NV21, then YV12, then RGB_565; when none is supported it only shows a toast and
     * leaves the format unchanged. A live Activity is required because the toast needs a context.
     */
    private void selectPreviewFormat(List<Integer> formats, Camera.Parameters parameters) {
        if ((contextRef == null) || (contextRef.get() == null)) {
            return;
        }
        Context context = contextRef.get();
        if (formats.contains(ImageFormat.NV21)) {
            // This is default preview foramt of cemeras, which is guranteed supported.
            parameters.setPreviewFormat(ImageFormat.NV21);
        } else if (formats.contains(ImageFormat.YV12)) {
            parameters.setPreviewFormat(ImageFormat.YV12);
        } else if (formats.contains(ImageFormat.RGB_565)) {
            parameters.setPreviewFormat(ImageFormat.RGB_565);
        } else {
            Toast.makeText(context, "color space is not support", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the colour-space code, a key frame every two seconds' worth of frames (e.g. 15 fps
     * gives 30), turns automatic adjustment off and forces encoder ID 3 before handing the object
     * to ConfDataContainer.
     */
    private void applyVideoCsp(VideoParam videoParam, int csp) {
        videoParam.videoCsp = csp;
        videoParam.keyFrameInterval = videoParam.frameRate * 2;
        videoParam.autoAdjust = false;
        // 编码器 ID 固定为 3
        if (videoParam.encoderID != 3) {
            videoParam.encoderID = 3;
        }

        ConfDataContainer.getInstance().applyVideoParam(videoParam);
    }

// ############################## API 部分 ##############################

    /**
     * 开始/停止本地视频的播放
     *
     * @param isStart
     */
    public synchronized void setVideoStatus(boolean isStart) {
        byte videoStatus = isStart ? (byte) 2 : (byte) 0;

        // 禁用摄像头时切换到前置摄像头
        if (!isStart) {
            // Stopping switches to the front camera first, so a later start resumes on it; this
            // does nothing with a single camera or no open camera.
            setFrontCamera(true);
        }

        if (roomState != null) {
            roomState.userVideoState(SessionManager.getInstance().getLocalUser().getUserId(), (byte) 0,
                    videoStatus);
        }
    }

    /** A closed camera sends the placeholder image instead of its frames. */
    public synchronized void setCameraClosed(boolean closed) {
        // VNC mode still forces placeholders even when closed is false, because setSendPlaceholder
        // ORs in VncSendModel.isVnc().
        setSendPlaceholder(closed);
    }

    public synchronized Camera.Size getPreviewSize() {
        // Returns null when no camera is open or reading the parameters throws.
        Camera.Size size = null;
        if (camera == null) {
            return null;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            size = parameters.getPreviewSize();
        } catch (Exception ignored) {

        }
        return size;
    }

    /**
     * Returns the first of fixed, infinity and EDOF that the camera supports, checked in that
     * order; if none is supported or the lookup throws, it falls back to the camera's current
     * focus mode. Returns null when no camera is open.
     */
    private String findFocusMode() {
        if (camera == null) {
            return null;
        }
        try {
            List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
            for (String supportedFocusMode : supportedFocusModes) {
                if (supportedFocusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    return supportedFocusMode;
                }
            }

            for (String supportedFocusMode : supportedFocusModes) {
                if (supportedFocusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    return supportedFocusMode;
                }
            }

            for (String supportedFocusMode : supportedFocusModes) {
                if (supportedFocusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF)) {
                    return supportedFocusMode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return camera.getParameters().getFocusMode();
    }

    /**
     * Gives an empty list when no camera is open or reading the parameters throws.
     */
    public synchronized List<Camera.Size> getSupportedPreviewSizes() {
        if (camera == null) {
            return Collections.emptyList();
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getSupportedPreviewSizes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * 获取相机已打开时,是否支持自动对焦的功能
     *
     * @return
     */
    public synchronized boolean isContinuousVideoSupported() {
        // A closed camera reports no support, which makes setAutoFocus store the flag without
        // reconfiguring anything.
        if (camera == null) {
            return false;
        }
        try {
            List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
            for (String supportedFocusMode : supportedFocusModes) {
                if (supportedFocusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Android 设备列表中有部分特殊设备, 设置角度有问题
     */
    private boolean isSpecialDevice() {
        // Substring match on Build.MODEL, so any model name that contains a listed entry also
        // counts; an empty model never matches.
        String phoneModel = Build.MODEL;
        for (String specialMode : unsupportedModels) {
            if (!TextUtils.isEmpty(phoneModel) && phoneModel.contains(specialMode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取设备上摄像头数量
     */
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Returns -1 when no camera is open, even though cameraId keeps the last opened ID.
     */
    public synchronized int getCurrentCameraId() {
        if (camera != null) {
            return cameraId;
        }
        return -1;
    }

    /**
     * openDevice relies on this: with fewer than two cameras it always opens the back camera,
     * whatever ID was asked for.
     */
    public boolean hasMultipleCameras() {
        return Camera.getNumberOfCameras() >= 2;
    }

    public boolean hasCamera() {
        return getCameraCount() > 0;
    }

    /**
     * 判断当前是否为后置摄像头<br/>
     * 需要在{@link #openCamera(Context)} 方法之后使用才探测正确
     *
     * @return
     */
    public synchronized boolean isBackCamera() {
        // Compares the remembered ID, which stays set after release; before any open it is 0, so a
        // fresh controller reports the back camera.
        return cameraId == BACK_CAMERA_ID;
    }

// #########################################################
// 摄像头打开流程
// #########################################################

    /**
     * 使用本地配置打开当前摄像头
     *
     * @param context
     */
    public synchronized int openCamera(Context context) {
        // Reopens the camera recorded in cameraId (0 on first use) with the saved config only,
        // unlike openCameraById, which also computes meeting parameters; bindContext throws a
        // RuntimeException if the context is not an Activity.
        bindContext(context);
        screenOrientation = ((Activity) context).getRequestedOrientation();
        loadLocalConfig();
        return startCamera(context, cameraId);
    }

    /**
     * The front ID is requested, but openDevice substitutes the back camera on single-camera
     * devices.
     */
    public synchronized int openFrontCamera(Context context) {
        return openCameraById(context, FRONT_CAMERA_ID);
    }

    /**
     * Loads the saved config only if it is marked valid, then replaces videoParam with the result
     * of buildEnterVideoParam. That method reads the just-loaded display flags and, when the
     * config is valid, its size, bitrate and frame rate. Returns SUCCESS or one of the ERROR
     * codes.
     */
    public synchronized int openCameraById(Context context, int cameraId) {
        Logger2.info(TAG, " Camera Device open ! ");
        bindContext(context);

        screenOrientation = ((Activity) context).getRequestedOrientation();

        if (isLocalConfigValid()) {
            loadLocalConfig();
        }

        // 计算进入会议时将要使用的视频参数
        videoParam = buildEnterVideoParam();
        return startCamera(context, cameraId);
    }

    /**
     * Only Activities are accepted because the open methods cast the context to read
     * getRequestedOrientation; the reference is weak so the Activity can still be collected.
     */
    private void bindContext(Context context) {
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context must be a activity, this contextWeakReference is "
                    + context);
        }
        contextRef = new WeakReference<>(context);
    }

    /**
     * 获取本地视频参数配置
     */
    private void loadLocalConfig() {
        if ((contextRef == null) || (contextRef.get() == null)) {
            return;
        }
        ConfigEntity configEntity = ConfigService.loadConfig("android_video_config",
                contextRef.get());
        videoParam.frameRate = configEntity.videoFrameRate;
        videoParam.bitrate = configEntity.videoBitrate;
        videoParam.encoderID = configEntity.codec;

        // videoSize is stored as width*height, e.g. 1280*720, the same form saveVideoConfig
        // writes; the asterisk is escaped because split takes a regex.
        String[] resolutions = configEntity.videoSize.split("\\*");
        videoParam.width = Integer.parseInt(resolutions[0]);
        videoParam.heigth = Integer.parseInt(resolutions[1]);
        videoParam.denoise = configEntity.denoise;
        videoParam.showSysTime = configEntity.showSysTime;
        videoParam.vslip = configEntity.upsideDown;
        videoParam.encoderMode = configEntity.encoderMode;

        // A non-positive width or height falls back to 640x480, and a frame rate below 1 falls
        // back to DEFAULT_FRAME_RATE; e.g. a stored 0*0 gives 640x480.
        boolean isError = videoParam.width < 1 || videoParam.heigth < 1;
        videoParam.width = isError ? 640 : videoParam.width;
        videoParam.heigth = isError ? 480 : videoParam.heigth;
        videoParam.frameRate = videoParam.frameRate < 1 ? DEFAULT_FRAME_RATE : videoParam.frameRate;
        logVideoParam("loadVideoParamFromSharePreference", videoParam);
    }

    /**
     * True only when an Activity is bound and the stored config marks itself valid.
     */
    private boolean isLocalConfigValid() {
        if ((contextRef == null) || (contextRef.get() == null)) {
            return false;
        }
        ConfigEntity configEntity = ConfigService.loadConfig("android_video_config",
                contextRef.get());
        return configEntity.isConfigValid;
    }

    /**
     * Returns ERROR_ALREADY_OPEN without touching an open camera, so callers must release first,
     * as switchCameraById does. After opening, it sets the display orientation and publishes
     * videoParam as it stands.
     */
    private int openDevice(int cameraId) {
        if (camera != null) {
            Logger2.debug(TAG, "Camera has be opened! please close it and try again...");
            return ERROR_ALREADY_OPEN;
        }
        try {
            // 根据多摄像头或单摄像头选择
            if (hasMultipleCameras()) {
                camera = Camera.open(cameraId);
                this.cameraId = cameraId;
            } else {
                camera = Camera.open(BACK_CAMERA_ID);
                this.cameraId = BACK_CAMERA_ID;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.debug(TAG, "Camera has be opened! please close it and try again...");
            // 获取 camera 出现异常时释放相关资源
            releaseCamera();
            // The camera-service connection failure is told apart by its exact message text; any
            // other open failure maps to ERROR_OPEN.
            if (e.getMessage().equals("Fail to connect to camera service")) {
                return ERROR_CONNECT;
            }
            return ERROR_OPEN;
        }
        try {
            // A failed orientation call returns ERROR_OPEN, leaves the camera open and does not
            // publish videoParam.
            applyDisplayOrientation();
        } catch (Exception e) {
            Logger2.debug(TAG, "setDisplayOrientation fail");
            return ERROR_OPEN;
        }

        ConfDataContainer.getInstance().applyVideoParam(videoParam);
        return SUCCESS;
    }

    /**
     * 相机打开
     *
     * @param context
     * @param cameraId
     * @return
     */
    private int startCamera(Context context, int cameraId) {
        // configureCamera runs even when openDevice reported an error: it returns at once if no
        // camera exists, with ERROR_ALREADY_OPEN it reconfigures the existing camera and that code
        // is still returned, and any exception from it makes the result ERROR_OPEN.
        int isOpenSuccess = ERROR_OPEN;
        try {
            isOpenSuccess = openDevice(cameraId);
            // 打开后的摄像头参数适配
            configureCamera(videoParam);
        } catch (Exception e) {
            Logger2.debug(TAG, e);
            isOpenSuccess = ERROR_OPEN;
        }

        return isOpenSuccess;
    }


    /**
     * 切换前后摄像头，若目标摄像头即当前摄像头,则切换无效
     *
     * @param isFront true,切换到前置摄像头
     */
    public synchronized void setFrontCamera(boolean isFront) {
        // Needs at least two cameras and an open one; asking for the camera already in use does
        // nothing.
        if (!(hasMultipleCameras() && camera != null)) {
            return;
        }

        int id = isFront ? FRONT_CAMERA_ID : BACK_CAMERA_ID;
        if (cameraId != id) {
            switchCameraById(id);
        }

    }

    /**
     * 切换前后摄像头
     *
     * @param cameraId 摄像头 ID, 前置摄像头 ID 为 1; 后置摄像头 ID 为 0
     */
    public synchronized void switchCameraById(int cameraId) {
        if (camera == null) {
            return;
        }
        // The order matters: the old camera must be released before openDevice, which refuses
        // while one is open, and the parameters are rebuilt from ConfConfig plus the saved config
        // before updateVideoParam reconfigures the new camera.
        releaseCamera();
        videoParam = ConfConfig.getInstance().readVideoParam((byte) 0);
        loadLocalConfig();
        openDevice(cameraId);
        updateVideoParam(videoParam);
        Logger2.info(TAG, "switchCameraById");
        // updateVideoParam has already restarted the preview through configureCamera; this starts
        // it once more on the remembered surface.
        if (surfaceHolder != null) {
            startPreview(surfaceHolder);
        }
    }

    /**
     * 停止当前用户所有视频通道
     */
    public synchronized void stopAllVideoChannels() {
        MeetingUser localUser = SessionManager.getInstance().getLocalUser();
        if (localUser == null) return;
        ArrayList<VideoChannel> channelList = localUser.getVideoInfo().getChannelList();
        if (channelList == null) return;
        for (VideoChannel videoChannel : channelList) {
            // Marks each of the local user's channels with operation 3 and writes it back through
            // UserManager; it returns quietly when there is no local user or no channel list.
            videoChannel.operation = 3;
            UserManager.getInstance().writeUserVideoInfo(localUser.getUserId(), videoChannel);
        }
    }

    /**
     * Copies the remote frame rate, caps the size at 640x480 and sets encoder 3. The bitrate is
     * only set when the remote bitrate lies outside half to 1.3 times the standard bitrate,
     * computed from the uncapped remote size at DEFAULT_FRAME_RATE; otherwise it stays as a new
     * VideoParam has it.
     */
    private VideoParam buildSwitchParam() {
        VideoParam videoParam = new VideoParam();
        VideoParam remoteVideoParam = ConfConfig.getInstance().readVideoParam((byte) 0);

        videoParam.frameRate = remoteVideoParam.frameRate;
        videoParam.width = remoteVideoParam.width <= 640 ? remoteVideoParam.width : 640;
        videoParam.heigth = remoteVideoParam.heigth <= 480 ? remoteVideoParam.heigth : 480;
        videoParam.encoderID = 3;

        int standardBitrate = computeStandardBitrate(remoteVideoParam.width, remoteVideoParam.heigth, DEFAULT_FRAME_RATE);

        if (remoteVideoParam.bitrate > (1.3d * standardBitrate)) {
            videoParam.bitrate = (int) (standardBitrate * 1.3d);
        } else if (remoteVideoParam.bitrate < standardBitrate / 2) {
            videoParam.bitrate = standardBitrate / 2;
        }
        logVideoParam("setMobileVideoParamOnSwitch", videoParam);
        return videoParam;
    }

    /***
     * 开始预览。
     * 并处理预览时的数据，否则回调不会一直持续下去。
     *
     * @param holder
     */
    public synchronized void startPreview(SurfaceHolder holder) {
        if ((camera != null) && (holder != null)) {
            this.surfaceHolder = holder;
            try {
                // The old callback is detached before the display is rebound, so no callback
                // returns the previous buffer while a new one is allocated.
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewDisplay(holder);
                final Camera.Size size = camera.getParameters().getPreviewSize();
                // Clearing the cached placeholder makes getPlaceholderFrame rebuild it at the new
                // preview size.
                placeholderFrame = null;
                // bits per pixel
                int previewFormat = camera.getParameters().getPreviewFormat();
                int bpp = ImageFormat.getBitsPerPixel(previewFormat);
                // One buffer holds a full frame of width times height times bits per pixel over 8,
                // e.g. 640x480 NV21 at 12 bpp gives 460800 bytes.
                final byte[] buffer = new byte[size.width * size.height * bpp / 8];
                camera.addCallbackBuffer(buffer);
                // Only one buffer is queued, so each callback must return it with
                // addCallbackBuffer or the camera stops delivering frames.
                camera.setPreviewCallbackWithBuffer((data, camera) -> {
                    if ((data == null) || (data.length == 0)) {
                        return;
                    }

                    // The timestamp is in whole seconds.
                    long timestamp = System.currentTimeMillis() / 1000;
                    if (sendPlaceholder) {
                        byte[] placeholder = getPlaceholderFrame(size.width, size.height);
                        // The buffer is handed back whether or not a placeholder frame was
                        // written.
                        if (null != placeholder && placeholder.length > 0) {
                            VideoDevice.getInstance().writeVideoSample(timestamp, placeholder,
                                    placeholder.length);
                        }
                        this.camera.addCallbackBuffer(buffer);
                    } else {
                        VideoDevice.getInstance().writeVideoSample(timestamp, data, data.length);
                        this.camera.addCallbackBuffer(buffer);
                    }
                });
                camera.startPreview();
                Logger2.info(TAG, "start preview success");
            } catch (Exception exception) {
                Logger2.debug(TAG, exception);
            }
        } else {
            Logger2.error(TAG, "camera is null:" + (camera == null) + ", holder is null:" + (holder == null));
        }
    }

    /**
     * 是否占位发送摄像头数据
     */
    public synchronized void setSendPlaceholder(boolean bool) {
        // While VNC mode is active, placeholders are sent whatever the argument; the preview
        // callback reads this flag on every frame.
        this.sendPlaceholder = VncSendModel.getInstance().isVnc() || bool;
    }

    /**
     * 获得将被发送以代替摄像头数据的占位图像
     *
     * @param width  图像宽
     * @param height 图像高
     */
    private byte[] getPlaceholderFrame(int width, int height) {
        // The frame is built once per preview start and reused until the preview restarts.
        if ((placeholderFrame == null) || (placeholderFrame.length <= 0)) {
            // Decodes the disable-camera drawable, scales it to the preview size and converts it
            // to frame bytes with BitmapUtil. A context that is gone surfaces as a
            // NullPointerException and yields null, so the callback sends no frame that time.
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        contextRef.get().getResources(), R.drawable.disable_camera);
                bitmap = BitmapUtil.scaleBitmap(bitmap, width, height);
                placeholderFrame = BitmapUtil.bitmapToBytes(width, height, bitmap);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }
        return placeholderFrame;
    }

    /***
     * 释放本地摄像头资源。
     */
    public synchronized void release() {
        // saveDisplayConfig has to run before contextRef is cleared, because it needs the context
        // to write.
        Logger2.info(TAG, " Camera Device stopped and release ! ");
        releaseCamera();
        saveDisplayConfig();
        contextRef = null;
        previewSize = null;
    }

    /**
     * 释放 camera 相关资源
     */
    private void releaseCamera() {
        // The callback is detached in its own try so that stopPreview and release still run if it
        // fails, and camera is set to null in finally so later opens are not blocked by
        // ERROR_ALREADY_OPEN even when release throws.
        if (camera != null) {
            try {
                camera.setPreviewCallbackWithBuffer(null);
            } catch (Exception e) {
                Logger2.debug(TAG, e);
            }
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                Logger2.debug(TAG, e);
            } finally {
                camera = null;
            }
        }
    }

    /**
     * 将当前的视频参数保存到本地配置文件
     */
    private void saveVideoConfig() {
        // Copies frame rate, bitrate, size as width*height and codec from ConfConfig's parameters
        // into the shared ConfigEntity, and writes it only while an Activity is still bound.
        VideoParam videoParam = ConfConfig.getInstance().readVideoParam((byte) 0);
        ConfigEntity configEntity = ConfigService.getConfigEntityInstance();
        configEntity.videoFrameRate = videoParam.frameRate;
        configEntity.videoBitrate = videoParam.bitrate;
        configEntity.videoSize = videoParam.width + "*" + videoParam.heigth;
        configEntity.codec = videoParam.encoderID;
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                ConfigService.saveConfig("android_video_config", context);
            }
        }
    }

    /**
     * Counterpart of saveVideoConfig for denoise, system-time overlay, flip and encoder mode, so
     * these settings survive release for the next loadLocalConfig.
     */
    private void saveDisplayConfig() {
        VideoParam videoParam = ConfConfig.getInstance().readVideoParam((byte) 0);
        ConfigEntity configEntity = ConfigService.getConfigEntityInstance();
        configEntity.denoise = videoParam.denoise;
        configEntity.showSysTime = videoParam.showSysTime;
        configEntity.upsideDown = videoParam.vslip;
        configEntity.encoderMode = videoParam.encoderMode;
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                ConfigService.saveConfig("android_video_config", context);
            }
        }
    }

    private void logVideoParam(String from, VideoParam videoParam) {
        Logger2.debug(TAG, "============== " + from + " ==============");
        Logger2.debug(TAG, "nBitrate : " + (videoParam.bitrate / 1024)
                + ", FrameRate : " + videoParam.frameRate
                + ", wh : " + videoParam.width + "*" + videoParam.heigth);
    }

    /**
     * Forces encoder 3 and clamps the bitrate into the range from half to 1.3 times the standard
     * bitrate; e.g. 320x240 at 15 fps has a standard of 150000, so 300000 becomes 195000, 50000
     * becomes 75000 and 120000 is kept.
     */
    private void adjustBitrate(VideoParam videoParam) {
        videoParam.encoderID = 3;
        // 根据分辨率和帧率计算标准码率
        int standardBitrate = computeStandardBitrate(videoParam.width, videoParam.heigth, videoParam.frameRate);
        if (videoParam.bitrate > (1.3d * standardBitrate)) {
            videoParam.bitrate = (int) (standardBitrate * 1.3d);
        } else if (videoParam.bitrate < standardBitrate / 2) {
            videoParam.bitrate = standardBitrate / 2;
        }
    }

    /**
     * Writes the requested size into videoParam and reconfigures the camera; selectPreviewSize
     * then lowers it to the largest supported size that fits.
     */
    public synchronized void setVideoSize(int width, int height) {
        videoParam.width = width;
        videoParam.heigth = height;
        updateVideoParam(videoParam);
    }

    /**
     * 设置相机的最大分辨率
     *
     * @param width  宽
     * @param height 高
     */
    public synchronized void setMaxPreviewSize(int width, int height) {
        // The caps take effect at the next buildEnterVideoParam, that is the next openCameraById;
        // an already open camera is unaffected.
        maxWidth = width;
        maxHeight = height;
    }

    /**
     * 设置是否启用自动对焦
     *
     * @param enabled true,启用;False,不启用
     */
    public synchronized void setAutoFocus(boolean enabled) {
        // An unchanged flag returns early, and a change only reconfigures the camera when
        // continuous-video focus is supported.
        if (autoFocusEnabled == enabled) {
            return;
        }
        autoFocusEnabled = enabled;
        // 不支持自动对焦模式，不做任何事情
        if (!isContinuousVideoSupported()) {
            return;
        }
        // 让自动对焦生效
        updateVideoParam(videoParam);

    }

    /**
     * 判断相机是否支持显示高清图像
     *
     * @return true,支持;False,不支持
     */
    public synchronized boolean isHighResolutionSupported() {
        // Both the room's configured resolution and at least one preview size must reach 1280x720
        // pixels by area; with the camera closed the size list is empty, so the answer is false.
        RoomConfig roomConfig = ConfConfig.getInstance().readClientConfig().config;
        // 会控设置的分辨率小于720P，相机就不再支持高清显示
        if (roomConfig.videoHeight * roomConfig.videoWidth < (1280 * 720)) {
            return false;
        }

        List<Camera.Size> sizes = getSupportedPreviewSizes();
        if (sizes == null) {
            return false;
        }

        for (Camera.Size size : sizes) {
            if ((size.width * size.height) >= (1280 * 720)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the display flags from the current videoParam, sets DEFAULT_FRAME_RATE by meeting
     * type and starts from ConfConfig's remote parameters. A valid local config overrides size and
     * bitrate, and its frame rate is used unless the saved size exceeds 640x480 in both
     * dimensions.
     */
    private VideoParam buildEnterVideoParam() {
        VideoParam videoParam = new VideoParam();
        if (this.videoParam != null) {
            videoParam.denoise = this.videoParam.denoise;
            videoParam.showSysTime = this.videoParam.showSysTime;
            videoParam.vslip = this.videoParam.vslip;
            videoParam.encoderMode = this.videoParam.encoderMode;
        }
        if (MeetingModel.getInstance().isCultivate()) {
            DEFAULT_FRAME_RATE = 10;
        } else {
            DEFAULT_FRAME_RATE = 15;
        }
        VideoParam remoteVideoParam = ConfConfig.getInstance().readVideoParam((byte) 0);
        Logger2.debug(TAG, "RemoteBitrate:" + remoteVideoParam.bitrate);
        videoParam.frameRate = DEFAULT_FRAME_RATE;
        videoParam.encoderID = 3;
        if (isLocalConfigValid()) {
            Logger2.debug(TAG, "使用本地配置");
            remoteVideoParam.width = this.videoParam.width;
            remoteVideoParam.heigth = this.videoParam.heigth;
            remoteVideoParam.bitrate = this.videoParam.bitrate;
            // E.g. a saved 1280x720 at 25 fps uses DEFAULT_FRAME_RATE, while 640x480 at 25 fps
            // keeps 25.
            videoParam.frameRate = this.videoParam.width > 640 && this.videoParam.heigth > 480
                    ? DEFAULT_FRAME_RATE
                    : this.videoParam.frameRate;
        }
        Logger2.debug(TAG, "BOSS Camera Resolution:" + remoteVideoParam.width + "x" + remoteVideoParam.heigth);
        // Width and height are capped independently, so a remote 1280x720 with 640x480 caps
        // becomes 640x480 without keeping the aspect ratio.
        videoParam.width = remoteVideoParam.width > maxWidth ? maxWidth : remoteVideoParam.width;
        videoParam.heigth = remoteVideoParam.heigth > maxHeight ? maxHeight : remoteVideoParam.heigth;

        int standardBitrate = computeStandardBitrate(videoParam.width, videoParam.heigth, videoParam.frameRate);
        Logger2.debug(TAG, "StandardBitrate:" + standardBitrate);

        // Same clamp as adjustBitrate, but an in-range value is copied explicitly because this is
        // a fresh object; e.g. with a standard of 150000, a remote 120000 passes through
        // unchanged.
        if (remoteVideoParam.bitrate > (1.3d * standardBitrate)) {
            videoParam.bitrate = (int) (standardBitrate * 1.3d);
        } else if (remoteVideoParam.bitrate < standardBitrate / 2) {
            videoParam.bitrate = standardBitrate / 2;
        } else {
            videoParam.bitrate = remoteVideoParam.bitrate;
        }
        logVideoParam("adjustVideoParamOnEnter", videoParam);
        return videoParam;
    }

    /**
     * 以 320×240 分辨率为基准, 每帧 10000, 分辨率每增大 3 倍码率翻倍
     *
     * @param width     宽
     * @param height    高
     * @param framerate 帧率
     * @return int 计算结果
     */
    private int computeStandardBitrate(int width, int height, int framerate) {
        // Multiplies 2 raised to log base 3 of (pixels / 76800) by 10000 and the frame rate; e.g.
        // 320x240 at 15 fps gives 1 × 10000 × 15 = 150000. The int cast truncates the double.
        return (int) (Math.pow(2, Math.log((width * height) / 76800d) / Math.log(3d))
                * 10000 * framerate);
    }

    /**
     * 打印相机支持的预览大小到控制台
     *
     * @param sizeList 预览大小列表
     */
    private void logSupportedPreviewSizes(List<Camera.Size> sizeList) {
        // A null or empty list only logs an error; configureCamera goes on regardless.
        if (sizeList == null || sizeList.size() < 1) {
            Logger2.error(TAG, "Supported preview size not found.");
            return;
        }

        StringBuffer logString = new StringBuffer();
        logString.append("Camera supported preview size:");
        for (Camera.Size size : sizeList) {
            logString.append(" ").append(size.width).append("x").append(size.height);
        }
        Logger2.info(TAG, logString.toString());
    }

    /**
     * Invoked from configureCamera while the controller's monitor is held, and only when the
     * camera's preview size differs from the last one reported.
     */
    public interface PreviewSizeListener {
        /**
         * 当预览大小发生更改时回调
         *
         * @param curPreviewSize 当前预览大小
         */
        void onPreviewSizeChanged(Camera.Size curPreviewSize);
    }
}
