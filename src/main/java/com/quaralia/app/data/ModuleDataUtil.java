/*
 * Stores and reads the module list in the user's database and reads the entry menus from the
 * cache. saveModules wipes both tables and writes each module row and its param rows inside one
 * transaction. getModuleList reads the modules of one type, runs a separate params query for each,
 * and splits those params into a ModuleLoadBean. When DatabaseHelper has no instance, saving does
 * nothing and reading answers an empty list.
 */
package com.quaralia.app.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.quaralia.app.bean.MenuBean;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.bean.ModuleLoadBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.app.db.DatabaseHelper;
import com.quaralia.core.cache.CacheStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The module list kept in the user's database (Frame_Module, Frame_ModuleParam) and the entry
 * menus of the app params.
 */
public class ModuleDataUtil {
    /**
     * Type of the modules shown on the workbench.
     */
    public static final String TYPE_WORKBENCH = "1";

    /**
     * Replaces the stored modules with modules and their params.
     */
    public static void saveModules(List<ModuleBean> modules) {
        // No user database means nothing is written, and the caller gets no sign of it.
        DatabaseHelper helper = DatabaseHelper.getInstance();
        if (helper == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // If any statement throws, endTransaction runs without setTransactionSuccessful and rolls
        // back, so the old modules stay. The exception then reaches the caller; a null modules
        // list fails this way too.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM Frame_Module");
            db.execSQL("DELETE FROM Frame_ModuleParam");
            for (ModuleBean module : modules) {
                // Values bind by position, so this array must follow the column list in the same
                // order.
                db.execSQL("INSERT INTO Frame_Module (ModuleId, Name, IconUrl, Type, OrderNum, Tips, IsFav) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{module.moduleguid, module.modulename, module.iconurl, module.type, module.ordernum,
                                module.tips, module.isfav});
                // A module with null params gets no param rows, and reading it back gives an empty
                // list, not null.
                if (module.params != null) {
                    for (ParamBean param : module.params) {
                        // Params are keyed only by ModuleId, so two modules saved with the same
                        // moduleguid would each read back the params of both.
                        db.execSQL("INSERT INTO Frame_ModuleParam (ModuleId, Key, Value) VALUES (?, ?, ?)",
                                new Object[]{module.moduleguid, param.name, param.value});
                    }
                }
            }
            // Reached only when every delete and insert succeeded, which commits the whole new
            // list at once.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored modules of a type, highest OrderNum first, each with its params and load bean;
     * empty without a user database.
     */
    public static List<ModuleBean> getModuleList(String type) {
        List<ModuleBean> modules = new ArrayList<>();
        DatabaseHelper helper = DatabaseHelper.getInstance();
        if (helper == null) {
            return modules;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Type is compared as text, so TYPE_WORKBENCH "1" matches only rows stored with exactly
        // "1".
        Cursor cursor = db.rawQuery("SELECT ModuleId, Name, IconUrl, Type, OrderNum, Tips, IsFav FROM Frame_Module WHERE Type = ? ORDER BY OrderNum DESC",
                new String[]{type});
        while (cursor.moveToNext()) {
            ModuleBean module = new ModuleBean();
            module.moduleguid = cursor.getString(0);
            module.modulename = cursor.getString(1);
            module.iconurl = cursor.getString(2);
            module.type = cursor.getString(3);
            module.ordernum = cursor.getInt(4);
            module.tips = cursor.getInt(5);
            module.isfav = cursor.getString(6);
            // The params query runs on the same database while this cursor is still open, one
            // query per module.
            module.params = getParams(db, module.moduleguid);
            module.loadBean = createLoadBean(module.params);
            modules.add(module);
        }
        cursor.close();
        return modules;
    }

    private static List<ParamBean> getParams(SQLiteDatabase db, String moduleId) {
        List<ParamBean> params = new ArrayList<>();
        // Ordering by RowId returns params in the order saveModules inserted them. That order
        // decides which value wins when a key repeats.
        Cursor cursor = db.rawQuery("SELECT Key, Value FROM Frame_ModuleParam WHERE ModuleId = ? ORDER BY RowId", new String[]{moduleId});
        while (cursor.moveToNext()) {
            ParamBean param = new ParamBean();
            param.name = cursor.getString(0);
            param.value = cursor.getString(1);
            params.add(param);
        }
        cursor.close();
        return params;
    }

    /**
     * The entrances (h5-enter, android-enter, search-url, menukey) become the load bean's fields;
     * the other params are the ones the page gets.
     */
    private static ModuleLoadBean createLoadBean(List<ParamBean> params) {
        ModuleLoadBean loadBean = new ModuleLoadBean();
        loadBean.params = new ArrayList<>();
        for (ParamBean param : params) {
            // Each match overwrites the field, so if a key appears twice the later row's value is
            // kept.
            if ("h5-enter".equals(param.name)) {
                loadBean.h5Enter = param.value;
            } else if ("android-enter".equals(param.name)) {
                loadBean.androidEnter = param.value;
            } else if ("search-url".equals(param.name)) {
                loadBean.searchUrl = param.value;
            } else if ("menukey".equals(param.name)) {
                loadBean.menukey = param.value;
            } else {
                // Example: params h5-enter=a.html and appid=7 give h5Enter "a.html" and params
                // holding only appid=7.
                loadBean.params.add(param);
            }
        }
        return loadBean;
    }

    /**
     * The entry menus cached from the app params; empty when none are cached.
     */
    public static List<MenuBean> getMenuList() {
        String json = CacheStore.getValue("entermenuparams");
        // A cached JSON text "null" makes Gson return null, and malformed JSON throws to the
        // caller.
        List<MenuBean> menus = TextUtils.isEmpty(json) ? null
                : new Gson().<List<MenuBean>>fromJson(json, new TypeToken<List<MenuBean>>() {
                }.getType());
        // An empty cache and a null parse both come back as a new empty list.
        return menus == null ? new ArrayList<MenuBean>() : menus;
    }
}
