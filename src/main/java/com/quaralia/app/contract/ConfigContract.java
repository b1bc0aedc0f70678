/*
 * A configuration screen's view, presenter and model. Five of the model's six requests take a
 * Context, all of them report through ResponseCallback, and four are typed with JsonObject. The
 * presenter's saveConfig has the same key, name and map parameters as requestConfigSave, minus the
 * Context and callback, so its implementation has to supply those.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * config module contract - MVP pattern
 */
public interface ConfigContract {

    interface ConfigView extends PageControl {
        void showConfigName(String text);
        void hideConfig();
        void showConfigLoading();
        void showConfigError(String msg);
    }

    interface ConfigPresenter extends BasePresenter {
        void loadConfig();
        void selectConfig(String key);
        void saveConfig(String key, String name, Map<String, String> result);
        boolean isConfigEnabled(String key);
        boolean isConfigValid();
        void release();
    }

    interface ConfigModel {
        String getConfigName();
        void requestConfig(Context context, ResponseCallback<JsonObject> callback);
        void requestConfigByKey(Context context, String key, String name, ResponseCallback<JsonObject> callback);
        /**
         * The callback here is raw, unlike the JsonObject-typed requests beside it, and
         * requestConfigDelete is also raw.
         */
        void requestConfigUpdate(Context context, String token, String keyword, String key, ResponseCallback callback);
        void requestConfigSave(Context context, String key, String name, Map<String, String> result, ResponseCallback<JsonObject> callback);
        /**
         * This is the only request in this model that takes no Context.
         */
        void requestConfigAll(ResponseCallback<JsonObject> callback);
        void syncConfig();
        void requestConfigDelete(Context context, ResponseCallback callback);
        void clearConfig();
    }
}
