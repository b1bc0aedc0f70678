/*
 * Shows the groups and members that GroupManagePresenter delivers, in a fully expanded list, and
 * sends each gesture back to it. showRoomTree copies the presenter's maps into the titles and
 * members lists that GroupListAdapter was built on, then refreshes the list and expands every
 * group. Child taps go to onRangeChanged and long presses go to onPageSelected, with child -1 for
 * a group header. The nav bar button goes to onSearchClear, and activity results are passed on to
 * onActivityResult.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.GroupListAdapter;
import com.quaralia.app.contract.RoomSelectContract;
import com.quaralia.app.presenter2.GroupManagePresenter;
import com.quaralia.ui.baseactivity.FrmBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's custom contact groups with their members. The nav bar's button creates a group; a
 * long press on a group renames or deletes it; tapping a member opens the member, tapping the
 * last row of a group adds members; a long press on a member removes it.
 */
public class GroupManageFragment extends FrmBaseFragment implements RoomSelectContract.RoomSelectView {

    private ExpandableListView elv;
    /**
     * The adapter holds these exact lists, so they are cleared and refilled in place, never
     * replaced.
     */
    private final List<Map<String, String>> titles = new ArrayList<>();
    private final List<List<Map<String, String>>> members = new ArrayList<>();
    private GroupListAdapter adapter;
    private RoomSelectContract.RoomSelectPresenter presenter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatgroup_fragment);
        initView();
        // The presenter is made after initView, since showRoomTree uses the adapter and list view
        // that initView creates.
        presenter = new GroupManagePresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_manage_title));
        pageControl.getNbBar().getViewHolder().nbRightTexts[0].setText(getString(R.string.group_create));
        pageControl.getNbBar().getViewHolder().nbRightTexts[0].setVisibility(View.VISIBLE);
        findViewById(R.id.swipeRefreshLayout).setEnabled(false);
        elv = (ExpandableListView) findViewById(R.id.elv);
        adapter = new GroupListAdapter(getContext(), titles, members);
        elv.setAdapter(adapter);
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                presenter.onRangeChanged(group, child);
                return true;
            }
        });
        elv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat list position is turned into a packed group/child position to tell a
                // header from a member.
                long packed = elv.getExpandableListPosition(position);
                int group = ExpandableListView.getPackedPositionGroup(packed);
                boolean isGroup = ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
                // A group header is passed as child -1, a member as its index within the group.
                presenter.onPageSelected(group, isGroup ? -1 : ExpandableListView.getPackedPositionChild(packed));
                return true;
            }
        });
    }

    @Override
    public void onNbRight(View view, int index) {
        // Only the first right-hand nav text is set up here, so the index is not checked.
        presenter.onSearchClear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, data);
    }

    /** Each group's title is its name; its rows are its members, the "add" entry shown as such. */
    @Override
    public void showRoomTree(@NonNull List<Map<String, String>> groups, @NonNull List<List<Map<String, String>>> tree) {
        titles.clear();
        members.clear();
        // tree.get(i) must hold the members of groups.get(i), because both lists are read with the
        // same index.
        for (int i = 0; i < groups.size(); i++) {
            Map<String, String> title = new HashMap<>();
            title.put("title", groups.get(i).get("groupname"));
            titles.add(title);
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> member : tree.get(i)) {
                Map<String, String> row = new HashMap<>();
                // An entry whose objectguid is "add" becomes the add-member row; the others show
                // their objectname.
                row.put("roomname", "add".equals(member.get("objectguid")) ? getString(R.string.group_add_member) : member.get("objectname"));
                rows.add(row);
            }
            members.add(rows);
        }
        adapter.notifyDataSetChanged();
        // Groups are expanded after notifyDataSetChanged, so the list already knows about them.
        for (int i = 0; i < titles.size(); i++) {
            elv.expandGroup(i);
        }
    }

    @Override
    public void appendRoomTree(@NonNull List<Map<String, String>> groups, @NonNull List<List<Map<String, String>>> tree) {
        // Appending simply rebuilds everything from the given lists.
        showRoomTree(groups, tree);
    }

    @Override
    public void showPage(int from, int to) {
    }

    @Override
    public void showLoading() {
    }
}
