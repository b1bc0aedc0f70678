/*
 * Keeps the package's last error code and maps it to a user-facing message. It also fetches and
 * parses the server's document list. Server replies, and exception text folded into those replies,
 * pass through isSuccessAndSetErrorCode. That method classifies them by substring and stores the
 * result in the shared errorCode, which getErrorMessage later turns into text. The instance is a
 * lazy singleton, so one error state is shared by all callers.
 */
package com.almetix.iapprevision_iwebrevision;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以下方法受保护，外部工程不可访问：
 * 将全局变量设置，校验错误结果和信息提示的类
 */
class iAppRevisionCommon {
	private final String tag = "iAppRevisionCommon";
	private static iAppRevisionCommon instance;
	private iAppRevisionCommon(){
		init();
	}
	protected static iAppRevisionCommon getInstance() {
		if (null == instance) {
			instance = new iAppRevisionCommon();
		}
		return instance;
	}
	/**
	 * Holds the outcome of the most recent failed classification. A successful classification
	 * leaves the previous value in place.
	 */
	public ErrorCode errorCode = ErrorCode.DEFAULT_CODE;
	private Map<ErrorCode, String> messages = new HashMap<ErrorCode, String>();
	/**
	 * Remembers the last message returned, so messageFor falls back to it when a code has no
	 * non-empty text.
	 */
	private String lastMessage;

	
	/**
	 * loadDocList:(获取套红文档列表). <br/>
	 * 
	 * @param id
	 *            文档编号
	 * @return 文档列表，失败时返回null
	 *        <p>
	 *        1.从服务器上获取套红文档列表信息</br>
	 *        </p>
	 *        <p>
	 *        2.解析套红文档列表信息，并封装在List容器中</br>
	 *        </p>
	 */
	protected List<String> loadDocList(String id) {

		// The document id is stored globally before the request so that the shared request
		// settings refer to this document.
		RevisionConfig.docId = id;
		// 调用接口层，从服务器端获取套红文档列表信息
		RequestClient client = new RequestClient(RevisionParams.serverUrl);
		String result = "";
		try {
			result = client.execute(client, "DOCLIST");
		} catch (Exception e) {
			// Errors become result text that contains the exception's class name, so the
			// classifier below can map them. For example, java.net.UnknownHostException becomes
			// ERROR_CODE_UNKNOWNHOST.
			result = "loadDocList error:" + e.toString();
		}
		if (RevisionBase.debugEnabled) {
			Log.d("iAppRevision", "loadDocList result = " + result);
		}
		if (isSuccessAndSetErrorCode(result)){
			// Server rows are separated by CRLF, and each group of four tokens becomes one
			// comma-joined row.
			return RevisionImageBuilder.getInstance().splitIntoRows(result, 4, "\r\n");
		}
		return null;
	}
	
	/**
	 * isSuccessAndSetErrorCode:(返回结果信息是否存在错误及错误码). <br/>
	 * 
	 * @param info
	 * @return
	 *        <p>
	 *        1.服务器返回信息为空</br>
	 *        </p>
	 *        <p>
	 *        2.存在错误信息</br>
	 *        </p>
	 */
	protected boolean isSuccessAndSetErrorCode(String info) {
		boolean isSuccess = false;
		// Checks run in order and the first match wins, so a reply that contains both
		// "SocketException" and "error" is reported as a network failure.
		if (TextUtils.isEmpty(info)) {
			errorCode = ErrorCode.ERROR_CODE_DATA_NULL;
		}
		else if (info.contains("ConnectException")) {
			errorCode = ErrorCode.ERROR_CODE_NET_DISCONNECT;
		}
		else if (info.contains("SocketException")) {
			errorCode = ErrorCode.ERROR_CODE_NET_DISCONNECT;
		}
		else if (info.contains("SocketTimeoutException")) {
			errorCode = ErrorCode.ERROR_CODE_TIMEOUT;
		}
		else if (info.contains("UnknownHostException")) {
			errorCode = ErrorCode.ERROR_CODE_UNKNOWNHOST;
		}
		else if (info.contains("NumberFormatException")) {
			errorCode = ErrorCode.ERROR_CODE_FORMATEXCEPTION;
		}
		else if (info.contains("error:current user can not")) {
			errorCode = ErrorCode.ERROR_CODE_USER_REPEAT;
		}
		else if (info.contains("FileNotFoundException")) {
			errorCode = ErrorCode.ERROR_CODE_NET_DISCONNECT;
		}
		else if (info.contains("error")) {
			errorCode = ErrorCode.ERROR_CODE_UNKNOWN;
		}
		else {
			isSuccess = true;
		}
		if (RevisionBase.debugEnabled && !isSuccess) {
			Log.e(tag, "isSuccessAndSetErrorCode:ERROR_CODE = " + errorCode
					+ (",info = " + info));
		}
		return isSuccess;
	}

	private void initMessages() {
		messages.put(ErrorCode.ERROR_CODE_UNKNOWN, "未知错误！");
		messages.put(ErrorCode.ERROR_CODE_BITMAP_NULL, "保存的图片为空！");
		messages.put(ErrorCode.ERROR_CODE_USER_REPEAT, "当前用户在该区域已存在签批，不能重复签批！");
		messages.put(ErrorCode.ERROR_CODE_NET_DISCONNECT, "网络异常，请检查网络后重试！");
		messages.put(ErrorCode.ERROR_CODE_DATA_NULL, "获取到的数据为空！");
		messages.put(ErrorCode.ERROR_CODE_TIMEOUT, "请求超时！");
		messages.put(ErrorCode.ERROR_CODE_NO_SIGNATURE_LIST, "暂时没有解析到签批！");
		messages.put(ErrorCode.ERROR_CODE_FIELD_SIGNATURE_NULL, "没有签批数据！");
		messages.put(ErrorCode.ERROR_CODE_REVISION_DATA_NULL, "该文档没有已签数据，获取失败或者暂未进行签批！");
		messages.put(ErrorCode.ERROR_CODE_CREATE_DOC_ERROR, "创建文档异常！");
		messages.put(ErrorCode.ERROR_CODE_UNKNOWNHOST, "域名访问异常！");
		messages.put(ErrorCode.ERROR_CODE_FORMATEXCEPTION, "解析数据格式异常！");
	}
	private void init(){
		initMessages();
	}
	public String getErrorMessage() {
		return messageFor(errorCode);
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}
	public ErrorCode getErrorCode() {
		return errorCode;
	}
	public String messageFor(ErrorCode errorCode) {
		// DEFAULT_CODE means no error and yields an empty string, not a message.
		if (errorCode == ErrorCode.DEFAULT_CODE) {
			return "";
		}
		// Each code other than DEFAULT_CODE has a non-empty entry from initMessages, so these
		// codes return their own text and also update lastMessage.
		String msg = messages.get(errorCode);
		if (!TextUtils.isEmpty(msg)) {
			lastMessage = msg;
		}
		return lastMessage;
	}

	/**
	 * 错误类型
	 */
	public enum ErrorCode {
		DEFAULT_CODE,// 0
		ERROR_CODE_UNKNOWN, // 1 未知错误
		ERROR_CODE_BITMAP_NULL,// 2 保存的图片为空
		ERROR_CODE_USER_REPEAT,// 3 当前用户的签名在同一位置已存在
		ERROR_CODE_NET_DISCONNECT,// 4 网络异常
		ERROR_CODE_DATA_NULL,// 5 返回数据为空
		ERROR_CODE_TIMEOUT,// 6 请求超时
		ERROR_CODE_NO_SIGNATURE_LIST,// 7 没有解析到签批列表
		ERROR_CODE_FIELD_SIGNATURE_NULL, // 8 签批数据为空
		ERROR_CODE_REVISION_DATA_NULL,// 9 没有套红数据，获取失败或者暂未进行套红
		ERROR_CODE_CREATE_DOC_ERROR, // 10 创建文档异常！
		ERROR_CODE_UNKNOWNHOST, // 11 域名访问异常！
		ERROR_CODE_FORMATEXCEPTION // 12 解析数据格式异常！
	}

	protected FieldData parseRevision(String revision){
		// Expects "image,signer,name,bounds". Missing fields become empty strings and anything
		// after the fourth is ignored. For example, "u,s" gives image "u", signer "s" and empty
		// name and bounds.
		String strs[] = revision.split(",");
		String imgurl ="";
		 String signer="";
		String name="";
		 String bounds="";
		if(strs.length>0){
			imgurl =strs[0];
		}
		if(strs.length>1){
			signer=strs[1];
		}
		if(strs.length>2){
			name=strs[2];
		}
		if(strs.length>3){
			bounds=strs[3];
		}
		return new FieldData(imgurl, signer, name, bounds);
	}
}
