/*
 * Prepares an electronically signed to-do item and hands it to MakeSignFileBean instead of opening
 * the plain detail page. After the workflow info loads, it chooses an AIP or PDF download and
 * records its URL and local path. It then fetches the opinion templates, operations and files
 * together and puts a signature-file entry at the front of the file list.
 * openDetailPageWithMessageItemGuid turns all of this into requestData entries: sign mode, area
 * list, file, template and button JSON, and title. openDetailPageWithOutMessageItemGuid instead
 * checks those entries as the caller supplied them. Shared state passes through the Constant
 * singleton, including the download URL, the default file name and the upload array.
 */
package com.quaralia.signature.plugin;

import android.text.TextUtils;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.DateUtils;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.signature.R;
import com.quaralia.signature.bean.FileListBean;
import com.quaralia.signature.bean.OpinionListBean;
import com.quaralia.signature.bean.WorkFlowInfo;
import com.quaralia.signature.restapi.Rest_ApiCall;
import com.quaralia.signature.tools.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.Date;

import org.json.JSONArray;

/**
 * 待办事宜需要电子签章处理逻辑类
 */

public class ToDoSignature extends ToDoParent {

    /**
     * Parsed from the template-list response. It is null when parsing fails, and then no
     * templateList entry is written.
     */
    OpinionListBean opinionListBean;

    @Override
    public void doAfterGethandledetail_base_v7() {
        //初始化值
        Constant.getInstance().UPLOAD_FILE_ARRAY = new JSONArray();
        // Clears the cached upload list so that files from an earlier item do not carry over.
        CacheStore.put(Constant.getInstance().EJS_UPLOAD_FILE_LIST, "");

        String aipdownloadurl = workFlowInfo.getWorkflowinfo().getAipdownloadurl();
        String pdfdownloadurl = workFlowInfo.getWorkflowinfo().getPdfdownloadurl();
        // AIP is preferred. A non-empty aipdownloadurl gives the AIP type with that URL; otherwise
        // the PDF URL is used with the PDF type.
        String downLoafFileType = TextUtils.isEmpty(aipdownloadurl) ? Constant.getInstance().CAN_SIGN_FILE_PDF : Constant.getInstance().CAN_SIGN_FILE_AIP;
        String downLoadUrl = TextUtils.isEmpty(aipdownloadurl) ? pdfdownloadurl : aipdownloadurl;

        // Fails without making any request when neither the AIP nor the PDF URL is set.
        if (TextUtils.isEmpty(downLoadUrl)) {
            callBack.onFailure(0, context.getString(R.string.no_signature_file), null);
        } else {
            Constant.getInstance().DOWNLOAD_SIGN_FILE_URL = downLoadUrl;

            // Only filetype "fw" or "sw" changes the default file name. Any other value keeps
            // whatever DEF_DOWNLOAD_FILENAME already holds.
            if (workFlowInfo != null && !TextUtils.isEmpty(workFlowInfo.getFiletype())) {
                if ("fw".equals(workFlowInfo.getFiletype())) {
                    Constant.getInstance().DEF_DOWNLOAD_FILENAME = "发文单";
                } else if ("sw".equals(workFlowInfo.getFiletype())) {
                    Constant.getInstance().DEF_DOWNLOAD_FILENAME = "收文单";
                }
            }

            // The local target is the storage path, then the default name, then "." and the type:
            // a name N with type T gives <storage>N.T.
            requestData.put("epw_filePath", PathUtil.getStoragePath() + Constant.getInstance().DEF_DOWNLOAD_FILENAME + "." + downLoafFileType);

            getRequestApiList(downLoadUrl, downLoafFileType);
        }
    }

    public void getRequestApiList(String downLoadUrl, String downLoadFileType) {
        fileListBean = null;

        // The three requests run concurrently on io. The order of the arguments matches the
        // templateList, operation and fileList parameters of apply.
        Observable.zip(Rest_ApiCall.getInstance().getTemplateList().subscribeOn(Schedulers.io()),
                Rest_ApiCall.getInstance().handledetail_operationlist_v7(messageitemguid, type).subscribeOn(Schedulers.io()),
                Rest_ApiCall.getInstance().getFileList(messageitemguid, type, pviguid).subscribeOn(Schedulers.io()),
                new Function3<BaseData<JsonObject>, BaseData<JsonObject>, BaseData<JsonObject>, ThreePair>() {
                    @Override
                    public ThreePair apply(BaseData<JsonObject> templateList, BaseData<JsonObject> operation, BaseData<JsonObject> fileList) throws Exception {
                        ThreePair threePair = new ThreePair();
                        threePair.templateList = templateList;
                        threePair.operationList = operation;
                        threePair.fileList = fileList;
                        return threePair;
                    }
                }).compose(RetryTransformers.<ThreePair>defaultTransformer())
                .subscribe(new Consumer<ThreePair>() {
                    @Override
                    public void accept(ThreePair myPair) throws Exception {

                        try {
                            opinionListBean = null;
                            opinionListBean = new Gson().fromJson(myPair.templateList.getCustom(), OpinionListBean.class);
                        } catch (Exception e) {
                            opinionListBean = null;
                        }

                        try {
                            // Same rule as the plain handler, except that a failure here also
                            // shows the operation list's status text in a toast.
                            if (!"-1".equals(workFlowInfo.getCanhandle())) {
                                JsonObject custom = myPair.operationList.getCustom();
                                custom.addProperty("is2handle", workFlowInfo.getIsgw2());
                                custom.addProperty("splittype", workFlowInfo.getActivityinfo().getSplittype());
                                buttonListJsonStr = custom.toString();
                            } else {
                                buttonListJsonStr = "";
                            }
                        } catch (Exception e) {
                            buttonListJsonStr = "";
                            ToastUtil.show(myPair.operationList.getStatus().getText());
                        }

                        try {
                            // When the server returns files, an entry for the signature file is
                            // inserted at index 0. openDetailPageWithOutMessageItemGuid later
                            // takes its download URL from the first entry. When the list is empty,
                            // nothing is added.
                            fileListBean = new Gson().fromJson(myPair.fileList.getCustom(), FileListBean.class);
                            if (fileListBean != null && fileListBean.getInfolist().size() > 0) {
                                FileListBean.InfolistBean infolist = new FileListBean.InfolistBean();
                                infolist.setOnlinepreviewurl("");
                                infolist.setMaterialinstancename(Constant.getInstance().DEF_DOWNLOAD_FILENAME + "." + downLoadFileType);
                                infolist.setDownloadurl(downLoadUrl);
                                infolist.setCanqp("1");
                                infolist.setMaterialtype(downLoadFileType);
                                // The size comes from a local file with the default download name
                                // and type.
                                infolist.setMateriallength("" + Constant.getInstance().getFileLength(Constant.getInstance().DEF_DOWNLOAD_FILENAME + "." + downLoadFileType));
                                infolist.setUploaddatetime(DateUtils.format(new Date(), "yyyy-MM-dd"));

                                fileListBean.getInfolist().add(0, infolist);
                            }

                        } catch (Exception e) {
                            // A bad file list is only shown in a toast, and the flow continues to
                            // the next step.
                            ToastUtil.show(String.format(context.getString(R.string.parameter_format_error), "fileList"));
                        }

                        openDetailPageWithMessageItemGuid();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callBack.onFailure(0, throwable.toString(), null);
                    }
                });
    }

    @Override
    public void openDetailPageWithMessageItemGuid() {

        if (workFlowInfo != null && workFlowInfo.getWaithandleinfo() != null) {
            pviguid = workFlowInfo.getWaithandleinfo().getProcessversioninstanceguid();
            // The refreshed pviguid is written back into requestData for MakeSignFileBean.
            requestData.put("pviguid", pviguid);
        }

        // "btndocedit" sets epw_zwedit and "sxqp" sets epw_qpmode. Other keys are ignored.
        if (workFlowInfo != null && workFlowInfo.getArchivebtnlist() != null && workFlowInfo.getArchivebtnlist().size() > 0) {
            for (WorkFlowInfo.ArchivebtnlistBean item : workFlowInfo.getArchivebtnlist()) {
                switch (item.getKey()) {
                    case "btndocedit":
                        requestData.put("epw_zwedit", item.getValue());//草稿文件编辑方式
                        break;

                    case "sxqp":
                        requestData.put("epw_qpmode", item.getValue());//签批模式
                        break;
                }
            }
        }

        //签章位置
        String signMode;
        String area_list;
        boolean canBig = ScreenUtils.isPad(context);
        String areaname = workFlowInfo.getAiparea();
        // Chooses the sign mode from aiparea. "zdy_" names give mode "1" with the text after the
        // first underscore as the area, so "zdy_a_b" gives nodename "a" and a bare "zdy_" gives
        // "". "qp_" names give mode "0" with no area on a pad and act like "zdy_" otherwise. Any
        // other name gives mode "2" with the whole name as nodename.
        if (areaname.startsWith("zdy_")) {
            signMode = "1";
            if (areaname.equals("zdy_")) {
                area_list = "";
            } else {
                String areaInfo = areaname.split("_")[1];
                area_list = "{\"arealist\":[{\"nodepage\":\"0\",\"nodename\":\"" + areaInfo + "\"}]}";
            }
        } else if (areaname.startsWith("qp_")) {
            if (canBig) {
                signMode = "0";
                area_list = "";
            } else {
                signMode = "1";
                if (areaname.equals("qp_")) {
                    area_list = "";
                } else {
                    String areaInfo = areaname.split("_")[1];
                    area_list = "{\"arealist\":[{\"nodepage\":\"0\",\"nodename\":\"" + areaInfo + "\"}]}";
                }
            }
        } else {
            signMode = "2";
            area_list = "{\"arealist\":[{\"nodepage\":\"0\",\"nodename\":\"" + areaname + "\"}]}";
        }
        requestData.put("epw_signMode", signMode);//ai签章模式
        requestData.put("area_list", area_list);//ai签章位置

        //文件列表参数
        if (fileListBean != null && fileListBean.getInfolist().size() > 0) {
            requestData.put("fileList", new Gson().toJson(fileListBean));
        }

        //意见列表参数
        if (opinionListBean != null && opinionListBean.getOpinionlist().size() > 0) {
            requestData.put("templateList", new Gson().toJson(opinionListBean));
        }

        //按钮列表参数
        requestData.put("buttonList", buttonListJsonStr);

        String activityname = workFlowInfo.getActivityinfo() != null ? workFlowInfo.getActivityinfo().getActivitydispname() : "";
        requestData.put("title", activityname);

        // The filled requestData is handed to MakeSignFileBean together with the same callback.
        new MakeSignFileBean(context, requestData, callBack);

        callBack.onResponse(null);
    }

    @Override
    public void openDetailPageWithOutMessageItemGuid() {
        // Fails with code 1 on this path, where the other handlers use code 0.
        if (TextUtils.isEmpty(pviguid)) {
            String errorMsg = String.format(context.getString(R.string.parameter_can_not_empty), "pviguid");
            callBack.onFailure(1, errorMsg, null);
            return;
        }

        //签章位置参数
        String area_list = TextUtils.isEmpty(requestData.get("area_list")) ? "" : requestData.get("area_list");
        // With no area list, epw_signMode is forced to "0"; otherwise the caller's mode is kept.
        if (TextUtils.isEmpty(area_list)) {
            requestData.put("epw_signMode", "0");
        }

        String fileListJsonStr = TextUtils.isEmpty(requestData.get("fileList")) ? "" : requestData.get("fileList");
        if (TextUtils.isEmpty(fileListJsonStr)) {
            String errorMsg = String.format(context.getString(R.string.parameter_can_not_empty), "fileList");
            callBack.onFailure(1, errorMsg, null);
            return;
        }

        // The first file entry must carry a download URL. That URL is stored in
        // DOWNLOAD_SIGN_FILE_URL before the emptiness check, then an empty URL fails with
        // no_signature_file.
        try {
            FileListBean fileListBean = new Gson().fromJson(fileListJsonStr, FileListBean.class);
            if (fileListBean != null && fileListBean.getInfolist() != null && fileListBean.getInfolist().size() > 0) {
                String downloadurl = fileListBean.getInfolist().get(0).getDownloadurl();
                Constant.getInstance().DOWNLOAD_SIGN_FILE_URL = downloadurl;

                if (TextUtils.isEmpty(downloadurl)) {
                    callBack.onFailure(1, context.getString(R.string.no_signature_file), null);
                    return;
                }

            } else {
                String errorMsg = String.format(context.getString(R.string.parameter_can_not_empty), "fileList");
                callBack.onFailure(1, errorMsg, null);
                return;
            }
        } catch (Exception e) {
            // JSON that cannot be parsed into FileListBean is reported as a format error, not a
            // missing value.
            String errorMsg = String.format(context.getString(R.string.parameter_format_error), "fileList");
            callBack.onFailure(1, errorMsg, null);
            return;
        }

        // Normalises a missing title to "" before MakeSignFileBean reads it.
        String activityname = TextUtils.isEmpty(requestData.get("title")) ? "" : requestData.get("title");
        requestData.put("title", activityname);

        new MakeSignFileBean(context, requestData, callBack);

        callBack.onResponse(null);
    }

    /**
     * Holds the zipped results: the template list, the operation list and the file list.
     */
    static class ThreePair {
        BaseData<JsonObject> templateList;
        BaseData<JsonObject> operationList;
        BaseData<JsonObject> fileList;
    }
}
