/*
 * Keeps the message-type list in the message_type table of the current user's database, one row
 * per typeid. saveMessages replaces the whole table with the server's list in one transaction,
 * while the setters patch columns of a single row. Reads map rows back to MessageBean, pinned
 * types first and then the newest message. A setter given an unknown typeid changes nothing and
 * adds no row.
 */
package com.quaralia.message.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.message.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the message types: latest message, unread count, pinned (istop) and no-disturb
 * (isenable) state of each typeid.
 */
public class MessageDb {
    private static final String TABLE = "message_type";
    /**
     * Because typeid is the primary key, a saved list holding the same typeid twice keeps the
     * first row. insert reports the later conflict by returning -1 instead of throwing.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (typeid TEXT PRIMARY KEY, typename TEXT,"
            + " title TEXT, sendtime TEXT, tips INTEGER, istop INTEGER, isenable INTEGER)";

    /**
     * Pinned types first, then the latest message first.
     */
    public static List<MessageBean> getMessageList() {
        // sendtime is TEXT, so "latest first" compares the strings; it matches time order only
        // when the server's times sort as text, such as zero-padded, year-first times.
        return query(null, null);
    }

    public static MessageBean getMessageByTypeid(String typeid) {
        List<MessageBean> list = query("typeid = ?", new String[]{typeid});
        // Returns null when the type is not stored; the primary key allows at most one row.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Replaces the stored types with list (the server's latest list).
     */
    public static void saveMessages(List<MessageBean> list) {
        SQLiteDatabase db = MessageDbConnection.getDb();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction. If anything throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back to the old rows; a
            // null list is one such case.
            db.delete(TABLE, null, null);
            for (MessageBean bean : list) {
                ContentValues values = new ContentValues();
                values.put("typeid", bean.typeid);
                values.put("typename", bean.typename);
                values.put("title", bean.title);
                values.put("sendtime", bean.sendtime);
                values.put("tips", bean.tips);
                values.put("istop", bean.istop);
                values.put("isenable", bean.isenable);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteByTypeid(String typeid) {
        MessageDbConnection.getDb().delete(TABLE, "typeid = ?", new String[]{typeid});
    }

    public static void setTop(String typeid, String istop) {
        ContentValues values = new ContentValues();
        // The string goes into an INTEGER column, where SQLite's type affinity stores "1" as the
        // integer 1, so query can read it back with getInt.
        values.put("istop", istop);
        update(typeid, values);
    }

    public static void setNoDisturb(String typeid, String isnodisturb) {
        ContentValues values = new ContentValues();
        values.put("isenable", isnodisturb);
        update(typeid, values);
    }

    public static void setTopAndEnable(String typeid, int istop, int isenable) {
        ContentValues values = new ContentValues();
        values.put("istop", istop);
        values.put("isenable", isenable);
        update(typeid, values);
    }

    /**
     * This only updates and never inserts, so a typeid missing from the table is silently ignored.
     */
    private static void update(String typeid, ContentValues values) {
        MessageDbConnection.getDb().update(TABLE, values, "typeid = ?", new String[]{typeid});
    }

    private static List<MessageBean> query(String selection, String[] args) {
        List<MessageBean> list = new ArrayList<>();
        // The sort order applies to every read, including the single-row lookup, where it has no
        // effect.
        Cursor cursor = MessageDbConnection.getDb().query(TABLE, null, selection, args, null, null, "istop DESC, sendtime DESC");
        try {
            while (cursor.moveToNext()) {
                MessageBean bean = new MessageBean();
                // Columns are found by name, so their order in CREATE_TABLE can change without
                // breaking this mapping.
                bean.typeid = cursor.getString(cursor.getColumnIndex("typeid"));
                bean.typename = cursor.getString(cursor.getColumnIndex("typename"));
                bean.title = cursor.getString(cursor.getColumnIndex("title"));
                bean.sendtime = cursor.getString(cursor.getColumnIndex("sendtime"));
                bean.tips = cursor.getInt(cursor.getColumnIndex("tips"));
                bean.istop = cursor.getInt(cursor.getColumnIndex("istop"));
                bean.isenable = cursor.getInt(cursor.getColumnIndex("isenable"));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
