/*
 * Extends AsyncQueryHandler so that each finished query's token and cursor go to a CallBackCursor
 * listener supplied at construction. The caller tells its query stages apart by the token it
 * passed to startQuery.
 */
package com.quaralia.app.widget.calendarcontact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

public class MyAsyncQueryHandler extends AsyncQueryHandler {

    private static final String TAG = "MyAsyncQueryHandler";
    private CallBackCursor callBackCursor;

    public interface CallBackCursor {
        void retCursor(int token, Cursor cursor);
    }

    /**
     * Listener-taking constructor; it first runs the plain constructor, which binds the handler to
     * the ContentResolver.
     */
    public MyAsyncQueryHandler(ContentResolver cr, CallBackCursor callBackCursor) {
        this(cr);
        this.callBackCursor = callBackCursor;
    }

    public MyAsyncQueryHandler(ContentResolver cr) {
        super(cr);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The listener runs before the base class's onQueryComplete and receives the cursor
        // unchanged.
        callBackCursor.retCursor(token, cursor);
        super.onQueryComplete(token, cookie, cursor);
    }

    private void showColumnInfo(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        while (cursor.moveToNext()) {
            int columns = cursor.getColumnCount();
            for (int i = 0; i < columns; i++) {
                String name = cursor.getColumnName(i);
                int id = cursor.getColumnIndex(name);
                String value = cursor.getString(id);
            }
        }
    }

}
