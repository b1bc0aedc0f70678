/*
 * Keeps the ordered list of open video channels in the meeting, one VideoItem per user and media
 * id, where list order is window order. Room events (handleVideoStateChange, removals,
 * syncWithDataBlocks) and user actions (moveToFront, moveToSecond, full-screen calls) change the
 * list. Each change then goes through notifyAsync, which renumbers positions, copies the items and
 * posts an event to the main looper. There, Observable observers receive it unless the meeting is
 * audio only. When the local user holds window control, the window state is also sent through
 * confState, which setConfState must supply first. reset clears the list, observers and pending
 * callbacks and drops the singleton.
 */
package com.drabefen.manager.model;

import android.os.Handler;
import android.os.Looper;

import com.drabefen.log.Logger2;
import com.drabefen.manager.util.AppStateUtils;
import com.drabefen.nativeapi.adaptor.RecordVideoItemPos;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.adaptor.VideoChannel;
import com.drabefen.nativeapi.adaptor.VideoChannelManager;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class VideoModel extends Observable {
    private static final String TAG = "VideoModel";
    private static VideoModel instance;
    private SessionManager roomModel;
    private MeetingModel meetingModel;
    private MeetingRoomConfState confState;
    /**
     * Tracks whether a full-screen request is in effect; setFullScreen compares against it to
     * ignore repeats, apart from each item's own isFullScreen flag.
     */
    private volatile boolean fullScreenActive;
    private volatile boolean receiveEnabled;
    /**
     * Set by onReceiveChanged for one second; while set, the next local video open in
     * handleVideoStateChange becomes a close request instead of a new item.
     */
    private volatile boolean pendingReset;
    /**
     * The index in this list is the window position, and refreshPositions copies that index into
     * each item's position field.
     */
    private List<VideoItem> videoItems;
    /**
     * Bound to the main looper, so posted notifications and the delayed pendingReset clear run on
     * the main thread.
     */
    private Handler handler;

    private VideoModel() {
        handler = new Handler(Looper.getMainLooper());
        roomModel = SessionManager.getInstance();
        videoItems = new ArrayList<>();
        fullScreenActive = false;
        receiveEnabled = true;
        pendingReset = false;
    }

    /**
     * Created lazily on the first call; reset sets instance back to null so the next call builds a
     * fresh model.
     */
    public static VideoModel getInstance() {
        if (instance == null) {
            instance = new VideoModel();
        }
        return instance;
    }

    public synchronized void setReceiveStateAndNotify(boolean enabled){
        receiveEnabled = enabled;
        for(VideoItem item : videoItems){
            item.isReceiveVideo = receiveEnabled;
        }
        // A fresh item carrying only the new flag serves as the event item, because the change
        // applies to the whole list rather than one entry.
        VideoItem item = new VideoItem();
        item.isReceiveVideo = receiveEnabled;
        notifyAsync(VideoNotifyType.VIDEO_UPDATE_RECEIVE_STATE,item,videoItems);
    }
    private MeetingModel getMeetingModel() {
        if (meetingModel == null) {
            meetingModel = MeetingModel.getInstance();
        }
        return meetingModel;
    }
    void setConfState(MeetingRoomConfState state) {
        this.confState = state;
    }

    /**
     * With no local user yet, userId and the video user stay unset.
     */
    public void initVideoItem(VideoItem item) {
        item.isLocalUser = true;
        item.mediaId = 0;
        item.position = -1;  //无效位置
        if (roomModel.getLocalUser() != null) {
            item.userId = roomModel.getLocalUser().getUserId();
            item.setVideoUser(roomModel.getLocalUser());
        }
    }

    /**
     * 处理指定用户某一路视频的打开
     *
     * @param userId 用户ID
     * @param mediaId 视频通道ID
     */
    public synchronized void handleVideoStateChange(long userId, byte mediaId) {
        VideoItem target = null;

        // An item already present for this user and media is not added again; for the local user
        // with the camera on, the call only selects the front camera and, with window control,
        // moves the item first.
        for (int i = 0; i < videoItems.size(); ++i) {
            target = videoItems.get(i);
            if (target.getUserId() == userId && target.getMediaId() == mediaId) {
                MeetingUser user = target.getVideoUser();
                if (user != null && user.isLocalUser() && user.isCameraOpened()){
                    CameraDeviceController.getInstance().setFrontCamera(true);
                    if(user.hasWndControl()){
                        moveToFront(target);
                    }
                }
                return;
            }
        }
        MeetingUser userInfo = SessionManager.getInstance().getUserById(userId);
        if (userInfo == null) {
            return;
        }

        boolean isLocalUser = userInfo.isLocalUser();
        VideoItem item = null;
        // The reset flag is consumed here: the room is asked to set the local user's media 0 to
        // state 0 and no item is created, even when mediaId is not 0.
        if (isLocalUser && pendingReset) {
            pendingReset = false;
            // 等待重置时，手动同步关闭本地视频
            confState.userVideoState(userInfo.getUserId(), (byte) 0 , (byte) 0);
            return;
        } else if (isLocalUser) {
            item = createItem(userInfo, mediaId, true);
        } else {
            item = createItem(userInfo, mediaId, false);
        }

        // Marks this media with state 2 on the user before the item is appended at the end of the
        // list.
        userInfo.setVideoState(item.getMediaId(), (byte) 2);
        videoItems.add(item);
        notifyAsync(VideoNotifyType.VIDEO_ADD, item, videoItems);
        // 没有主讲人或本地用户是主讲人时，将本地视频排到第一位
        if (isLocalUser) {
            if (!roomModel.hasMainSpeaker()
                    || roomModel.hasMainSpeaker() && roomModel.getMainSpeaker().isLocalUser()) {
                moveToFront(item);
            }
        }
        // Without an open camera or window control, promoteItem may still put the local item
        // first, or second behind the main speaker.
        if (isLocalUser) {
            if (!userInfo.isCameraOpened() && !userInfo.hasWndControl()) {
                promoteItem(item);
            }
        }

        broadcastWndState();
    }

    /**
     * Example: list [S, A, L] with S the main speaker and L local; L is removed from index 2 and
     * inserted at 1, giving [S, L, A]. When index 0 is not the speaker, L goes to index 0. Lists
     * under two items, non-local items and a local item whose user is already first are left
     * alone.
     */
    private void promoteItem(VideoItem item) {
        boolean hasSpeaker = false;
        if (videoItems.size() < 2) {
            return;
        }
        if (!item.isLocalUser()) {
            return;
        }

        MeetingUser speaker = roomModel.getMainSpeaker();
        if (speaker != null && speaker.getUserId() == videoItems.get(0).getUserId()) {
            hasSpeaker = true;
        }

        // Compares user ids rather than items, so another media of the same user at index 0 also
        // stops the move.
        if (item.getUserId() == videoItems.get(0).getUserId()) {
            return;
        }

        int index = videoItems.indexOf(item);
        if (index == -1) {
            return;
        }

        VideoItem temp = videoItems.remove(index);
        if (!hasSpeaker) {
            videoItems.add(0, temp);
        } else {
            videoItems.add(1, temp);
        }

        notifyAsync(VideoNotifyType.VIDEO_CHANGE_POS, null, videoItems);
    }

    /**
     * Replays each channel of a room user whose state is 2 through handleVideoStateChange, which
     * does not add a second item for a channel already listed.
     */
    void openChannelsForUser(RoomUserInfo userInfo) {
        VideoChannelManager channelMgr = userInfo.vclmgr;
        long count = channelMgr.getChannelCount();
        for (int index = 0; index < count; index++) {
            VideoChannel channel = (VideoChannel) channelMgr.getChannelList().get(index);
            if (null == channel) {
                continue;
            }
            if (channelMgr.getChannelState(channel.id) != 2) {
                continue;
            }
            handleVideoStateChange(userInfo.userID, channel.id);
        }
    }

    void openChannelsForUsers(RoomUserInfo[] userInfos) {
        for (RoomUserInfo info : userInfos) {
            openChannelsForUser(info);
        }
    }

    /**
     * Reorders the list to match the room's window blocks. Items whose user is missing or whose
     * media is not open are set aside, and only the last of them is kept. That item is put back at
     * index 0, or at 1 when the first open item belongs to the main speaker. Observers get
     * VIDEO_CHANGE_POS only when the order or that item's index changed.
     */
    synchronized void syncWithDataBlocks(RoomWndState.DataBlock[] dataBlocks) {
        if (dataBlocks == null) {
            return;
        }
        // Sorts the caller's array in place by DataBlock's natural order before comparing it index
        // by index.
        Arrays.sort(dataBlocks);
        List<VideoItem> temp = new ArrayList<>();
        VideoItem localItem = null;
        //先排除本地用户数据
        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem item = videoItems.get(i);
            if (item.getVideoUser() != null && item.getVideoUser().isVideoOpened(item.mediaId)) {
                temp.add(item);
            } else {
                localItem = item;
            }
        }
        boolean isWndStateChanged = false;
        for (int i = 0; i < temp.size(); i++) {
            // With fewer blocks than open items, the method returns and the list stays exactly as
            // it was.
            if (dataBlocks.length < temp.size()) {
                return;
            }
            RoomWndState.DataBlock block = dataBlocks[i];
            if (temp.size() > 0) {
                //判断dataBlocks与本地的videoItems顺序是否一致
                if (temp.get(i).userId != block.dataID || temp.get(i).mediaId != block.userData) {
                    //不一致时，让temp按dataBlocks的顺序重新排列
                    for (int j = 0; j < temp.size(); j++) {
                        VideoItem item = temp.get(j);
                        if (item.userId == block.dataID && item.mediaId == block.userData) {
                            // Example: temp [A0, B0] and blocks [B0, A0]: at i 0 the block matches
                            // B0 at j 1, which moves to index 0, giving [B0, A0]; at i 1, A0
                            // already matches.
                            temp.add(i, temp.remove(j));
                            Logger2.debug(TAG, j + "--------->" + i);
                            isWndStateChanged = true;
                        }
                    }
                }
            }
        }
        if (localItem != null) {
            MeetingUser mainSpeaker;
            mainSpeaker = roomModel.getMainSpeaker();
            boolean hasSpeaker = true;
            int i;
            if (temp.size() > 0) {
                VideoItem first = temp.get(0);
                if (mainSpeaker == null || mainSpeaker.getUserId() != first.getUserId()){
                    hasSpeaker = false;
                }
                i = hasSpeaker ? 1 : 0;
            } else {
                i = 0;
            }

            if (videoItems.indexOf(localItem) != i) {
                isWndStateChanged = true;
            }

            // Rebuilds the list from the reordered open items; set-aside items other than the kept
            // one are not put back.
            videoItems.clear();
            videoItems.addAll(temp);
            videoItems.add(i, localItem);
        } else {
            videoItems.clear();
            videoItems.addAll(temp);
        }
        if(isWndStateChanged){
            notifyAsync(VideoNotifyType.VIDEO_CHANGE_POS,null,videoItems);
        }
    }


    /**
     * 将指定用户的第一路已打开视频排到第一位
     *
     * @param userID 小于 0 时使用主讲人
     */
    public void openFirstActiveChannel(long userID) {
        MeetingUser user = null;
        if (userID < 0) {
            user = SessionManager.getInstance().getMainSpeaker();
        } else {
            user = SessionManager.getInstance().getUserById(userID);
        }

        if (user == null) {
            return;
        }

        for (int i = 0; i < user.getVideoChannelManager().getChannelCount(); i++) {
            if (user.getVideoChannelManager().getChannelState(i) != 2) {
                continue;
            }
            // Channel index i also serves as the media id for the lookup; the loop stops at the
            // first channel in state 2 even when no item matches it.
            VideoItem item = findItem(user.getUserId(), i);
            // Off the main thread the move is posted to the main looper. A null item from findItem
            // is ignored by moveToFront.
            if (AppStateUtils.isMainThread()) {
                moveToFront(item);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> moveToFrontDeferred(item));
            }
            break;
        }
    }

    private void moveToFrontDeferred(VideoItem item) {
        moveToFront(item);
    }

    private synchronized VideoItem findItem(long userId, int mediaId) {
        for (VideoItem item : videoItems) {
            if (item.userId == userId && item.mediaId == mediaId) {
                return item;
            }
        }

        return null;
    }

    public synchronized void removeVideoItem(long userId, byte mediaId) {
        // The break right after remove ends the for-each before its iterator advances, which
        // avoids ConcurrentModificationException; only the first match is removed. getVideoUser
        // must not be null for a matching item.
        for (VideoItem item : videoItems) {
            if (item.userId == userId && item.mediaId == mediaId) {
                item.getVideoUser().setVideoState(item.getMediaId(), (byte) 0);
                videoItems.remove(item);
                notifyAsync(VideoNotifyType.VIDEO_REMOVE, item, videoItems);
                broadcastWndState();
                break;
            }
        }
    }

    private synchronized void removeItem(VideoItem removeItem) {
        for (VideoItem item : videoItems) {
            // Matches by equals; the break after remove serves the same purpose as in
            // removeVideoItem.
            if (item.equals(removeItem)) {
                videoItems.remove(removeItem);
                notifyAsync(VideoNotifyType.VIDEO_REMOVE, item, videoItems);
                broadcastWndState();
                break;
            }
        }
    }

    synchronized void removeItemsForUser(long userId) {
        List<VideoItem> itemsForRemove = new ArrayList<>();
        // Matches are collected first and removed afterwards, so the list is not changed while
        // this loop iterates it; each removal notifies and sends the window state on its own.
        for (VideoItem item : videoItems) {
            if (item.userId == userId) {
                itemsForRemove.add(item);
            }
        }
        for (VideoItem item : itemsForRemove) {
            removeItem(item);
        }
    }

    synchronized boolean setFullScreenItem(long userId, long mediaId) {
        VideoItem fullScreenItem = getFullScreenItem();
        // Asking again for the current full-screen item returns false with no change. A userId of
        // 0 skips this check, so it always clears full screen and returns false unless user 0 has
        // an item.
        if (userId != 0 && fullScreenItem != null && userId == fullScreenItem.userId && fullScreenItem.mediaId ==
                mediaId) {
            return false;
        }

        // 进入全屏之前先清空全屏状态
        clearFullScreen();

        for (VideoItem item : videoItems) {
            if (item.userId == userId && item.mediaId == mediaId) {
                item.isFullScreen = true;
                notifyAsync(VideoNotifyType.VIDEO_FULL_SCREEN, item, videoItems);
                fullScreenActive = true;
                return true;
            }
        }

        return false;
    }

    synchronized void clearFullScreen() {
        fullScreenActive = false;
        // Only the first flagged item is cleared and reported.
        for (VideoItem item : videoItems) {
            if (item.isFullScreen) {
                item.isFullScreen = false;
                notifyAsync(VideoNotifyType.VIDEO_FULL_SCREEN, item, videoItems);
                break;
            }
        }
    }

    public synchronized VideoItem getFullScreenItem() {
        for (VideoItem item : videoItems) {
            if (item.isFullScreen) {
                return item;
            }
        }

        return null;
    }

    public synchronized boolean hasFullScreenItem() {
        for (VideoItem item : videoItems) {
            if (item.isFullScreen) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first local-flagged item only while it is full screen; a full-screen remote item
     * gives null.
     */
    public VideoItem getFullScreenItemIfActive() {
        VideoItem firstItem = getFirstItemFlagged();
        if (firstItem != null && firstItem.isFullScreen) {
            return firstItem;
        }
        return null;
    }

    private synchronized VideoItem getFirstItemFlagged() {
        for (VideoItem item : videoItems) {
            if (item.isLocalUser) {
                return item;
            }
        }
        return null;
    }

    void moveLocalItemToFront(MeetingUser user) {
        // Acts only for the local user holding window control.
        if (user == null || !user.isLocalUser() || !user.hasWndControl()) {
            return;
        }

        VideoItem firstItem = getFirstItemFlagged();
        if (firstItem != null) {
            moveToFront(firstItem);
        }
    }

    // 将指定的VideoItem排到第一个
    public synchronized void moveToFront(VideoItem target) {
        // Moves target to index 0 and shifts the items before it down one, unlike moveToSecond,
        // which swaps. The window state goes to the conference only when the local user has window
        // control. getLocalUser must not be null here.
        int index = videoItems.indexOf(target);
        if (index == -1) {
            return;
        }

        VideoItem item = videoItems.remove(index);
        videoItems.add(0, item);

        RoomWndState state = getMeetingModel().getWndStateCopy();
        notifyAsync(VideoNotifyType.VIDEO_CHANGE_POS, null, videoItems);
        if (SessionManager.getInstance().getLocalUser().hasWndControl()) {
            confState.wndState(state, true);
        }
    }

    // 将指定的VideoItem与第一个交换位置
    public synchronized void moveToSecond(VideoItem target) {
        // Swaps the target with the first item. Example: [A, B, C, D] with target C at 2: removing
        // C and inserting it first gives [C, A, B, D]; removing A from 1 and inserting it at 2
        // gives [C, B, A, D]. A missing or already-first target returns without notifying.
        int index = videoItems.indexOf(target);
        if (index <= 0) {
            return;
        }

        VideoItem item = videoItems.remove(index);
        videoItems.add(0, item);
        item = videoItems.remove(1);
        videoItems.add(index, item);

        RoomWndState state = getMeetingModel().getWndStateCopy();
        notifyAsync(VideoNotifyType.VIDEO_CHANGE_POS, null, videoItems);
        if (SessionManager.getInstance().getLocalUser().hasWndControl()) {
            confState.wndState(state, true);
        }
    }

    /**
     * Sends the room a copy of the window state only when the local user holds window control;
     * getLocalUser must not be null.
     */
    private void broadcastWndState() {
        RoomWndState state = getMeetingModel().getWndStateCopy();
        if (SessionManager.getInstance().getLocalUser().hasWndControl()) {
            confState.wndState(state, true);
        }
    }

    private synchronized VideoItem findEqualItem(VideoItem target) {
        for (VideoItem item : videoItems) {
            if (target.equals(item)) {
                return item;
            }
        }
        return null;
    }

    // 在全屏与非全屏之间切换视频
    public void setFullScreen(VideoItem videoItem, boolean isFullScreen) {
        // A request equal to the current fullScreenActive value is ignored even for a different
        // item, so moving full screen between items needs a false call first.
        if (fullScreenActive == isFullScreen) {
            return;
        }

        if (videoItem == null) {
            return;
        }
        fullScreenActive = isFullScreen;

        RoomWndState state = getMeetingModel().getWndStateCopy();
        if (isFullScreen) {
            state.fullDataBlock.dataType = RoomWndState.DataType.DATA_TYPE_VIDEO.ordinal();
            state.fullDataBlock.dataID = videoItem.userId;
            state.fullDataBlock.userData = videoItem.mediaId;
        } else {
            state.fullDataBlock.dataType = RoomWndState.DataType.DATA_TYPE_NONE.ordinal();
            state.fullDataBlock.dataID = 0;
            state.fullDataBlock.userData = 0;
        }
        // The window state is stored before the item lookup, so a videoItem missing from the list
        // still changes the stored full block, though nothing is notified or sent.
        getMeetingModel().setWndState(state);

        Logger2.debug(TAG, videoItem.toString() + "  isFullScreen:   " + isFullScreen);

        VideoItem target = findEqualItem(videoItem);
        if (target == null) {
            Logger2.error(TAG, "broadcastVideoFullScreen ERROR!!! ");
            return; // videoItems 中不存在相应的item
        }
        target.isFullScreen = isFullScreen;

        notifyAsync(VideoNotifyType.VIDEO_FULL_SCREEN, target, videoItems);
        if (SessionManager.getInstance().getLocalUser().hasWndControl()) {
            confState.wndState(state, true);
        }
    }

    /**
     * Clears the flag and the stored full block only; item flags stay set, observers are not
     * notified and the room is not told.
     */
    public void resetFullScreen() {
        fullScreenActive = false;

        RoomWndState state = getMeetingModel().getWndStateCopy();
        state.fullDataBlock.dataType = RoomWndState.DataType.DATA_TYPE_NONE.ordinal();
        state.fullDataBlock.dataID = 0;
        state.fullDataBlock.userData = 0;
        getMeetingModel().setWndState(state);
    }

    public void sendVideoOpened(VideoItem item) {
        confState.userVideoState(item.userId, item.mediaId, (byte) 2);
    }

    /**
     * Toggles the first channel in the list by its id, not media 0; an empty list or a missing
     * manager does nothing.
     */
    public void openFirstChannelOf(MeetingUser remoteUser) {
        if (remoteUser == null) {
            return;
        }

        VideoChannelManager channelMgr = remoteUser.getVideoChannelManager();
        if (channelMgr == null) {
            return;
        }

        List<VideoChannel> channels = channelMgr.getChannelList();
        if (channels.size() > 0) {
            VideoChannel channel = channels.get(0);
            if (channel == null) {
                return;
            }
            setChannelVideoState(remoteUser, channel.id);
        }
    }

    /**
     * Toggles the channel: an open media is asked to close (0), a closed one to open (2).
     */
    public void setChannelVideoState(MeetingUser remoteUser, byte mediaId) {
        if (!remoteUser.isVideoOpened(mediaId)) {
            confState.userVideoState(remoteUser.getUserId(), mediaId, (byte) 2);
        } else {
            confState.userVideoState(remoteUser.getUserId(), mediaId, (byte) 0);
        }
    }

    /** Asks the room to set the user's first video (media 0) to state: 2 open, 0 closed. */
    public void setVideoState(long userId, byte state) {
        confState.userVideoState(userId, (byte) 0, state);
    }

    public void sendVideoClosed(VideoItem item) {
        confState.userVideoState(item.userId, item.mediaId, (byte) 0);
    }

    public void onReceiveChanged() {
        // With the local camera on, asks the room to close media 0 of the first local-flagged
        // item's user. Otherwise it arms pendingReset, which handleVideoStateChange consumes or
        // clearPendingReset drops after 1000 ms.
        if (roomModel.getLocalUser().isCameraOpened() && getFirstItemFlagged() != null) {
            confState.userVideoState(getFirstItemFlagged().userId, (byte) 0, (byte) 0);
        } else {
            // 1s 后清除等待重置标记
            pendingReset = true;
            handler.postDelayed(this::clearPendingReset, 1000L);
        }
    }

    private void clearPendingReset() {
        pendingReset = false;
    }

    public void setReceiveEnabled(boolean isEnabled) {
        receiveEnabled = isEnabled;
    }

    public boolean isReceiveEnabled() {
        return receiveEnabled;
    }

    public synchronized RecordVideoItemPos[] getRecordPositions() {
        return buildRecordPositions(videoItems);
    }

    public int getItemCount() {
        if(videoItems == null){
            return 0;
        }
        return videoItems.size();
    }


    public synchronized RoomWndState.DataBlock[] getDataBlocks() {
        return buildDataBlocks(videoItems);
    }

    /**
     * Includes only items whose user has the media open, and pos counts within that subset.
     * Example: [L closed, A0 open, B1 open] yields A0 at pos 0 and B1 at pos 1. The byte cast
     * wraps past 127.
     */
    private RoomWndState.DataBlock[] buildDataBlocks(List<VideoItem> videoItems) {
        List<VideoItem> items = new ArrayList<>();
        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem item = videoItems.get(i);
            if (item.getVideoUser() != null && item.getVideoUser().isVideoOpened(item.mediaId)) {
                items.add(item);
            }
        }
        RoomWndState.DataBlock[] dataBlocks = new RoomWndState.DataBlock[items.size()];
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                VideoItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                RoomWndState.DataBlock block = new RoomWndState.DataBlock();
                block.userData = item.mediaId;
                block.dataID = item.userId;
                block.pos = (byte) i;
                block.dataType = 6;
                dataBlocks[i] = block;
            }
        }
        return dataBlocks;
    }

    /**
     * Unlike buildDataBlocks, every item is included and pos is the list index.
     */
    private RecordVideoItemPos[] buildRecordPositions(List<VideoItem> videoItems) {
        RecordVideoItemPos[] positions = new RecordVideoItemPos[videoItems.size()];
        if (videoItems.size() > 0) {
            for (int i = 0; i < videoItems.size(); ++i) {
                VideoItem item = videoItems.get(i);
                if (item == null) {
                    continue;
                }
                RecordVideoItemPos pos = new RecordVideoItemPos();
                pos.mediaID = item.mediaId;
                pos.userID = item.userId;
                pos.pos = (byte) i;
                positions[i] = pos;
            }
        }
        return positions;
    }

    private VideoItem createItem(MeetingUser userInfo, byte mediaId, boolean isLocal) {
        VideoItem item = new VideoItem();
        item.isLocalUser = isLocal;
        item.setVideoUser(userInfo);
        item.mediaId = mediaId;
        // Position 0 is a placeholder; refreshPositions sets the real index when notifyAsync runs.
        item.position = 0;
        item.userId = userInfo.getUserId();
        item.isFullScreen = false;
        item.isReceiveVideo = receiveEnabled;
        return item;
    }

    /**
     * Removing callbacks drops a pending clearPendingReset and any undelivered notifications;
     * observers must register again on the new instance.
     */
    static void reset() {
        if (instance != null) {
            instance.videoItems.clear();
            instance.deleteObservers();
            instance.handler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    private void logItems(List<VideoItem> items){
        Logger2.debug(TAG,"----------------------");
        for(VideoItem item :items){
            Logger2.debug(TAG,"size :"+items.size()+" userid:"+item.userId+"  mediaid:"+item.mediaId);
        }
    }

    /**
     * Runs on the caller's thread under the lock. Positions are renumbered on the live items. Then
     * the event item and each list entry are replaced by copy() results, so the posted event holds
     * those results rather than the live entries. When item is in the list, its entry reuses the
     * same copy, matched by identity. Delivery happens later on the main looper, in posting order.
     */
    private synchronized void notifyAsync(final VideoNotifyType type, final VideoItem item, final List<VideoItem> items) {
        Logger2.debug("VideoController", "notify from model :" + type);
        refreshPositions();
        final List<VideoItem> videoItems1 = new ArrayList<>();
        VideoItem item1 = null;
        if (item != null) {
            item1 = item.copy();
        }
        for(VideoItem videoItem: items){
            if(videoItem == item){
                videoItems1.add(item1);
            }else{
                videoItems1.add(videoItem.copy());
            }
        }
        final VideoItem finalItem = item1;
        handler.post(() -> notifyDispatch(type, finalItem, videoItems1));
    }

    private void notifyDispatch(VideoNotifyType type, VideoItem item, List videoItems1){
        notifyObservers2(type,item,videoItems1);
    }

    /**
     * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
     * is set; in audio-only mode the event is built and logged but not delivered.
     */
    private void notifyObservers2(VideoNotifyType type, VideoItem item, List<VideoItem> videoItems) {
        Logger2.debug("VideoController", "notify from model :" + type);
        VideoNotifyEvent event = new VideoNotifyEvent();
        event.setType(type);
        event.setItems(videoItems);
        event.setItem(item);
        if (!getMeetingModel().isAudioOnly()) {
            setChanged();
            notifyObservers(event);
        }
        logItems(videoItems);
    }


    private void refreshPositions() {
        for (int i = 0; i < videoItems.size(); ++i) {
            videoItems.get(i).position = i;
        }
    }

    public enum VideoNotifyType {
        VIDEO_ADD, VIDEO_REMOVE, VIDEO_CHANGE_POS, VIDEO_FULL_SCREEN, VIDEO_UPDATE_RECEIVE_STATE,VIDEO_OPEN_RENDER
    }

    public static class VideoNotifyEvent {
        /**
         * A sequence number taken from eventCount, not a list position: the first event gets 0 and
         * each later one the next value, and reset does not restart it.
         */
        private int position;
        private VideoItem item;
        private List<VideoItem> items;
        private VideoNotifyType type;
        private static int eventCount;

        public VideoNotifyEvent() {
            position = eventCount;
            eventCount++;
        }

        void setItem(VideoItem item) {
            this.item = item;
        }

        void setType(VideoNotifyType type) {
            this.type = type;
        }

        void setItems(List<VideoItem> items) {
            this.items = items;
        }

        public VideoNotifyType getType() {
            return type;
        }

        public List<VideoItem> getItems() {
            return items;
        }

        public VideoItem getItem() {
            return item;
        }

        public int getPosition() {
            return position;
        }
    }
}
