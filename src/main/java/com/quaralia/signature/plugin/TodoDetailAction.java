/*
 * Reads a "method" value from the plugin request, builds the matching to-do handler for signature
 * or normal handling, and starts it. Defaults for type and h5Url are written into the request map
 * before the handler's initData, so the handler sees them. Without a messageitemguid the detail
 * page opens directly. Otherwise the guid is stored in shared Constant state first, and then the
 * base detail is requested.
 */
package com.quaralia.signature.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.signature.R;
import com.quaralia.signature.restapi.Rest_ApiCall;
import com.quaralia.signature.tools.Constant;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 待办详情入口
 */
public class TodoDetailAction extends PluginAction {
	public Context context;
	public String method;
	public Map<String, String> requestData;
	public ResponseCallback<JsonObject> callBack;

	public final String METHOD_SIGNATURE = "Signature";
	public final String METHOD_NORMAL = "Normal";
	public String messageitemguid;
	public String type;
	public String url;
	public ToDoParent toDoParent;

	@Override
	public void invoke(Context context, Map<String, String> requestData, ResponseCallback<JsonObject> callBack) {
		if (checkNotNull(requestData, callBack)) {
			method = requestData.get("method");
			if (TextUtils.isEmpty(method)) {
				// Fails with code 0 and the resource message with "method" filled in, returning
				// before any field is stored.
				callBack.onFailure(0, String.format(context.getString(R.string.parameter_can_not_empty), "method"), null);
				return;
			}

			this.context = context;
			this.requestData = requestData;
			this.callBack = callBack;

			messageitemguid = requestData.get("messageitemguid");
			// A missing or empty type becomes "1".
			type = TextUtils.isEmpty(requestData.get("type")) ? "1" : requestData.get("type");
			//h5Url
			if (TextUtils.isEmpty(requestData.get("h5Url"))) {
				// Writes into the caller's map. For messageitemguid "abc" and type "1" the query
				// is "?messageitemguid=abc&type=1&isWorkFlow=1"; a null guid is concatenated as
				// the text "null".
				requestData.put("h5Url", Constant.getInstance().getTodoDetailPageUrl(Rest_ApiCall.getInstance().getDefalutBaseUrl())
						+ "?messageitemguid=" + messageitemguid + "&type=" + type + "&isWorkFlow=1");
			}

			switch (method) {
				case METHOD_SIGNATURE:// 会签模式
					toDoParent = new ToDoSignature();
					break;
				case METHOD_NORMAL: // 正常办理模式
					toDoParent = new ToDoNormal();
					break;
				default:
					break;
			}

			if (toDoParent != null) {
				// 先初始化
				toDoParent.initData(context, requestData, callBack);
				// 获取detail_base信息
				// type默认值为1
				if (TextUtils.isEmpty(messageitemguid)) {
					toDoParent.openDetailPageWithOutMessageItemGuid();
				} else {
					// Global Constant values are set before the detail request, and the download
					// name is the guid followed by a fixed suffix.
					Constant.getInstance().MESSAGE_ITEM_GUID_UNLOCK = messageitemguid;
					Constant.getInstance().EDIT_DOC_DOWNLOAD_NAME = Constant.getInstance().MESSAGE_ITEM_GUID_UNLOCK + "正文编辑.doc";
					toDoParent.gethandledetail_base_v7();
				}
			}
		}
	}
}
