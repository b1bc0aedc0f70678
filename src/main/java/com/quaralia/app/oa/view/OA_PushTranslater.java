package com.quaralia.app.oa.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.oa.todo.AppConstants;
import com.quaralia.app.oa.todo.LoginPage;
import com.quaralia.app.oa.todo.TodoManager;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.FrmPageControl;
import com.quaralia.ui.widget.toast.ToastUtils2;

import java.net.URLDecoder;

public class OA_PushTranslater extends FrmBaseActivity {
	/**
	 * app 已经启动，收到推送消息时：直接跳转到内部页面；app 未启动，收到推送消息时：启动 app 的 launcher 页面
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pageUrl = null;
		String isAip = "";
		String guid = "";
		String moduleId = "";
		Uri intentUri = getIntent().getData();
		if (intentUri != null) {
			// The KEY_URL parameter is itself an encoded URL; the three nested keys below are read
			// from it after decoding.
			String androidEnter = intentUri.getQueryParameter(AppConstants.KEY_URL) != null ? intentUri.getQueryParameter(AppConstants.KEY_URL) : "";
			if (!TextUtils.isEmpty(androidEnter)) {
				try {
					// 转成标准uri格式
					androidEnter = URLDecoder.decode(androidEnter, "UTF-8");
					try {
						// Decoding turns a value such as p%3Fa%3D1 into p?a=1, so the nested query
						// parameters become readable by Uri.parse.
						Uri uri = Uri.parse(androidEnter);
						if (uri != null) {
							isAip = uri.getQueryParameter(AppConstants.KEY_IS_AIP) != null ? uri.getQueryParameter(AppConstants.KEY_IS_AIP) : "";
							guid = uri.getQueryParameter(AppConstants.KEY_MESSAGE_ITEM_GUID) != null ? uri.getQueryParameter(AppConstants.KEY_MESSAGE_ITEM_GUID) : "";
							moduleId = uri.getQueryParameter(AppConstants.KEY_TYPE_ID) != null ? uri.getQueryParameter(AppConstants.KEY_TYPE_ID) : "";
						}
					} catch (Exception e) {

					}
				} catch (Exception e) {

				}
			}
			// If decoding failed, pageUrl keeps the raw encoded value. Every key missing from the
			// URI is stored as an empty string, not null.
			pageUrl = androidEnter;
			String androidEnterJson = intentUri.getQueryParameter(AppConstants.KEY_ANDROID_ENTER) != null ? intentUri.getQueryParameter(AppConstants.KEY_ANDROID_ENTER) : "";
			String typeId = intentUri.getQueryParameter(AppConstants.KEY_URL_TYPE) != null ? intentUri.getQueryParameter(AppConstants.KEY_URL_TYPE) : "";
			CacheStore.put(AppConstants.KEY_PAGE_URL, pageUrl);
			CacheStore.put(AppConstants.KEY_ANDROID_ENTER, androidEnterJson);
			CacheStore.put(AppConstants.KEY_IS_AIP, isAip);
			CacheStore.put(AppConstants.KEY_MESSAGE_ITEM_GUID, guid);
			CacheStore.put(AppConstants.KEY_URL_TYPE, typeId);
			CacheStore.put(AppConstants.KEY_TYPE_ID, moduleId);
		}
		if (LoginPage.isAppLaunched) {
			TodoManager.getInstance().openByConfig((FrmPageControl) pageControl);
			finish();
		} else {
			// Repeats the earlier put; when the Intent had no data URI, pageUrl is null here.
			CacheStore.put(AppConstants.KEY_PAGE_URL, pageUrl);
			//未启动则进入app的launcher页面
			Intent launcher = new Intent(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			String packName;
			String actName;
			try {
				// Both the launcher activity and its package come from meta-data; a missing entry
				// makes get return null and toString throw, which lands in the catch.
				ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				actName = appInfo.metaData.get("launcer_act").toString();
				packName = appInfo.metaData.get("packName").toString();
				ComponentName cn = new ComponentName(packName, actName);
				launcher.setComponent(cn);
				startActivity(launcher);
			} catch (Exception e) {
				// On any failure no activity is started and only a toast is shown.
				ToastUtils2.show(this,"");
			}
		}
	}
}
