/*
 * Opens one SQLite file per login id through a shared instance, and getInstance swaps that
 * instance when the logged-in user changes. saveOrganization wipes and refills the three
 * organisation tables in one transaction. The getters read them back through query, which turns
 * each row into a JSON object with every value as a string. Recent contacts live in their own
 * table and are untouched by a sync.
 */
package com.quaralia.contact.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.UserSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The contact plug-in's local store, one database per login id: the organisation as last
 * synchronised (units, users, users' second units) and the user's recent contacts. Rows are read as
 * JSON objects with the lower-case keys the server uses.
 */
public class ContactDbHelper extends SQLiteOpenHelper {

    /**
     * The aliases give each row the server's key names, and the trailing space lets callers append
     * a WHERE clause. The LEFT JOIN keeps users whose unit is unknown; their ouname comes back as
     * "".
     */
    private static final String USER_COLUMNS = "SELECT u.UserGuid AS userguid, u.LoginId AS loginid,"
            + " u.DisplayName AS displayname, u.OUGuid AS ouguid, o.OUName AS ouname, u.Mobile AS mobile,"
            + " u.SequenceId AS sequenceid, u.PhotoUrl AS photourl FROM Frame_User u"
            + " LEFT JOIN Frame_OU o ON u.OUGuid = o.OUGuid ";

    /**
     * Shared by all callers and replaced only in getInstance.
     */
    private static ContactDbHelper instance;
    private final String loginId;

    private ContactDbHelper(Context context, String loginId) {
        // The file name includes the login id, so each user's data stays in its own file.
        super(context, "contact_" + loginId + ".db", null, 1);
        this.loginId = loginId;
    }

    /**
     * The database of the user logged in now; another login closes the previous user's one.
     */
    public static synchronized ContactDbHelper getInstance() {
        String current = UserSession.getInstance().getUserInfo().optString("loginid");
        // A different login closes the old helper before the new one is made, so only one user's
        // database stays open at a time.
        if (instance == null || !instance.loginId.equals(current)) {
            if (instance != null) {
                instance.close();
            }
            instance = new ContactDbHelper(AppContext.getContext(), current);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Frame_OU (OUGuid TEXT PRIMARY KEY, OUName TEXT, ParentOUGuid TEXT, OrderNumber INTEGER)");
        db.execSQL("CREATE TABLE Frame_User (UserGuid TEXT PRIMARY KEY, LoginId TEXT, DisplayName TEXT, OUGuid TEXT,"
                + " Mobile TEXT, SequenceId TEXT, PhotoUrl TEXT, OrderNumber INTEGER)");
        // Has no key, so a user can have several second units.
        db.execSQL("CREATE TABLE Frame_UserSecondOU (UserGuid TEXT, OUGuid TEXT)");
        db.execSQL("CREATE TABLE Recent_Contact (UserGuid TEXT PRIMARY KEY, DisplayName TEXT, OUName TEXT,"
                + " Mobile TEXT, SequenceId TEXT, PhotoUrl TEXT, ContactTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the stored organisation by the server's: oulist, userlist and secondoulist
     * ({userguid, ouguid}); each list keeps the server's order (OrderNumber descending).
     */
    public void saveOrganization(JsonObject org) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes and inserts commit together. An exception before setTransactionSuccessful, for
        // example a missing list, rolls everything back and the old organisation stays.
        db.beginTransaction();
        try {
            db.delete("Frame_OU", null, null);
            db.delete("Frame_User", null, null);
            db.delete("Frame_UserSecondOU", null, null);
            JsonArray ous = org.getAsJsonArray("oulist");
            for (int i = 0; i < ous.size(); i++) {
                JsonObject ou = ous.get(i).getAsJsonObject();
                ContentValues values = new ContentValues();
                values.put("OUGuid", text(ou, "ouguid"));
                values.put("OUName", text(ou, "ouname"));
                // A missing or null parent is stored as "", which is the key getOUAndUserList uses
                // for the top units.
                values.put("ParentOUGuid", text(ou, "parentouguid"));
                // Counting down from the size stores the server's order: units a, b, c get 3, 2,
                // 1, and ORDER BY OrderNumber DESC gives a, b, c again.
                values.put("OrderNumber", ous.size() - i);
                db.insert("Frame_OU", null, values);
            }
            JsonArray users = org.getAsJsonArray("userlist");
            for (int i = 0; i < users.size(); i++) {
                JsonObject user = users.get(i).getAsJsonObject();
                ContentValues values = new ContentValues();
                values.put("UserGuid", text(user, "userguid"));
                values.put("LoginId", text(user, "loginid"));
                values.put("DisplayName", text(user, "displayname"));
                values.put("OUGuid", text(user, "ouguid"));
                values.put("Mobile", text(user, "mobile"));
                values.put("SequenceId", text(user, "sequenceid"));
                values.put("PhotoUrl", text(user, "photourl"));
                values.put("OrderNumber", users.size() - i);
                db.insert("Frame_User", null, values);
            }
            for (JsonElement e : org.getAsJsonArray("secondoulist")) {
                ContentValues values = new ContentValues();
                values.put("UserGuid", text(e.getAsJsonObject(), "userguid"));
                values.put("OUGuid", text(e.getAsJsonObject(), "ouguid"));
                db.insert("Frame_UserSecondOU", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The units under ouguid ("" for the top units) and the users of ouguid, as oulist and userlist.
     */
    public JsonObject getOUAndUserList(String ouguid) {
        JsonObject result = new JsonObject();
        // Top units match when ouguid is "", since text stored their missing parent as "".
        result.add("oulist", query("SELECT OUGuid AS ouguid, OUName AS ouname, ParentOUGuid AS parentouguid"
                + " FROM Frame_OU WHERE ParentOUGuid = ? ORDER BY OrderNumber DESC", ouguid));
        // A user matches by main unit or by a second unit. Each user row is read once, so a user
        // with both still appears only once.
        result.add("userlist", query(USER_COLUMNS + "WHERE u.OUGuid = ? OR u.UserGuid IN"
                + " (SELECT UserGuid FROM Frame_UserSecondOU WHERE OUGuid = ?) ORDER BY u.OrderNumber DESC", ouguid, ouguid));
        return result;
    }

    /**
     * The user by userguid, or by sequenceid when userguid is empty; an empty object when unknown.
     */
    public JsonObject getUser(String userguid, String sequenceid) {
        // An empty or null userguid falls back to sequenceid. When several rows match, the first
        // one is used.
        JsonArray rows = userguid != null && !userguid.isEmpty()
                ? query(USER_COLUMNS + "WHERE u.UserGuid = ?", userguid)
                : query(USER_COLUMNS + "WHERE u.SequenceId = ?", sequenceid);
        return rows.size() > 0 ? rows.get(0).getAsJsonObject() : new JsonObject();
    }

    /**
     * The user's second units as {ouguid, ouname}.
     */
    public JsonArray getSecondOUList(String userguid) {
        // The LEFT JOIN keeps second units missing from Frame_OU; their ouname comes back as "".
        return query("SELECT s.OUGuid AS ouguid, o.OUName AS ouname FROM Frame_UserSecondOU s"
                + " LEFT JOIN Frame_OU o ON s.OUGuid = o.OUGuid WHERE s.UserGuid = ?", userguid);
    }

    /**
     * The unit with fullouname, the names from the top unit down joined by "/"; an empty object when
     * unknown.
     */
    public JsonObject getOUInfo(String ouguid) {
        JsonObject result = new JsonObject();
        String full = null;
        // Walks up the parents until a parent is "" or not stored. For example, unit B under top
        // unit A gives "B" and then "A/B".
        for (String guid = ouguid; guid != null && !guid.isEmpty(); ) {
            JsonArray rows = query("SELECT OUName AS ouname, ParentOUGuid AS parentouguid FROM Frame_OU WHERE OUGuid = ?", guid);
            if (rows.size() == 0) {
                break;
            }
            JsonObject ou = rows.get(0).getAsJsonObject();
            // Only the first row found, which is the asked unit itself, sets ouguid and ouname.
            if (full == null) {
                result.addProperty("ouguid", ouguid);
                result.add("ouname", ou.get("ouname"));
            }
            full = full == null ? text(ou, "ouname") : text(ou, "ouname") + "/" + full;
            guid = text(ou, "parentouguid");
        }
        // Without fullouname the unit was not found, and the result stays empty.
        if (full != null) {
            result.addProperty("fullouname", full);
        }
        return result;
    }

    /**
     * Users whose name, login id or mobile contains keyword, page pageIndex (from 1) of pageSize.
     */
    public JsonArray searchUsers(String keyword, int pageIndex, int pageSize) {
        // The keyword is matched anywhere in the value. For example, pageIndex 2 and pageSize 20
        // give LIMIT 20 OFFSET 20, which is rows 21 to 40.
        String like = "%" + keyword + "%";
        return query(USER_COLUMNS + "WHERE u.DisplayName LIKE ? OR u.LoginId LIKE ? OR u.Mobile LIKE ?"
                + " ORDER BY u.OrderNumber DESC LIMIT ? OFFSET ?", like, like, like,
                String.valueOf(pageSize), String.valueOf((pageIndex - 1) * pageSize));
    }

    /**
     * Recent contacts, the latest first.
     */
    public JsonArray getRecentContacts() {
        return query("SELECT UserGuid AS userguid, DisplayName AS displayname, OUName AS ouname, Mobile AS mobile,"
                + " SequenceId AS sequenceid, PhotoUrl AS photourl FROM Recent_Contact ORDER BY ContactTime DESC");
    }

    /**
     * Adds the contact, or moves it to the top with its new fields.
     */
    public void addRecentContact(String userguid, String displayname, String ouname, String mobile,
                                 String sequenceid, String photourl) {
        ContentValues values = new ContentValues();
        values.put("UserGuid", userguid);
        values.put("DisplayName", displayname);
        values.put("OUName", ouname);
        values.put("Mobile", mobile);
        values.put("SequenceId", sequenceid);
        values.put("PhotoUrl", photourl);
        values.put("ContactTime", System.currentTimeMillis());
        // replace deletes any row with the same UserGuid and inserts this one with the current
        // time, which moves the contact to the top of getRecentContacts.
        getWritableDatabase().replace("Recent_Contact", null, values);
    }

    public void deleteRecentContact(String userguid) {
        getWritableDatabase().delete("Recent_Contact", "UserGuid = ?", new String[]{userguid});
    }

    /**
     * Each column becomes a string property named by its alias, with SQL NULL as "". The cursor is
     * closed even when reading throws.
     */
    private JsonArray query(String sql, String... args) {
        JsonArray rows = new JsonArray();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.addProperty(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing keys and JSON null both become "", so no null reaches the database.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
