/*
 * A grouped room list's view, presenter and model. Rooms and groups are plain List<Map<String,
 * String>> rows, and the tree form is a list of such lists. The view receives the flat items,
 * marked @NonNull, together with the nested list in one call.
 */
package com.quaralia.app.contract;

import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * group_room module contract - MVP pattern
 */
public interface GroupRoomContract {

    interface GroupRoomView extends PageControl {
        void showGroupAndRoom(@NonNull List<Map<String, String>> items, List<List<Map<String, String>>> cacheList);
        void stopRefreshing();
    }

    interface GroupRoomPresenter extends BasePresenter {
        void loadGroups();
        /**
         * The presenter pages by an explicit page and size, but the model's requestRoomsPage takes
         * only refresh and loadMore flags, so the model cannot learn the page from the call
         * itself.
         */
        void loadRooms(int page, int size);
        void searchRoom(String keyword, String type);
        void onItemClick(Map<String, String> item);
        void refreshData();
        void onItemLongClick(Map<String, String> item);
        void release();
    }

    interface GroupRoomModel {
        List<Map<String, String>> getRooms();
        String getRoomName();
        List<Map<String, String>> getSelected();
        List<Map<String, String>> getGroups();
        void requestRooms(boolean refresh, ResponseCallback callback);
        void requestRoomsPage(boolean refresh, boolean loadMore, ResponseCallback callback);
        /**
         * Returns the same nested list type that showGroupAndRoom takes as its second argument.
         */
        List<List<Map<String, String>>> getTree();
    }
}
