package com.quaralia.signature.plugin;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.signature.R;
import com.quaralia.signature.TodoDetailActivity;
import com.quaralia.signature.bean.TodoDetailBean;
import com.quaralia.signature.bean.WorkFlowInfo;
import com.quaralia.signature.restapi.Rest_ApiCall;
import com.quaralia.signature.tools.ConfigTools;
import com.quaralia.signature.tools.Constant;
import com.google.gson.JsonObject;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

/**
 * 待办事宜通用逻辑处理类
 */
public class ToDoNormal extends ToDoParent {
    /**
     * Built anew by each entry method, filled with the main URL, pviguid, buttons and files, then
     * passed to the detail activity as an Intent extra.
     */
    private TodoDetailBean todoDetailBean;

    @Override
    public void doAfterGethandledetail_base_v7() {
        super.doAfterGethandledetail_base_v7();

        // A fresh bean keeps values from an earlier run out of this one.
        todoDetailBean = new TodoDetailBean();

        if (workFlowInfo != null) {
            if (workFlowInfo.getWorkflowinfo() != null) {
                // A url supplied in requestData wins, and the workflow's formshowurl is used only
                // when the caller gave none.
                if (TextUtils.isEmpty(url)) {
                    url = workFlowInfo.getWorkflowinfo().getFormshowurl();
                }
                // Fails before any request is made when neither source gave a URL.
                if (TextUtils.isEmpty(url)) {
                    String errorMsg = String.format(context.getString(R.string.parameter_format_error), "url");
                    callBack.onFailure(0, errorMsg, null);
                    return;
                }
                if (workFlowInfo.getActivityinfo() != null && workFlowInfo.getActivityinfo().getActivityname() != null) {
                    // Picks the separator from whether a query string already exists: "form.html"
                    // becomes "form.html?activityname=A&type=1", while "form.html?id=5" becomes
                    // "form.html?id=5&activityname=A&type=1".
                    if (url.contains("?")) {
                        url += "&activityname=" + workFlowInfo.getActivityinfo().getActivityname() + "&type=" + type;
                    } else {
                        url += "?activityname=" + workFlowInfo.getActivityinfo().getActivityname() + "&type=" + type;
                    }
                }
                // The completed URL is also kept in the inherited url field.
                todoDetailBean.setMainUrl(url);
                getRequestApiList();
            } else {
                // The same error text is used whether workflowinfo or the whole workFlowInfo is
                // missing.
                String errorMsg = String.format(context.getString(R.string.parameter_format_error), "workFlowInfo");
                callBack.onFailure(0, errorMsg, null);
            }
        } else {
            String errorMsg = String.format(context.getString(R.string.parameter_format_error), "workFlowInfo");
            callBack.onFailure(0, errorMsg, null);
        }
    }

    public void getRequestApiList() {
        fileListBean = null;

        // Both requests are subscribed on the io scheduler, so they run at the same time. zip
        // emits once each has produced a value, pairing the operation list (first) with the file
        // list (second). An error from either goes to the error consumer.
        Observable.zip(Rest_ApiCall.getInstance().handledetail_operationlist_v7(messageitemguid, type).subscribeOn(Schedulers.io()),
                Rest_ApiCall.getInstance().getFileList(messageitemguid, type, pviguid).subscribeOn(Schedulers.io()),
                new BiFunction<BaseData<JsonObject>, BaseData<JsonObject>, Pair<BaseData<JsonObject>, BaseData<JsonObject>>>() {
                    @Override
                    public Pair<BaseData<JsonObject>, BaseData<JsonObject>> apply(BaseData<JsonObject> operation, BaseData<JsonObject> fileList) throws Exception {
                        return new Pair<>(operation, fileList);
                    }
                }).compose(RetryTransformers.<Pair<BaseData<JsonObject>, BaseData<JsonObject>>>defaultTransformer())
                .subscribe(new Consumer<Pair<BaseData<JsonObject>, BaseData<JsonObject>>>() {
                    @Override
                    public void accept(Pair<BaseData<JsonObject>, BaseData<JsonObject>> basePair) throws Exception {

                        try {
                            // A canhandle of "-1" leaves the button JSON empty, so getButtonList
                            // returns no buttons. Otherwise is2handle and splittype are added
                            // because getButtonList reads both keys next to infolist. Any
                            // exception here also falls back to no buttons instead of failing the
                            // page.
                            if (!"-1".equals(workFlowInfo.getCanhandle())) {
                                JsonObject custom = basePair.first.getCustom();
                                custom.addProperty("is2handle", workFlowInfo.getIsgw2());
                                custom.addProperty("splittype", workFlowInfo.getActivityinfo().getSplittype());
                                buttonListJsonStr = custom.toString();
                            } else {
                                buttonListJsonStr = "";
                            }
                        } catch (Exception e) {
                            buttonListJsonStr = "";
                        }

                        // A missing file-list body is ignored and leaves the bean's file list
                        // unset. getFileList already catches its own parse errors.
                        try {
                            String fileListJsonStr = basePair.second.getCustom().toString();
                            todoDetailBean.setFileList(getFileList(fileListJsonStr));
                        } catch (Exception e) {

                        }

                        // The page opens whether or not the button and file steps succeeded.
                        openDetailPageWithMessageItemGuid();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every request error is reported with code 0 and the throwable's text.
                        callBack.onFailure(0, throwable.toString(), null);
                    }
                });
    }

    @Override
    public void openDetailPageWithMessageItemGuid() {
        // pviguid is refreshed from the loaded workflow info so the bean carries the server's
        // value.
        if (workFlowInfo != null && workFlowInfo.getWaithandleinfo() != null) {
            pviguid = workFlowInfo.getWaithandleinfo().getProcessversioninstanceguid();
            todoDetailBean.setPviguid(pviguid);
        }

        // Of the archive buttons, only the "btndocedit" key is used. Its value is stored as
        // epw_zwedit, which openIntent later copies into Constant.
        if (workFlowInfo != null && workFlowInfo.getArchivebtnlist() != null && workFlowInfo.getArchivebtnlist().size() > 0) {
            for (WorkFlowInfo.ArchivebtnlistBean item : workFlowInfo.getArchivebtnlist()) {
                switch (item.getKey()) {
                    case "btndocedit":
                        requestData.put("epw_zwedit", item.getValue());//草稿文件编辑方式
                        break;
                }
            }
        }

        //获取完承办按钮再解析
        todoDetailBean.setButtonList(getButtonList(buttonListJsonStr));

        // The activity display name becomes the page title, or "" when activityinfo is absent.
        openIntent(workFlowInfo.getActivityinfo() != null ? workFlowInfo.getActivityinfo().getActivitydispname() : "");
    }

    @Override
    public void openDetailPageWithOutMessageItemGuid() {
        // Starts a new bean, because this path does not go through doAfterGethandledetail_base_v7.
        todoDetailBean = new TodoDetailBean();

        // Both pviguid and url are required here, and each missing one stops with a
        // parameter_can_not_empty failure.
        pviguid = requestData.get("pviguid");
        if (TextUtils.isEmpty(pviguid)) {
            String errorMsg = String.format(context.getString(R.string.parameter_can_not_empty), "pviguid");
            callBack.onFailure(0, errorMsg, null);
            return;
        }
        todoDetailBean.setPviguid(pviguid);

        url = requestData.get("url");
        if (TextUtils.isEmpty(url)) {
            String errorMsg = String.format(context.getString(R.string.parameter_can_not_empty), "url");
            callBack.onFailure(0, errorMsg, null);
            return;
        }
        todoDetailBean.setMainUrl(url);

        //按钮列表参数
        buttonListJsonStr = TextUtils.isEmpty(requestData.get("buttonList")) ? "" : requestData.get("buttonList");//获取完承办按钮再解析
        todoDetailBean.setButtonList(getButtonList(buttonListJsonStr));

        //文件列表参数
        String fileListJsonStr = TextUtils.isEmpty(requestData.get("fileList")) ? "" : requestData.get("fileList");
        // Without a fileList entry, the bean's file list stays unset.
        if (!TextUtils.isEmpty(fileListJsonStr)) {
            todoDetailBean.setFileList(getFileList(fileListJsonStr));
        }

        String title = TextUtils.isEmpty(requestData.get("title")) ? "" : requestData.get("title");
        openIntent(title);
    }


    public void openIntent(String title) {
        // Defaults to "0" when no edit mode was given. The value is stored in the shared Constant
        // instance, where code outside this class can read it.
        String epw_zwedit = TextUtils.isEmpty(requestData.get("epw_zwedit")) ? "0" : requestData.get("epw_zwedit");
        Constant.getInstance().EPW_ZWEDIT = epw_zwedit;

        // The caller is told of success with a null body before the activity is started.
        callBack.onResponse(null);
        Intent toDoDetailIntent = new Intent(context, TodoDetailActivity.class);
        toDoDetailIntent.putExtra("title", title);
        toDoDetailIntent.putExtra(ConfigTools.getInstance().TO_DO_DETAIL_BEAN, todoDetailBean);
        context.startActivity(toDoDetailIntent);
    }
}
