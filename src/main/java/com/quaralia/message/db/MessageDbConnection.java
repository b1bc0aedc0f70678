package com.quaralia.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.UserSession;

/**
 * The message database of the logged-in user (one file per login id), opened on first use.
 */
public class MessageDbConnection extends SQLiteOpenHelper {

    private static MessageDbConnection instance;

    private MessageDbConnection(Context context, String name) {
        super(context, name, null, 1);
    }

    static synchronized SQLiteDatabase getDb() {
        if (instance == null) {
            String loginId = UserSession.getInstance().getUserInfo().optString("loginid");
            instance = new MessageDbConnection(AppContext.getContext(), "message_" + loginId + ".db");
        }
        return instance.getWritableDatabase();
    }

    /**
     * Closes the database; the next use opens the one of the user logged in then.
     */
    public static synchronized void closeDb() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MessageDb.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
