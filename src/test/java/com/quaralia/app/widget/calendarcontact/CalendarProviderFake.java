/*
 * Backs the calendar content URIs with a single in-memory SQLite database that onCreate builds
 * with three tables and a view. Every call maps the first path segment of the URI to a table name,
 * and where() narrows the selection to one row when the URI ends with an id. Queries on events go
 * through events_view, while inserts, updates and deletes always write to the real tables.
 */
package com.quaralia.app.widget.calendarcontact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Android's calendar provider for the tests, over an in-memory SQLite database: calendars, events
 * (read with their calendar's account_name, as Android's events view joins it) and reminders.
 */
public class CalendarProviderFake extends ContentProvider {
    /**
     * Held only in memory, so each new provider instance starts with empty tables.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, account_name TEXT,"
                + " account_type TEXT, calendar_displayName TEXT, visible INTEGER, calendar_color INTEGER,"
                + " calendar_access_level INTEGER, sync_events INTEGER, calendar_timezone TEXT, ownerAccount TEXT,"
                + " canOrganizerRespond INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER, eventTimezone TEXT, rrule TEXT,"
                + " rdate TEXT, allDay INTEGER, eventLocation TEXT, duration TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
        // An inner join, so events whose calendar_id matches no calendar row are left out of every
        // events query.
        db.execSQL("CREATE VIEW events_view AS SELECT events.*, calendars.account_name FROM events"
                + " JOIN calendars ON events.calendar_id = calendars._id");
        return true;
    }

    /**
     * For a path such as events/5 this returns events; a URI with no path segments throws.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The selection, narrowed to the row of a uri that ends with an id. */
    private static String where(Uri uri, String selection) {
        // For events/5 with selection "title = ?" this gives "(title = ?) AND _id = 5"; parseId
        // reads the last segment, and a null selection becomes just the id clause.
        if (uri.getPathSegments().size() < 2) return selection;
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null ? id : "(" + selection + ") AND " + id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only events is redirected; calendars and reminders are queried directly.
        String table = table(uri).equals("events") ? "events_view" : table(uri);
        return db.query(table, projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // SQLite's insert returns -1 on failure, which becomes null; on success the row id is
        // appended to the URI with its query removed, so row 7 inserted on events yields events/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
