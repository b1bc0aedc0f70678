/*
 * Describes one video tile: the user id, media id, position and display flags, plus the
 * MeetingUser it shows. Two tiles count as the same when both the user id and the media id match,
 * whatever their position or flags. copyTo writes every field into a target, and the target shares
 * the same MeetingUser reference.
 */
package com.drabefen.manager.model;

public class VideoItem {

    protected long userId;
    protected byte mediaId;
    protected int position;
    protected boolean isLocalUser;
    protected boolean isFullScreen;
    protected boolean isReceiveVideo;

    private MeetingUser videoUser;

    public void setVideoUser(MeetingUser videoUser) {
        this.videoUser = videoUser;
    }

    public MeetingUser getVideoUser() {
        return videoUser;
    }

    public VideoItem copy(){
        // Always returns a new VideoItem, because a null target makes copyTo allocate one.
        return copyTo(null);
    }

    public VideoItem copyTo(VideoItem videoItem) {
        // Reuses the given item when one is passed, overwriting all of its fields.
        if (videoItem == null) {
            videoItem = new VideoItem();
        }
        videoItem.userId = userId;
        videoItem.mediaId = mediaId;
        videoItem.position = position;
        videoItem.isLocalUser = isLocalUser;
        videoItem.isFullScreen = isFullScreen;
        videoItem.isReceiveVideo = isReceiveVideo;
        videoItem.videoUser = videoUser;

        return videoItem;
    }

    @Override
    public int hashCode() {
        // Sums the two id fields, so userId 10 with mediaId 2 gives 12. Items that are equal share
        // both fields, which keeps this consistent with equals.
        return (int) (userId + mediaId);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof VideoItem) {
            VideoItem v = (VideoItem) o;
            return (this.mediaId == v.mediaId && this.userId == v.userId);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "VideoInfo{"
                + "videoUser="
                + (videoUser != null ? videoUser.isHost() : "null")
                + ", userId="
                + userId
                + ", mediaId="
                + mediaId
                + ", position="
                + position
                + ", isLocalUser="
                + isLocalUser
                + ", isFullScreen="
                + isFullScreen
                + ", isReceiveVideo="
                + isReceiveVideo
                + '}';
    }

    public long getUserId() {
        return userId;
    }

    public byte getMediaId() {
        return mediaId;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLocalUser() {
        return isLocalUser;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Without a user, only the stored flag counts. The local user's own camera, when not paused,
     * is always shown; any other item follows the stored flag.
     */
    public boolean canReceiveVideo() {
        if(videoUser == null){
            return isReceiveVideo;
        }
        // Because && binds tighter than ||, this reads as (local, not a viewer and camera not
        // paused) or the stored flag.
        return videoUser.isLocalUser() && videoUser.isNotViewer() && !videoUser.isCameraPaused() || isReceiveVideo;
    }
}
