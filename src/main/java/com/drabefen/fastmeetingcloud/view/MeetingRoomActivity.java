/*
 * Sets up the room screen in onCreate by wiring it to shared meeting singletons: room events,
 * model notifications for the whiteboard, roster updates, the pen handler and a VideoController.
 * The controller reports window changes back through the VideoScreenChangeListener methods at the
 * end, which place windows in the video row. Every exit path runs through leave(), and onDestroy
 * undoes each registration made in onCreate.
 */
package com.drabefen.fastmeetingcloud.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.presenter.VideoController;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.MeetingUser;
import com.drabefen.manager.model.RoomEventReceiver;
import com.drabefen.manager.model.SessionManager;
import com.drabefen.manager.model.UserHelper;
import com.drabefen.manager.pen.PenDrawHandler;
import com.drabefen.manager.pen.RenraDorNotifier;
import com.drabefen.manager.share.WhiteBoard;
import com.drabefen.manager.share.WhiteBoardModel;
import com.drabefen.manager.share.WhiteBoardView;

import java.util.List;
import java.util.Observer;

/**
 * The room screen, opened once the room is entered: the room's name, the local video, the active
 * whiteboard (on which a connected smart pen draws), the video windows, the roster (a row each
 * member, the local member first) and leaving.
 */
public class MeetingRoomActivity extends Activity implements VideoController.VideoScreenChangeListener {

    /** Every member event: added, batch, removed and each state change. */
    private static final int ROSTER_EVENTS = 0x3FFF;

    /**
     * Started in onCreate and stopped in onDestroy, so it lives exactly as long as this screen.
     */
    private final RoomEventReceiver receiver = new RoomEventReceiver();
    /**
     * Creates and arranges the video windows and reports each change back through this screen's
     * listener methods. It is emptied and released in onDestroy.
     */
    private VideoController videoController;
    private LinearLayout videoGroup;
    /**
     * Roster rows; showRoster clears and refills it on every update.
     */
    private LinearLayout userGroup;
    /**
     * Handed to PenDrawHandler as well, so pen strokes are drawn onto the same view that shows the
     * active board.
     */
    private WhiteBoardView whiteBoardView;
    private RenraDorNotifier penNotifier;
    /**
     * The observed state argument is ignored: any MeetingModel notification re-reads the active
     * whiteboard.
     */
    private final Observer layoutObserver = (observable, state) -> showActiveBoard();

    /**
     * Every event in the mask rebuilds the whole roster rather than patching one row, so the type
     * and user arguments are not needed.
     */
    private final UserHelper.UserStateUpdateListener rosterListener =
            new UserHelper.UserStateUpdateListener(ROSTER_EVENTS, UserHelper.UserStateUpdateListener.ThreadMode.MAIN) {
                @Override
                public void onUserStateUpdate(int type, MeetingUser user, MeetingUser[] users) {
                    showRoster();
                }
            };

    private final MeetingModel.MeetingEventListener roomListener = new MeetingModel.EmptyEventListener() {
        @Override
        public void onRoomClosed(int reason) {
            Toast.makeText(MeetingRoomActivity.this, R.string.meeting_room_closed, Toast.LENGTH_SHORT).show();
            // A kick followed by a room close both call leave(), whose isFinishing guard keeps the
            // second call from exiting the room again.
            leave();
        }

        @Override
        public void onUserKicked(long operatorUserId) {
            Toast.makeText(MeetingRoomActivity.this, R.string.meeting_room_kicked, Toast.LENGTH_SHORT).show();
            leave();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fsmeeting_room_activity);
        receiver.start(this);

        MeetingModel meetingModel = MeetingModel.getInstance();
        // A null or empty name falls back to the numeric id. For example, a nameless room 1234 is
        // titled "1234".
        String roomName = meetingModel.getRoomName();
        ((TextView) findViewById(R.id.tv_room_title)).setText(
                TextUtils.isEmpty(roomName) ? String.valueOf(meetingModel.getRoomId()) : roomName);
        meetingModel.addEventListener(roomListener);

        videoGroup = findViewById(R.id.ll_videos);
        userGroup = findViewById(R.id.ll_users);
        videoController = new VideoController(this);
        // The listener is set before the four-screen layout is applied, so any window change that
        // layout reports already has a receiver.
        videoController.setVideoScreenChangeListener(this);
        ((ViewGroup) findViewById(R.id.fl_local_video)).addView(videoController.getLocalVideoScreenView());
        videoController.adjustVideoLayoutFourScreens();

        whiteBoardView = new WhiteBoardView(this);
        ((ViewGroup) findViewById(R.id.fl_data)).addView(whiteBoardView);
        // From here on, each MeetingModel notification swaps in the active whiteboard.
        meetingModel.addObserver(layoutObserver);
        PenDrawHandler.getInstance().setWhiteBoardView(whiteBoardView);
        penNotifier = new RenraDorNotifier(this);

        // The listener is registered first, then the roster is built once, so the current members
        // show before any event arrives.
        SessionManager.getInstance().addUserStateListener(rosterListener);
        showRoster();
        findViewById(R.id.btn_leave).setOnClickListener(v -> leave());
    }

    @Override
    public void onBackPressed() {
        // Back does what the leave button does: it exits the room, not only the screen.
        leave();
    }

    /** Leaves the room and goes back to the app. */
    private void leave() {
        // Room close, kick, back and the button can all lead here. Once finish() has run,
        // isFinishing is true, so exitRoom runs at most once.
        if (isFinishing()) {
            return;
        }
        MeetingModel.getInstance().exitRoom();
        finish();
    }

    @Override
    protected void onDestroy() {
        // These singletons outlive the screen, so their listeners are removed first; otherwise
        // they would call into a destroyed activity and keep it reachable.
        SessionManager.getInstance().removeUserStateListener(rosterListener);
        MeetingModel.getInstance().removeEventListener(roomListener);
        MeetingModel.getInstance().deleteObserver(layoutObserver);
        penNotifier.release();
        // Video windows are removed before the controller is released.
        videoController.removeAllVideos();
        videoController.releaseObj();
        receiver.stop();
        super.onDestroy();
    }

    private void showActiveBoard() {
        WhiteBoard board = WhiteBoardModel.getInstance().getActiveWb();
        whiteBoardView.setWhiteBoard(board);
        // GONE, not INVISIBLE, so with no active board the data area takes no room.
        findViewById(R.id.fl_data).setVisibility(board == null ? View.GONE : View.VISIBLE);
    }

    private void showRoster() {
        userGroup.removeAllViews();
        MeetingUser local = SessionManager.getInstance().getLocalUser();
        // With no local member, only the others are listed.
        if (local != null) {
            userGroup.addView(new UserItemViewHolder(this, local, userGroup, false).getRootView());
        }
        for (MeetingUser user : SessionManager.getInstance().getAllUsers()) {
            // != compares references, so the local row is skipped only when getAllUsers holds the
            // very object getLocalUser returned.
            if (user != local) {
                userGroup.addView(new UserItemViewHolder(this, user, userGroup, false).getRootView());
            }
        }
    }

    @Override
    public void onVideoScreenAdd(VideoScreenView videoScreenView) {
        // A window that already has a parent is left where it is, since adding it again would
        // throw.
        if (videoScreenView.getParent() == null) {
            // Zero width with weight 1 gives every window in the row an equal share of the width.
            videoGroup.addView(videoScreenView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    public void onVideoScreenRemove(VideoScreenView videoScreenView) {
        videoGroup.removeView(videoScreenView);
    }

    /**
     * Full-screen requests change nothing on this screen.
     */
    @Override
    public void onVideoFullScreen(VideoScreenView videoScreenView) {
    }

    @Override
    public void onVideoPositionChange(List<VideoScreenView> videoScreenViews) {
        // The row is rebuilt in the given order. A view still attached elsewhere is detached
        // first, because a view can have only one parent.
        videoGroup.removeAllViews();
        for (VideoScreenView view : videoScreenViews) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            videoGroup.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    public void onVideoRecStateChanged(boolean canReceive, List<VideoScreenView> videoScreenViews) {
        for (VideoScreenView view : videoScreenViews) {
            // INVISIBLE keeps each window's space, so the row does not reflow while receiving is
            // off.
            view.setVisibility(canReceive ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
