/*
 * Answers contacts queries, inserts, deletes and updates from one in-memory SQLite database,
 * choosing the table or view from the URI's path segments. Inserts keep contact_id equal to raw
 * contact _id plus 100 on both raw_contacts and data rows, so the two agree without any
 * aggregation step. The phones and emails views join each data row to its raw contact's name row,
 * and a query whose first segment is contacts is answered with a freshly encoded one-pixel PNG
 * instead of database rows. onCreate must run first, as db is null until then.
 */
package com.quaralia.app.widget.calendarcontact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

/**
 * Android's contacts provider for the tests, over an in-memory SQLite database: raw contacts
 * (each its own contact, as aggregation is off, numbered apart from it as on a device: contact id
 * is raw contact id + 100), their data rows, the phones and emails views,
 * whose display_name is the contact's name row, and each contact's photo.
 */
public class ContactsProviderFake extends ContentProvider {
    /**
     * Quoted SQL literal, spliced straight into the view text below, so it has to keep its single
     * quotes.
     */
    private static final String NAME = "'vnd.android.cursor.item/name'";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // With a null cursor factory this opens a fresh in-memory database, so each provider
        // instance starts with no rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, aggregation_mode INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT)");
        // LEFT JOIN keeps a phone or email whose raw contact has no name row, with a null
        // display_name; COALESCE takes the name's data1, else its data2. A raw contact with two
        // name rows yields each of its phones or emails twice.
        String view = "SELECT d._id, d.data1, d.contact_id, d.raw_contact_id, COALESCE(n.data1, n.data2) AS display_name,"
                + " COALESCE(n.data1, n.data2) AS sort_key_alt FROM data d LEFT JOIN data n"
                + " ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = " + NAME + " WHERE d.mimetype = ";
        // The view text ends in "d.mimetype = ", so appending one quoted mimetype completes its
        // WHERE clause.
        db.execSQL("CREATE VIEW phones AS " + view + "'vnd.android.cursor.item/phone_v2'");
        db.execSQL("CREATE VIEW emails AS " + view + "'vnd.android.cursor.item/email_v2'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // contacts/ID/photo: every contact has a plain one-pixel photo
        if (uri.getPathSegments().get(0).equals("contacts")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            MatrixCursor photo = new MatrixCursor(new String[]{"data15"});
            photo.addRow(new Object[]{png.toByteArray()});
            return photo;
        }
        // data/phones, data/emails, raw_contacts
        return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        // raw_contact_id must be present: getAsLong gives a null Long otherwise and adding 100
        // unboxes it and throws; raw contact 3 gets contact 103.
        if (table.equals("data")) values.put("contact_id", values.getAsLong("raw_contact_id") + 100);
        // SQLiteDatabase.insert returns -1 when the row is not stored, and that -1 is then
        // appended to the returned URI.
        long id = db.insert(table, null, values);
        // The contact id is derived from the autoincrement _id, known only after the insert: the
        // first raw contact, _id 1, becomes contact 101, as data rows expect.
        if (table.equals("raw_contacts")) db.execSQL("UPDATE raw_contacts SET contact_id = _id + 100 WHERE _id = " + id);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // A URI ending in an id, such as raw_contacts/4, deletes that one row and ignores
        // selection and args.
        if (uri.getPathSegments().size() > 1) {
            return db.delete(uri.getPathSegments().get(0), "_id = " + ContentUris.parseId(uri), null);
        }
        return db.delete(uri.getPathSegments().get(0), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Only the first segment counts, so an update through data/phones writes the data table.
        return db.update(uri.getPathSegments().get(0), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
