/*
 * Turns a map of string request parameters into a SignFileBean and a set of global settings on the
 * Constant singleton, then opens the signing screen with that bean. The constructor first copies
 * the font file and calls getSignatureData only when that copy succeeds, so creating an instance
 * starts the whole flow. getSignatureData reads each key with a default and writes most settings
 * into Constant. It parses the JSON-valued keys through getAipAreaList, getButtonList and Gson,
 * and maps each attachment index to a bean in Constant.otherSignFileBean. A parse failure is
 * reported through the callback's onFailure and returns before any activity starts.
 */
package com.quaralia.signature.plugin;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.signature.R;
import com.quaralia.signature.StartActivity;
import com.quaralia.signature.TabSignActivity;
import com.quaralia.signature.bean.ButtonDataBean;
import com.quaralia.signature.bean.FileDataBean;
import com.quaralia.signature.bean.FileListBean;
import com.quaralia.signature.bean.OpinionListBean;
import com.quaralia.signature.bean.SignAreaBean;
import com.quaralia.signature.bean.SignFileBean;
import com.quaralia.signature.bean.TemplateDataBean;
import com.quaralia.signature.tools.Constant;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance works on one request map; the bean it builds is recreated from scratch on every
 * getSignatureData call.
 */
public class MakeSignFileBean {
    /**
     * Created at the start of getSignatureData; getAipAreaList writes into this field, so it must
     * exist before that helper runs.
     */
    private SignFileBean signFileBean;

    private Context context;
    private Map<String, String> requestData;
    /**
     * In this class only onFailure is called, each time with code 0 and a message followed by an
     * early return; success is signalled by the activity launch instead.
     */
    private ResponseCallback<JsonObject> callBack;
    /**
     * Reassigned on every build; it targets either the tab signing screen or the demo start
     * screen.
     */
    private Intent intent;

    public MakeSignFileBean(Context context, Map<String, String> requestData, ResponseCallback<JsonObject> callBack) {
        this.context = context;
        this.requestData = requestData;
        this.callBack = callBack;

        //复制字体文件
        Constant.getInstance().copyFontFile(context, new ResponseCallback<String>() {

            // In the constructor's flow, parameters are built only after the font copy succeeds,
            // so the signing screen does not open without the font.
            @Override
            public void onResponse(String response) {
                //获取签章参数
                getSignatureData();
            }

            // On a copy failure the user sees a toast only; callBack is not told and nothing else
            // happens.
            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject data) {
                ToastUtils2.show(context, "字体文件复制失败...请重新打开页面尝试");
            }
        });


    }

    /**
     * 构建文件参数
     */
    public void getSignatureData() {
        // A new bean per call, so a repeated call does not carry over attachments, areas or
        // buttons from an earlier request.
        signFileBean = new SignFileBean();

        //判断当前是否是平板
        boolean isPad = ScreenUtils.isPad(context);
        // An absent or empty pviguid is stored as an empty string rather than null.
        String pviguid = "";
        if (checkNullData(requestData.get("pviguid"))) {
            pviguid = requestData.get("pviguid");
        }
        signFileBean.setPviguid(pviguid);
        String filePath = "";
        if (checkNullData(requestData.get("epw_filePath"))) {
            filePath = requestData.get("epw_filePath");
        }
        // The main file path is the only required key; without it the callback gets a failure and
        // no later setting is written.
        if (TextUtils.isEmpty(filePath)) {
            callBack.onFailure(0, "没有文件", null);
            return;
        }
        // A relative path is placed under the storage root: with root /sd/app/ and path doc.pdf
        // the bean gets /sd/app/doc.pdf, while a path already starting with the root is kept as
        // is.
        if (!filePath.startsWith(PathUtil.getStoragePath())) {
            filePath = PathUtil.getStoragePath() + filePath;
        }
        signFileBean.setFilePath(filePath);

        String zwedit = "0";
        if (checkNullData(requestData.get("epw_zwedit"))) {
            zwedit = requestData.get("epw_zwedit");
        }
        // Written to the singleton before any parsing, so this value stays set even if a later
        // step fails and returns.
        Constant.getInstance().EPW_ZWEDIT = zwedit;

        //查看模式：默认0
        String epw_qpmode = "0";
        if (checkNullData(requestData.get("epw_qpmode"))) {
            epw_qpmode = requestData.get("epw_qpmode");
        }
        signFileBean.setViewMode(epw_qpmode);

        String epw_signMode = "0";
        if (checkNullData(requestData.get("epw_signMode"))) {
            epw_signMode = requestData.get("epw_signMode");
        }
        signFileBean.setSignMode(epw_signMode);

        //手机端对pdf和aip文件强制调整模式
        String suffix_name = Constant.getInstance().getFileExtensionName(filePath);
        // Only on phones: a PDF is forced to view mode 0, and an AIP file whose requested sign
        // mode is 0 is switched to 1; tablets and other file types keep the requested modes.
        if (!isPad) {
            if (suffix_name.equals(Constant.getInstance().CAN_SIGN_FILE_PDF)) {
                signFileBean.setViewMode("0");
            }
            if (suffix_name.equals(Constant.getInstance().CAN_SIGN_FILE_AIP) && "0".equals(epw_signMode)) {
                signFileBean.setSignMode("1");
            }
        }
        //签批区节点
        String arealist = requestData.get("area_list");
        if (checkNullData(arealist)) {
            try {
                // getAipAreaList reads area_list again itself and wraps any JSON error in
                // IllegalArgumentException, which is turned into a failure here.
                getAipAreaList();
            } catch (IllegalArgumentException ex) {
                callBack.onFailure(0, "签批区转换失败" + ex.toString(), null);
                return;
            }
        }
        //附件文件列表
        List<FileDataBean> fileDataList = new ArrayList<>();
        String fileList = requestData.get("fileList");
        if (checkNullData(fileList)) {

            try {
                // Any exception in this block, such as a null infolist, a length that is not a
                // number, or a name rejected by resolveStoragePath, ends the build with one
                // failure message.
                FileListBean fileListBean = new Gson().fromJson(fileList, FileListBean.class);
                if (fileListBean != null && fileListBean.getInfolist().size() > 0) {
                    for (FileListBean.InfolistBean mInfolistBean : fileListBean.getInfolist()) {
                        FileDataBean dataBean = new FileDataBean();
                        dataBean.setFileName(mInfolistBean.getMaterialinstancename());
                        // The local path is the storage root plus the attachment name; a name
                        // whose canonical form leaves the root, such as ../x, yields null and
                        // fails the whole build.
                        String fileLocalPath = resolveStoragePath(mInfolistBean.getMaterialinstancename());
                        if (fileLocalPath == null) {
                            throw new IllegalArgumentException(mInfolistBean.getMaterialinstancename());
                        }
                        dataBean.setFileLocalPath(fileLocalPath);
                        dataBean.setFilePath(mInfolistBean.getDownloadurl());
                        dataBean.setMaterialType(mInfolistBean.getMaterialtype());
                        dataBean.setFilePrevPath(mInfolistBean.getPreviewurl());
                        // The description joins the upload time, a separator, and the length
                        // formatted by byteToString; Long.parseLong throws on a missing or
                        // non-numeric length.
                        dataBean.setFileDesc(mInfolistBean.getUploaddatetime() + " | " + Constant.getInstance().byteToString(Long.parseLong(mInfolistBean.getMateriallength())));
                        fileDataList.add(dataBean);
                    }
                }
            } catch (Exception ex) {
                callBack.onFailure(0, "附件实体转换失败" + ex.toString(), null);
                return;

            }
        }
        signFileBean.setFileList(fileDataList);
        //个人意见模板
        List<TemplateDataBean> opinionDataList = new ArrayList<TemplateDataBean>();
        String templateList = requestData.get("templateList");
        if (checkNullData(templateList)) {
            try {
              // An opinion is kept only when its text is non-empty and containsEmoji returns true;
              // with the ranges in isEmojiCharacter, any text holding an ordinary printable
              // character such as a letter passes.
              OpinionListBean mOpinionListBean = new Gson().fromJson(templateList, OpinionListBean.class);
                if (mOpinionListBean != null && mOpinionListBean.getOpinionlist().size() > 0) {
                    for (OpinionListBean.OpinionlistBean mOpinionlistBean : mOpinionListBean.getOpinionlist()) {
                        if (!TextUtils.isEmpty(mOpinionlistBean.getOpiniontext())) {
                            if (containsEmoji(mOpinionlistBean.getOpiniontext())) {
                                TemplateDataBean dataBean = new TemplateDataBean();
                                dataBean.setValue(mOpinionlistBean.getOpiniontext());
                                dataBean.setguid(mOpinionlistBean.getOpinionguid());
                                opinionDataList.add(dataBean);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                callBack.onFailure(0, "个人意见实体转换失败" + ex.toString(), null);
                return;
            }

        }
        signFileBean.setTemplateList(opinionDataList);

        // 自定义按钮
        try {
            // The button list is set even when buttonList is absent, as an empty list; malformed
            // button JSON fails the build.
            signFileBean.setButtonList(getButtonList(requestData.get("buttonList")));
        } catch (Exception ex) {
            callBack.onFailure(0, "自定义按钮转换失败" + ex.toString(), null);
            return;
        }
        //是否记录用户日志
        String suserlogs = Constant.getInstance().SAVE_USER_LOGS;
        if (checkNullData(requestData.get("SAVE_USER_LOGS"))) {
            suserlogs = requestData.get("SAVE_USER_LOGS");
        }
        Constant.getInstance().SAVE_USER_LOGS = suserlogs;

        //笔锋范围值
        String penwidthscope = "3;5;8";
        if (checkNullData(requestData.get("penWidthScope"))) {
            penwidthscope = requestData.get("penWidthScope");
        }
        String[] splitArrs = penwidthscope.split(";");
        // The scope replaces the current one only when the string splits into exactly three parts;
        // for example "2;4" leaves the previous scope in place.
        if (splitArrs != null && splitArrs.length == 3) {
            Constant.getInstance().PEN_WIDTH_SCOPE = splitArrs;
        }

        //笔锋大小
        String penwidth = "";
        if (checkNullData(requestData.get("penWidth"))) {
            penwidth = requestData.get("penWidth");
        }
        // With the default scope 3;5;8, penWidth "5" is in the list and becomes the width, while
        // "6" is not and falls through to the cached width or, without one, the middle entry 5.
        if (!TextUtils.isEmpty(penwidth) && Arrays.asList(Constant.getInstance().PEN_WIDTH_SCOPE).contains(penwidth)) {
            int initWidth = NumberUtil.parseInt(Constant.getInstance().PEN_WIDTH_SCOPE[1]);
            Constant.getInstance().PEN_WIDTH = NumberUtil.parseInt(penwidth, initWidth);
        } else {
            String widthCache = CacheStore.getValue("penWidth");
            if (!TextUtils.isEmpty(widthCache)) {
                Constant.getInstance().PEN_WIDTH = NumberUtil.parseInt(widthCache);
            } else {
                Constant.getInstance().PEN_WIDTH = NumberUtil.parseInt(Constant.getInstance().PEN_WIDTH_SCOPE[1]);
            }
        }

        //笔锋颜色
        String pencolor = "";
        if (checkNullData(requestData.get("penColor"))) {
            pencolor = requestData.get("penColor");
        }
        // An explicit color wins; otherwise a cached color is used, and with neither the previous
        // PEN_COLOR stays.
        if (!TextUtils.isEmpty(pencolor)) {
            Constant.getInstance().PEN_COLOR = pencolor;
        } else {
            String colorCache = CacheStore.getValue("penColor");
            if (!TextUtils.isEmpty(colorCache)) {
                Constant.getInstance().PEN_COLOR = colorCache;
            }
        }

        //手指写
        String isfingerwrite = "1";
        if (checkNullData(requestData.get("fingerWrite"))) {
            isfingerwrite = requestData.get("fingerWrite");
        }
        // Any value other than "0", including "false", enables finger writing.
        Constant.getInstance().USE_FINGER_WRITE = !"0".equals(isfingerwrite);

        //最大缩放比例
        String maxbbscale = "3";
        if (checkNullData(requestData.get("maxbbscale"))) {
            maxbbscale = requestData.get("maxbbscale");
        }
        // Without the key the scale is parsed from the literal default 3.
        Constant.getInstance().MAX_BB_SCALE = NumberUtil.parseInt(maxbbscale);
        String del_forcetype_value = Constant.getInstance().DEL_FORCETYPE_VALUE;
        if (checkNullData(requestData.get("DEL_FORCETYPE_VALUE"))) {
            del_forcetype_value = requestData.get("DEL_FORCETYPE_VALUE");
        }
        Constant.getInstance().DEL_FORCETYPE_VALUE = del_forcetype_value;
        //预设时间格式
        String predef_timeFormat = Constant.getInstance().PREDEF_TIMEFORMAT;
        if (checkNullData(requestData.get("PREDEF_TIMEFORMAT"))) {
            predef_timeFormat = requestData.get("PREDEF_TIMEFORMAT");
        }
        Constant.getInstance().PREDEF_TIMEFORMAT = predef_timeFormat;
        String add_forcetype_value6 = Constant.getInstance().ADD_FORCETYPE_VALUE6;
        if (checkNullData(requestData.get("ADD_FORCETYPE_VALUE6"))) {
            add_forcetype_value6 = requestData.get("ADD_FORCETYPE_VALUE6");
        }
        Constant.getInstance().ADD_FORCETYPE_VALUE6 = add_forcetype_value6;
        String add_forcetype_value5 = Constant.getInstance().ADD_FORCETYPE_VALUE5;
        if (checkNullData(requestData.get("ADD_FORCETYPE_VALUE5"))) {
            add_forcetype_value5 = requestData.get("ADD_FORCETYPE_VALUE5");
        }
        Constant.getInstance().ADD_FORCETYPE_VALUE5 = add_forcetype_value5;

        //定位移动时间
        String location_MOVE_time = "" + Constant.getInstance().LOCATION_MOVE_TIME;
        if (checkNullData(requestData.get("LOCATION_MOVE_TIME"))) {
            location_MOVE_time = requestData.get("LOCATION_MOVE_TIME");
        }
        Constant.getInstance().LOCATION_MOVE_TIME = NumberUtil.parseInt(location_MOVE_time);

        //签章窗口高度
        String signpadheight = Constant.getInstance().SIGNPAD_HEIGHT + "";
        if (checkNullData(requestData.get("SIGNPAD_HEIGHT"))) {
            signpadheight = requestData.get("SIGNPAD_HEIGHT");
        }
        // An unparsable height leaves the previous value untouched instead of failing the build.
        try {
            Constant.getInstance().SIGNPAD_HEIGHT = Float.parseFloat(signpadheight);
        } catch (NumberFormatException ignored) {
        }

        //签章窗口透明度
        String signpadalpha = Constant.getInstance().SIGNPAD_ALPHA + "";
        if (checkNullData(requestData.get("SIGNPAD_ALPHA"))) {
            signpadalpha = requestData.get("SIGNPAD_ALPHA");
        }
        // Same fallback as the height: a value that is not a float keeps the earlier alpha.
        try {
            Constant.getInstance().SIGNPAD_ALPHA = Float.parseFloat(signpadalpha);
        } catch (NumberFormatException ignored) {
        }

        //字体大小
        String ffontsize = Constant.getInstance().FONT_SIZE;
        if (checkNullData(requestData.get("FONT_SIZE"))) {
            ffontsize = requestData.get("FONT_SIZE");
        }
        Constant.getInstance().FONT_SIZE = ffontsize;

        //签名图片
        String signpic = "";
        if (checkNullData(requestData.get("SIGN_PIC"))) {
            signpic = requestData.get("SIGN_PIC");
        }
        Constant.getInstance().SIGN_PIC = signpic;

        //默认用户名
        String user_displayname = Constant.getInstance().USER_DISPLAY_NAME;
        // The name resolves in increasing priority: the Constant default, then the session user's
        // displayname, then the request's USER_DISPLAY_NAME.
        if (checkNullData(UserSession.getInstance().getUserInfo().optString("displayname"))) {
            user_displayname = UserSession.getInstance().getUserInfo().optString("displayname");
        }
        if (!TextUtils.isEmpty(requestData.get("USER_DISPLAY_NAME"))) {
            user_displayname = requestData.get("USER_DISPLAY_NAME");
        }
        Constant.getInstance().USER_DISPLAY_NAME = user_displayname;

        //默认手写模式
        String write_modedefault = Constant.getInstance().WRITE_MODE_DEFAULT;
        if (checkNullData(requestData.get("WRITE_MODE_DEFAULT"))) {
            write_modedefault = requestData.get("WRITE_MODE_DEFAULT");
        }
        Constant.getInstance().WRITE_MODE_DEFAULT = write_modedefault;

        //是否显示缩略图
        String is_showthumbs = Constant.getInstance().IS_SHOW_THUMBS;
        if (checkNullData(requestData.get("IS_SHOW_THUMBS"))) {
            is_showthumbs = requestData.get("IS_SHOW_THUMBS");
        }
        Constant.getInstance().IS_SHOW_THUMBS = is_showthumbs;

        //遮拦块大小
        String block_size = Constant.getInstance().BLOCK_SIZE + "";
        if (checkNullData(requestData.get("BLOCK_SIZE"))) {
            block_size = requestData.get("BLOCK_SIZE");
        }
        Constant.getInstance().BLOCK_SIZE = NumberUtil.parseInt(block_size);

        //遮拦块颜色
        String block_color = Constant.getInstance().BLOCK_COLOR;
        if (!TextUtils.isEmpty(requestData.get("BLOCK_COLOR"))) {
            block_color = requestData.get("BLOCK_COLOR");
        }
        Constant.getInstance().BLOCK_COLOR = block_color;

        //是否显示附件列表
        String is_showattachment = Constant.getInstance().IS_SHOW_ATTACHMENT;
        if (checkNullData(requestData.get("IS_SHOW_ATTACHMENT"))) {
            is_showattachment = requestData.get("IS_SHOW_ATTACHMENT");
        }
        Constant.getInstance().IS_SHOW_ATTACHMENT = is_showattachment;

        //是否显示橡皮擦菜单
        String is_showerasermenu = Constant.getInstance().IS_SHOW_ERASERMENU;
        if (checkNullData(requestData.get("IS_SHOW_ERASERMENU"))) {
            is_showerasermenu = requestData.get("IS_SHOW_ERASERMENU");
        }
        Constant.getInstance().IS_SHOW_ERASERMENU = is_showerasermenu;

        //是否显示退格菜单
        String is_showbackmenu = Constant.getInstance().IS_SHOW_BACKMENU;
        if (checkNullData(requestData.get("IS_SHOW_BACKMENU"))) {
            is_showbackmenu = requestData.get("IS_SHOW_BACKMENU");
        }
        Constant.getInstance().IS_SHOW_BACKMENU = is_showbackmenu;

        //是否显示清除菜单
        String is_showclearmenu = Constant.getInstance().IS_SHOW_CLEARMENU;
        if (checkNullData(requestData.get("IS_SHOW_CLEARMENU"))) {
            is_showclearmenu = requestData.get("IS_SHOW_CLEARMENU");
        }
        Constant.getInstance().IS_SHOW_CLEARMENU = is_showclearmenu;

        //是否显示手写批注菜单
        String is_showhandwrite = Constant.getInstance().IS_SHOW_HANDWRITE;
        if (checkNullData(requestData.get("IS_SHOW_HANDWRITE"))) {
            is_showhandwrite = requestData.get("IS_SHOW_HANDWRITE");
        }
        Constant.getInstance().IS_SHOW_HANDWRITE = is_showhandwrite;

        //是否显示键盘批注菜单
        String is_showkeyboard = Constant.getInstance().IS_SHOW_KEYBOARD;
        if (checkNullData(requestData.get("IS_SHOW_KEYBOARD"))) {
            is_showkeyboard = requestData.get("IS_SHOW_KEYBOARD");
        }
        Constant.getInstance().IS_SHOW_KEYBOARD = is_showkeyboard;


        //处理其他附件的数据
        if (signFileBean.getFileList() != null && signFileBean.getFileList().size() > 0) {
            for (int i = 0; i < signFileBean.getFileList().size(); i++) {
                String filename = signFileBean.getFileList().get(i).getFileName();
                String ext = Constant.getInstance().getFileExtensionName(signFileBean.getFileList().get(i).getFileName());
                //第一个附件使用配置的默认文件名
                if (i == 0) {
                    filename = Constant.getInstance().DEF_DOWNLOAD_FILENAME + "." + ext;
                    signFileBean.getFileList().get(i).setFileName(filename);
                }
                //附件名称与主文件名称相同时，直接使用主文件的参数
                if (filename.equals(Constant.getInstance().getFileName(signFileBean.getFilePath()))) {
                    Constant.getInstance().otherSignFileBean.put(i, signFileBean);
                } else {
                    SignFileBean subFileBean = new SignFileBean();
                    //支持签批的文件格式才生成其他附件参数
                    if (Constant.getInstance().isSignFileUseDJContentView(ext)) {
                        //平板
                        if (isPad) {
                            subFileBean.setViewMode("1");
                        } else {
                            //手机
                            subFileBean.setViewMode("0");
                        }
                        subFileBean.setSignMode("0");
                        // A path rejected by resolveStoragePath also leaves this index without a
                        // new entry, rather than failing the build.
                        String subFilePath = resolveStoragePath(signFileBean.getFileList().get(i).getFileName());
                        if (subFilePath != null) {
                            subFileBean.setFilePath(subFilePath);
                            Constant.getInstance().otherSignFileBean.put(i, subFileBean);
                        }
                    }
                }
            }
        } else {
            // Without attachments the main file is registered at index 0.
            Constant.getInstance().otherSignFileBean.put(0, signFileBean);
        }

        String intentTitle = requestData.get("title");


        //清空签批节点缓存
        CacheStore.put(Constant.getInstance().EJS_AIP_NODES, "");

        intent = new Intent(context, TabSignActivity.class);
        // When the isdemo resource string equals VIEW_MODE_WRITE, the start screen is opened
        // instead of the tab signing screen.
        boolean isDemo = Constant.getInstance().VIEW_MODE_WRITE.equals(context.getResources().getString(R.string.isdemo));
        if (isDemo) {
            intent = new Intent(context, StartActivity.class);
        }

        // The user log is cleared after all settings are written and before the screen starts.
        Constant.getInstance().clearUserLog();

        intent.putExtra("title", intentTitle);
        // The bean travels to the started activity as an intent extra under the SIGN_FILE_BEAN
        // key.
        intent.putExtra(Constant.getInstance().SIGN_FILE_BEAN, signFileBean);
        context.startActivity(intent);
    }

    /**
     * 获取自定义按钮参数
     *
     * @param dataJson 按钮配置json
     */
    private List<ButtonDataBean> getButtonList(String dataJson) {
        // An absent or empty JSON string returns an empty list.
        List<ButtonDataBean> arrayList = new ArrayList<ButtonDataBean>();
        if (checkNullData(dataJson)) {
            JsonObject mJsonObject = new JsonParser().parse(dataJson).getAsJsonObject();
            // JsonObject.get returns null for a missing key, so a missing is2handle, splittype or
            // infolist throws here, and the caller reports it as a button conversion failure.
            String is2handle = mJsonObject.get("is2handle").getAsString();
            String splittype = mJsonObject.get("splittype").getAsString();
            mJsonObject = new JsonParser().parse(dataJson).getAsJsonObject();
            JsonArray infolist = mJsonObject.get("infolist").getAsJsonArray();
            String h5url = "";
            for (int i = 0; i < infolist.size(); i++) {
                String operationname = "";
                // Each entry restarts from the h5Url request value, so query parts from one button
                // never reach the next.
                h5url = requestData.get("h5Url");
                mJsonObject = infolist.get(i).getAsJsonObject();
                Set<String> set = mJsonObject.keySet();
                for (String key : set) {
                    if (key.equals("operationname")) {
                        operationname = mJsonObject.get(key).getAsString();
                    } else {
                        // Every key except operationname is appended as a query part: with h5Url
                        // u?x=1, an entry {operationname: Pass, code: 7}, is2handle 1 and
                        // splittype 0, the URL becomes u?x=1&code=7&is2handle=1&splittype=0 and
                        // the label is Pass.
                        h5url = h5url + "&" + key + "=" + mJsonObject.get(key).getAsString();
                    }
                }
                h5url = h5url + "&is2handle=" + is2handle;
                h5url = h5url + "&splittype=" + splittype;
                ButtonDataBean bean = new ButtonDataBean();
                bean.setText(operationname);
                bean.setH5Url(h5url);
                arrayList.add(bean);
            }
        }
        return arrayList;
    }

    /**
     * 获取签批区
     */
    private void getAipAreaList() {
        try {
            // Any JSON error below is rethrown as IllegalArgumentException, which the caller
            // catches.
            String sareas = requestData.get("area_list");
            JSONObject obj = new JSONObject(sareas);
            JSONArray array = obj.optJSONArray("arealist");
            // A missing or empty arealist leaves the bean's area list unset instead of setting an
            // empty list.
            if (array != null && array.length() > 0) {
                List<SignAreaBean> areaBeans = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // optString returns an empty string for a missing nodepage or nodename, so
                    // such entries are kept with blank values.
                    JSONObject areaobj = new JSONObject(array.get(i).toString());
                    String nodepage = areaobj.optString("nodepage");
                    String nodename = areaobj.optString("nodename");
                    SignAreaBean areaBean = new SignAreaBean();
                    areaBean.setNodePage(nodepage);
                    areaBean.setNodeName(nodename);
                    areaBeans.add(areaBean);
                }
                signFileBean.setAreaList(areaBeans);
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("area_list", ex);
        }
    }

    /**
     * 生成存储目录下的本地文件路径，路径不在存储目录内时返回null
     */
    private String resolveStoragePath(String name) {
        String base = PathUtil.getStoragePath();
        try {
            // Both paths are canonicalized so that . and .. segments and symbolic links are
            // resolved before the prefix comparison.
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(base + name).getCanonicalPath();
            // The trailing separator keeps a sibling directory from matching: /sd/app2/x starts
            // with /sd/app but not with /sd/app/.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (targetPath.startsWith(basePath)) {
                // The result is the plain base + name string, not the canonical targetPath.
                return base + name;
            }
        } catch (IOException ignored) {
        }
        // Reached when the target is outside the base or canonicalization throws IOException.
        return null;
    }

    /**
     * 不为空的校验
     */
    public boolean checkNullData(String value) {
        // True only for a non-null, non-empty string; a string of spaces counts as data.
        return !TextUtils.isEmpty(value);
    }

    public boolean containsEmoji(String str) {
        // Scans each UTF-16 char and returns on the first match; an empty string returns false.
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char codePoint = str.charAt(i);
            if (isEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for NUL, tab, LF and CR, and for any char from 0x20 to 0xD7FF or from 0xE000 to 0xFFFD;
     * other control chars, surrogate halves, 0xFFFE and 0xFFFF return false.
     */
    private boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
