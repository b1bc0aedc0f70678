/*
 * Handles three bridge methods chosen by the request's method value: reporting the device
 * manufacturer and model, returning the app to its main screen, and checking whether GPS is on.
 * invoke keeps the context and callback in fields for the handler it dispatches to. A missing or
 * unknown method is answered with a failure.
 */
package com.quaralia.app.widget.screenshot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaralia.app.view.MainActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.PluginAction;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * OA个性化功能实现插件
 */
public class OACustomAction extends PluginAction {

	private static final String TAG = "OACustomAction";
	private static final String GET_DEVICE_DETAIL_INFO = "getdevicedetailinfo";
	private static final String GET_ROOT_PAGE = "getrootpage";
	private static final String GET_GPS_IS_OPEN = "isopengps";

	private ResponseCallback<JsonObject> callBack;
	private Context context;

	@Override
	public void invoke(Context context, Map<String, String> requestData, ResponseCallback<JsonObject> callBack) {
		if (checkNotNull(requestData, callBack)) {
			this.context = context;
			this.callBack = callBack;
			String method = requestData.get("method");
			switch (method == null ? "" : method) {
			case GET_DEVICE_DETAIL_INFO:
				getDeviceDetailInfo();
				break;

			case GET_ROOT_PAGE:
				getRootPage();
				break;

			case GET_GPS_IS_OPEN:
				getGpsIsOpen();
				break;
			default:
				if (callBack != null) {
					callBack.onFailure(0, "Method不正确", null);
				}
				break;
			}
		}
	}

	/**
	 * Replies with res "1" straight away when the GPS provider is enabled. Otherwise it asks the
	 * user through a dialog and replies only once a button is tapped.
	 */
	private void getGpsIsOpen() {
		LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启，如果没有则提示前往开启
		if (!mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			DialogUtil.showConfirmDialog(context, "GPS未开启", "请开启设备定位功能!", false, "前往开启", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// The new-task flag lets the settings screen start even when the stored
					// context is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						try {
							// If the location settings screen cannot be opened, the general
							// settings screen is tried; a second failure is ignored.
							intent.setAction(Settings.ACTION_SETTINGS);
							context.startActivity(intent);
						} catch (Exception e1) {
						}
					}
					// res "1" is sent after the settings screen is launched, whether or not the
					// user then turns GPS on.
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("res", "1");
					if (callBack != null) {
						callBack.onResponse(jsonObject);
					}
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callBack != null) {
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("res", "0");
						callBack.onResponse(jsonObject);
					}
				}
			});
		} else {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("res", "1");
			if (callBack != null) {
				callBack.onResponse(jsonObject);
			}
		}
	}

	private void getDeviceDetailInfo() {
		// Manufacturer and model are joined with a single space.
		String phoneName = Build.MANUFACTURER + " " + Build.MODEL;
		if (!TextUtils.isEmpty(phoneName)) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("success", "1");
			jsonObject.addProperty("result", phoneName);
			if (callBack != null) {
				callBack.onResponse(jsonObject);
			}
		} else {
			if (callBack != null) {
				callBack.onFailure(0, "获取手机名称失败", null);
			}
		}
	}

	private void getRootPage() {
		// The return-to-root flag is set before MainActivity is started; this method sends no
		// reply to the callback.
		UserSession.getInstance().setReturnToRoot(true);
		MainActivity.go(context, true);
	}
}
