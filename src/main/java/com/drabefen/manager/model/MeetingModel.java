/*
 * Keeps the meeting room's window layout (RoomWndState) and a derived summary (ModelState) in one
 * lazily created singleton, and relays room events to UI listeners. The constructor picks a
 * product type from the client config and an initial layout for a phone or TV. Each public setter
 * edits the shared wndState, pushes it to the room through roomConfState when the local user is
 * active, and then runs updateWndState. updateWndState derives the active data, full-screen type,
 * split style and layout type, and posts a clone of ModelState to Observable observers on the main
 * thread. setConfState must be called before any method that talks to the room; only exitRoom
 * checks roomConfState for null.
 */
package com.drabefen.manager.model;

import android.os.Handler;
import android.os.Looper;

import com.drabefen.log.Logger2;
import com.drabefen.manager.config.DevicePlatform;
import com.drabefen.manager.util.AppStateUtils;
import com.drabefen.manager.util.EnumUtils;
import com.drabefen.manager.share.BaseShareBean;
import com.drabefen.manager.share.DocManager;
import com.drabefen.manager.share.ShareBeanManager;
import com.drabefen.manager.share.WhiteBoardModel;
import com.drabefen.nativeapi.adaptor.ClientConfig;
import com.drabefen.nativeapi.adaptor.RoomConfig;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An Observable singleton: each notification's argument is a ModelState clone, never the live
 * object, so observers cannot change the model through it.
 */
public class MeetingModel extends Observable {

    private static final String TAG = "MeetingModel";
    /**
     * Lower bound that findSplitSize applies, so a computed split grid never has fewer than four
     * cells.
     */
    public static final int MIN_SPLIT_SIZE = 4;

    // Product type
    public enum ProductType {
        PRODUCT_TYPE_NORMAL,
        PRODUCT_TYPE_CULTIVATE,
        PRODUCT_TYPE_AUDIO_ONLY
    }

    // layout type
    public enum LayoutType {
        STANDARD_LAYOUT,
        CULTIVATE_LAYOUT,
        VIDEO_LAYOUT
    }

    /**
     * updateWndState builds these from numeric data type codes with EnumUtils.fromValue, and any
     * code that fails to convert becomes DATA_DEFAULT.
     */
    public enum DataActive {
        DATA_DEFAULT,
        DATA_WHITEBOARD,
        DATA_SHARE_SCREEN,
        DATA_BROWSE,
        DATA_MEDIA_SHARE,
        DATA_VOTE,
        DATA_TYPE_VIDEO
    }

    // whether to full screen
    public enum FullType {
        // non-full screen
        NOT_FULL_SCREEN,
        // Composite full screen
        NORMAL_FULL_SCREEN,
        // Data only full screen
        DATA_FULL_SCREEN,
        // full screen video only
        VIDEO_FULL_SCREEN,
        // Only data with video
        DATA_WITH_VIDEO_FULL_SCREEN,
        // Data and video full screen
        DATA_AND_VIDEO_FULL_SCREEN
    }

    /**
     * Written by notifySessionState and read through getSessionState; the field starts as
     * RECONNECTED before any event arrives.
     */
    public enum SessionState {
        // reconnecting state
        RECONNECTING,
        // reconnected state
        RECONNECTED,
        // closed state
        CLOSED
    }

    /**
     * isPipVideoLayout compares modelState.splitStyle against this value while the layout is
     * VIDEO_LAYOUT.
     */
    private static final byte SPLIT_STYLE_DEFAULT = 3;

    /**
     * Built on the first getInstance call and set to null by release(), so the next getInstance
     * creates a new model that reads the client config and room info again.
     */
    private static MeetingModel instance;
    private boolean enabled = true;
    /**
     * Stays null until setConfState; kickUser, closeRoom, enableVoiceMotivation, ackRollCall,
     * syncWndState and the setters that push state call it without a null check.
     */
    private MeetingRoomConfState roomConfState;

    /**
     * Derived state that updateWndState rewrites; callers only ever receive clones of it.
     */
    private ModelState modelState;

    /**
     * Codes stored in wndState.layoutMode; updateWndState maps them back to LayoutType, and any
     * other code is treated as cultivate.
     */
    private static final int LAYOUT_MODE_STANDARD = 1;
    private static final int LAYOUT_MODE_CULTIVATE = 2;
    private static final int LAYOUT_MODE_VIDEO = 3;

    private static final int SPLIT_STYLE_FOUR = 4;

    private LayoutType layoutType;
    /**
     * The live window state that all setters edit in place; updateWndState and setWndState replace
     * the reference, so a reference held elsewhere can go stale.
     */
    private RoomWndState wndState = new RoomWndState();
    /**
     * Ascending grid sizes; findSplitSize takes the first entry that is at least the requested
     * minimum.
     */
    private byte[] splitSizes = {1, 2, 4, 6, 9, 12, 16, 25, 36, 49, 64};

    // Video layout management class
    private VideoModel videoModel;

    private MeetingCallback meetingCallback;
    private RollCallListener rollCallListener;
    private VoiceListener voiceListener;

    /**
     * Copy-on-write, so the notify loops can iterate while listeners are added or removed without
     * a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<MeetingEventListener> eventListeners = new CopyOnWriteArrayList<>();

    private SessionState sessionState = SessionState.RECONNECTED;

    /**
     * Creates the instance on first use; the constructor reads config and room info, so these must
     * be available the first time this is called.
     */
    public static MeetingModel getInstance() {
        if (instance == null) {
            instance = new MeetingModel();
        }
        return instance;
    }

    /**
     * Order matters: modelState must exist before initDefaults writes to it, and loadClientConfig
     * must set productType before updateLayoutForDevice switches on it.
     */
    private MeetingModel() {
        this.videoModel = VideoModel.getInstance();
        this.modelState = new ModelState();
        initDefaults();
        initWndState();
        loadClientConfig();

        DeviceType deviceType;
        if (DevicePlatform.isTVDevice()) {
            deviceType = DeviceType.Android_tv;
        } else {
            deviceType = DeviceType.Android_mobile;
        }
        updateLayoutForDevice(deviceType);
    }

    /**
     * Seeds a default state: an empty fullArea.idSet means not full screen, and tab area id 1 and
     * split area id 2 are the ids that fullArea.idSet refers to.
     */
    private void initWndState() {
        wndState.screenID = 0;

        wndState.fullArea = new RoomWndState.FullArea();
        wndState.fullArea.idSet = new byte[]{};
        wndState.fullDataBlock = new RoomWndState.DataBlock();

        wndState.splitArea = new RoomWndState.AreaData();
        wndState.splitArea.dataBlockList = new RoomWndState.DataBlock[0];
        wndState.splitArea.id = 2;
        wndState.splitArea.style = RoomWndState.AreaLayoutStyle.AREA_LAYOUT_STYLE_SPLIT.getValue();
        wndState.splitArea.userData = RoomWndState.SplitStyle.SPLIT_STYLE_4.getValue();

        wndState.tabArea = new RoomWndState.AreaData();
        wndState.tabArea.dataBlockList = new RoomWndState.DataBlock[0];
        wndState.tabArea.id = 1;
        wndState.tabArea.style = RoomWndState.AreaLayoutStyle.AREA_LAYOUT_STYLE_TABLE.getValue();
    }

    /**
     * Caches the room name and id, and starts with a split style of 4.
     */
    private void initDefaults() {
        loadRoomInfo();
        modelState.splitStyle = SPLIT_STYLE_FOUR;
    }

    /**
     * enableVideo == 1 with initWndMode == 2 gives cultivate; enableVideo == 1 with any other mode
     * gives normal; any other enableVideo value gives audio only. A missing config leaves
     * productType unchanged.
     */
    private void loadClientConfig() {
        ClientConfig config = ConfConfig.getInstance().readClientConfig();
        if (config == null || config.config == null) {
            return;
        }

        if (config.config.enableVideo == 1) {
            if (config.initWndMode == 2) {
                modelState.productType =MeetingModel.ProductType.PRODUCT_TYPE_CULTIVATE;
            } else {
                modelState.productType =MeetingModel.ProductType.PRODUCT_TYPE_NORMAL;
            }
        } else {
            // Audio
            modelState.productType =MeetingModel.ProductType.PRODUCT_TYPE_AUDIO_ONLY;
        }
    }

    /**
     * Sets both the layout type and the matching wndState.layoutMode code. On a phone, a normal
     * product uses CULTIVATE_LAYOUT with mode 1 while shares exist and there is no main speaker,
     * and the video layout otherwise; cultivate and audio-only products always get the cultivate
     * layout.
     */
    private ModelState updateLayoutForDevice(DeviceType deviceType) {
        if (deviceType == DeviceType.Android_mobile) {
            switch (modelState.productType) {
                case PRODUCT_TYPE_NORMAL:
                    if (!ShareBeanManager.isEmpty() && !SessionManager.getInstance().hasMainSpeaker()) {
                        modelState.layoutType = LayoutType.CULTIVATE_LAYOUT;
                        wndState.layoutMode = LAYOUT_MODE_STANDARD;

                    } else {
                        modelState.layoutType = LayoutType.VIDEO_LAYOUT;
                        wndState.layoutMode = LAYOUT_MODE_VIDEO;
                    }
                    break;
                case PRODUCT_TYPE_CULTIVATE:
                    modelState.layoutType = LayoutType.CULTIVATE_LAYOUT;
                    wndState.layoutMode = LAYOUT_MODE_CULTIVATE;
                    break;
                case PRODUCT_TYPE_AUDIO_ONLY:
                    modelState.layoutType = LayoutType.CULTIVATE_LAYOUT;
                    wndState.layoutMode = LAYOUT_MODE_CULTIVATE;
                    break;
                default:
                    break;
            }
        } else {
            // On a TV, a normal product starts in the video layout, a cultivate product starts in
            // the standard layout, and audio-only uses the cultivate layout.
            switch (modelState.productType) {
                case PRODUCT_TYPE_NORMAL:
                    modelState.layoutType = LayoutType.VIDEO_LAYOUT;
                    wndState.layoutMode = LAYOUT_MODE_VIDEO;
                    // Only the TV normal case resets the split style here; the other cases keep
                    // the value from initDefaults.
                    modelState.splitStyle =RoomWndState.SplitStyle.SPLIT_STYLE_4.getValue();
                    break;
                case PRODUCT_TYPE_CULTIVATE:
                    modelState.layoutType = LayoutType.STANDARD_LAYOUT;
                    wndState.layoutMode = LAYOUT_MODE_STANDARD;
                    break;
                case PRODUCT_TYPE_AUDIO_ONLY:
                    modelState.layoutType = LayoutType.CULTIVATE_LAYOUT;
                    wndState.layoutMode = LAYOUT_MODE_CULTIVATE;
                    break;
                default:
                    break;
            }
        }

        return modelState;
    }


    public DataActive getDataActive() {
        return modelState.dataActive;
    }

    public String getRoomName() {
        loadRoomInfo();
        return modelState.roomName;
    }

    public long getRoomId() {
        loadRoomInfo();
        return modelState.roomId;
    }

    /**
     * Queries ConfDataContainer only while the name is null or the id is 0; once both are set,
     * later calls return the cached values.
     */
    private void loadRoomInfo() {
        if (modelState.roomName == null || modelState.roomId == 0) {
            RoomInfo roomInfo = ConfDataContainer.getInstance().getCurrentRoomInfo();
            modelState.roomName = roomInfo.roomName;
            modelState.roomId = roomInfo.roomID;
        }
    }

    public LayoutType getLayoutType() {
        return modelState.layoutType;
    }

    public FullType getFullType() {
        return modelState.fullType;
    }

    public boolean isAudioOnly() {
        return modelState.productType == ProductType.PRODUCT_TYPE_AUDIO_ONLY;
    }

    public boolean isCultivate() {
        return modelState.productType == ProductType.PRODUCT_TYPE_CULTIVATE;
    }

    public ProductType getProductType() {
        return modelState.productType;
    }

    public boolean isVideoLayout() {
        return modelState.layoutType == LayoutType.VIDEO_LAYOUT;
    }

    /**
     * True only for media share and screen share; whiteboard, browse and vote count as not
     * sharing.
     */
    public boolean isShareActive() {
        return modelState.dataActive == DataActive.DATA_MEDIA_SHARE
                || modelState.dataActive == DataActive.DATA_SHARE_SCREEN;
    }

    /**
     * Update window status
     */
    void updateWndState(RoomWndState wndState, boolean isNewProtocol) {
        // Print log
        Logger2.info(TAG, "-------------=========isNewProtocol===============--------------  : " + isNewProtocol);
        // Logs the incoming state before it is changed.
        logWndState(wndState);

        // Takes the caller's object itself, not a copy, and then forces ids and styles so that any
        // incoming state uses tab id 1 and split id 2, which the full-screen ids below refer to.
        this.wndState = wndState;
        this.wndState.splitArea.id = 2;
        this.wndState.tabArea.id = 1;
        this.wndState.tabArea.style = RoomWndState.AreaLayoutStyle.AREA_LAYOUT_STYLE_TABLE.getValue();
        this.wndState.splitArea.style = RoomWndState.AreaLayoutStyle.AREA_LAYOUT_STYLE_SPLIT.getValue();

        // Update full screen status
        if (isFullVideo(wndState)) {
            // A video block is full screen only when isFullVideo sees the video type and a
            // non-zero dataID; otherwise VideoModel's full-screen item is cleared.
            videoModel.setFullScreenItem(wndState.fullDataBlock.dataID, wndState.fullDataBlock.userData);
        } else {
            videoModel.clearFullScreen();
        }

        // Update active status
        if (isNewProtocol) {
            // In the new protocol, tabArea.userData is an index into the tab block list. An index
            // beyond the list (for example 2 with only two blocks) leaves dataActive as it was.
            int activeIndex = (int) wndState.tabArea.userData;
            if (wndState.tabArea.dataBlockList.length > activeIndex) {
                RoomWndState.DataBlock dataBlock = wndState.tabArea.dataBlockList[activeIndex];

                try {
                    modelState.dataActive = EnumUtils.fromValue(DataActive.class, dataBlock.dataType);
                } catch (Exception e) {
                    // unknown data type
                    modelState.dataActive = DataActive.DATA_DEFAULT;
                }

                long dataID = dataBlock.dataID;
                // Reads the 32-bit id as unsigned before activating the whiteboard, for example -1
                // becomes 4294967295.
                if (dataID < 0) {
                    dataID += 4294967296L;
                }
                WhiteBoardModel.getInstance().activeWb(dataID);
            }
            // When there are no tab blocks at all, the whiteboard is treated as the active data.
            if (wndState.tabArea.dataBlockList.length == 0) {
                modelState.dataActive = DataActive.DATA_WHITEBOARD;
            }
        } else {
            // In the old protocol, tabArea.userData holds the data type code itself rather than an
            // index.
            try {
                modelState.dataActive = EnumUtils.fromValue(DataActive.class, (int) wndState.tabArea.userData);
            } catch (Exception e) {
                // unknown data type
                modelState.dataActive = DataActive.DATA_DEFAULT;
            }
        }

        // Other data types fall back to the active share type
        if (modelState.dataActive != DataActive.DATA_SHARE_SCREEN
                && modelState.dataActive != DataActive.DATA_WHITEBOARD
                && modelState.dataActive != DataActive.DATA_MEDIA_SHARE
                && modelState.dataActive != DataActive.DATA_DEFAULT) {
            // Browse, vote and video codes are replaced by the share type that ShareBeanManager
            // reports as active, converted the same way.
            int shareType = ShareBeanManager.getActiveType().getValue();

            try {
                modelState.dataActive = EnumUtils.fromValue(DataActive.class, shareType);
            } catch (Exception e) {
                // unknown data type
                modelState.dataActive = DataActive.DATA_DEFAULT;
            }
        }

        // full screen status (1 = tab area, 2 = split area)
        byte[] ids = wndState.fullArea.idSet;
        // The checks run in order, so ids {1} give data full screen, {2} give video full screen
        // and {1, 2} give both. A non-empty set holding neither 1 nor 2 keeps the previous
        // fullType.
        if (ids.length <= 0) {
            modelState.fullType = FullType.NOT_FULL_SCREEN;
        } else {
            if (containsId(ids, (byte) 1)) {
                modelState.fullType = FullType.DATA_FULL_SCREEN;
            }
            if (containsId(ids, (byte) 2)) {
                modelState.fullType = FullType.VIDEO_FULL_SCREEN;
            }
            if (containsId(ids, (byte) 1)
                    && containsId(ids, (byte) 2)) {
                modelState.fullType = FullType.DATA_AND_VIDEO_FULL_SCREEN;
            }
        }

        // video window format
        modelState.splitStyle = (byte) wndState.splitArea.userData;

        // The split style is copied first; then an unknown layout mode code falls back to
        // CULTIVATE_LAYOUT here.
        switch (wndState.layoutMode) {
            case LAYOUT_MODE_STANDARD:
                modelState.layoutType = LayoutType.STANDARD_LAYOUT;
                break;
            case LAYOUT_MODE_CULTIVATE:
                modelState.layoutType = LayoutType.CULTIVATE_LAYOUT;
                break;
            case LAYOUT_MODE_VIDEO:
                modelState.layoutType = LayoutType.VIDEO_LAYOUT;
                break;
            default:
                modelState.layoutType = LayoutType.CULTIVATE_LAYOUT;
                break;
        }

        Logger2.debug(TAG, modelState.toString());

        // Notify observers of status update
        final ModelState compositeCopy = (ModelState) modelState.clone();
        // The clone is taken before posting, so observers see this update's snapshot even if
        // another update changes modelState before the main thread runs the post.
        new Handler(Looper.getMainLooper()).post(() -> notifyStateChanged(compositeCopy));
    }

    /**
     * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
     * is set.
     */
    private void notifyStateChanged(final ModelState compositeCopy) {
        setChanged();
        notifyObservers(compositeCopy);
    }

    public ModelState getStateCopy() {
        return (ModelState) modelState.clone();
    }

    /**
     * Compares dataType against the ordinal of DATA_TYPE_VIDEO; a dataID of 0 means no block is
     * full screen.
     */
    boolean isFullVideo(RoomWndState wndState) {
        return wndState.fullDataBlock.dataType == RoomWndState.DataType.DATA_TYPE_VIDEO.ordinal()
                && wndState.fullDataBlock.dataID != 0;
    }

    /**
     * Re-applies the current window state
     */
    void refreshWndState() {
        // Derives the state again from the current wndState using the new-protocol rules, without
        // sending anything to the room.
        updateWndState(wndState, true);
    }

    /**
     * Logs every area and block; tab block ids are printed in hex.
     */
    private void logWndState(RoomWndState roomWndState) {
        Logger2.info(TAG, "roomWndState : "
                + "layoutMode: " + roomWndState.layoutMode
                + ", screenID: " + roomWndState.screenID);

        Logger2.info(TAG, "fullDataBlock : "
                + "dataType:" + roomWndState.fullDataBlock.dataType
                + ", userID:" + roomWndState.fullDataBlock.dataID
                + " ,mediaID:" + roomWndState.fullDataBlock.userData);

        Logger2.info(TAG, "fullArea : style: " + roomWndState.fullArea.style
                + ", userData: " + roomWndState.fullArea.userData);

        Logger2.info(TAG, "tabArea : id: " + roomWndState.tabArea.id
                + ", userData: " + roomWndState.tabArea.userData);

        Logger2.info(TAG, "splitArea : id: " + roomWndState.splitArea.id
                + ", userData: " + roomWndState.splitArea.userData);

        Logger2.info(TAG, "splitArea : " + "-------------dataBlockList------------- size : " + roomWndState.splitArea.dataBlockList.length);

        for (RoomWndState.DataBlock dataBlock : roomWndState.splitArea.dataBlockList) {
            Logger2.info(TAG, "[   userData : " + dataBlock.userData + ", dataID : " + dataBlock.dataID + " ,   dataType : " + dataBlock.dataType + " ]");

        }

        Logger2.info(TAG, "fullArea : " + "-------------------idSet--------------- size : " + roomWndState.fullArea.idSet.length);

        for (int i = 0; i < roomWndState.fullArea.idSet.length; i++) {
            Logger2.info(TAG, "id :" + roomWndState.fullArea.idSet[i]);

        }

        Logger2.info(TAG, "tabArea : " + "-------------------dataBlockList--------------- size : " + roomWndState.tabArea.dataBlockList.length);
        for (RoomWndState.DataBlock dataBlock : roomWndState.tabArea.dataBlockList) {
            // Prints the tab data ids in hex, while the split block ids above are printed in
            // decimal.
            Logger2.info(TAG, "[  userData : " + dataBlock.userData + " , dataID :  " + Long.toHexString(dataBlock.dataID) + ",dataType : " + dataBlock.dataType + " ]");

        }
    }

    /**
     * Sends nothing when the user is null, offline or inactive.
     */
    void syncWndState(MeetingUser localUser) {
        // Send window status when the user is online and active
        if (localUser != null && localUser.isOnline() && localUser.isActive()) {
            roomConfState.wndState(wndState, true);
        }
    }

    // ---------------------------------------------
    // -----------  Active data switch  -------------
    // ---------------------------------------------
    public synchronized void setActiveData(DataActive dataActive) {
        // The layout follows the current layout type: cultivate gets the picture-in-picture split
        // style and mode 2, and every other type gets mode 1 with four splits. The tab blocks and
        // active index then come from ShareBeanManager.
        wndState.screenID = 0;
        if (modelState.layoutType == LayoutType.CULTIVATE_LAYOUT) {
            wndState.layoutMode = LAYOUT_MODE_CULTIVATE;
            wndState.splitArea.userData = RoomWndState.SplitStyle.SPLIT_STYLE_P_IN_P.getValue();
        } else {
            wndState.layoutMode = LAYOUT_MODE_STANDARD;
            wndState.splitArea.userData = RoomWndState.SplitStyle.SPLIT_STYLE_4.getValue();
        }
        wndState.tabArea.dataBlockList = ShareBeanManager.getDataBlock();
        wndState.tabArea.userData = ShareBeanManager.getActiveIndex();

        // Only an active local user pushes the new state to the room, but every caller still
        // applies it locally below. getLocalUser must not return null here.
        if (SessionManager.getInstance().getLocalUser().isActive()) {
            roomConfState.wndState(wndState, true);
        }
        updateWndState(wndState, true);
    }

    // ---------------------------------------------
    // --------  Video window format switch ---------
    // ---------------------------------------------
    public synchronized void setSplitStyle(RoomWndState.SplitStyle splitStyle) {
        // Switching the split style always switches to the video layout, and the split blocks are
        // refreshed from VideoModel so the state sent to the room lists the current video items.
        wndState.screenID = 0;
        wndState.layoutMode = LAYOUT_MODE_VIDEO;
        wndState.splitArea.dataBlockList = videoModel.getDataBlocks();

        wndState.splitArea.userData = splitStyle.getValue();

        wndState.tabArea.dataBlockList = ShareBeanManager.getDataBlock();
        wndState.tabArea.userData = ShareBeanManager.getActiveIndex();


        if (SessionManager.getInstance().getLocalUser().isActive()) {
            roomConfState.wndState(wndState, true);
        }
        updateWndState(wndState, true);
    }

    // ---------------------------------------------
    // -----------  Layout mode switch  -------------
    // ---------------------------------------------
    public synchronized void setLayoutMode(RoomWndState.LayoutMode layoutMode) {
        // Sets the mode code directly from the enum value, and refreshes the tab area so the
        // pushed state shows the current shares.
        wndState.layoutMode = layoutMode.getValue();
        wndState.tabArea.dataBlockList = ShareBeanManager.getDataBlock();
        wndState.tabArea.userData = ShareBeanManager.getActiveIndex();

        if (SessionManager.getInstance().getLocalUser().isActive()) {
            roomConfState.wndState(wndState, true);
        }
        updateWndState(wndState, true);
    }

    // --------------------------------------------------
    // ------  Refresh the layout for shared data -------
    // --------------------------------------------------
    public synchronized void refreshShareLayout() {
        // The tab area is refreshed only when the first app-share bean or the first media-share
        // bean is showing. Unlike the other setters, this method applies the state locally and
        // never sends it to the room.
        List<BaseShareBean> appShareBeanList = ShareBeanManager
                .getByType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
        if (appShareBeanList.size() > 0) {
            BaseShareBean appShareBean = appShareBeanList.get(0);
            if (appShareBean.isShow()) {
                wndState.tabArea.dataBlockList = ShareBeanManager.getDataBlock();
                wndState.tabArea.userData = ShareBeanManager.getActiveIndex();
            }
        }
        List<BaseShareBean> mediaShareBeanList=ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);
        if (mediaShareBeanList.size()>0){
            BaseShareBean mediaShareBean=mediaShareBeanList.get(0);
            if (mediaShareBean.isShow()){
                wndState.tabArea.dataBlockList=ShareBeanManager.getDataBlock();
                wndState.tabArea.userData=ShareBeanManager.getActiveIndex();
            }
        }

        Logger2.debug(TAG, "ShareBeanManager isEmpty :" + ShareBeanManager.isEmpty());
        // While shares exist and there is no main speaker, the layout switches to standard, or to
        // cultivate for a cultivate product. Otherwise the mode is left as it is.
        if (!ShareBeanManager.isEmpty() && !SessionManager.getInstance().hasMainSpeaker()) {
            if (modelState.productType != ProductType.PRODUCT_TYPE_CULTIVATE) {
                wndState.layoutMode = LAYOUT_MODE_STANDARD;
            } else {
                wndState.layoutMode = LAYOUT_MODE_CULTIVATE;
            }
        }

        updateWndState(wndState, true);
    }

    // ---------------------------------------------
    // -----------  Set full screen  -------------
    // ---------------------------------------------
    public synchronized void setFullType(FullType fullType, Boolean requestToRoom) {
        // Builds fullArea.idSet from the requested type: VIDEO gives [2], DATA gives [1], and
        // DATA_AND_VIDEO gives [1, 2]. NOT, NORMAL and DATA_WITH_VIDEO all give an empty set,
        // which means not full screen.
        List<Integer> areas = new ArrayList<>();
        // Uses the TILED ordinal as the full-area style code.
        wndState.fullArea.style = RoomWndState.AreaLayoutStyle.AREA_LAYOUT_STYLE_TILED.ordinal();
        if (fullType == FullType.NOT_FULL_SCREEN) {
            // Non-full screen
        } else if (fullType == FullType.VIDEO_FULL_SCREEN) {
            // Video full screen
            areas.add(2);
        } else if (fullType == FullType.DATA_FULL_SCREEN) {
            // Data full screen
            areas.add(1);
        } else if (fullType == FullType.DATA_AND_VIDEO_FULL_SCREEN) {
            // Data and video are in full screen
            areas.add(1);
            areas.add(2);
        }

        byte[] ids = new byte[areas.size()];
        for (int i = 0; i < areas.size(); i++) {
            ids[i] = areas.get(i).byteValue();
        }
        wndState.fullArea.idSet = ids;
        wndState.tabArea.dataBlockList = ShareBeanManager.getDataBlock();
        wndState.tabArea.userData = ShareBeanManager.getActiveIndex();
        wndState.fullArea.userData = 0;

        // requestToRoom is a Boolean that gets unboxed, so it must not be null.
        if (SessionManager.getInstance().getLocalUser().isActive() && requestToRoom) {
            roomConfState.wndState(wndState, true);
        }
        updateWndState(wndState, true);

        // For a local-only change, the ids are cleared after the local update has set fullType, so
        // a later push or refresh carries no full-screen areas.
        if (!requestToRoom) {
            wndState.fullArea.idSet = new byte[]{};
        }
    }

    // ----------------------------------------------------
    // --------  Set layout management and full screen settings  -------
    // ----------------------------------------------------
    public synchronized void setLayoutAndFull(RoomWndState.LayoutMode layoutMode, FullType fullType) {
        // The layout mode is written first so that setFullType sends it to the room in the same
        // state.
        this.wndState.layoutMode = layoutMode.getValue();
        setFullType(fullType, true);
    }

    /**
     * Remove a user from the room
     */
    public void kickUser(long userID) {
        // Kicking yourself is ignored, and only a host's request goes to the room; a non-host call
        // does nothing.
        MeetingUser localUser = SessionManager.getInstance().getLocalUser();
        if (userID == localUser.getUserId()) {
            return;
        }
        if (localUser.isHost()) {
            roomConfState.kickUser(localUser.getUserId(), userID);
        }
    }

    /** Only the local user is in the room. */
    public boolean isSingleConference() {
        // Also true for an empty user list.
        return SessionManager.getInstance().getAllUsers().size() <= 1;
    }

    /**
     * True only for the video layout combined with the split style held in SPLIT_STYLE_DEFAULT.
     */
    public boolean isPipVideoLayout() {
        return modelState.layoutType == LayoutType.VIDEO_LAYOUT
                && modelState.splitStyle == SPLIT_STYLE_DEFAULT;
    }

    /**
     * Close the conference
     */
    public void closeRoom() {
        // Only the host can close the room; the call passes reason 0 and an empty message.
        MeetingUser localUser = SessionManager.getInstance().getLocalUser();
        if (localUser.isHost()) {
            roomConfState.closeRoom(0, "");
        }
    }

    /**
     * Enable or disable voice motivation
     */
    public void enableVoiceMotivation(boolean enable) {
        MeetingUser localUser = SessionManager.getInstance().getLocalUser();
        // Only an active local user can toggle voice motivation; for anyone else the call does
        // nothing.
        if (localUser.isActive()) {
            roomConfState.roomEnableVoiceMotivation(enable);
        }
    }

    public RoomWndState getWndStateCopy() {
        // Writes the current VideoModel blocks into the live state before cloning, so the live
        // split list is refreshed as a side effect.
        wndState.splitArea.dataBlockList = videoModel.getDataBlocks();
        return (RoomWndState) wndState.clone();
    }

    /**
     * Replaces the state without deriving ModelState or notifying anyone; call refreshWndState
     * afterwards to apply it.
     */
    public synchronized void setWndState(RoomWndState wndState) {
        this.wndState = wndState;
    }

    private boolean containsId(byte[] ids, byte id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rounds up to the next grid size, with a floor of four: minimum 5 gives 6, minimum 2 gives 2
     * and then 4, and a minimum above 64 matches nothing, leaving 0, which also becomes 4.
     */
    private byte findSplitSize(int minimum) {
        byte size = 0;
        for (byte temp : splitSizes) {
            if (temp >= minimum) {
                size = temp;
                break;
            }
        }

        if (size <= MIN_SPLIT_SIZE) {
            size = MIN_SPLIT_SIZE;
        }

        return size;
    }

    /**
     * Clears the local document and share data before leaving through the container and the room;
     * the singleton and its listeners stay in place until release().
     */
    public void exitRoom() {
        DocManager.clearAll();
        ShareBeanManager.clear();

        ConfDataContainer.getInstance().exitMeetingRoom();

        if (roomConfState != null) {
            roomConfState.exitMainMeetingRoom();
        }
    }

    public boolean isChatEnabled() {
        RoomInfo roomInfo = ConfDataContainer.getInstance().getCurrentRoomInfo();
        // Only the value 1 counts as enabled; any other value reads as disabled.
        return roomInfo.enableChat == 1;
    }

    public boolean isP2PChatEnabled() {
        RoomInfo roomInfo = ConfDataContainer.getInstance().getCurrentRoomInfo();
        return roomInfo.enableP2PChat == 1;
    }

    public boolean isPubChatEnabled() {
        RoomInfo roomInfo = ConfDataContainer.getInstance().getCurrentRoomInfo();
        return roomInfo.enablePubChat == 1;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public void startRollCall(final long beginUserId, final String beginTime, final long seconds) {
        if (rollCallListener != null) {
            // The listener is checked here and again when the post runs, because it may be cleared
            // or replaced in between.
            new Handler(Looper.getMainLooper()).post(() -> doStartRollCall(beginUserId, beginTime, seconds));
        }
    }

    private void doStartRollCall(final long beginUserId, final String beginTime, final long seconds) {
        if (rollCallListener != null) {
            rollCallListener.startQuickRollCall(beginUserId, beginTime, seconds);
        }
    }

    public void stopRollCall(final long endUserId, final String endTime) {
        if (rollCallListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> doStopRollCall(endUserId, endTime));
        }
    }

    private void doStopRollCall(final long endUserId, final String endTime) {
        if (rollCallListener != null) {
            rollCallListener.stopQuickRollCall(endUserId, endTime);
        }
    }

    public void setRollCallListener(RollCallListener rollCallListener) {
        this.rollCallListener = rollCallListener;
    }

    /**
     * Needs roomConfState to be set; it is called directly on the caller's thread.
     */
    public void ackRollCall(long startUserID, long time, String sign) {
        roomConfState.ackQuickRollCall(startUserID, time, sign);
    }

    /**
     * Calls the listener at once on the main thread; from any other thread it is posted, so the
     * listener always runs on the main thread.
     */
    public void dispatchVoiceMotivation(final boolean state) {
        if (voiceListener == null) {
            return;
        }
        // perform subsequent processing immediately if the current method is executed from the main thread
        if (AppStateUtils.isMainThread()) {
            voiceListener.onVoiceMotivation(state);

        } else {
            // Add to the end of queue if method is executed from non-main thread
            new Handler(Looper.getMainLooper()).post(() -> doVoiceMotivation(state));
        }
    }

    private void doVoiceMotivation(boolean state) {
        if (voiceListener != null) {
            voiceListener.onVoiceMotivation(state);
        }
    }

    public void setVoiceListener(VoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    public void setMeetingCallback(MeetingCallback callback) {
        this.meetingCallback = callback;
    }

    /**
     * Runs the callback on the caller's thread, not through a main-thread post.
     */
    void notifyMeetingCompleted() {
        if (meetingCallback != null) {
            meetingCallback.initMeetingCompleted(getProductType());
        }
    }

    void setConfState(MeetingRoomConfState confState) {
        this.roomConfState = confState;
    }

    /**
     * Store the session status and pass it on to the listeners
     *
     * @param state  Session status
     * @param reason Session status events
     */
    void notifySessionState(final SessionState state, final long reason) {
        // The state is stored before any post, so getSessionState returns the new value at once,
        // even before the listeners have run.
        this.sessionState = state;

        Handler handler = new Handler(Looper.getMainLooper());
        // Posts one task per listener registered at the moment of iteration; a listener removed
        // after posting still receives that event.
        for (final MeetingEventListener meetingEventListener : eventListeners) {
            handler.post(() -> {
                dispatchSessionState(meetingEventListener, state, reason);
            });
        }
    }

    private static void dispatchSessionState(MeetingEventListener meetingEventListener,
                                             SessionState state, long reason) {
        meetingEventListener.onSessionStateChanged(state, reason);
    }

    /**
     * Notification conference has been closed
     *
     * @param reason Shutdown reason
     */
    void notifyRoomClosed(final int reason) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final MeetingEventListener meetingEventListener : eventListeners) {
            handler.post(() -> dispatchRoomClosed(meetingEventListener, reason));
        }
    }

    private static void dispatchRoomClosed(MeetingEventListener meetingEventListener, int reason) {
        meetingEventListener.onRoomClosed(reason);
    }

    /**
     * Notify the participant removed from the meeting room
     *
     * @param operatorUserId Operator userId
     */
    void notifyUserKicked(final long operatorUserId) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final MeetingEventListener meetingEventListener : eventListeners) {
            handler.post(() -> dispatchUserKicked(meetingEventListener, operatorUserId));
        }
    }

    private static void dispatchUserKicked(MeetingEventListener meetingEventListener, long operatorUserId) {
        meetingEventListener.onUserKicked(operatorUserId);
    }

    /**
     * Add conference observers
     */
    public void addEventListener(MeetingEventListener eventListener) {
        // Duplicates, as judged by equals, are ignored, so a listener never receives the same
        // event twice.
        if (!eventListeners.contains(eventListener)) {
            eventListeners.add(eventListener);
        }
    }

    /**
     * Set the room title
     */
    public void setRoomTitle(String title) {
        modelState.roomTitle = title;
    }

    /**
     * Unregister meeting observer
     */
    public void removeEventListener(MeetingEventListener eventListener) {
        eventListeners.remove(eventListener);
    }

    /**
     * Releasing meeting resources
     */
    static void release() {
        // Drops the observers, callbacks and listeners so that the discarded instance holds no UI
        // references; roomConfState is not reset but goes away with the instance.
        if (instance != null) {
            instance.deleteObservers();
            instance.meetingCallback = null;
            instance.voiceListener = null;
            instance.rollCallListener = null;
            instance.eventListeners.clear();
            instance = null;
        }
    }

    /**
     * Device type
     */
    public enum DeviceType {
        Android_mobile,
        Android_tv
    }

    /*
    The listener methods are called on the main thread,
    even when the event is raised from a non-main thread.
    */

    /**
     * Meeting listener
     */
    public interface MeetingEventListener {

        /**
         * Session state changed
         */
        void onSessionStateChanged(SessionState state, long reason);

        /**
         * Room closing
         *
         * @param reason Shutdown reason
         */
        void onRoomClosed(int reason);

        /**
         * Removed from the room participants
         *
         * @param operatorUserId Operator's user id
         */
        void onUserKicked(long operatorUserId);
    }

    /**
     * Called by notifyMeetingCompleted with the product type decided at construction.
     */
    public interface MeetingCallback {

        /**
         * Called once the meeting initialization has completed.
         */
        void initMeetingCompleted(ProductType type);
    }

    /**
     * Every callback does nothing, so a subclass can override only the events it cares about.
     */
    public static class EmptyEventListener implements MeetingEventListener {

        @Override
        public void onSessionStateChanged(SessionState state, long reason) {
        }

        @Override
        public void onRoomClosed(int reason) {
        }

        @Override
        public void onUserKicked(long operatorUserId) {
        }
    }

    /**
     * Both methods are called on the main thread through posts from startRollCall and
     * stopRollCall.
     */
    public interface RollCallListener {

        /**
         * Starting the quick roll call
         *
         * @param beginUserID Call the initiator user id
         * @param beginTime   Call the start time
         * @param time        Call time
         */
        void startQuickRollCall(long beginUserID, String beginTime, long time);

        /**
         * End the quick roll call
         *
         * @param endUserID User id who actively ended the call roll
         * @param endTime   Call end time
         */
        void stopQuickRollCall(long endUserID, String endTime);

    }

    /**
     * Called with the voice motivation state on the main thread, either directly or through a
     * post.
     */
    public interface VoiceListener {
        void onVoiceMotivation(boolean state);
    }
}
