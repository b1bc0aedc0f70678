/*
 * Keeps favourite groups, their members and temporary calls in a local SQLite database; one
 * process-wide instance is made lazily from the context PreferenceUtil holds, so
 * PreferenceUtil.init must run before the first getInstance. Groups and members are linked by
 * group_id, members are unique per group and user, and calls are unique by start time. Writes go
 * straight to the database with inserts that replace any row with the same key.
 */
package com.drabefen.onlinecall.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.drabefen.onlinecall.entity.CallMember;
import com.drabefen.onlinecall.entity.Conference;
import com.drabefen.onlinecall.entity.GroupListResponse.GroupInfo;
import com.drabefen.onlinecall.util.PreferenceUtil;

import java.util.List;

/**
 * The local favourites: favourite groups with their members, and the temporary calls under way,
 * in the database "enshrine.db" of the context PreferenceUtil was given.
 */
public class EnshrineManager extends SQLiteOpenHelper {

    private static final String GROUPS = "enshrine_group";
    private static final String MEMBERS = "enshrine_member";
    private static final String CONFERENCES = "enshrine_conference";

    /**
     * volatile makes a thread that sees a non-null instance also see it fully built, which the
     * double-checked locking below needs.
     */
    private static volatile EnshrineManager instance;

    private EnshrineManager(Context context) {
        // Version 1: onCreate runs only when the file does not exist yet, so a schema change needs
        // a higher version and code in onUpgrade, which is empty.
        super(context, "enshrine.db", null, 1);
    }

    public static EnshrineManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from making two helpers.
        if (instance == null) {
            synchronized (EnshrineManager.class) {
                if (instance == null) {
                    instance = new EnshrineManager(PreferenceUtil.getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + GROUPS + " (group_id INTEGER PRIMARY KEY, group_name TEXT)");
        // The pair key lets a user be in several groups but only once in each.
        db.execSQL("CREATE TABLE " + MEMBERS + " (group_id INTEGER, user_id INTEGER, display_name TEXT,"
                + " PRIMARY KEY (group_id, user_id))");
        // The members column holds the member list as Gson JSON text.
        db.execSQL("CREATE TABLE " + CONFERENCES + " (start_time TEXT PRIMARY KEY, name TEXT, mode INTEGER, members TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void updateGroupName(GroupInfo group, String groupName) {
        ContentValues values = new ContentValues();
        values.put("group_name", groupName);
        // Changes only a stored row: for a group that is not a favourite no row matches and
        // nothing happens.
        getWritableDatabase().update(GROUPS, values, "group_id = ?", new String[]{String.valueOf(group.getGroupId())});
    }

    public void addGroupMembers(GroupInfo group, List<CallMember> members) {
        for (CallMember member : members) {
            // The member's account goes into display_name, and a member already stored for the
            // group is replaced.
            putMember(group.getGroupId(), member.getUserId(), member.getAccount());
        }
    }

    public void removeGroupMembers(GroupInfo group, List<CallMember> members) {
        for (CallMember member : members) {
            getWritableDatabase().delete(MEMBERS, "group_id = ? AND user_id = ?",
                    new String[]{String.valueOf(group.getGroupId()), String.valueOf(member.getUserId())});
        }
    }

    public void addCollection(GroupInfo group) {
        ContentValues values = new ContentValues();
        values.put("group_id", group.getGroupId());
        values.put("group_name", group.getGroupName());
        // CONFLICT_REPLACE makes adding a group that is already a favourite update its name
        // instead of failing on the primary key.
        getWritableDatabase().insertWithOnConflict(GROUPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (group.getMembers() != null) {
            for (GroupInfo.GroupMember member : group.getMembers()) {
                putMember(group.getGroupId(), member.getUserId(), member.getDisplayName());
            }
        }
    }

    public void removeCollection(GroupInfo group) {
        String[] id = {String.valueOf(group.getGroupId())};
        // Members are deleted along with the group, since the schema has no foreign key to remove
        // them.
        getWritableDatabase().delete(MEMBERS, "group_id = ?", id);
        getWritableDatabase().delete(GROUPS, "group_id = ?", id);
    }

    public void addConference(Conference conference) {
        ContentValues values = new ContentValues();
        values.put("start_time", conference.getStartTime());
        values.put("name", conference.getName());
        values.put("mode", conference.getMode());
        // Serialises the whole member list into one column; a null list is written as the text
        // "null".
        values.put("members", new Gson().toJson(conference.getMembers()));
        getWritableDatabase().insertWithOnConflict(CONFERENCES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeConference(Conference conference) {
        // Matches the start-time primary key, so at most one row is removed.
        getWritableDatabase().delete(CONFERENCES, "start_time = ?", new String[]{conference.getStartTime()});
    }

    /**
     * Shared by both member-adding paths so they write the same columns.
     */
    private void putMember(long groupId, long userId, String displayName) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("user_id", userId);
        values.put("display_name", displayName);
        // Replacing on the (group_id, user_id) key updates the display name of a member already
        // stored instead of failing.
        getWritableDatabase().insertWithOnConflict(MEMBERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
