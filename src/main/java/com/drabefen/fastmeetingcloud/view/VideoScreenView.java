/*
 * A FrameLayout cell that shows one participant's video stream, described by a VideoItem, by
 * stacking a background image, a SurfaceView, a loading image with a progress bar, and a name
 * label. attachVideoInfoAndOpenVideo creates a fresh surface and, for remote users, registers a
 * render with VideoRenderManager and starts receiving media through MultiAvmp; the render callback
 * is reposted to the main thread and clears the loading overlay when its user id and render id
 * match. A three-value state gates pause and play requests: remote pauses reach both media
 * receiving and rendering, while local video only drives the camera preview through the surface
 * holder callbacks. The surface is either shrunk to 1x1 pixel or sized from VideoHelper's computed
 * params, depending on the hide, pause and scroll flags. detachVideoInfoAndCloseVideo undoes an
 * attach, and taps go through a GestureDetector that toggles full screen or moves the video.
 */
package com.drabefen.fastmeetingcloud.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.EventDto.BaseDto;
import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.VideoHelper;
import com.drabefen.log.Logger2;
import com.drabefen.manager.util.DensityUtil;
import com.drabefen.manager.util.ScreenUtil;
import com.drabefen.manager.model.CameraDeviceController;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.VideoItem;
import com.drabefen.manager.model.VideoModel;
import com.drabefen.nativeapi.interfaces.MultiAvmp;
import com.drabefen.nativeapi.interfaces.VideoRenderManager;
import com.drabefen.nativeapi.interfaces.VideoRenderNotify;

import org.greenrobot.eventbus.EventBus;

/**
 * 提供一个单元窗口，可以展示一路视频.
 */
public class VideoScreenView extends FrameLayout {
    public final static String TAG = "VideoScreenView";

    //用于判断load是否完成。
    private boolean isVideoLoading = true;
    /**
     * Created once in initScreenView and reused across attaches; its back-reference to this view
     * is set in bindRemoteRender and cleared in closeRemoteNormal.
     */
    private RenderNotify renderNotify;
    //返回的渲染id
    private long finalRenderId;
    //用于判断视频窗口是否位于滚动区域
    private boolean isVideoInScrollView = false;


    /**
     * Created lazily by getMyHandler on the main looper and used only for the delayed surface
     * resize.
     */
    private Handler myHandler;



    /**
     * STATE_NONE holds before the first attach and after a detach, and both switch methods ignore
     * requests in it; STATE_START is set by an attach or a play, and STATE_PAUSE by a pause.
     */
    private enum VideoState {
        STATE_NONE,
        STATE_START,
        STATE_PAUSE;
    }

    /**
     * Static nested, so it reaches the view only through the explicit field below, which can be
     * nulled, and not through an implicit outer reference.
     */
    private static class RenderNotify implements VideoRenderNotify {
        VideoScreenView videoScreenView = null;

        /**
         * The notification is reposted to the main looper so the view changes in
         * notifyLoadingFinishByUserID run on the UI thread; each call creates a new Handler.
         */
        @Override
        public void onVideoRenderNotify(long userId, long renderId) {
            // 切换到主线程处理渲染回调。
            new Handler(Looper.getMainLooper()).post(() -> onVideoRenderInUIThread(userId, renderId));
        }

        /**
         * The field is read when the posted task runs, not when it is posted, so a callback queued
         * before closeRemoteNormal cleared the field is dropped.
         */
        void onVideoRenderInUIThread(long userId, long renderId) {
            if (videoScreenView != null) {
                videoScreenView.notifyLoadingFinishByUserID(userId, renderId);
            }
        }

        void setVideoScreenView(VideoScreenView videoScreenView) {
            this.videoScreenView = videoScreenView;
        }
    }

    private VideoState videoScreenState = VideoState.STATE_NONE;

    /**
     * 视频窗口显示的用户信息
     */
    private VideoItem videoInfo;
    /**
     * Kept from the constructor and used to build every child view.
     */
    public Context context;

    /**
     * 用来展示视频用户信息
     */
    private TextView infoTextView;
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 背景
     */
    private ImageView backgroundImageView;
    /**
     * Shares the full-size params object with the background image; it is added as a child only
     * for remote videos, by setLoadingImageViewOnOpen.
     */
    private ImageView loadingImageView;
    /**
     * Null until the first attach; each attach replaces it with a new SurfaceView, and detach
     * removes it from the layout but keeps the reference.
     */
    private SurfaceView surfaceView;

    /**
     * At this point the only child is the background image, so setVideoViewVisibility changes no
     * SurfaceView here and just makes the cell visible.
     */
    public VideoScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initScreenView();
        setVideoViewVisibility(VISIBLE);
    }

    public VideoScreenView(Context context) {
        this(context, null);
    }

    /**
     * Only the background image is added as a child here; the progress bar, loading image and
     * label are created now but added later by setLoadingImageViewOnOpen and setVideoUserInfo.
     */
    private void initScreenView() {
        initInfoTextView();

        // Black is the default; setBackgroundImageViewDrawable switches the color and drawable to
        // match scroll placement whenever layout params are set.
        setBackgroundColor(getResources().getColor(R.color.black));

        backgroundImageView = new ImageView(context);
        backgroundImageView.setBackgroundResource(R.drawable.video_default_big);

        // The same params object is shared by the background image and the loading image, so
        // changing its fields affects both.
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundImageView.setLayoutParams(videoParams);
        backgroundImageView.setVisibility(VISIBLE);

        addView(backgroundImageView);

        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams progressParms = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        progressParms.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParms);
        loadingImageView = new ImageView(context);
        loadingImageView.setBackgroundResource(R.drawable.video_loading);
        loadingImageView.setLayoutParams(videoParams);
        isVideoLoading = true;

        renderNotify = new RenderNotify();
    }

    /**
     * The label wraps its content, sits at the top with a 2 dp margin on the left and top, and
     * stays GONE until setVideoUserInfo shows it.
     */
    private void initInfoTextView() {
        infoTextView = new TextView(context);
        int margin = DensityUtil.dip2px(context, 2.0F);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.TOP;
        frameParams.setMargins(margin, margin, 0, 0);
        infoTextView.setLayoutParams(frameParams);

        int padding = DensityUtil.dip2px(context, 8.0F);
        infoTextView.setPadding(padding, margin, padding, margin);
        infoTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        infoTextView.setTextSize(12);
        infoTextView.setBackgroundResource(R.drawable.username_bg);
        infoTextView.setTextColor(context.getResources().getColor(R.color.textColorWhite));
        infoTextView.setSingleLine(true);
        infoTextView.setVisibility(GONE);

        // Middle ellipsizing keeps both the start of the name and the stream-number suffix visible
        // when the text is too long.
        infoTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * A null item is ignored and the view is left unchanged. The surface must exist before
     * bindRemoteRender, because the render is registered against it. Local users skip the render
     * and media receiving, since their camera preview starts in surfaceCreated. If receiving is
     * disabled, the method ends by pausing with isRight true, which moves the state from START to
     * PAUSE, hides the label and loading overlay, shrinks the surface to 1x1, and for remote users
     * also pauses receiving and rendering.
     */
    public void attachVideoInfoAndOpenVideo(VideoItem videoInfo) {
        if (videoInfo == null) {
            return;
        }
        Logger2.debug(TAG, "attachVideo");
        this.videoInfo = videoInfo;

        createSurfaceView();

        if (!this.videoInfo.isLocalUser()) {
            bindRemoteRender();
            setLoadingImageViewOnOpen();
        }

        videoScreenState = VideoState.STATE_START;
        setVideoUserInfo(videoInfo);
        backgroundImageView.setVisibility(INVISIBLE);

        if (!videoInfo.canReceiveVideo()) {
            pauseOrPlayVideo(true, true);
        }
    }

    /**
     * Must follow attachVideoInfoAndOpenVideo, because surfaceView is used here without a null
     * check. closeRemoteNormal runs first because it needs videoInfo, which is cleared at the end.
     */
    public void detachVideoInfoAndCloseVideo() {
        Logger2.info(TAG, "nickName = " + infoTextView.getText().toString() + "detachVideoInfo And Close");
        closeRemoteNormal();

        surfaceView.setVisibility(GONE);
        infoTextView.setVisibility(GONE);
        removeView(infoTextView);
        // removeView ignores a view that is not a child, so removing the loading image and
        // progress bar also works for local videos, which never added them.
        removeView(surfaceView);
        backgroundImageView.setVisibility(VISIBLE);
        removeView(loadingImageView);
        removeView(progressBar);
        removeView(infoTextView);

        videoScreenState = VideoState.STATE_NONE;
        videoInfo = null;
        // Resetting the hide flag means the next attach starts visible unless setHideFlag is
        // called again.
        isHide = false;
    }

    /**
     * Each attach builds a new SurfaceView with the application context. It starts at 1x1, and its
     * real size is applied later through setLayoutParams, onLayout or hideOrShowVideo. The holder
     * callback is what starts the camera preview, or rebinds and resumes the remote render, once
     * the surface exists.
     */
    private void createSurfaceView() {
        surfaceView = new SurfaceView(HstApplication.getContext());
        setSurfaceViewParams(true);
        infoTextView.setLayoutParams(getTextViewParams());
        surfaceView.setVisibility(VISIBLE);

        SurfaceHolder holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(surfaceCallback);

        // The big view (position 0, outside the scroll area) gets media overlay false and every
        // other view gets true, so the small windows' surfaces are layered above the big one's.
        if (isBigVideoView()) {
            surfaceView.setZOrderMediaOverlay(false);
        } else {
            surfaceView.setZOrderMediaOverlay(true);
        }
        addView(surfaceView);
    }

    /**
     * After every layout pass, unless receiving is disabled, the big or full-screen surface is
     * checked against its computed params and a resize is scheduled if they differ.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (isReceiveVideoDisable()) {
            return;
        }

        resetBigSurfaceViewParamsIfNeed();
    }

    /**
     * Every event goes to the detector, and returning true consumes it, so this view keeps getting
     * the rest of the gesture after ACTION_DOWN, which the detector needs to recognize taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * A field initializer runs after the superclass constructor, so getContext() is already valid
     * here. onSingleTapConfirmed fires only once a second tap has become impossible, so a double
     * tap does not also trigger onSingleClick.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleClick();
            return true;
        }
    });

    /**
     * Ignored when no video is attached or receiving is disabled. Otherwise it asks VideoModel for
     * the opposite state; for example, a window whose isFullScreen() is false requests true.
     */
    private void onDoubleClick() {
        if (videoInfo == null || isReceiveVideoDisable()) {
            return;
        }
        Logger2.info(TAG, "double click videoScreenView ready to set full screen = " + !videoInfo.isFullScreen());
        VideoModel.getInstance().setFullScreen(videoInfo, !videoInfo.isFullScreen());
    }

    /**
     * Checks run in this order: if receiving is disabled, event 217 is posted only outside the
     * scroll area; if the window is full screen, nothing happens; if it is outside the scroll
     * area, event 217 is posted; if it is inside, the video is moved with moveToSecond when
     * couldSwitchToBigVideo allows.
     */
    private void onSingleClick() {
        if (isReceiveVideoDisable()) {
            if (!isVideoInScrollView()) {
                Logger2.info(TAG, "click videoScreenView ready to show toolbar and video disable");
                EventBus.getDefault().post(new BaseDto(217));
            }
            return;
        }
        if (videoInfo != null && videoInfo.isFullScreen()) {
            return;
        }

        if (!isVideoInScrollView()) {
            Logger2.info(TAG, "click videoScreenView ready to show toolbar");
            EventBus.getDefault().post(new BaseDto(217));
            return;
        }

        if (couldSwitchToBigVideo()) {
            if (videoInfo.canReceiveVideo() || videoInfo.isLocalUser()) {
                VideoModel.getInstance().moveToSecond(videoInfo);
            }
        }
    }

    /**
     * True only in video layout and when the item is not at position 0, which is the slot
     * isBigVideoView treats as big.
     */
    private boolean couldSwitchToBigVideo() {
        return videoInfo != null && MeetingModel.getInstance().isVideoLayout() && videoInfo.getPosition() != 0;
    }

    /**
     * The callback target is set before the render is registered so that early render
     * notifications reach this view. The returned id is stored and then used by every later render
     * and receive call.
     */
    private void bindRemoteRender() {
        renderNotify.setVideoScreenView(this);
        finalRenderId = VideoRenderManager.getInstance().addRemoteRender(
            videoInfo.getUserId(), videoInfo.getMediaId(), surfaceView, renderNotify);
        VideoRenderManager.getInstance().setRemoteRenderWnd(finalRenderId, surfaceView, renderNotify);

        onOpenRemoteVideo();
    }

    /**
     * Needs an attached videoInfo, and it uses the render id from the latest bindRemoteRender; the
     * byte argument is passed through unchanged.
     */
    public void onOpenRemoteVideo() {
        MultiAvmp.getInstance().startRecvMedia(videoInfo.getUserId(),
            (byte) 2, videoInfo.getMediaId(), finalRenderId);
    }

    /**
     * Added after the surface, so the loading image and spinner come above it in child order;
     * isVideoLoading stays true until a matching render callback arrives.
     */
    private void setLoadingImageViewOnOpen() {
        addView(loadingImageView);
        addView(progressBar);
        loadingImageView.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        surfaceView.setVisibility(VISIBLE);
        infoTextView.setVisibility(VISIBLE);
        isVideoLoading = true;
    }

    /**
     * Local users have no render and no media receiving to stop. For remote users, receiving stops
     * before the render is removed, and the notifier is unhooked last so queued callbacks find no
     * view.
     */
    private void closeRemoteNormal() {
        if (videoInfo == null || videoInfo.isLocalUser()) {
            return;
        }

        MultiAvmp.getInstance().stopRecvMedia(videoInfo.getUserId(),
            (byte) 2, videoInfo.getMediaId());
        VideoRenderManager.getInstance().removeRemoteRender(finalRenderId);
        renderNotify.setVideoScreenView(null);
    }

    /**
     * The nickname falls back to empty when there is no user. The label is removed and added again
     * so it becomes the last child and is drawn above the surface and loading views. The suffix is
     * read from the field, which attach has already set to the same item.
     */
    @SuppressLint("SetTextI18n")
    private void setVideoUserInfo(VideoItem videoInfo) {
        String nickName = "";
        if (videoInfo.getVideoUser() != null) {
            nickName = videoInfo.getVideoUser().getNickName();
        }

        infoTextView.setText(nickName + infoTextViewSuffix());
        infoTextView.setVisibility(VISIBLE);

        if (infoTextView.getParent() != null) {
            this.removeView(infoTextView);
        }
        this.addView(infoTextView);
    }

    @SuppressLint("SetTextI18n")
    public void updateUserName(String name) {
        // The suffix comes from the current videoInfo, so after a detach only the bare name is
        // shown.
        infoTextView.setText(name + infoTextViewSuffix());
    }

    /**
     * A suffix appears only when the user has more than one video. It is the media id plus one:
     * for a user with two videos and media id 1, the label reads "name 2"; with a single video it
     * reads just "name".
     */
    private String infoTextViewSuffix() {
        if (videoInfo == null || videoInfo.getVideoUser() == null) {
            return "";
        }

        if (videoInfo.getVideoUser().getVideoList().size() <= 1) {
            return "";
        }

        return " " + (videoInfo.getMediaId() + 1);
    }

    /**
     * 设置远端用户的背景，从loading画面过渡到打开视频。
     *
     * @param backgroundColor 颜色值。
     */
    public void setRemoteVideoBackground(int backgroundColor) {
        // Does nothing for local video or before the first attach has created a surface.
        if (isLocalVideo() || surfaceView == null) {
            return;
        }

        surfaceView.setBackgroundColor(backgroundColor);
    }

    /**
     * 渲染回调后，结束当前窗口的loading显示。
     * @param userId 渲染回调的用户id。
     * @param renderId 渲染回调的渲染id。
     */
    public void notifyLoadingFinishByUserID(long userId, long renderId) {
        // All four checks must pass. Once isVideoLoading is false, repeated callbacks are ignored,
        // and the render id check drops callbacks for a render from an earlier attach. The
        // transparent background then lets the rendered frames show through.
        if (isVideoLoading && videoInfo != null && userId == videoInfo.getUserId() && renderId == finalRenderId) {
            isVideoLoading = false;
            loadingImageView.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);

            setRemoteVideoBackground(Color.TRANSPARENT);
        }
    }


    //是否隐藏视频
    private boolean isHide = false;

    /**
     * 隐藏或者显示视频。
     * @param isHide 是否隐藏。
     */
    public void hideOrShowVideo(boolean isHide) {
        // The parameter shadows the isHide field, and this method never writes the field; only
        // setHideFlag and detach do.
        if (surfaceView == null) {
            return;
        }

        // 视频接收被禁止时，视频应该被隐藏
        if (!isHide && !isReceiveVideoDisable()) {
            // Only width and height are compared and margins are ignored. Skipping identical
            // params avoids the layout request that setLayoutParams triggers.
            ViewGroup.LayoutParams surfaceParams = computeSurfaceViewParams();
            ViewGroup.LayoutParams currentViewParams = surfaceView.getLayoutParams();
            if (surfaceParams.height == currentViewParams.height &&
                surfaceParams.width == currentViewParams.width) {
                // 两者尺寸相等的时候，不需要重新设置 SurfaceView 尺寸
            } else {
                //重新设置SurfaceView的尺寸
                surfaceView.setLayoutParams(surfaceParams);
            }
        } else {
            // Hiding, or disabled receiving, shrinks the surface to 1x1 at once.
            setSurfaceViewParams(true);
        }
    }

    /**
     * 暂停或播放视频。
     *
     * @param pauseFlag true-暂停，false-播放
     */
    public void pauseOrPlayVideo(boolean pauseFlag, boolean isRight) {
        // isRight controls two things on pause: whether the label is hidden (true) or stays
        // visible (false), and whether the surface shrinks to 1x1 (true) or gets its computed size
        // (false).
        if (videoInfo == null) {
            return;
        }

        //本地视频操作
        if (isLocalVideo()) {
            switchLocalVideo(pauseFlag, isRight);
        } else {
            switchRemoteVideo(pauseFlag, isRight);
        }
    }

    /**
     * Local video makes no media calls, only view and state changes. Requests before an attach are
     * ignored, and play is ignored while receiving is disabled.
     */
    private void switchLocalVideo(boolean pauseFlag, boolean isRight) {
        if (videoScreenState == VideoState.STATE_NONE) {
            return;
        } else if (!pauseFlag && !videoInfo.canReceiveVideo()) {
            return;
        }

        Logger2.info(TAG, "localUser nickName = " + infoTextView.getText().toString()
            + " pause = " + pauseFlag);

        setViewStateWithPause(pauseFlag, isRight);

        backgroundImageView.setVisibility(videoInfo.canReceiveVideo() ? INVISIBLE : VISIBLE);
    }

    /**
     * Remote control runs only on a real transition: a pause from START or a play from PAUSE. A
     * pause from PAUSE skips the media calls but still refreshes the views, and a play from START
     * changes nothing here except the visibility settings below.
     */
    private void switchRemoteVideo(boolean pauseFlag, boolean isRight) {
        if (videoScreenState == VideoState.STATE_NONE) {
            return;
        } else if (!pauseFlag && !videoInfo.canReceiveVideo()) {
            return;
        }

        boolean needControlRemote = pauseFlag ? (videoScreenState == VideoState.STATE_START) :
            (videoScreenState == VideoState.STATE_PAUSE);

        if (needControlRemote) {
            controlRemoteVideoByPauseState(pauseFlag);

            setViewStateWithPause(pauseFlag, isRight);
        } else if (pauseFlag) {
            setViewStateWithPause(true, isRight);
        }

        // When receiving is disabled, the background covers the cell and the label and loading
        // overlay are hidden regardless of isRight.
        backgroundImageView.setVisibility(videoInfo.canReceiveVideo() ? INVISIBLE : VISIBLE);
        if (!videoInfo.canReceiveVideo()) {
            infoTextView.setVisibility(INVISIBLE);
            loadingImageView.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Hidden or disabled surfaces, and any surface that is not full screen, get media overlay
     * false; only a visible full-screen surface gets true.
     */
    public void updateVideoZOrder() {
        if (surfaceView == null) {
            return;
        }

        if (isHide || isReceiveVideoDisable()) {
            surfaceView.setZOrderMediaOverlay(false);
            return;
        }

        if (isFullVideoView()) {
            surfaceView.setZOrderMediaOverlay(true);
        } else {
            surfaceView.setZOrderMediaOverlay(false);
        }
    }

    /**
     * 远端用户打开或关闭视频。
     *
     * @param pauseFlag true-暂停，false-播放
     */
    private void controlRemoteVideoByPauseState(boolean pauseFlag) {
        // Needs an attached videoInfo, because pauseRecvMedia reads it without a check. The
        // display mode is refreshed between the receive pause and the render pause.
        pauseRecvMedia(pauseFlag);
        setRemoteVideoDisplayMode(getDisplayMode());
        pauseRemoteRender(pauseFlag);

        Logger2.debug(TAG, "nickName = " + infoTextView.getText().toString() + " pause = " + pauseFlag);
    }

    /**
     * The state is updated first, then visibility, then the surface size chosen by isRight.
     */
    private void setViewStateWithPause(boolean pauseFlag, boolean isRight) {
        setVideoScreenState(pauseFlag);
        setViewsVisibleState(pauseFlag, isRight);
        setSurfaceViewParams(isRight);
    }

    /**
     * Pausing clears isVideoLoading, so later render callbacks no longer change the overlay.
     * Playing shows the loading overlay again until the next matching render callback hides it.
     */
    private void setViewsVisibleState(boolean pauseFlag, boolean isRight) {
        if (pauseFlag) {
            isVideoLoading = false;
            loadingImageView.setVisibility(INVISIBLE);
            infoTextView.setVisibility(isRight ? INVISIBLE : VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        } else {
            isVideoLoading = true;
            loadingImageView.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            infoTextView.setVisibility(VISIBLE);
            infoTextView.setLayoutParams(getTextViewParams());
        }
    }

    private void setVideoScreenState(boolean pauseFlag) {
        videoScreenState = pauseFlag ? VideoState.STATE_PAUSE : VideoState.STATE_START;
    }

    /**
     * Leaving the scroll area sets the immediate-reset flag, so the next
     * setSurfaceViewParams(false) computes the real size instead of shrinking the surface.
     */
    public void setVideoInScrollView(boolean videoInScrollView) {
        isVideoInScrollView = videoInScrollView;
        if (!isVideoInScrollView) {
            isRestVideoParamNow = true;
        }
    }

    /**
     * Big means position 0 and outside the scroll area; a full-screen item is handled separately
     * by isFullVideoView.
     */
    public boolean isBigVideoView() {
        return videoInfo != null && videoInfo.getPosition() == 0 && !isVideoInScrollView;
    }

    public boolean isFullVideoView() {
        return videoInfo != null && videoInfo.isFullScreen();
    }

    public boolean isVideoInScrollView() {
        return isVideoInScrollView;
    }

    public boolean isLocalVideo() {
        return videoInfo != null && videoInfo.isLocalUser();
    }

    public VideoItem getVideoInfo() {
        return videoInfo;
    }

    /**
     * True only before the first attach, because detach removes the surface from the layout
     * without nulling the reference.
     */
    public boolean isEmptySurfaceView() {
        return surfaceView == null;
    }

    /**
     * surfaceChanged only logs, so a size change alone does not reconfigure the render or the
     * preview.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger2.debug(TAG, "surfaceCreated");
            dealSurfaceCreate(holder);
        }


        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Logger2.debug(TAG, "surfaceChanged, width = " + width + ", height = " + height);
        }


        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            //当前 SurfaceView 销毁时，暂停渲染。
            Logger2.debug(TAG, "surfaceDestroyed");
            dealSurfaceDestroy();
        }
    };

    /**
     * 在surface销毁时，暂停远端渲染，本地视频则清空预览窗口。
     */
    private void dealSurfaceDestroy() {
        if (!isLocalVideo()) {
            if (videoInfo != null && finalRenderId > 0) {
                pauseRemoteRender(true);
                setRemoteVideoDisplayMode(getDisplayMode());
            }
        } else {
            CameraDeviceController.getInstance().startPreview(null);
        }

        if (infoTextView != null) {
            Logger2.info(TAG, "nickName = "
                    + infoTextView.getText().toString() + " surfaceDestroy paused");
        }
        backgroundImageView.setVisibility(VISIBLE);
        loadingImageView.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        isVideoLoading = true;
    }

    /**
     * surface创建完成后，判断视频流是依然处于暂停状态，还不是，需要控制底层的流和前端设置。
     * @param holder 用于选择Screen窗口。
     */
    private void dealSurfaceCreate(SurfaceHolder holder) {
        if (videoInfo == null) {
            return;
        }
        if (infoTextView != null) {
            Logger2.info(TAG, "nickName = "
                    + infoTextView.getText().toString() + " SurfaceCreate");
        }

        // surface创建后隐藏背景图。
        if (videoInfo.canReceiveVideo()) {
            backgroundImageView.setVisibility(INVISIBLE);
        }

        if (isLocalVideo()) {
            // 本地视频：设置预览窗口
            CameraDeviceController.getInstance().startPreview(holder);
        } else {

            setRemoteRenderWnd();

            int displayMode = getDisplayMode();

            Logger2.warn(TAG, "dealSurfaceCreate getDisplayMode :"
                    + videoInfo.getVideoUser().getNickName() + ", mode = " + displayMode);

            setRemoteVideoDisplayMode(displayMode);

            pauseRemoteRender(false);
        }

        if (!this.videoInfo.canReceiveVideo() || this.isHide) {
            // 禁止接收视频或隐藏时，按暂停处理
            if (!isLocalVideo()) {
                controlRemoteVideoByPauseState(true);
            }
            setViewsVisibleState(true, true);
            setVideoScreenState(true);
            if (this.isHide) {
                setSurfaceViewParams(true);
            }
            return;
        }

        // 暂停状态下保持远端视频暂停
        if (videoScreenState == VideoState.STATE_PAUSE && !isLocalVideo()) {
            controlRemoteVideoByPauseState(true);
            isVideoLoading = false;
            loadingImageView.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }
    }


    /**
     * Needs an attached videoInfo; the byte argument is the same one passed to start and stop
     * receiving.
     */
    private void pauseRecvMedia(boolean isPause) {
        MultiAvmp.getInstance().pauseRecvMedia(videoInfo.getUserId(),
            (byte) 2, videoInfo.getMediaId(), isPause);
    }

    private void pauseRemoteRender(boolean isPause) {
        if (videoInfo != null) {
            VideoRenderManager.getInstance().pauseRender(finalRenderId, isPause);
        }
    }

    /**
     * Applied only after a render id has been assigned and a surface exists, so calls made before
     * bindRemoteRender are skipped.
     */
    private void setRemoteVideoDisplayMode(int mode) {
        if (videoInfo != null && surfaceView != null && finalRenderId > 0) {
            VideoRenderManager.getInstance().setRemoteRenderDisplayMode(finalRenderId, mode);
        }
    }

    /**
     * Rebinds the current surface, which is needed after each surface recreation because the old
     * surface is gone.
     */
    public void setRemoteRenderWnd() {
        VideoRenderManager.getInstance().setRemoteRenderWnd(finalRenderId, surfaceView, renderNotify);
    }

    /**
     * For local video, VideoHelper gets the camera preview size adjusted for this item; for remote
     * video, it gets null. The display mode and this container are passed as well.
     */
    private ViewGroup.LayoutParams computeSurfaceViewParams() {
        return VideoHelper.computeSurfaceViewParam(
            isLocalVideo() ? VideoHelper.adjustCameraSize(getContext(), videoInfo,
                CameraDeviceController.getInstance().getPreviewSize()) : null, getDisplayMode(), this);
    }

    /**
     * Returns 3 for a big or full-screen window and 2 otherwise; the value goes unchanged to the
     * remote render and to VideoHelper.
     */
    private int getDisplayMode() {
        if (isBigVideoView() || isFullVideoView()) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Changes and returns the label's own params object, so the gravity and margins set in
     * initInfoTextView are kept and only the size is reset to wrap content.
     */
    private ViewGroup.LayoutParams getTextViewParams() {
        ViewGroup.LayoutParams params = infoTextView.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Inside the scroll area, the spinner is a square one fifth of the given width; for example, a
     * width of 300 gives 60x60. Outside it, the base is the screen width on tablets and the screen
     * height otherwise, so a 1920-pixel height gives 384x384. Integer division truncates the
     * result.
     */
    private ViewGroup.LayoutParams getProgressBarParams(ViewGroup.LayoutParams params) {

        FrameLayout.LayoutParams frameLayoutParams;
        if (isVideoInScrollView) {
            frameLayoutParams = new FrameLayout.LayoutParams(params.width / 5, params.width / 5);
        } else {
            int windowsLength = ScreenUtil.isTablet(context) ? ScreenUtil.getScreenWidth(context) : ScreenUtil
                    .getScreenHeight(context);

            frameLayoutParams = new FrameLayout.LayoutParams(windowsLength / 5,
                                                             windowsLength / 5);
        }

        frameLayoutParams.gravity = Gravity.CENTER;

        return frameLayoutParams;
    }

    /**
     * Scroll-area windows use the small placeholder on a colored background, and all other windows
     * use the big placeholder on black.
     */
    private void setBackgroundImageViewDrawable() {
        if (isVideoInScrollView) {
            this.setBackgroundColor(getResources().getColor(R.color.textcolor_3D5174));
            backgroundImageView.setBackgroundResource(R.drawable.video_default_small);
        } else {
            this.setBackgroundColor(getResources().getColor(R.color.black));
            backgroundImageView.setBackgroundResource(R.drawable.video_default_big);
        }
    }

    /**
     * 设置当前 VideoScreenView 及其 SurfaceView 子视图的显隐。
     *
     * @param visibility 显隐标志位。
     */
    private void setVideoViewVisibility(int visibility) {
        int childCount = getChildCount();
        this.setVisibility(visibility);
        int index = 0;
        while (index < childCount) {
            if (getChildAt(index) instanceof SurfaceView) {
                getChildAt(index).setVisibility(visibility);
            }
            index++;
        }
    }

    /**
     * When false while the window is in the scroll area, setSurfaceViewParams(false) shrinks the
     * surface to 1x1 instead of computing its size.
     */
    private boolean isRestVideoParamNow = true;

    public void setRestVideoParamNow(boolean isRestVideoParamNow) {
        this.isRestVideoParamNow = isRestVideoParamNow;
    }

    /**
     * Child View 设置LayoutParams参数。
     * <p> ProgressBar 高宽设置为容器的 1/5；
     * <p> infoTextView 重设参数；可接收视频时 surfaceView 重设参数
     *
     * @param params FrameLayout.LayoutParams 参数。
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (infoTextView != null) {
            infoTextView.setLayoutParams(getTextViewParams());
        }
        setBackgroundImageViewDrawable();
        if (progressBar != null) {
            progressBar.setLayoutParams(getProgressBarParams(params));
        }

        if (videoInfo == null || !videoInfo.canReceiveVideo()) {
            return;
        }

        setSurfaceViewParams(false);
    }

    /**
     * There are three outcomes: true shrinks the surface to 1x1 at once; false in the scroll area
     * without the immediate-reset flag also shrinks it to 1x1; otherwise the computed params are
     * applied.
     */
    public void setSurfaceViewParams(boolean isRightAway) {
        if (surfaceView == null) {
            return;
        }

        if (isRightAway) {
            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            return;
        }

        if (!isRestVideoParamNow && isVideoInScrollView) {
            int width = surfaceView.getLayoutParams().width;
            int height = surfaceView.getLayoutParams().height;
            Logger2.debug(TAG, "isDelayRest, cur = " + width + " " + height);

            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            return;
        }

        Logger2.debug(TAG, "isRestVideoParamNow" + isRestVideoParamNow);
        Logger2.debug(TAG, "isVideoInScrollView" + isVideoInScrollView);

        // 立即重设 surfaceView 的尺寸
        Logger2.debug(TAG, "resetNow");

        Logger2.debug(TAG, "resetNow:" + computeSurfaceViewParams().width + "resetNow:"
                        + computeSurfaceViewParams().height);

        surfaceView.setLayoutParams(computeSurfaceViewParams());
    }

    /**
     * Only stores the flag; it takes effect at the next surfaceCreated, updateVideoZOrder or
     * detach.
     */
    public void setHideFlag(boolean isHide) {
        this.isHide = isHide;
    }

    /**
     * 大窗口或全屏窗口可接收视频时，若 SurfaceView 的 LayoutParams
     * （宽高及上下左右边距）与计算结果不一致，则延迟重设。
     */
    public void resetBigSurfaceViewParamsIfNeed() {

        if (surfaceView != null && (isBigVideoView() || isFullVideoView())) {

            if (isReceiveVideoDisable()) {
                return;
            }

            FrameLayout.LayoutParams preferLp = (FrameLayout.LayoutParams) computeSurfaceViewParams();
            FrameLayout.LayoutParams sfvLp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

            if (preferLp.height == sfvLp.height &&
                preferLp.width == sfvLp.width &&
                preferLp.leftMargin == sfvLp.leftMargin &&
                preferLp.topMargin == sfvLp.topMargin &&
                preferLp.rightMargin == sfvLp.rightMargin &&
                preferLp.bottomMargin == sfvLp.bottomMargin) {
                return;
            }

            resetSurfaceViewParamsDelayIfSdk17(preferLp);
        }
    }

    private boolean isReceiveVideoDisable() {
        return videoInfo != null && !videoInfo.canReceiveVideo();
    }

    /**
     * The resize runs 50 ms later instead of inside onLayout, and it is applied to whichever
     * surface is current at that time, provided one exists.
     */
    private void resetSurfaceViewParamsDelayIfSdk17(FrameLayout.LayoutParams preferLp) {
        getMyHandler().postDelayed(() -> {
            if (surfaceView != null) {
                surfaceView.setLayoutParams(preferLp);
            }
        }, 50);
    }

    /**
     * Reusing one main-looper handler means delayed resizes post to the same queue as the render
     * callbacks.
     */
    private Handler getMyHandler() {
        if (myHandler == null) {
            myHandler = new Handler(Looper.getMainLooper());
        }
        return myHandler;
    }
}
