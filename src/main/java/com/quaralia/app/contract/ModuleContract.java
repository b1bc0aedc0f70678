/*
 * A module list's view, presenter and model, with modules held as List<ModuleBean> and as string
 * maps. Beyond BasePresenter, the presenter declares only release and onModuleSelected. The
 * model's single request takes a Context and an extra int along with its callback.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * module module contract - MVP pattern
 */
public interface ModuleContract {

    interface ModuleView extends PageControl {
        void showModules(List<ModuleBean> modules);
        void showModuleName(String text);
        void showModuleEnabled(boolean success);
        void showModuleMaps(List<Map<String, String>> moduleMaps);
    }

    interface ModulePresenter extends BasePresenter {
        void release();
        void onModuleSelected(String moduleName);
    }

    interface ModuleModel {
        int getModuleCount();
        int getModuleVersion();
        List<ModuleBean> getModules();
        List<Map<String, String>> getModuleMaps();
        /**
         * The callback is typed Integer, and resultCode comes after the callback rather than
         * before it.
         */
        void requestModule(Context context, String info, ResponseCallback<Integer> callback, int resultCode);
    }
}
