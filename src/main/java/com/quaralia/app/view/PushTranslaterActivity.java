package com.quaralia.app.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.oa.todo.TodoManager;
import com.quaralia.app.util.AppConstants;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.Logger2;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.epointpush.util.PushUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.FrmPageControl;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushTranslaterActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before handlePushIntent, which may finish the activity; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        handlePushIntent(getIntent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent receiverEvent) {
        // The three codes are matched literally and only logged, and any other code is ignored.
        // Each branch expects extras to hold a non-null content entry.
        if (receiverEvent.code == 24577) {
            Logger2.debug("透传消息：" + receiverEvent.extras.get("content").toString());
        } else if (receiverEvent.code == 24578) {
            Logger2.debug("消息到达：" + receiverEvent.extras.get("content").toString());

        } else if (receiverEvent.code == 24579) {
            Logger2.debug("通知栏点击：" + receiverEvent.extras.get("content").toString());


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    public void handlePushIntent(Intent intent) {
        String url = null;
        String androidEnterType = null;
        String isAip = "";
        String messageItemGuid = "";
        String typeId = "";
        String canHandle = "";
        String urltype = null;
        Logger2.debug("url：" + intent.getStringExtra("url"));
        Uri data = intent.getData();
        // The source depends on PushUtil's state. In the off and locked states the values come
        // from intent extras, and only when hierarchical data is also present. In the enabled or
        // available states they come from the data URI's query parameters. If no state matches,
        // all three stay null.
        if (PushUtil.isPushOff()) {
            if (intent.getExtras() != null && data != null && data.isHierarchical()) {
                url = intent.getExtras().getString("url");
                androidEnterType = intent.getExtras().getString("androidEnter");
                urltype = intent.getExtras().getString("urltype");
            }

        } else if (PushUtil.isPushLocked()) {
            if (intent.getExtras() != null && data != null && data.isHierarchical()) {
                url = intent.getExtras().getString("url");
                androidEnterType = intent.getExtras().getString("androidEnter");
                urltype = intent.getExtras().getString("urltype");
            }
        } else if (PushUtil.isPushEnabled() || PushUtil.isPushAvailable()) {
            if (data != null && data.isHierarchical()) {
                // A missing query parameter becomes "". For example, a data URI carrying only the
                // URL_EXTRA parameter yields that url, with androidEnterType and urltype set to
                // empty strings.
                url = data.getQueryParameter(AppConstants.URL_EXTRA) != null ? data.getQueryParameter(AppConstants.URL_EXTRA) : "";
                androidEnterType = data.getQueryParameter(AppConstants.ANDROID_ENTER_TYPE) != null ? data.getQueryParameter(AppConstants.ANDROID_ENTER_TYPE) : "";
                urltype = data.getQueryParameter(AppConstants.URL_TYPE_EXTRA) != null ? data.getQueryParameter(AppConstants.URL_TYPE_EXTRA) : "";

            }
        }
        Uri uri;
        try {
            if (!TextUtils.isEmpty(url)) {
                // The url is decoded once before parsing; for example, %3F becomes ?, which
                // exposes the query string to getQueryParameter.
                url = URLDecoder.decode(url, "UTF-8");
                uri = Uri.parse(url);
                if (uri != null) {
                    isAip = uri.getQueryParameter(com.quaralia.app.oa.todo.AppConstants.KEY_IS_AIP) != null ? uri.getQueryParameter(com.quaralia.app.oa.todo.AppConstants.KEY_IS_AIP) : "";
                    messageItemGuid = uri.getQueryParameter(com.quaralia.app.oa.todo.AppConstants.KEY_MESSAGE_ITEM_GUID) != null ? uri.getQueryParameter(com.quaralia.app.oa.todo.AppConstants.KEY_MESSAGE_ITEM_GUID) : "";
                    typeId = uri.getQueryParameter(com.quaralia.app.oa.todo.AppConstants.KEY_TYPE_ID) != null ? uri.getQueryParameter(com.quaralia.app.oa.todo.AppConstants.KEY_TYPE_ID) : "";
                    // canHandle defaults to "1" when the parameter is absent, unlike the other
                    // three, which default to "".
                    canHandle = uri.getQueryParameter(com.quaralia.app.oa.todo.AppConstants.KEY_CAN_HANDLE) != null ? uri.getQueryParameter(com.quaralia.app.oa.todo.AppConstants.KEY_CAN_HANDLE) : "1";
                    // A url type already taken from the intent wins; the one inside the url is
                    // read only when the first is null or empty.
                    if (TextUtils.isEmpty(urltype)) {
                        urltype = uri.getQueryParameter(AppConstants.URL_TYPE_EXTRA) != null ? uri.getQueryParameter(AppConstants.URL_TYPE_EXTRA) : "";
                    }
                    // A url starting with NATIVE_TYPE overrides both urltype and isAip, whatever
                    // the query said.
                    if(url.startsWith(AppConstants.NATIVE_TYPE)){
                        urltype="default";
                        isAip = "1";
                    }
                }

            }
        } catch (Exception e) {
            // Any decode or parse failure is only logged; the method still caches and opens with
            // whatever values were set before the failure.
            Logger2.e("pushUrl Exception= " + e.toString());
        }

        //记录最后一条推送
        CacheStore.put(AppConstants.PAGE_URL_EXTRA, url);
        // These writes happen even when every value is null or empty, so each push overwrites all
        // values cached by the previous one.
        CacheStore.put(AppConstants.ANDROID_ENTER_TYPE, androidEnterType);
        CacheStore.put(com.quaralia.app.oa.todo.AppConstants.KEY_IS_AIP, isAip);
        CacheStore.put(com.quaralia.app.oa.todo.AppConstants.KEY_MESSAGE_ITEM_GUID, messageItemGuid);
        CacheStore.put(com.quaralia.app.oa.todo.AppConstants.KEY_TYPE_ID, typeId);
        CacheStore.put(com.quaralia.app.oa.todo.AppConstants.KEY_CAN_HANDLE, canHandle);
        CacheStore.put(AppConstants.URL_TYPE_EXTRA, urltype);
        Logger2.e("pushUrl urltype= " + urltype);
        Logger2.e("pushUrl url= " + url);
        Logger2.e("pushUrl isAip= " + isAip);
        Logger2.e("pushUrl messageItemGuid= " + messageItemGuid);
        Logger2.e("pushUrl typeid= " + typeId);
        Logger2.e("pushUrl canhandle= " + canHandle);

        // Caching comes first, so the values are already in CacheStore when openPushUrl runs.
        openPushUrl(url, androidEnterType, urltype);
    }

    public void openPushUrl(String url, String androidEnterType, String urltype) {
        if (UserSession.getInstance().isLogin()) {
            TodoManager.getInstance().openByConfig((FrmPageControl) pageControl);
            finish();
        } else {
            // Caches url again in the logged-out branch; androidEnterType and urltype are not used
            // here.
            CacheStore.put(AppConstants.PAGE_URL_EXTRA, url);
            Intent intent = new Intent(Intent.ACTION_MAIN);//如果是打开一个应用,Intent的action应该是MAIN(主activity)
            intent.addCategory(Intent.CATEGORY_LAUNCHER);//如果是打开一个应用,Intent的category应该是LAUNCHER
            try {
                PackageManager packageManager = this.getPackageManager();
                // The launcher class and package come from the meta-data entries launcer_act and
                // packName. A missing entry makes get() return null, so toString() throws, the
                // catch shows the toast, and this activity is not finished.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                String LaunchAct = applicationInfo.metaData.get("launcer_act").toString();
                String packName = applicationInfo.metaData.get("packName").toString();
                ComponentName cn = new ComponentName(packName, LaunchAct);//设置程序包名跟main activity全路径类名
                intent.setComponent(cn);
                startActivity(intent);
            } catch (Exception e) {
                ToastUtil.show("页面跳转失败，请检查PACKAGE_NAME及launcer_act配置是否正确!");
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // A new push delivered to an existing instance takes the same path as the first one.
        super.onNewIntent(intent);
        handlePushIntent(intent);
    }
}
