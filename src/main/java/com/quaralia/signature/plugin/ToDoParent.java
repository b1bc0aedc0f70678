/*
 * Base class for the to-do handlers, holding the request state that subclasses read and write.
 * initData stores the context, the request map and the callback, and derives messageitemguid,
 * type, pviguid and url. gethandledetail_base_v7 loads the workflow info, stops when canhandle is
 * "0" and otherwise calls the doAfterGethandledetail_base_v7 hook, which subclasses override.
 * getButtonList and getFileList turn server JSON into the button and attachment beans that the
 * detail page uses.
 */
package com.quaralia.signature.plugin;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.Logger2;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.signature.R;
import com.quaralia.signature.bean.ButtonDataBean;
import com.quaralia.signature.bean.FileDataBean;
import com.quaralia.signature.bean.FileListBean;
import com.quaralia.signature.bean.WorkFlowInfo;
import com.quaralia.signature.restapi.Rest_ApiCall;
import com.quaralia.signature.tools.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 待办事宜基类处理逻辑类
 */
public class ToDoParent {
    public Context context;
    /**
     * Read for the inputs, and also written by subclasses to pass values such as epw_zwedit or
     * fileList on to later steps.
     */
    public Map<String, String> requestData;
    /**
     * Every outcome is reported here: onFailure with a message, or onResponse.
     */
    public ResponseCallback<JsonObject> callBack;

    public String messageitemguid;
    public String type;

    public String url;
    public String pviguid;

    public FileListBean fileListBean;

    public WorkFlowInfo workFlowInfo;

    /**
     * JSON with is2handle, splittype and infolist keys, as getButtonList expects. An empty string
     * means no buttons.
     */
    public String buttonListJsonStr = "";

    public void initData(Context context, Map<String, String> requestData, ResponseCallback<JsonObject> callBack) {
        this.context = context;
        this.requestData = requestData;
        this.callBack = callBack;

        messageitemguid = requestData.get("messageitemguid");
        // A missing or empty type becomes "1" and pviguid becomes "". url stays as given, so it
        // may be null.
        type = TextUtils.isEmpty(requestData.get("type")) ? "1" : requestData.get("type");
        pviguid = TextUtils.isEmpty(requestData.get("pviguid")) ? "" : requestData.get("pviguid");
        url = requestData.get("url");
    }

    public void gethandledetail_base_v7() {
        // Cleared first so that info from an earlier call is not reused.
        workFlowInfo = null;

        Rest_ApiCall.getInstance().gethandledetail_base_v7(messageitemguid, type)
                .compose(RetryTransformers.defaultTransformer())
                .subscribe(new SimpleObserver<JsonObject>() {
                    @Override
                    protected void onError(int requestCode, String msg, JsonObject custom) {
                        // The error text names the failing request, with the server's message
                        // appended.
                        String errorMsg = String.format(context.getString(R.string.request_error), "gethandledetail_base_v7");
                        callBack.onFailure(requestCode, errorMsg + msg, custom);
                    }

                    @Override
                    protected void onSuccess(@Nullable JsonObject custom) {
                        try {
                            // A missing waithandleinfo throws here, and the catch below reports it
                            // as a conversion failure.
                            workFlowInfo = new Gson().fromJson(custom, WorkFlowInfo.class);
                            pviguid = workFlowInfo.getWaithandleinfo().getProcessversioninstanceguid();
                            // A canhandle of "0" stops with the canhandle_pc message. Because the
                            // hook runs inside this try, an exception thrown directly by a
                            // subclass hook is also reported as a conversion failure.
                            if ("0".equals(workFlowInfo.getCanhandle())) {
                                callBack.onFailure(0, context.getString(R.string.canhandle_pc), null);
                            } else {
                                doAfterGethandledetail_base_v7();
                            }
                        } catch (Exception e) {
                            String errorMsg = String.format(context.getString(R.string.json_to_bean_error), "workFlowInfo待办基础数据");
                            callBack.onFailure(0, errorMsg + e.toString(), null);
                        }
                    }
                });
    }

    //成功后操作
    public void doAfterGethandledetail_base_v7() {
    }

    //承办按钮列表
    public List<ButtonDataBean> getButtonList(String buttonListJsonStr) {
        // A null or empty input gives an empty list. Otherwise the JSON must hold is2handle,
        // splittype and infolist, and each infolist item must hold operationtype and urltype. A
        // missing key makes get return null, so the call throws to the caller.
        List<ButtonDataBean> myList = new ArrayList<>();
        if (!TextUtils.isEmpty(buttonListJsonStr)) {

            JsonParser jsonParser = new JsonParser();
            String is2handle = jsonParser.parse(buttonListJsonStr).getAsJsonObject().get("is2handle").getAsString();
            String splittype = jsonParser.parse(buttonListJsonStr).getAsJsonObject().get("splittype").getAsString();
            JsonArray custom = jsonParser.parse(buttonListJsonStr).getAsJsonObject().get("infolist").getAsJsonArray();


            for (int i = 0; i < custom.size(); i++) {
                String operationname = "";
                // Every button starts again from the caller's h5Url base.
                String h5Url = requestData.get("h5Url");
                JsonObject jsonObject = custom.get(i).getAsJsonObject();
                String operationtype = jsonObject.get("operationtype").getAsString();
                String urltype = jsonObject.get("urltype").getAsString();

                // Other operation types are kept whatever their urltype is.
                if ("Custom".equals(operationtype) || "Save".equals(operationtype)) {
                    if (TextUtils.isEmpty(urltype) || "print".equals(urltype)) {
                        //自定义或保存按钮,urltype为空或为print时跳过
                        continue;
                    }
                }

                Set<String> keys = jsonObject.keySet();
                // operationname becomes the button text, and every other key is appended as a
                // query pair. Example: base "page?a=1" with
                // {"operationname":"OK","operationtype":"Submit","urltype":"x"} gives
                // "page?a=1&operationtype=Submit&urltype=x", followed by is2handle and splittype.
                for (String key : keys) {
                    if (key.equals("operationname")) {
                        operationname = jsonObject.get(key).getAsString();
                    } else {
                        h5Url += "&" + key + "=" + jsonObject.get(key).getAsString();
                    }
                }

                // This is a substring check, so an item that already supplied an is2handle key is
                // not given a second one. splittype is always appended.
                if (!h5Url.contains("is2handle")) {
                    h5Url += "&is2handle=" + is2handle;
                }
                h5Url += "&splittype=" + splittype;

                ButtonDataBean bean = new ButtonDataBean();
                bean.setText(operationname);
                bean.setH5Url(h5Url);
                myList.add(bean);
                Logger2.e("H5URL buttonList = " + h5Url);
            }
        }
        return myList;
    }

    public void openDetailPageWithMessageItemGuid() {

    }

    public void openDetailPageWithOutMessageItemGuid() {

    }

    //附件列表
    public List<FileDataBean> getFileList(String fileListJsonStr) {
        // A null or empty input gives an empty list. A parse error is only logged, and any entries
        // added before it stay in the returned list.
        List<FileDataBean> myList = new ArrayList<>();
        if (!TextUtils.isEmpty(fileListJsonStr)) {
            try {
                FileListBean fileListBean = new Gson().fromJson(fileListJsonStr, FileListBean.class);
                if (fileListBean != null && fileListBean.getInfolist().size() > 0) {
                    for (FileListBean.InfolistBean infolist : fileListBean.getInfolist()) {
                        FileDataBean bean = new FileDataBean();
                        bean.setFileName(infolist.getMaterialinstancename());
                        // The local copy is placed under the storage path using only the bare file
                        // name.
                        bean.setFileLocalPath(PathUtil.getStoragePath() + localFileName(infolist.getMaterialinstancename()));
                        bean.setFilePath(infolist.getDownloadurl());
                        bean.setMaterialType(infolist.getMaterialtype());
                        bean.setFilePrevPath(infolist.getPreviewurl());
                        // Produces a description such as "2020-01-01 | <size>". A materiallength
                        // that is not a number throws NumberFormatException, which ends the loop
                        // at that entry.
                        bean.setFileDesc(infolist.getUploaddatetime() + " | " + Constant.getInstance().byteToString(Long.parseLong(infolist.getMateriallength())));
                        myList.add(bean);
                    }
                }
            } catch (Exception e) {
                String errorMsg = String.format(context.getString(R.string.json_to_bean_error), "getFileList");
                Logger2.e(errorMsg + e.toString());
            }
        }
        return myList;
    }

    //本地保存时只取文件名部分
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = new File(name).getName();
        return ".".equals(fileName) || "..".equals(fileName) ? "" : fileName;
    }
}
