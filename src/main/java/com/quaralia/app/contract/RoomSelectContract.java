/*
 * A room selector's view, presenter and model, working over a room tree. Rooms are
 * List<Map<String, String>> rows and the tree is a list of such lists; the view either replaces or
 * appends both together, with each list marked @NonNull. Every model request reports through
 * ResponseCallback. Selection is kept through saveSelectedRoom and getSelectedRooms, and the model
 * exposes a room tree alongside a cached one.
 */
package com.quaralia.app.contract;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * room_select module contract - MVP pattern
 */
public interface RoomSelectContract {

    interface RoomSelectView extends PageControl {
        void showRoomTree(@NonNull List<Map<String, String>> selected, @NonNull List<List<Map<String, String>>> msg1);
        /**
         * Shares its two int parameters with the presenter's onPageSelected.
         */
        void showPage(int height, int msg2);
        void showLoading();
        void appendRoomTree(@NonNull List<Map<String, String>> result, @NonNull List<List<Map<String, String>>> msg1);
    }

    interface RoomSelectPresenter extends BasePresenter {
        void loadRooms();
        void onCheckChanged(int position, boolean checked);
        /**
         * Takes a request code and an Intent, with no result code.
         */
        void onActivityResult(int requestCode, Intent msg1);
        void onConfirm();
        void onPageSelected(int height, int msg2);
        void onSearchClear();
        /**
         * Takes a start and an end index, and the signature does not fix whether the end is
         * inclusive.
         */
        void onRangeChanged(int startIndex, int endIndex);
    }

    interface RoomSelectModel {
        List<Map<String, String>> getSelectedRooms();
        void requestRooms(ResponseCallback callback);
        void requestRoomDetail(String roomId, ResponseCallback callback);
        void requestAllRooms(ResponseCallback callback);
        /**
         * Saves a selection synchronously with no callback, unlike the request methods around it.
         */
        void saveSelectedRoom(String roomId);
        void requestRoomUpdate(String roomId, String name, ResponseCallback callback);
        void requestRoomMove(String roomId, String targetId, ResponseCallback callback);
        void requestRoomMembers(String roomId, ResponseCallback callback);
        List<Map<String, String>> getRooms();
        List<List<Map<String, String>>> getRoomTree();
        /**
         * getRoomTree and getRoomTreeCache share a return type, so a caller cannot tell fresh data
         * from cached data by type alone.
         */
        List<List<Map<String, String>>> getRoomTreeCache();
        void requestRoomTree(String roomId, ResponseCallback callback);
    }
}
