/*
 * Opens app pages from module definitions, URLs and scan results through an ActivityControl host.
 * openModule tries three routes in order: a scan menu key starts the scanner, a non-empty h5Enter
 * becomes a web page opened through the plugin bridge call "ejs.provider.openNewPage", and
 * otherwise androidEnter is loaded as an activity class. Module params travel as URL query pairs
 * for web pages and as string extras for activities.
 */
package com.quaralia.app.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.bean.ModuleLoadBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageOpener {
    private ActivityControl controller;
    private final String scanType = "scan";

    /**
     * 页面跳转：扫一扫、原生页面以及h5页面的打开
     */

    public PageOpener(ActivityControl controller) {
        this.controller = controller;
    }

    /**
     * The order matters: a module with the scan key never reaches the h5 or native routes, and
     * h5Enter wins over androidEnter when both are set. A null Intent, such as from a class that
     * cannot be loaded, means nothing is opened.
     */
    public void openModule(ModuleLoadBean module) {
        if (module == null) {
            return;
        }

        if (handleScanType(module.menukey)) {
            return;
        }

        if (openH5Module(module)) {
            return;
        }

        Intent intent = resolveIntent(controller.getContext(), module);
        if (intent != null) {
            controller.getContext().startActivity(intent);
        }
    }

/**
 * 配置了h5Enter时，拼接参数后以h5页面打开
 */

    private boolean openH5Module(ModuleLoadBean module) {
        // Only a pagestyle param with value "2" is passed on as its own key; all params, pagestyle
        // included, are also appended to the URL.
        if (!TextUtils.isEmpty(module.h5Enter)) {
            String pageUrl = buildUrlWithParams(module.h5Enter, module.params);
            Map<String, String> map = new HashMap<>();
            map.put("pageurl", pageUrl);
            for (ParamBean p : module.params) {

                if ("pagestyle".equals(p.name) && "2".equals(p.value)) {
                    map.put("pagestyle", "2");
                }
            }
            postOpenPage(map);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 跳转至html页面
     *
     * @param url        页面地址
     * @param fullScreen 是否以pagestyle=2打开
     */
    public void openPage(String url, boolean fullScreen) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", url);
        if (fullScreen) {
            params.put("pagestyle", "2");
        }
        postOpenPage(params);
    }

/**
 * 内部真正执行va层打开页面的方法
 */
    private void postOpenPage(Map<String, String> params) {
        // The success result is ignored; on failure the bridge's error text is toasted if the host
        // has not been released.
        PluginBridge.getInstance().invoke(controller.getContext(), "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject resultBody) {
                if (controller != null) {
                    controller.toast(errorMsg);
                }
            }
        });
    }

    /**
     * 根据原生页面的类名跟参数生成Intent
     */

    public Intent resolveIntent(Context context, ModuleLoadBean module) {

        if (module == null) {
            return null;
        }
        // Class.forName needs the fully qualified class name; an unknown class is printed and the
        // method returns null.
        if (!TextUtils.isEmpty(module.androidEnter)) {
            Class<?> aClass = null;
            try {
                aClass = Class.forName(module.androidEnter);
                return buildIntent(context, aClass, module.params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Intent buildIntent(Context context, Class<?> clazz, List<ParamBean> params) {
        Intent intent = null;
        if (clazz != null) {
            intent = new Intent(context, clazz);
            if (params != null) {
                // Each param becomes a String extra; a repeated name keeps the last value, because
                // putExtra replaces the earlier one.
                for (ParamBean param : params) {
                    intent.putExtra(param.name, param.value);
                }
            }
        }
        return intent;
    }

    /**
     * Joins every param as name=value in list order, as given, and turns the first "&" into "?"
     * only when the base has no "?". Example: "a.html" with x=1 and y=2 gives "a.html?x=1&y=2",
     * while "a.html?t=0" gives "a.html?t=0&x=1&y=2". Null params return the base unchanged.
     */
    private String buildUrlWithParams(String module, List<ParamBean> params) {
        if (TextUtils.isEmpty(module)) {
            return module;
        }
        if (params != null) {
            // 拼接 Url 参数
            String paramStr = "";
            for (ParamBean p : params) {
                paramStr += "&" + p.name + "=" + p.value;
            }
            if (!module.contains("?")) {

                paramStr = paramStr.replaceFirst("&", "?");
            }
            module = module + paramStr;
        }
        return module;
    }

    private boolean handleScanType(String menuKey) {
        if (TextUtils.equals(menuKey, scanType)) {
            openScanner();
            return true;
        }
        return false;
    }

    /**
     * Prefers the fragment when the host has one; with neither a fragment nor an activity nothing
     * opens.
     */
    public void openScanner() {
        if (controller.getFragment() != null) {
            ScanCaptureActivity.go(controller.getFragment());
        } else if (controller.getActivity() != null) {
            ScanCaptureActivity.go(controller.getActivity());
        }
    }

/**
 * ccim可用时先交给ccim处理，失败时再以页面打开扫码结果
 */

    public void handleQrResult(String qrResult) {
        // An empty result is ignored. With the ccim channel the text first goes to
        // "ccim.provider.openNewPage" as a goOtherClientLogin request; only if that call fails is
        // the raw text opened as a page URL, which every other channel does at once.
        if (!TextUtils.isEmpty(qrResult)) {
            if (ImChannel.getInstance().isCcim()) {
                Map<String, String> obj = new HashMap();
                obj.put("method", "goOtherClientLogin");
                obj.put("qrcoderesult", qrResult);
                PluginBridge.getInstance().invoke(controller.getContext(), "ccim.provider.openNewPage", obj, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject resultBody) {
                        Map<String, String> params = new HashMap<>();
                        params.put("pageurl", qrResult);
                        postOpenPage(params);
                    }
                });
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pageurl", qrResult);
                postOpenPage(params);
            }
        }
    }

    public void release() {
        if (controller != null) {
            controller = null;
        }
    }

}
