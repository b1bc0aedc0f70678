/*
 * Keeps a list of video views in step with the VideoModel's item list and reports each change to a
 * VideoScreenChangeListener. The constructor registers for model notifications, opens the front
 * camera when needed, listens for nickname updates and creates four empty views plus a separate
 * preview view for the local user. update() merges the event's item list into videoInfos through
 * copyVideoInfoList, then dispatches by event type to handlers that fill, empty, reorder or
 * enlarge views. Index 0 of videoScreenViews is served as the big view and the rest as the scroll
 * area, while the layout methods trim empty views and pad back to one, three or four. releaseObj
 * undoes the constructor's registrations and camera setup.
 */
package com.drabefen.fastmeetingcloud.presenter;

import android.content.Context;
import android.hardware.Camera;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.model.ReceiveDataRules;
import com.drabefen.fastmeetingcloud.util.MeetingUtils;
import com.drabefen.fastmeetingcloud.util.ToastUtils;
import com.drabefen.fastmeetingcloud.view.VideoScreenView;
import com.drabefen.log.Logger2;
import com.drabefen.manager.model.CameraDeviceController;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.MeetingUser;
import com.drabefen.manager.model.UserHelper;
import com.drabefen.manager.model.SessionManager;
import com.drabefen.manager.model.VideoItem;
import com.drabefen.manager.model.VideoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VideoController implements CameraDeviceController.PreviewSizeListener, Observer {

    private static final String TAG = "VideoController";

    private Context context;
    private SessionManager userModel;
    private VideoModel videoModel;

    /**
     * Latest item list from the model, replaced by a new list on every update; checkVideoPosition
     * uses its order as the target order of the views.
     */
    private List<VideoItem> videoInfos = new ArrayList<>();
    /**
     * Views placed in the layout; a view whose getVideoInfo() is null is an empty slot, and index
     * 0 is what getBigVideoScreenView returns.
     */
    private ArrayList<VideoScreenView> videoScreenViews = new ArrayList<>();
    /**
     * Scratch list reused by removeEmptyVideoScreenView and cleared at the start of each call.
     */
    private ArrayList<VideoScreenView> emptyScreenViews = new ArrayList<>();

    /**
     * Local item and its own preview view, kept outside videoScreenViews so layout callbacks never
     * include them; onVideoAdd detaches the preview when the local item gets a slot and
     * onVideoRemove reattaches it.
     */
    private VideoItem localVideoInfo;
    private VideoScreenView localVideoScreenView;

    private VideoScreenChangeListener videoChangeListener;

    private UserHelper.UserStateUpdateListener nickNameChangedListener;

    /**
     * Each value is the smallest number of views the layout keeps; onVideoRemove pads back up to
     * it.
     */
    private enum LayoutMark {
        CultivateLayoutOne(1),CultivateLayoutThree(3),VideoLayoutFour(4);

        private int value = 0;
        LayoutMark(int value) {
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Starts at four, matching the four views the constructor creates.
     */
    private LayoutMark layoutMark = LayoutMark.VideoLayoutFour;

    /**
     * Callbacks run synchronously from update() and from the layout methods, on whatever thread
     * calls them.
     */
    public interface VideoScreenChangeListener {
        void onVideoScreenAdd(VideoScreenView videoScreenView);
        void onVideoScreenRemove(VideoScreenView videoScreenView);
        void onVideoFullScreen(VideoScreenView videoScreenView);
        void onVideoPositionChange(List<VideoScreenView> videoScreenViews);
        void onVideoRecStateChanged(boolean canReceive, List<VideoScreenView> videoScreenViews);
    }

    public VideoController(Context context) {
        this.context = context;
        userModel = SessionManager.getInstance();
        videoModel = VideoModel.getInstance();
        videoModel.addObserver(this);

        // When the camera fails to connect, the failure is only shown as a toast; the preview-size
        // listener and placeholder flag are still set. The placeholder is sent when video
        // reception is disabled.
        if (MeetingUtils.isNeedOpenCamera()) {
            int ret = CameraDeviceController.getInstance()
                    .openFrontCamera(this.context);
            if (ret == CameraDeviceController.ERROR_CONNECT) {
                ToastUtils.longToast(R.string.open_camera_failed);
            }
            CameraDeviceController.getInstance().setPreviewSizeListener(this);
            CameraDeviceController.getInstance().setSendPlaceholder(!ReceiveDataRules.isReceiveVideoEnable());
        }

        nickNameChangedListener = getNickNameChangedListener();
        userModel.addUserStateListener(nickNameChangedListener);

        // Four empty views are pre-created to fill the default four-screen layout before any item
        // arrives.
        for (int i = 0; i < 4; i++) {
            VideoScreenView videoScreenView = new VideoScreenView(this.context);
            videoScreenViews.add(videoScreenView);
        }

        localVideoScreenView = new VideoScreenView(this.context);
        initLocalVideoScreenView();
    }

    /**
     * Needs localVideoScreenView assigned first; the preview is made non-clickable.
     */
    private void initLocalVideoScreenView() {
        createLocalVideoInfo();
        localVideoScreenView.attachVideoInfoAndOpenVideo(localVideoInfo);
        localVideoScreenView.setClickable(false);
    }

    private void createLocalVideoInfo() {
        localVideoInfo = new VideoItem();
        videoModel.initVideoItem(localVideoInfo);
    }

    /**
     * The listener matches views by user id only, so every view of that user is renamed; the scan
     * stops at the first empty view it meets.
     */
    private UserHelper.UserStateUpdateListener getNickNameChangedListener() {
        // 1024 为昵称变更的状态标志
        return new UserHelper.UserStateUpdateListener(1024,
                UserHelper.UserStateUpdateListener.ThreadMode.MAIN) {
            @Override
            public void onUserStateUpdate(int status, MeetingUser meetingUser,
                                          MeetingUser[] meetingUserArray) {
                for (VideoScreenView videoScreenView : videoScreenViews) {
                    if (videoScreenView.getVideoInfo() == null) {
                        break;
                    }
                    if (videoScreenView.getVideoInfo().getUserId() == meetingUser.getUserId()) {
                        videoScreenView.updateUserName(meetingUser.getNickName());
                    }
                }
            }
        };
    }

    /**
     * Builds the new cached list in the order of vInfos. Each incoming item that equals a cached
     * one is stored as the result of copyTo on that cached item, unmatched items are stored as
     * received, and cached items missing from vInfos drop out. For example, cached [A, B] and
     * incoming [B, C] give [B.copyTo(cachedB), C].
     */
    private VideoItem copyVideoInfoList(List<VideoItem> vInfos, VideoItem oldVideoInfo) {
        boolean isChange;
        List<VideoItem> localVideoInfos = new ArrayList<VideoItem>();
        for (VideoItem videoInfo : vInfos) {
            isChange = false;
            for (VideoItem cInfo : videoInfos) {
                // The event item is passed through copyTo whenever a visited cached item equals
                // it, so the returned item corresponds to the merged entry; this check can run on
                // several outer passes.
                if (cInfo.equals(oldVideoInfo)) {
                    oldVideoInfo = oldVideoInfo.copyTo(cInfo);
                }
                if (videoInfo.equals(cInfo)) {
                    localVideoInfos.add(videoInfo.copyTo(cInfo));
                    isChange = true;
                    break;
                }
            }
            if (!isChange) {
                localVideoInfos.add(videoInfo);
            }
        }
        videoInfos = localVideoInfos;
        return oldVideoInfo;
    }

    @Override
    public void update(Observable observable, Object object) {
        // The cast assumes the model only ever notifies with a VideoNotifyEvent; any other
        // argument throws ClassCastException.
        VideoModel.VideoNotifyEvent videoNotifyEvent = (VideoModel.VideoNotifyEvent) object;
        VideoItem videoInfo = videoNotifyEvent.getItem();
        // With no cached items yet, the event's list is taken as is and no merge is needed.
        if (videoInfos == null || videoInfos.size() == 0) {
            videoInfos = videoNotifyEvent.getItems();
        } else {
            videoInfo = copyVideoInfoList(videoNotifyEvent.getItems(), videoInfo);
        }
        switch (videoNotifyEvent.getType()) {
            case VIDEO_ADD:
                onVideoAdd(videoInfo);
                break;
            case VIDEO_REMOVE:
                onVideoRemove(videoInfo);
                break;
            case VIDEO_CHANGE_POS:
                onVideoPositionChange();
                break;
            case VIDEO_FULL_SCREEN:
                onVideoFullScreen(videoInfo);
                break;
            case VIDEO_UPDATE_RECEIVE_STATE:
                // Reception state is read from the event's own item.
                onVideoUpdateReceiveState(videoInfo.canReceiveVideo());
                break;
            case VIDEO_OPEN_RENDER:
                onOpenRemoteVideo(videoInfo);
                break;
            default:
                break;
        }
        // Dumps the merged list after each event for debugging.
        Logger2.debug(TAG, "==========================");
        for (VideoItem info : videoInfos) {
            Logger2.debug(TAG, info.toString());
        }
    }

    /**
     * Finds the first view holding an item equal to the event item; without one, the event is
     * logged and ignored.
     */
    private void onOpenRemoteVideo(VideoItem videoInfo) {
        VideoScreenView screenView = null;
        for (VideoScreenView videoScreenView : videoScreenViews) {
            VideoItem information = videoScreenView.getVideoInfo();
            if (information != null) {
                if (information.equals(videoInfo)) {
                    screenView = videoScreenView;
                    break;
                }
            }
        }
        if (screenView == null) {
            Logger2.error("testing", "shit!!!!!!");
            return;
        }
        screenView.onOpenRemoteVideo();
    }

    private void onVideoAdd(VideoItem videoInfo) {
        VideoScreenView addVideoView = null;
        // While views are at least as many as items, an existing view is reused: the first empty
        // one, or the view at the item's position when none is empty; a position outside the
        // views (-1 for the local item) takes the nearest view. With more items than views, a new
        // view is appended instead.
        if (videoScreenViews.size() >= videoInfos.size()) {
            int position = Math.min(Math.max(videoInfo.getPosition(), 0), videoScreenViews.size() - 1);
            addVideoView = videoScreenViews.get(position);
            if (addVideoView != null) {
                for (VideoScreenView videoScreenView : videoScreenViews) {
                    VideoItem info = videoScreenView.getVideoInfo();
                    if (info == null) {
                        addVideoView = videoScreenView;
                        break;
                    }
                }
            }
        } else {
            addVideoView = new VideoScreenView(context);
            videoScreenViews.add(addVideoView);
        }

        // Only an empty view receives the item; when no view was empty, the view at the item's
        // position keeps its current item and is still reported as added.
        if (addVideoView != null) {
            if (addVideoView.getVideoInfo() == null) {
                addVideoView.attachVideoInfoAndOpenVideo(videoInfo);
            }
        }

        // While some item is full screen, positions are not reported and the added view is paused
        // instead.
        if (videoChangeListener != null && addVideoView != null) {
            videoChangeListener.onVideoScreenAdd(addVideoView);
            if (!videoModel.hasFullScreenItem()) {
                videoChangeListener.onVideoPositionChange(videoScreenViews);
            } else {
                addVideoView.pauseOrPlayVideo(true, true);
            }
        }
        // Once the local user has a slot, the separate preview is closed and localVideoInfo points
        // at the event item.
        if (videoInfo.isLocalUser()) {
            localVideoScreenView.detachVideoInfoAndCloseVideo();
            CameraDeviceController.getInstance().setFrontCamera(true);
            localVideoInfo = videoInfo;
        }
        Logger2.debug(TAG, "videoScreenViews size : " + videoScreenViews.size());
    }

    /**
     * Matches a view by both user id and media id, so one user's other streams stay in place.
     */
    private void onVideoRemove(VideoItem videoInfo) {
        for (VideoScreenView videoScreenView : videoScreenViews) {
            if (videoScreenView.getVideoInfo() == null) {
                continue;
            }
            if ((videoScreenView.getVideoInfo().getUserId() == videoInfo.getUserId())
                    && (videoScreenView.getVideoInfo().getMediaId() == videoInfo.getMediaId())) {
                videoScreenView.detachVideoInfoAndCloseVideo();
                // Removing from the list inside the for-each is followed at once by break;
                // continuing the iteration would throw ConcurrentModificationException.
                videoScreenViews.remove(videoScreenView);
                if (videoChangeListener != null) {
                    videoChangeListener.onVideoScreenRemove(videoScreenView);
                    if (!videoModel.hasFullScreenItem()) {
                        videoChangeListener.onVideoPositionChange(videoScreenViews);
                    }
                }
                break;
            }
        }
        // Pads one empty view at most. For example, in the four-screen layout with four views,
        // removing one leaves three, so one empty view is added back.
        if (videoScreenViews.size() < layoutMark.getValue()) {
            addVideoScreenViews(1);
        }
        // The removed local item goes back to the separate preview view.
        if (videoInfo.isLocalUser()) {
            localVideoScreenView.attachVideoInfoAndOpenVideo(videoInfo);
        }
        Logger2.debug(TAG, "videoScreenViews size : " + videoScreenViews.size());
    }

    private void onVideoPositionChange() {
        checkVideoPosition();
        if (videoChangeListener != null && !videoModel.hasFullScreenItem()) {
            videoChangeListener.onVideoPositionChange(videoScreenViews);
        }
        for (VideoScreenView videoScreenView : videoScreenViews) {
            if (videoScreenView.getVideoInfo() != null) {
                Logger2.debug(TAG, "videoScreenView : getVideoInfo: " + videoScreenView.getVideoInfo().toString());
            }
        }
    }

    /**
     * Reorders views so that view i holds item i. Indices where the item or the view's item is
     * null are skipped, so empty views keep their place. For example, items [A, B] with views [B,
     * A]: at index 0 the view holds B, A is found at index 1 and moved to index 0, giving [A, B].
     * A move keeps the list size unchanged.
     */
    private void checkVideoPosition() {
        // Works on a copy, so the cached list is not changed while views move.
        List<VideoItem> videoInfos = new ArrayList<>();
        videoInfos.addAll(this.videoInfos);

        int videoMark = 0;
        for (;videoMark<videoInfos.size() && videoMark < videoScreenViews.size();videoMark++) {
            VideoItem videoInfo = videoInfos.get(videoMark);
            VideoScreenView videoScreenView = videoScreenViews.get(videoMark);
            if (videoInfo == null || videoScreenView.getVideoInfo() == null) {
                continue;
            }
            if ((videoInfo.getUserId() != videoScreenView.getVideoInfo().getUserId()
                    || videoInfo.getMediaId() != videoScreenView.getVideoInfo().getMediaId())) {
                int otherMark = 0;
                for (;otherMark < videoInfos.size() && otherMark < videoScreenViews.size();otherMark++) {
                    VideoScreenView otherVideoScreenView = videoScreenViews.get(otherMark);
                    if (otherVideoScreenView == null || otherVideoScreenView.getVideoInfo() == null) {
                        continue;
                    }
                    if ((otherVideoScreenView.getVideoInfo().getUserId() == videoInfos.get(videoMark).getUserId())
                            && (otherVideoScreenView.getVideoInfo().getMediaId() == videoInfos.get(videoMark).getMediaId())) {
                        videoScreenViews.add(videoMark,videoScreenViews.remove(otherMark));
                        Logger2.debug(TAG, otherMark + "--------->" + videoMark);
                    }
                }
            }
        }
    }

    private void onVideoFullScreen(VideoItem videoInfo) {
        // 不能接收视频时，取消当前大画面
        if (!videoInfo.canReceiveVideo() && videoInfo.isFullScreen()) {
            videoModel.setFullScreen(videoInfo, false);
            return;
        }
        // Without a listener or a matching view, the event does nothing beyond the check above.
        VideoScreenView videoScreenView = findVideoViewByVideoInfo(videoInfo);
        if (videoChangeListener != null && videoScreenView != null) {
            videoChangeListener.onVideoFullScreen(videoScreenView);
            // The view changing size is always resumed, whether it enters or leaves full screen.
            videoScreenView.pauseOrPlayVideo(false, false);
            // Only leaving full screen restores the order and reports positions; entering leaves
            // positions unreported.
            if (!videoInfo.isFullScreen()) {
                checkVideoPosition();
                videoChangeListener.onVideoPositionChange(videoScreenViews);
            }
        }
    }

    private void onVideoUpdateReceiveState(boolean canReceive) {
        // Audio-only meetings ignore reception changes entirely.
        if (!MeetingModel.getInstance().isAudioOnly()) {
            CameraDeviceController.getInstance().setSendPlaceholder(!canReceive);

            if (!canReceive) {
                // 不能接收视频时，关闭大视频
                VideoScreenView bigView = getFullScreenView();
                // The full-screen item is cleared only when a listener is set.
                if (bigView != null && videoChangeListener != null) {
                    videoModel.setFullScreen(bigView.getVideoInfo(), false);
                }
            }

            // 通知所有视频接收状态的变化
            if (videoChangeListener != null) {
                videoChangeListener.onVideoRecStateChanged(canReceive, videoScreenViews);
            }
        }
    }

    /**
     * Returns the first view whose item equals the given one, or null.
     */
    private VideoScreenView findVideoViewByVideoInfo(VideoItem videoInfo) {
        for (VideoScreenView videoScreenView : videoScreenViews) {
            VideoItem info = videoScreenView.getVideoInfo();
            if (info != null && info.equals(videoInfo)) {
                return videoScreenView;
            }
        }
        return null;
    }

    /**
     * Returns the first view whose item is full screen, or null when none is.
     */
    private VideoScreenView getFullScreenView() {
        for (VideoScreenView view : videoScreenViews) {
            if (view != null && view.getVideoInfo() != null && view.getVideoInfo().isFullScreen()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Empty views and full-screen views are left untouched; pause is passed as both flags.
     */
    public void pauseOrPlayVideosExcludeFullVideo(boolean pause) {
        for (VideoScreenView videoScreenView : videoScreenViews) {
            if (videoScreenView != null
                    && videoScreenView.getVideoInfo() != null
                    && !videoScreenView.getVideoInfo().isFullScreen()) {
                videoScreenView.pauseOrPlayVideo(pause, pause);
            }
        }
    }

    public void setVideoHideFlagExcludeFullVideo(boolean hide) {
        for (VideoScreenView videoScreenView : videoScreenViews) {
            if (videoScreenView != null
                    && videoScreenView.getVideoInfo() != null
                    && !videoScreenView.getVideoInfo().isFullScreen()) {
                videoScreenView.setHideFlag(hide);
            }
        }
    }

    /**
     * 隐藏或显示所有的 滑动区域 的 视频
     */
    public void hideOrShowScrollVideos(boolean hide) {
        for (VideoScreenView videoScreenView : videoScreenViews) {
            // Selection goes by isBigVideoView rather than by the item's full-screen flag, and
            // empty views are skipped.
            if (!videoScreenView.isBigVideoView() && videoScreenView.getVideoInfo() != null) {
                videoScreenView.hideOrShowVideo(hide);
            }
        }
    }

    /**
     * 获取大画面
     */
    public VideoScreenView getBigVideoScreenView() {
        // Index 0 is returned even when that view holds no item.
        if (videoScreenViews.size() == 0) {
            return null;
        }
        return videoScreenViews.get(0);
    }

    /**
     * 获取自己的画面
     */
    public VideoScreenView getLocalVideoScreenView() {
        return localVideoScreenView;
    }

    /**
     * 获取自己的信息
     */
    public VideoItem getLocalVideoInfo() {
        return localVideoInfo;
    }

    /**
     * 获取滑动区域内的人的模型
     */
    public ArrayList<VideoScreenView> getScrollVideoScreenViews() {
        // Returns a new list, so changing it leaves the internal list alone.
        return subVideoScreenViews(videoScreenViews);
    }

    /**
     * 截取除大画面外的 视频集合
     */
    private ArrayList<VideoScreenView> subVideoScreenViews(ArrayList<VideoScreenView> vScreenViews) {
        ArrayList<VideoScreenView> subVideoScreenViews = new ArrayList<>();
        for (int i = 1; i < vScreenViews.size(); i++) {
            subVideoScreenViews.add(vScreenViews.get(i));
        }
        return subVideoScreenViews;
    }

    /**
     * 释放资源
     */
    public void releaseObj() {
        // Views are only dropped from the list here; closing their video is done by
        // removeAllVideos. The camera is released under the same condition the constructor opened
        // it, while the listener and placeholder are reset in every case.
        videoScreenViews.clear();
        VideoModel.getInstance().deleteObserver(this);
        userModel.removeUserStateListener(nickNameChangedListener);
        if (MeetingUtils.isNeedOpenCamera()) {
            CameraDeviceController.getInstance().release();
        }
        CameraDeviceController.getInstance().setPreviewSizeListener(null);
        CameraDeviceController.getInstance().setSendPlaceholder(false);
    }

    /**
     * 设置监听
     */
    public void setVideoScreenChangeListener(VideoScreenChangeListener videoChangeListener) {
        this.videoChangeListener = videoChangeListener;
    }

    /**
     * 调整成四个画面的布局
     */
    public void adjustVideoLayoutFourScreens() {
        // Empty views are trimmed first, then padding fills up to four; with more than four views
        // holding items none are added. For example, six views with two empty leave four and add
        // none.
        layoutMark = LayoutMark.VideoLayoutFour;

        int screenSize = removeEmptyVideoScreenView();
        if (screenSize <= 4) {
            addVideoScreenViews(4-screenSize);
        }
        // Only the four-screen layout holds back the position report while an item is full screen.
        if (videoChangeListener != null && !videoModel.hasFullScreenItem()) {
            videoChangeListener.onVideoPositionChange(videoScreenViews);
        }
    }

    /**
     * 调整成三个画面的布局
     */
    public void adjustCultivateLayoutThreeScreens() {
        // Same trim-and-pad as the four-screen layout with a target of three, but positions are
        // reported even during full screen.
        layoutMark = LayoutMark.CultivateLayoutThree;

        int screenSize = removeEmptyVideoScreenView();
        if (screenSize <= 3) {
            addVideoScreenViews(3-screenSize);
        }
        if (videoChangeListener != null) {
            videoChangeListener.onVideoPositionChange(videoScreenViews);
        }
    }

    /**
     * 调整成一个画面的布局
     */
    public void adjustCultivateLayoutOneScreens() {
        // Trims empty views and pads to one; with several views holding items, all of them stay.
        layoutMark = LayoutMark.CultivateLayoutOne;

        int screenSize = removeEmptyVideoScreenView();
        if (screenSize <= 1) {
            addVideoScreenViews(1 - screenSize);
        }
        if (videoChangeListener != null) {
            videoChangeListener.onVideoPositionChange(videoScreenViews);
        }
    }

    /**
     * 添加 空板视频
     * @return 当前Video的大小
     */
    private int addVideoScreenViews(int number){
        // A zero or negative number adds nothing; each new view is reported to the listener.
        for (int j = 0; j < number; j++) {
            VideoScreenView addVideoView = new VideoScreenView(context);
            videoScreenViews.add(addVideoView);
            if (videoChangeListener != null) {
                videoChangeListener.onVideoScreenAdd(addVideoView);
            }
        }
        return videoScreenViews.size();
    }

    /**
     * 移除 空板的 视频
     * @return 当前Video的大小
     */
    private int removeEmptyVideoScreenView(){
        // Empty views are collected first and removed afterwards, so the list is not changed
        // during the indexed scan.
        emptyScreenViews.clear();
        //查找空板
        for (int i = 0; i < videoScreenViews.size(); i++) {
            VideoScreenView removeVideoView = videoScreenViews.get(i);
            // The size check reads the list before any removal, so it only spares a lone single
            // view; three empty views, for example, are all removed and the caller pads back.
            if (removeVideoView != null && removeVideoView.getVideoInfo() == null && videoScreenViews.size() > 1) {
                emptyScreenViews.add(removeVideoView);
            }
        }
        //移除空板
        for (VideoScreenView videoView : emptyScreenViews) {
            videoScreenViews.remove(videoView);
            if(videoChangeListener != null){
                videoChangeListener.onVideoScreenRemove(videoView);
            }
        }
        return videoScreenViews.size();
    }

    /**
     * 移除所有的视频
     */
    public void removeAllVideos() {
        // Views stay in the list as empty slots after their items are detached.
        for (VideoScreenView videoScreenView : videoScreenViews) {
              if(videoScreenView.getVideoInfo() == null) {
                  continue;
            }
              videoScreenView.detachVideoInfoAndCloseVideo();
        }
        if (localVideoScreenView != null && localVideoScreenView.getVideoInfo() != null) {
            localVideoScreenView.detachVideoInfoAndCloseVideo();
        }
    }

    @Override
    public void onPreviewSizeChanged(Camera.Size size) {
        // Acts only when the local item sits in a listed view; while the local user is shown only
        // in the separate preview, nothing is reset.
        VideoScreenView videoScreenView = findVideoViewByVideoInfo(localVideoInfo);
        if (videoScreenView != null) {
            videoScreenView.resetBigSurfaceViewParamsIfNeed();
        }
    }
}
