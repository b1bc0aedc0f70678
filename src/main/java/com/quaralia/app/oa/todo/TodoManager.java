/*
 * Routes taps on to-do messages to the right screen, and keeps a few related app-wide helpers
 * behind one lazily created singleton. openByConfig consumes a pending jump stored in CacheStore,
 * blanking every key it reads, then checks it. It then opens a local Activity by class name, opens
 * a page through the plugin bridge, or hands waithandle items to openTodoDetail. openTodoDetail
 * chooses between the signature flow, a local Activity, a custom page and the normal detail flow,
 * and shows a loading indicator around the detail plugin calls. getSignatureFile and
 * replaceCachedUrl together decide whether a cached launch file is used, downloaded or refused,
 * and they record the last URL so its local copy can be deleted later.
 */
package com.quaralia.app.oa.todo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.control.FrmPageControl;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

// com.quaralia.app.oa.todo.TodoManager
public class TodoManager {

    /**
     * Created on the first getInstance call, so lastClickTime is shared by every caller of
     * isFastClick.
     */
    private static TodoManager instance = null;
    private long lastClickTime;
    /**
     * Window in milliseconds within which a second isFastClick call counts as fast.
     */
    private static final int CLICK_INTERVAL = 1000;

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized TodoManager getInstance() {
        if (instance == null) {
            instance = new TodoManager();
        }
        return instance;
    }

    /**
     * 防止快速点击
     */
    public boolean isFastClick() {
        long time =  System.currentTimeMillis();
        // Every call records its time, even a fast one. After a long pause, taps at t, t+600 and
        // t+1200 ms return false, true, true, because each gap is measured from the previous tap
        // and not from the last accepted one.
        boolean isFast =  time - lastClickTime < CLICK_INTERVAL;
        lastClickTime = time;
        return isFast;
    }

    /**
     * Resets the app icon badge to zero in two steps. It goes first through ShortcutBadger, then
     * calls a launcher-specific content provider directly with the package, the entry Activity and
     * a zero count. Any exception from either step is printed and swallowed, so callers never see
     * a failure.
     */
    public void clearBadge(final Context context) {
        try{
            ShortcutBadger.applyCount(context, 0);

            Bundle bundle = new Bundle();
            bundle.putString("package", "com.quaralia.app");
            bundle.putString("class", "com.quaralia.app.view.InitActivity");
            bundle.putInt("badgenumber", 0);
            // ContentResolver.call exists only from API 11, hence the guard.
            if (Build.VERSION.SDK_INT >= 11) {
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
            }
        }catch(Exception e){

            e.printStackTrace();
        }

    }

    /**
     * 点击todo消息进行页面跳转
     */
    public void openTodoDetail(String isAip, String url, String messageItemGuid, String urlType, String className, FrmPageControl pagecontrol) {

        // A missing message guid stops the jump before anything else; the toast needs a page to
        // show on.
        if(TextUtils.isEmpty(messageItemGuid)) {
            if(pagecontrol != null){
                String content = String.format(pagecontrol.getContext().getString(R.string.parameter_can_not_empty), AppConstants.KEY_MESSAGE_ITEM_GUID);
                ToastUtils2.show(pagecontrol.getContext(), content);
            }
            return;
        }

        // Every branch below needs a Context from pagecontrol.
        if (pagecontrol == null) {
            return;
        }

       // Only isAip of exactly "1" selects the signature flow; any other value, including null,
       // falls through to the page-based branches.
       if(TextUtils.equals(isAip, "1")) {
            //签章方式
            Map<String, String> map = new HashMap<>(16);
            map.put("method", "Signature");
            map.put("messageitemguid", messageItemGuid);
            if (pagecontrol != null) {
                // The loading indicator shown here is hidden in both callback paths; the plugin
                // gets method Signature and the guid but no url.
                pagecontrol.showLoading(pagecontrol.getContext().getString(R.string.download_signature_file));
            }
            // On failure the plugin's error message is toasted before loading is hidden.
            PluginBridge.getInstance().invoke(pagecontrol.getContext(), "epointworkflow.provider.tododetail", map, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {

                    if (pagecontrol != null) {
                        pagecontrol.hideLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {

                    if (pagecontrol != null) {
                        ToastUtils2.show(pagecontrol.getContext(), errorMessage);
                        pagecontrol.hideLoading();
                    }
                }
            });
        } else {
            //检查module页面配置
            if(!TextUtils.isEmpty(className)){
                // A configured class name wins over urlType. The class is loaded by reflection and
                // started with the url as the "url" extra, but nothing opens when url is empty,
                // and an unknown class name is only printed.
                try {
                    // 本地页面跳转方式
                    Class clazz = Class.forName(className);
                    if (clazz != null) {
                        if (pagecontrol != null && !TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(pagecontrol.getContext(), clazz);
                            intent.putExtra("url",  url);
                            pagecontrol.getContext().startActivity(intent);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else {
                // Without a class name, urlType "custom" opens the url as a new page with no
                // callback and no loading indicator. Any other type goes through the Normal detail
                // flow, which also passes the guid.
                if(urlType.equals("custom")){
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("pageurl", url);
                    PluginBridge.getInstance().invoke(pagecontrol.getContext(), "ejs.provider.openNewPage", map1, null);
                }else {
                    if (pagecontrol != null) {
                        pagecontrol.showLoading(pagecontrol.getContext().getString(R.string.open_detail_loading));
                    }

                    Map<String, String> map1 = new HashMap<>(16);
                    map1.put("method", "Normal");
                    map1.put("messageitemguid", messageItemGuid);
                    map1.put("url", url);
                    // Same callback contract as the signature flow: hide loading on success, toast
                    // and then hide on failure.
                    PluginBridge.getInstance().invoke(pagecontrol.getContext(), "epointworkflow.provider.tododetail", map1, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject data) {

                            if (pagecontrol != null) {
                                pagecontrol.hideLoading();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {

                            if (pagecontrol != null) {
                                ToastUtils2.show(pagecontrol.getContext(), errorMessage);
                                pagecontrol.hideLoading();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The stored keys are blanked before any check, so each stored jump is consumed at most once,
     * even when it is rejected below.
     */
    public void openByConfig(FrmPageControl pagecontrol) {

        String url = CacheStore.getValue(AppConstants.KEY_PAGE_URL);
        String className = CacheStore.getValue(AppConstants.KEY_ANDROID_ENTER);
        String isAip = CacheStore.getValue(AppConstants.KEY_IS_AIP);
        String messageItemGuid = CacheStore.getValue(AppConstants.KEY_MESSAGE_ITEM_GUID);
        String urlType = CacheStore.getValue(AppConstants.KEY_URL_TYPE);
        String typeId = CacheStore.getValue(AppConstants.KEY_TYPE_ID);
        String canHandle = CacheStore.getValue(AppConstants.KEY_CAN_HANDLE);

        // 读取后清除缓存的跳转信息
        CacheStore.put(AppConstants.KEY_PAGE_URL, "");
        CacheStore.put(AppConstants.KEY_ANDROID_ENTER, "");
        CacheStore.put(AppConstants.KEY_IS_AIP, "");
        CacheStore.put(AppConstants.KEY_MESSAGE_ITEM_GUID, "");
        CacheStore.put(AppConstants.KEY_URL_TYPE, "");
        CacheStore.put(AppConstants.KEY_TYPE_ID, "");
        CacheStore.put(AppConstants.KEY_CAN_HANDLE, "");

        // A non-empty url must start with http unless isAip is "1". For example, url "page/detail"
        // with isAip "0" shows detail_url_error and stops, while the same url with isAip "1"
        // continues. An empty url passes.
        if(!TextUtils.isEmpty(url) && !url.startsWith("http") && !"1".equals(isAip)) {
            //当url存在且不符合要求时
            ToastUtils2.show(pagecontrol.getContext(), pagecontrol.getContext().getString(R.string.detail_url_error));
            return;
        }

        // For waithandle items, canHandle "0" shows the canhandle_pc message; otherwise they go
        // through openTodoDetail. Other types open directly only when a url or class name is
        // present, and the guid is ignored.
        if ("waithandle".equals(typeId)){
            if ("0".equals(canHandle) && pagecontrol != null){
                ToastUtils2.show(pagecontrol.getContext(), pagecontrol.getContext().getString(R.string.canhandle_pc));
                return;
            }
            if(!TextUtils.isEmpty(url) || !TextUtils.isEmpty(className) || !TextUtils.isEmpty(messageItemGuid)){//均未配置时不跳转
                openTodoDetail(isAip, url, messageItemGuid, urlType, className, pagecontrol);
            }
        }else if(!TextUtils.isEmpty(url) || !TextUtils.isEmpty(className)) {
            //	oppen页面方式
            if (!TextUtils.isEmpty(className)) {
                // 本地页面跳转方式
                try {
                    // Same reflection path as openTodoDetail, except that an unknown class is
                    // reported to the user by toasting the exception text.
                    Class clazz = Class.forName(className);
                    if (clazz != null) {
                        if (pagecontrol != null && !TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(pagecontrol.getContext(), clazz);
                            intent.putExtra("url", url);
                            pagecontrol.getContext().startActivity(intent);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    ToastUtils2.show(pagecontrol.getContext(), e.toString());
                }
            } else {
                // 电子化模块的页面方式
                Map<String, String> map = new HashMap<>();
                // With only a url, the page is opened through the plugin bridge with no callback.
                map.put("pageurl", url);
                PluginBridge.getInstance().invoke(pagecontrol.getContext(), "ejs.provider.openNewPage", map, null);
            }
        }
    }

    /**
     * 有效期内返回本地文件路径，本地文件不存在时返回下载地址，否则返回"0"
     */
    public String getSignatureFile(){
        // With no launch URL, the last recorded URL's file is deleted and "0" returned. Otherwise
        // today is checked against an optional start and end date, and a local copy named after
        // the URL's last path segment is looked up.
        String launchUrl = CacheStore.getValue(AppConstants.LAUNCH_URL_KEY);
        if (!TextUtils.isEmpty(launchUrl)) {
            boolean isInTime = false;
            // Today's string is built without zero padding; month 3 and day 5 give year/3/5, which
            // this pattern still parses. Both sides parse to local midnight, so the comparisons
            // are day by day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/d");
            String launch_start_date = CacheStore.getValue(AppConstants.LAUNCH_START_DATE_KEY);
            String launch_end_date = CacheStore.getValue(AppConstants.LAUNCH_END_DATE_KEY);
            long nowDate = 0;
            try {
                Calendar calendar = Calendar.getInstance();
                String nowDateStr = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
                nowDate = sdf.parse(nowDateStr).getTime();
            }catch (ParseException e1){
            }

            // 判断当前日期是否在有效期内
            try {
                // A missing date leaves that side open. Only an end date means in time up to and
                // including that day; only a start date means from that day on; neither means
                // never in time. A date that fails to parse leaves isInTime false.
                if (TextUtils.isEmpty(launch_start_date)) {
                    if (!TextUtils.isEmpty(launch_end_date)) {
                        long endDate = sdf.parse(launch_end_date).getTime();
                        if (nowDate <= endDate) {
                            isInTime = true;
                        }
                    }
                } else {
                    long startDate = sdf.parse(launch_start_date).getTime();
                    if (TextUtils.isEmpty(launch_end_date)) {
                        if (nowDate >= startDate) {
                            isInTime = true;
                        }
                    } else {
                        long endDate = sdf.parse(launch_end_date).getTime();
                        if (nowDate >= startDate && nowDate <= endDate) {
                            isInTime = true;
                        }
                    }
                }
            } catch (ParseException e) {
                // 日期格式错误时视为不在有效期内
            }
            // Text after the last slash; with no slash, the index is -1 + 1 = 0 and the whole
            // string becomes the file name.
            String fileName = launchUrl.substring(launchUrl.lastIndexOf("/") + 1);
            String path = PathUtil.getStoragePath() + fileName;
            File localFile = new File(path);
            boolean isExist = localFile.exists();

            //同步替换当前缓存的文件
            if(!isExist){
                // With no local copy, the URL itself is returned whatever the date window says,
                // after it is recorded as the last URL.
                replaceCachedUrl(launchUrl);
                return launchUrl;
            }
            // An existing copy is returned as a full path only inside the window; outside it the
            // answer is "0" and the file is kept.
            return isInTime ? PathUtil.getStoragePath() + fileName:"0";
        }else {
            replaceCachedUrl("");
            return "0";
        }
    }

    /**
     * Deletes the storage copy named after the previously recorded URL when that URL starts with
     * http, then records launchUrl in its place. The delete result is ignored; an exception is
     * printed and leaves the record unchanged.
     */
    public void replaceCachedUrl(String launchUrl){
        try{
            String oldLaunchUrl = CacheStore.getValue(AppConstants.LAUNCH_URL_LAST_KEY);
            if(!TextUtils.isEmpty(oldLaunchUrl) && oldLaunchUrl.startsWith("http")){
                String delFileName = oldLaunchUrl.substring(oldLaunchUrl.lastIndexOf("/") + 1);
                String delPath = PathUtil.getStoragePath() + delFileName;
                File file = new File(delPath);
                file.delete();
            }
            CacheStore.put(AppConstants.LAUNCH_URL_LAST_KEY, launchUrl);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
