/*
 * Routes three bridge methods to the screenshot and share helpers: capturing the web view for
 * sharing, capturing it to save in the photo album, and sharing a link. The context is stored
 * before the null check, and it is the context the helpers receive. An unrecognized method
 * produces no reply.
 */
package com.quaralia.app.widget.screenshot;

import android.content.Context;
import android.util.Log;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 截屏分享插件
 */
public class ScreenCaptureToShareAction extends PluginAction {

	private static final String TAG = "ScreenCaptureToShareAct";

	private Context context;

	@Override
	public void invoke(Context context, Map<String, String> requestData, ResponseCallback<JsonObject> callBack) {
		this.context = context;
		if (checkNotNull(requestData, callBack)) {
			String method = requestData.get("method");
			switch (method) {
			case "screenCaptureToShare":
				//截屏并分享
				screenCaptureToShare(requestData, callBack);
				break;
			case "savePhotosAlbum":
				//截屏并保存到相册
				savePhotosAlbum(requestData, callBack);
				break;
			case "share":
				//分享url
				share(requestData, callBack);
				break;
			}
		}
	}

	private void share(Map<String, String> requestData, ResponseCallback<JsonObject> callBack) {
		Log.e(TAG, "share: ");
		
		String title = requestData.get("title");
		String content = requestData.get("content");
		String url = requestData.get("url");
		String img = requestData.get("img");
		// The callback is not used here; only the request fields and the context reach the share
		// helper.
		ShareApi.getInstance().initData(title,content, url, img, false, context).shareApp();
	}

	private void screenCaptureToShare(Map<String, String> requestData, ResponseCallback<JsonObject> callBack) {
		Log.e(TAG, "screenCaptureToShare: ");
		String isLong = requestData.get("islong");
		
		// longheight is only logged here; it is not used for the capture.
		Log.e(TAG, "screenCaptureToShare: isLong ="+isLong+"longHeight ="+requestData.get("longheight"));
		// The first argument, true, selects the share path; savePhotosAlbum passes false and is
		// otherwise the same.
		ScreenShotApi.getInstance().initFromH5(true,isLong,context,callBack).captureScreenWebView();
	}

	private void savePhotosAlbum(Map<String, String> requestData, ResponseCallback<JsonObject> callBack) {
		String isLong = requestData.get("islong");
		Log.e(TAG, "screenCaptureToShare: isLong ="+isLong+"longHeight ="+requestData.get("longheight"));
		// The callback is handed to the screenshot helper; this method itself never replies.
		ScreenShotApi.getInstance().initFromH5(false, isLong, context, callBack).captureScreenWebView();
	}
}
