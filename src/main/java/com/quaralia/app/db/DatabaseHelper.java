/*
 * Provides the encrypted per-user WCDB database as a lazily created singleton, named after the
 * session's login id or "share" and opened with a key digested from the security key seed. On
 * creation it either migrates an older per-user file into the new database or creates the module
 * and module-parameter tables. release closes the helper and clears the user, so the next
 * getInstance opens the database of whoever is then logged in.
 */
package com.quaralia.app.db;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.Logger2;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.security.DigestUtil;
import com.quaralia.core.util.security.SecurityUtil;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static int version = 1;
    private static DatabaseHelper instance;
    private int oldVersion;
    private static String prefix = "epointworkplatform";
    private static String dbBaseName = "epointworkplatform8";
    private static String key = DigestUtil.digest(SecurityUtil.getKeySeed().toLowerCase() + "workplatform8");
    /**
     * Empty or null means the next getInstance reads loginid from the session; useSharedDb only
     * takes effect if called before the instance exists.
     */
    private static String userId = "";

    private Context context;
    private DatabaseHelper(Context context, String userName) {
        super(context, dbBaseName + "_" + userName, key.getBytes(), null, version, null);
        this.context = context;
    }

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    if (TextUtils.isEmpty(userId)) {
                        userId = UserSession.getInstance().getUserInfo().optString("loginid");
                    }
                    // Returns null without caching anything when neither useSharedDb nor the
                    // session supplies a user id, so callers must check the result.
                    if(TextUtils.isEmpty(userId)){
                        Logger2.e("用户名获取失败，私有数据库初始化失败!如果想要共享私有数据库请先调用sharePersonalDb().");
                        return null;
                    }
                    instance = new DatabaseHelper(AppContext.getContext(), userId);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A file with the older prefix for this user is migrated instead of creating tables; once
        // that file is deleted, later onCreate calls take the create path.
        File oldDb = context.getDatabasePath(prefix + "_" + userId);
        if (oldDb.exists()) {
            migrateFrom(oldDb, db);
            return;
        }

        //创建模块表
        String moduleSql = "CREATE TABLE IF NOT EXISTS Frame_Module (ModuleId TEXT NOT NULL PRIMARY KEY,Name TEXT,IconUrl TEXT,Type TEXT,Froward TEXT,OrderNum INTEGER,Tips TEXT,IsFav TEXT)";
        db.execSQL(moduleSql);
        //创建模块参数表
        String moduleparamSql = "CREATE TABLE IF NOT EXISTS Frame_ModuleParam (RowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,ModuleId TEXT,Key TEXT,Value TEXT)";
        db.execSQL(moduleparamSql);
    }

    private void migrateFrom(File oldDb, SQLiteDatabase db) {
        // ATTACH 不能在事务中执行，先结束外层事务
        db.endTransaction();
        db.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(oldDb.getPath())));
        db.beginTransaction();
        // sqlcipher_export copies the attached old schema and data into main, and the old
        // user_version is read into oldVersion before detaching.
        DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('main', 'old');", null);
        db.setTransactionSuccessful();
        db.endTransaction();
        oldVersion = ((int) DatabaseUtils.longForQuery(db, "PRAGMA old.user_version;", null));
        db.execSQL("DETACH DATABASE old;");


        if (oldDb.delete()) {
            Logger2.e( "旧数据库文件删除成功");
        } else {
            Logger2.e( "旧数据库文件删除失败");
        }

        // 重新开启外层事务，交还给 SQLiteOpenHelper 结束
        db.beginTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Rerunning onCreate on upgrade is harmless for existing data, because CREATE TABLE IF NOT
        // EXISTS keeps present tables and rows.
        onCreate(db);
    }

    public static void useSharedDb() {
        userId = "share";
    }

    public static void release() {
        if(instance != null){
            instance.close();
            // Clearing userId also undoes useSharedDb.
            userId = null;
            instance = null;
        }
    }

    // 删除并重建所有表
    public void resetTables(){
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // Frame_SearchRecord is dropped, but onCreate recreates only the two module
                // tables; any failure is logged and swallowed.
                db.execSQL("DROP TABLE IF EXISTS " + "Frame_SearchRecord");

                db.execSQL("DROP TABLE IF EXISTS " + "Frame_Module");
                db.execSQL("DROP TABLE IF EXISTS " + "Frame_ModuleParam");


                onCreate(db);
            }
        } catch (Exception e) {
            Logger2.e("重建数据表失败: " + e);

        }
    }

}
