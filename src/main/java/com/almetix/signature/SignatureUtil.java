/*
 * Checks a Base64-encoded JSON signature against the current values of protected fields and
 * records the fields that differ. verify decodes signData, parseSignature compares each
 * protectedData entry by position with controlValue, and verify copies the differing items into
 * three parallel lists that the getters return. One shared instance owns those lists, so each
 * verify call replaces the previous results.
 */
package com.almetix.signature;

import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignatureUtil {
	public static String TAG = "SignatureUtil";
	private List<String> descriptions = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	private List<String> localValues = new ArrayList<String>();
	private static SignatureUtil instance = null;
	private SignatureUtil() {
		
	}
	public static SignatureUtil getInstance() {
		// The instance is created on the first call and reused after that.
		if (instance == null) {
			instance = new SignatureUtil();
		}
		return instance;
	}
	/**
	 * 
	 * @param controlValue 需要验证的数据值
	 * @param signData 签名中的一组json
	 * @return true when the signed data differs from the given values or cannot be parsed
	 */
	public boolean verify(String[] controlValue,String signData) {
		// Clearing first makes the lists reflect only this call; an untampered result leaves them
		// empty.
		descriptions.clear();
		values.clear();
		localValues.clear();
		String signatureJson;
		SignatureInfo signatureInfo;

		signatureJson = new String(Base64.decode(signData, Base64.NO_WRAP));
		signatureInfo = parseSignature(controlValue,signatureJson);
		boolean tampered = signatureInfo.isTampered();
		if (tampered) {
			List<ProtectedItem> items = signatureInfo.getItems();
			if (items != null) {
				for (ProtectedItem item : items) {
					descriptions.add(item.getDescription());
					values.add(item.getValue());
					localValues.add(item.getLocalValue());
				}
			}
		}
		return tampered;
	}
	/**
	 * 被篡改的属性集合
	 */
	public List<String> getDescriptions() {
		return descriptions;
	}
	/**
	 * 篡改时的控件值
	 */
	public List<String> getValues() {
		return values;
	}
	/**
	 * 控件被篡改后本地的值
	 */
	public List<String> getLocalValues() {
		return localValues;
	}
	/**
	 * 解析签名
	 */
	private SignatureInfo parseSignature(String[] res,String signature) {
		SignatureInfo signatureInfo = new SignatureInfo();
		try {
			JSONObject jsonObject =  new JSONObject(signature);
			
			//签名中的控件信息
			JSONArray jsonArray =  jsonObject.getJSONArray("protectedData");
			List<ProtectedItem> modifiedList = new ArrayList<ProtectedItem>();
			//遍历控件信息，分别取出field，desc，value
			for (int i = 0; i < jsonArray.length(); i ++) {
				JSONObject item = jsonArray.getJSONObject(i);
				String field = item.getString("field");
				String desc = item.getString("desc");
				String value = item.getString("value");
				
				String local = "";
				// Matching is by index: entry i is compared with controlValue[i]. When fewer
				// values are given, for example three entries and two values, the third is
				// compared with "".
				if(res.length >= i+1){
					local = res[i];//需要和当前控件值比较
				}


				
				// Only the signed value has CRLF turned into LF, so a signed "a\r\nb" matches a
				// local "a\nb".
				if (!value.replace("\r\n", "\n").equals(local)) {
					signatureInfo.setTampered(true);
					
					//找出被篡改的属性的相关信息
					ProtectedItem protectedItem = new ProtectedItem(field, desc, value, local);
					modifiedList.add(protectedItem);
				}
			}
			if (!modifiedList.isEmpty()) {
				signatureInfo.setItems(modifiedList);
			}
		} catch (JSONException e) {
			Log.e(TAG,"parseSignature"+e.toString());
			signatureInfo.setTampered(true);
		}
		return signatureInfo;
	}

}
