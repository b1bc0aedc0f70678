package com.quaralia.app.module;

import android.text.TextUtils;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.data.ModuleDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbench modules that open as web pages, which are the ones a search can reach.
 */
public class ModuleManager {

    /**
     * Workbench modules (type "1") whose load bean has an h5 entrance.
     */
    public static List<ModuleBean> getModules() {
        List<ModuleBean> modules = new ArrayList<>();
        for (ModuleBean module : ModuleDataUtil.getModuleList(ModuleDataUtil.TYPE_WORKBENCH)) {
            if (!TextUtils.isEmpty(module.loadBean.h5Enter)) {
                modules.add(module);
            }
        }
        return modules;
    }
}
