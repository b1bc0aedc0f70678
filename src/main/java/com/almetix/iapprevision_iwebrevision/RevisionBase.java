/*
 * Base class for revision requests. Process-wide request settings and the last error code are
 * static fields, so every instance shares them. Documents are saved by filling the static
 * RevisionConfig fields and sending a SAVEDOC request through RequestClient. checkResult
 * classifies each text response into lastErrorCode, and getErrorMessage turns that code into text
 * from a map that init() fills. A separate retry loop drives a caller's ResultCallback: startRetry
 * resets the counter and can show a dialog, each retry() calls onDone until retryCount is reached,
 * and finish closes the dialog and reports the result.
 */
package com.almetix.iapprevision_iwebrevision;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.almetix.commonrequestauthority.AuthorityRequest;

/**
 * 签批功能操作基类。<br/>
 */
public abstract class RevisionBase {
    /** 定义调试日志标识 */
    public static final String LOG_TAG = "iAppRevision";
    /** SDK日志输出开关(默认为关闭) */
    public static boolean debugEnabled = false;
    /** 网络最后一次请求的错误类型 */
    public static iAppRevisionCommon.ErrorCode lastErrorCode = iAppRevisionCommon.ErrorCode.DEFAULT_CODE;
    /** 连接超时，其单位为ms(默认10s) */
    public static int connectTimeout = 10000;
    /** 读取超时(默认5秒) */
    public static int readTimeout = 5000;
    /** 网络连接的重试次数 */
    public static int retryCount = 10;
    /** 默认提示 */
    public static String defaultErrorMessage = "未知错误";

    /** 绘制签批图片类 */
    public RevisionImageBuilder renderer;
    /** 存储所有错误提示信息的Map集合 */
    private Map<iAppRevisionCommon.ErrorCode, String> errorMessages = new HashMap<iAppRevisionCommon.ErrorCode, String>();
    /** 结果回调接口 */
    private ResultCallback callback;
    /** 重试对话框 */
    private AlertDialog retryDialog;
    /** 成功加载的标志 */
    protected boolean completed = false;
    /** 存储WebServer地址 */
    private String serverUrl = "";
    /** 空闲状态 */
    protected final int stateIdle = 0;
    /** 第一步 */
    protected final int stateStepOne = 1;
    /** 第二步 */
    protected final int stateStepTwo = 2;
    /** 第三步 */
    protected final int stateStepThree = 3;
    /** 第四步 */
    protected final int stateStepFour = 4;
    /** 第五步 */
    protected final int stateStepFive = 5;
    /** 第六步 */
    protected final int stateStepSix = 6;
    /** 第七步 */
    protected final int stateStepSeven = 7;
    /** 第八步 */
    protected final int stateStepEight = 8;
    /** 第九步 */
    protected final int stateStepNine = 9;
    /** 第十步 */
    protected final int stateStepTen = 10;
    /** 第十一步 */
    protected final int stateStepEleven = 11;
    /** 是否显示重试界面(默认为false) */
    private boolean showRetryDialog = false;
    /** 当前所进行的重试次数(默认为0) */
    private int retryAttempt = 0;

    /**
     * 初始化方法
     */
    public void init() {
        // renderer is the shared RevisionImageBuilder singleton. init() also refills the
        // error-message map through initialize, so calling it again overwrites any text set
        // earlier with setErrorMessage for the same codes.
        renderer = RevisionImageBuilder.getInstance();
        initialize();
    }

    /**
     * 设置访问服务器的地址
     * @param url 服务器地址或者WebServer地址(自动拼接)
     */
    public void setServerUrl(String url) {
        if(url.contains("WebAppServer")) {
            serverUrl = url;
        } else {
            serverUrl = "http://" + url + "/WebAppServer/server.do";
        }
        // The static RevisionParams.serverUrl is what createDoc, updateDoc and the loader classes
        // pass to RequestClient; the instance field is read only by registerRevision.
        RevisionParams.serverUrl = serverUrl;
    }

    /**
     * 授权
     *
     * @param act 当前请求授权的Activity
     * @param appKey 应用标识
     * @param serial 识别码
     */
    public void registerRevision(Activity act, String appKey, String serial){
        // Registers against whatever serverUrl currently holds, so setServerUrl should run first
        // to give a real address.
        doRegister(act, appKey, serial, serverUrl);
    }

    /**
     * 授权
     *
     * @param act 当前请求授权的Activity
     * @param appKey 应用标识
     * @param serial 识别码
     * @param registerUrl 授权地址
     */
    public void doRegister(final Activity act, String appKey, String serial, String registerUrl) {
        // init runs on every registration, which refreshes renderer and resets the error-message
        // map to its defaults.
        init();
        // The SDK debug switch is copied into AuthorityRequest's static flag before the request
        // object is built.
        AuthorityRequest.debug = debugEnabled;
        // onResult is overridden only to log, in debug mode, up to three comma-separated parts of
        // the first value; the length checks keep a shorter value from indexing past the array.
        final AuthorityRequest authority = new AuthorityRequest(act, appKey, "4", "", serial, registerUrl) {
            @Override
            protected void onResult(SparseArray<String> data) {
                super.onResult(data);
                if (debugEnabled) {
                    String info = data.valueAt(0);
                    String[] copyRight = info.split(",");
                    Log.i("AppRegister", "copyRight:" + (copyRight.length > 0 ? copyRight[0] : "") + "===" + (copyRight.length > 1 ? copyRight[1] : "") + "===" + (copyRight.length > 2 ? copyRight[2] : ""));
                }
            }
        };
        // The request is not sent here: it goes out from onReady, once AuthorityRequest signals it
        // is ready, using the same Activity.
        authority.setOnReadyListener(new AuthorityRequest.OnReadyListener() {
            @Override
            public void onReady() {
                authority.request(act);
            }
        });
    }

    /**
     * 解析文档编号列表内容
     * @param data 所要解析的内容字符串
     * @return 返回所需要的文档编号列表
     */
    public List<String> parseList(String data){
        // Delegates to the iAppRevisionCommon singleton; no state of this object is used.
        return iAppRevisionCommon.getInstance().loadDocList(data);
    }

    /**
     * 检查请求结果，用于判断是否成功
     * @param data 请求返回的数据
     * @return 此次请求是否成功
     */
    protected boolean checkResult(String data) {
        // A response counts as success only when it is non-empty and contains none of the markers
        // below. The checks run in order, so "error:current user can not" must come before the
        // plain "error" test, which would also match it. Example: "createDoc
        // error:java.net.SocketTimeoutException" contains neither "ConnectException" nor
        // "SocketException", so it reaches the timeout branch.
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(data)) {
            if (data.contains("ConnectException")) {
                lastErrorCode = iAppRevisionCommon.ErrorCode.ERROR_CODE_NET_DISCONNECT;
            } else if (data.contains("SocketException")) {
                lastErrorCode = iAppRevisionCommon.ErrorCode.ERROR_CODE_NET_DISCONNECT;
            } else if (data.contains("SocketTimeoutException")) {
                lastErrorCode = iAppRevisionCommon.ErrorCode.ERROR_CODE_TIMEOUT;
            } else if (data.contains("UnknownHostException")) {
                lastErrorCode = iAppRevisionCommon.ErrorCode.ERROR_CODE_UNKNOWNHOST;
            }else if(data.contains("NumberFormatException")){
                lastErrorCode = iAppRevisionCommon.ErrorCode.ERROR_CODE_FORMATEXCEPTION;
            } else if (data.contains("error:current user can not")) {
                lastErrorCode = iAppRevisionCommon.ErrorCode.ERROR_CODE_USER_REPEAT;
            } else if (data.contains("error")) {
                lastErrorCode = iAppRevisionCommon.ErrorCode.ERROR_CODE_UNKNOWN;
            } else {
                isSuccess = true;
            }
        } else {
            // TextUtils.isEmpty treats null like "", so both give ERROR_CODE_DATA_NULL.
            lastErrorCode = iAppRevisionCommon.ErrorCode.ERROR_CODE_DATA_NULL;
        }
        // lastErrorCode is static and shared by every instance, so each later check overwrites it,
        // even from another object.
        if (debugEnabled && !isSuccess) {
            Log.e(LOG_TAG, "isSuccessAndSetErrorCode:ERROR_CODE = " + lastErrorCode + ",info = " + data);
        }
        return isSuccess;
    }

    /**
     * 创建文档(以当前时间作为签批时间)
     *
     * @param docID 此次创建的文档编码
     * @param areaName 当前签批区域名称
     * @return 创建文档是否成功
     */
    public boolean createDoc(String docID, String areaName) {
        String data = "";
        // The signing time is the current epoch time in milliseconds as a decimal string.
        // RequestClient is given only the server URL and an action name, so the document details
        // travel through these static fields, which the next request overwrites.
        RevisionConfig.revisionTime = new Date().getTime() + "";
        RevisionConfig.docId = docID;
        RevisionConfig.areaName = areaName;
        RequestClient client = new RequestClient(RevisionParams.serverUrl);
        try {
            data = client.execute(client, "SAVEDOC");
        } catch (Exception e) {
            // A caught exception becomes non-empty text, so checkResult can classify it by
            // exception name rather than as empty data.
            data = "createDoc error:" + e.toString();
        }
        if (debugEnabled) {
            Log.i(LOG_TAG, "createDoc:" + data);
        }
        if (checkResult(data)) {
            return true;
        } else {
            // DATA_NULL can come here only from an empty or null response, since exceptions were
            // turned into text above; it is reported as ERROR_CODE_CREATE_DOC_ERROR instead.
            if (lastErrorCode == iAppRevisionCommon.ErrorCode.ERROR_CODE_DATA_NULL) {
                lastErrorCode = iAppRevisionCommon.ErrorCode.ERROR_CODE_CREATE_DOC_ERROR;
            }
            return false;
        }
    }

    /**
     * 更新当前签批区域对应的文档记录<br/>
     *
     * @param docID 此次更新的文档编码
     * @param areaName 当前签批区域名称
     * @param revisionTime 此次签批操作的签批时间
     * @return 更新文档是否成功
     */
    public boolean updateDoc(String docID, String areaName, String revisionTime) {
        String data = "";
        // Unlike createDoc, the caller supplies the signing time, so the time sent with the
        // document is the one given rather than the current clock.
        RevisionConfig.revisionTime = revisionTime;
        RevisionConfig.docId = docID;
        RevisionConfig.areaName = areaName;
        RequestClient client = new RequestClient(RevisionParams.serverUrl);
        try {
            data = client.execute(client, "SAVEDOC");
        } catch (Exception e) {
            // After an exception, data stays empty and the error is logged even with debugging
            // off; checkResult then sets ERROR_CODE_DATA_NULL, which this method does not remap.
            Log.e(LOG_TAG, "updateDoc" + e.toString());
        }
        if(debugEnabled){
            Log.i(LOG_TAG, "updateDoc:" + data);
        }
        if (checkResult(data)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取我的签名信息
     * @param userName 该用户的名称
     * @return 返回该签名信息
     */
    public FieldData getSignatureInfo(String userName) {
        return iAppRevisionCommon.getInstance().parseRevision(userName);
    }

    /**
     * Android端初始化方法
     */
    private void initialize() {
        initErrorMessageMap();
    }

    /**
     * 获得错误类型的提示
     * @param errorCode 错误类型
     * @return 错误类型的提示
     */
    public String getErrorMessage(iAppRevisionCommon.ErrorCode errorCode) {
        // DEFAULT_CODE, the initial value of lastErrorCode, yields an empty message.
        if (errorCode == iAppRevisionCommon.ErrorCode.DEFAULT_CODE) {
            return "";
        }
        // A code with a non-empty mapped message also overwrites the static defaultErrorMessage. A
        // later lookup of an unmapped code, or any lookup before init fills the map, therefore
        // returns the last mapped message found, or "未知错误" if none was found yet.
        String tempMessage = errorMessages.get(errorCode);
        if(!TextUtils.isEmpty(tempMessage)){
            defaultErrorMessage = tempMessage;
        }
        return defaultErrorMessage;
    }

    /**
     * 初始化错误类型的异常提示Map集合
     */
    private void initErrorMessageMap() {
        // 未知错误
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_UNKNOWN, "未知错误！");
        // bitmap为null
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_BITMAP_NULL, "保存的图片为空！");
        // 是否已签批过
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_USER_REPEAT, "当前用户在该区域已存在签批，不能重复签批！");
        // 网络链接断开
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_NET_DISCONNECT, "网络异常，请检查网络后重试！");
        // 获取的数据为null
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_DATA_NULL, "获取到的数据为空！");
        // 请求超时
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_TIMEOUT, "请求超时！");
        // 获取的对象没有字段签批
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_NO_SIGNATURE_LIST, "暂时没有解析到签批！");
        // 该文档签批为空
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_FIELD_SIGNATURE_NULL, "没有签批数据！");
        // 签批数据为空
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_REVISION_DATA_NULL, "该文档没有已签数据，获取失败或者暂未进行签批！");
        // 创建文档异常
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_CREATE_DOC_ERROR, "创建文档异常！");
        // 域名异常
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_UNKNOWNHOST, "域名访问异常！");
        // 数据格式异常
        errorMessages.put(iAppRevisionCommon.ErrorCode.ERROR_CODE_FORMATEXCEPTION, "解析数据格式异常！");
    }

    /**
     * 设置错误类型的异常提示
     * @param errorCode 错误类型(即Map的key)
     * @param errorMessage 给定的错误类型页面提示
     */
    protected void setErrorMessage(iAppRevisionCommon.ErrorCode errorCode, String errorMessage) {
        // Adds or replaces the text for one code; a later init() call restores the built-in text
        // for the codes that initErrorMessageMap covers.
        errorMessages.put(errorCode, errorMessage);
    }

    /**
     * 开始重试
     * @param resultCallback 回调接口
     * @param showRetryDialog 是否显示重试对话框
     * @param context 上下文对象
     */
    public void startRetry(ResultCallback resultCallback, boolean showRetryDialog, Context context) {
        // The attempt counter starts again; retryCount is the static limit each session shares.
        retryAttempt = 0;
        // The flag is stored before showRetryDialogBox reads it. The dialog is built while
        // retryAttempt is still 0, and retry() then updates its text to attempt 1.
        this.showRetryDialog = showRetryDialog;
        showRetryDialogBox(context);
        // callback is set after the dialog exists but before retry(), which calls onDone on it
        // right away.
        this.callback = resultCallback;
        retry();
    }

    /**
     * 重试
     */
    public void retry() {
        // With the default retryCount of 10, ten calls run onDone and the eleventh calls
        // finish(false).
        if (retryAttempt < retryCount) {
            // Nothing here checks whether an attempt worked: the next attempt happens only on
            // another retry() call, and success is reported only through finish.
            if (callback != null) {
                callback.onDone();
            }
            retryAttempt++;
            // The text is updated only while the dialog is visible, so after it has been dismissed
            // no message is set.
            if (showRetryDialog && retryDialog != null && retryDialog.isShowing()) {
                retryDialog.setMessage("正在进行第" + retryAttempt + "次重试");
            }
        } else {
            finish(false);
        }
    }

    /**
     * 关闭对话框并返回回调接口回调的结果
     * @param result 是否成功
     */
    public void finish(boolean result) {
        // The dialog closes before the callback runs. The cancel button and an exhausted retry
        // both end here with false, and each call to finish reports once more.
        dismissRetryDialog();
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * 显示对话框
     * @param context 上下文对象
     */
    private void showRetryDialogBox(Context context) {
        if (showRetryDialog) {
            // Built non-cancelable, so back presses and outside taps cannot hide it; it closes
            // only through the 取消 button, which calls finish(false), or through a finish call from
            // code.
            retryDialog = new AlertDialog.Builder(context).setIconAttribute(android.R.attr.alertDialogIcon).setTitle("提示").setMessage("正在进行第" + retryAttempt + "次重试").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish(false);
                }
            }).setCancelable(false).create();
            retryDialog.show();
        }
    }

    /**
     * 取消对话框
     */
    private void dismissRetryDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (showRetryDialog && retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
    }
}
