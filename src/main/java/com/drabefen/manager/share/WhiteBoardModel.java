package com.drabefen.manager.share;

import com.drabefen.manager.model.MeetingUser;
import com.drabefen.manager.model.SessionManager;
import com.drabefen.nativeapi.adaptor.FileListItem;

/**
 * Opens whiteboards (blank over an image or over a converted document) among the room's shared
 * items and keeps which one is active.
 */
public class WhiteBoardModel {

    private static final WhiteBoardModel INSTANCE = new WhiteBoardModel();

    private long nextId = 1;
    private long activeId;

    public static WhiteBoardModel getInstance() {
        return INSTANCE;
    }

    /** A whiteboard over the image at path, page size w × h; it becomes the shown item. */
    public synchronized long openWb(String path, int w, int h) {
        WhiteBoard board = new WhiteBoard(nextId++, path, w, h);
        ShareBeanManager.add(board);
        ShareBeanManager.setShowById(board.id);
        activeId = board.id;
        return board.id;
    }

    /** A whiteboard over a saved document; -1 when the room is full of boards. */
    public long openWb(FileListItem item) {
        if (WhiteBoardManager.isFull()) {
            return -1;
        }
        return openWb(item.guidFile, 0, 0);
    }

    public synchronized void activeWb(long id) {
        activeId = id;
        ShareBeanManager.setShowById(id);
    }

    public synchronized WhiteBoard getActiveWb() {
        BaseShareBean bean = ShareBeanManager.getById(activeId);
        return bean instanceof WhiteBoard ? (WhiteBoard) bean : null;
    }

    /** The local user is the room's main speaker or may mark the whiteboard. */
    public boolean isMainSpeakerOrMark() {
        MeetingUser local = SessionManager.getInstance().getLocalUser();
        return local != null && (local.isSpeaker() || local.isWhiteboardMarked() || local.isHost());
    }
}
