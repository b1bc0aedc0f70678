/*
 * Produces a time-bound check code. A caller key is joined with the current time, truncated to a
 * chosen granularity and expressed in epoch seconds, and the joined text is sent to the bridge's
 * SM3 operation. invoke stores the context, callback and request map in fields, and
 * createCheckCode and getSM3 then read them, so each call relies on invoke having run first. A
 * random substring of the digest result is returned as the code.
 */
package com.quaralia.app.widget.screenshot;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 验证码生成插件
 */
public class OACreateCheckCodeAction extends PluginAction {

	private static final String TAG = "OACreateCheckCodeAction";
	private static final String CREATE_CHECK_CODE = "createcheckcode";

	private ResponseCallback<JsonObject> callBack;
	private Context context;

	private Map<String, String> requestData;
	
	/**
	 * Minimum length of the substring cut from a digest result longer than this value.
	 */
	private int strLen = 16;

	@Override
	public void invoke(Context context, Map<String, String> requestData, ResponseCallback<JsonObject> callBack) {
		if (checkNotNull(requestData, callBack)) {
			this.context = context;
			this.callBack = callBack;
			this.requestData = requestData;
			String method = requestData.get("method");
			switch (method) {
			case CREATE_CHECK_CODE:
				createCheckCode();
				break;
			default:
				break;
			}
		}
	}

	private void createCheckCode() {
		String validityPeriod;
		if (requestData.get("validityperiod") != null) {
			validityPeriod = requestData.get("validityperiod");
		} else {
			// A missing validityperiod defaults to "1", the minute granularity.
			validityPeriod = "1";
		}
		
		DateUtils utils = new DateUtils(validityPeriod);
		String date = utils.getCurrentDate();
		Log.e(TAG, "createCheckCode: "+utils.getCurrentDate());

		String plainkey ="";
		if (requestData.get("plainkey") != null) {
			plainkey = requestData.get("plainkey");
		}

		// An empty key or an empty timestamp ends the call with a failure, and no digest request
		// is made.
		if(TextUtils.isEmpty(plainkey)||TextUtils.isEmpty(date)){
			callBack.onFailure(0,"调用者身份不明", null);
			return;
		} else {
			String checkCodeStr = plainkey + date;
			getSM3(checkCodeStr);
		}
	}


	public void getSM3 (String plainText) {
		Map<String, String> map = new HashMap<>(2);
		map.put("method", "encryptSM3");
		map.put("plaintext", plainText);
	
		PluginBridge.getInstance().invoke(context, "sm.provider.operation", map, new ResponseCallback<JsonObject>() {
	
			@Override
			public void onResponse(JsonObject response) {
				if (response != null) {
					String result = response.get("result").getAsString();
					if(!TextUtils.isEmpty(result)){
						int len = result.length();
						// 截取起点的取值范围
						int range = len;
						if(len > strLen){
							range = len - strLen; 
						}

						int min = 0;
						// s is drawn from 0 to range inclusive, and p from s+strLen to len, so the
						// cut spans at least strLen characters. For a 64-character result, range
						// is 48; if s is 10, p can be any value from 26 to 64.
						int s = new SecureRandom().nextInt(min + range + 1) + min;
						int p = new SecureRandom().nextInt(len - s - strLen + 1) + s + strLen;
						String re = result.substring(s, p);
						
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("success", "1");
						jsonObject.addProperty("result", re);
						callBack.onResponse(jsonObject);
					}
				}
			}
	
			@Override
			public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorData) {
				callBack.onFailure(errorCode,msg,errorData);
			}
		});
	}

	class DateUtils {
		private SimpleDateFormat formatter;

		public DateUtils(String validityPeriod) {
			// The period code picks how the current time is truncated: "1" to the minute, "2" to
			// the hour and "3" to the day. Any other value falls back to the minute.
			switch(validityPeriod){
				case "1":
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					break;
				case "2":
					formatter = new SimpleDateFormat("yyyy-MM-dd HH");
					break;
				case "3":
					formatter = new SimpleDateFormat("yyyy-MM-dd");
					break;
				default:
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					break;
			}
		}
	 

	    //  获取系统当前时间（按格式截断后的秒级时间戳）
	    public String getCurrentDate() {
	        Date curDate = new Date();
	 
	        String mCurrentDate = formatter.format(curDate);
	        // Formatting and then parsing drops the finer fields. Under the minute pattern,
	        // 10:37:45 yields the epoch seconds of 10:37:00 in the default time zone.
	        long changedDate = getStringToDate(mCurrentDate);
	        return String.valueOf(changedDate);
	    }
	 



	    public long getStringToDate(String dateString) {
	        Date date = new Date();
	        try {
	            date = formatter.parse(dateString);
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
	        long timestamp = date.getTime()/1000;
	        return timestamp;
	    }
	}	
}
