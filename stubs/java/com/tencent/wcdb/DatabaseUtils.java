// Stands in for WCDB's com.tencent.wcdb.DatabaseUtils: the same helpers as android.database.DatabaseUtils,
// run through the wrapped database.
package com.tencent.wcdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDoneException;

import com.tencent.wcdb.database.SQLiteDatabase;

public class DatabaseUtils {

    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * The first column of the first row; SQLiteDoneException when there is no row.
     */
    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            if (!cursor.moveToFirst()) {
                throw new SQLiteDoneException();
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return Long.parseLong(stringForQuery(db, query, selectionArgs));
    }
}
