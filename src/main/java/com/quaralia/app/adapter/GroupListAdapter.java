/*
 * Backs an ExpandableListView with two parallel lists: groups holds the section headers and rooms,
 * at the same index, the entries under each section. Both row kinds use the platform's simple list
 * layouts, whose root is a single TextView. Ids are plain positions and hasStableIds reports
 * false.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * IM groups in sections: each section title ("title") over its groups, shown by "groupname" or
 * "roomname".
 */
public class GroupListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Map<String, String>> groups;
    /**
     * Must have one inner list per entry in groups; getChildrenCount and getChild index it by
     * group position and throw on a gap.
     */
    private List<List<Map<String, String>>> rooms;

    public GroupListAdapter(Context context, List<Map<String, String>> groups, List<List<Map<String, String>>> rooms) {
        this.context = context;
        this.groups = groups;
        this.rooms = rooms;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return rooms.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return rooms.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv = text(convertView, parent, android.R.layout.simple_expandable_list_item_1);
        // E.g. title "Project" with 3 rooms reads "Project (3)".
        tv.setText(groups.get(groupPosition).get("title") + " (" + getChildrenCount(groupPosition) + ")");
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tv = text(convertView, parent, android.R.layout.simple_list_item_1);
        Map<String, String> room = rooms.get(groupPosition).get(childPosition);
        // containsKey, not a null check: an entry whose "groupname" key maps to null shows empty
        // text rather than falling back to "roomname".
        tv.setText(room.containsKey("groupname") ? room.get("groupname") : room.get("roomname"));
        return tv;
    }

    private TextView text(View convertView, ViewGroup parent, int layout) {
        // Reuses convertView as it is; the list view passes back only views of the same kind,
        // group or child, and both layouts have a TextView at the root, so the cast holds.
        return (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
