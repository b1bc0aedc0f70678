/*
 * Dispatches page-opening requests arriving through the plugin bridge. The params map's "method"
 * value, compared case-insensitively against the constant names, picks which screen to launch, and
 * the other string params are handed to that screen, with the exact string "1" meaning true for
 * flags. The first invoke handles downloads, contact details, file browsing and choosing, person
 * picking from an Activity, file preview and login. The overload taking a page object handles only
 * person picking from a Fragment. Preview first asks the single-sign-on provider to refresh the
 * token when one is stored, then appends it to the preview URL.
 */
package com.quaralia.app.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.oa.view.OA_LoginActivity;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.app.widget.previewfile.PreviewFileActivity;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.plugin.PluginAction;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 在新页面打开 的插件
 */

public class OpenPageAction extends PluginAction {
    /**
     * Accepted values of the "method" param; matching ignores case, so "GODOWNLOADFILE" also
     * selects the download branch.
     */
    public static final String downloadFileAction = "goDownloadFile";
    public static final String contactDetailAction = "goContactDetail";
    public static final String selectDownloadFileAction = "goSelectDownloadFile";
    public static final String selectPersonAction = "goSelectPerson";
    public static final String showDownloadFileAction = "goShowDownloadFile";
    public static final String previewAction = "goPreview";
    public static final String loginAction = "goLogin";

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {

        // All lookups below run only when checkNotNull accepts the params map; keys are read in
        // lower case, so callers must send them that way.
        if (checkNotNull(params, callback)) {
            String method = params.get("method");
            String userguid = params.get("userguid");
            String sequenceid = params.get("sequenceid");
            String url = params.get("url");
            String fileName = params.get("filename");
            String fileType = params.get("type");
            String isReDownload = params.get("redownload");
            String isAutoOpen = params.get("autoopen");
            String isAutoStart = params.get("autostart");
            String requestCode = params.get("requestcode");
            String isSingle = params.get("issingle");
            String selectedUsers = params.get("selectedusers");
            String selectedOus = params.get("selectedous");
            String unableSelectUsers = params.get("unableselectusers");
            String isOuOnly = params.get("isouonly");
            String path = params.get("path");
            String title = params.get("title");
            String isGroupEnable = params.get("isgroupenable");
            String maxChooseCount = params.get("maxchoosecount");
            String multi = params.get("multi");
            String previewurl = params.get("previewurl");
            String downloadurl = params.get("downloadurl");
            String orientation = params.get("orientation");
            String attachguid = params.get("attachguid");
            String ismsgonly = params.get("ismsgonly");
            // Passed to the person picker's setSelectRange as a raw string.
            String custom = params.get("custom");
            // Branches are tried in order and the first name match wins; an unmatched or missing
            // method falls through to dataError, as does a chooser or picker method whose context
            // is not an Activity.
            if (downloadFileAction.equalsIgnoreCase(method)) {
                // The download needs a URL; the other fields may be null and are passed through
                // unchanged.
                if (checkNotNull(url, callback)) {
                    // Each flag is true only for the exact string "1", so "true" or "01" count as
                    // false.
                    DownloadActivity.go(
                            context,
                            attachguid,
                            url,
                            fileName,
                            fileType,
                            "1".equals(isReDownload),
                            "1".equals(isAutoOpen),
                            "1".equals(isAutoStart)
                    );
                    // Success is reported with a null body as soon as DownloadActivity.go returns.
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            } else if (contactDetailAction.equalsIgnoreCase(method)) {
                // Either identifier is enough; the request is rejected only when both are absent.
                if (userguid == null && sequenceid == null) {
                    dataError(callback);
                } else {
                    ContactDetailActivity.go(context, userguid, sequenceid);
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            } else if (showDownloadFileAction.equalsIgnoreCase(method)) {
                // path and title are not checked before launching and may be null.
                FileManageActivity.go(context, path, title);
                if (callback != null) {
                    callback.onResponse(null);
                }
            } else if (selectDownloadFileAction.equalsIgnoreCase(method) && context instanceof Activity) {
                // multi is parsed as an int with 0 passed as the fallback and used as the
                // chooser's count argument, e.g. "5" gives 5.
                int imax = NumberUtil.parseInt(multi, 0);
                FileChoose2Activity.go(((Activity) context), imax, false, NumberUtil.parseInt(requestCode, 0));
            } else if (selectPersonAction.equalsIgnoreCase(method) && context instanceof Activity) {
                // Unlike the Fragment overload, this builder also sets setAlwaysUseNetData(true);
                // maxChooseCount is passed as the raw string.
                ChoosePersonActivity.Builder builder = ChoosePersonActivity.Builder.newInstance((Activity) context)
                        .setSingle(TextUtils.equals("1", isSingle))
                        .setOuOnly(TextUtils.equals("1", isOuOnly))
                        .setGroupEnable(TextUtils.equals("1", isGroupEnable))
                        .setMaxChooseCount(maxChooseCount)
                        .setSelectedUserguidsJson(selectedUsers)
                        .setSelectedOuguidsJson(selectedOus)
                        .setUnableUsersJson(unableSelectUsers)
                        .setAlwaysUseNetData(true)
                        .setMsgOnly(TextUtils.equals("1", ismsgonly))
                        .setSelectRange(custom);
                // requestCode is parsed with 0 as the fallback, so a missing code starts the
                // picker with 0.
                builder.go(NumberUtil.parseInt(requestCode, 0));
            } else if (previewAction.equalsIgnoreCase(method)) {
                //单点登录后的token预览文件
                if (TextUtils.isEmpty(UserSession.getInstance().getTokenInfo().optString("access_token"))) {
                    // No access token stored, so the preview URL is opened as given, without a
                    // refresh.
                    PreviewFileActivity.go(AppContext.getInstance().getTopActivity(), previewurl, fileName, downloadurl, orientation, true);
                } else {   //主动刷新token
                    // Asks the sso provider to force a token refresh with auto-logout on before
                    // the preview is opened.
                    Map<String, String> params1 = new HashMap<>();
                    params1.put("method", "refreshToken");
                    params1.put("isautologout", "1");
                    params1.put("isforce", "1");
                    // Targets the sso plugin's serverOperation action in the same
                    // plugin.provider.action form this host uses for its own registration.
                    PluginBridge.getInstance().invoke(AppContext.getInstance().getTopActivity(), "sso.provider.serverOperation", params1, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject response) {
                            Map<String, String> tokenParams = new HashMap<>();
                            tokenParams.put("access_token", UserSession.getInstance().getTokenInfo().optString("access_token"));
                            // The token is read again after the refresh. A URL that already has a
                            // query gets "&access_token=", others get "?access_token=": "a/b?x=1"
                            // becomes "a/b?x=1&access_token=T", "a/b" becomes
                            // "a/b?access_token=T", and a null URL stays null.
                            String tokenurl = previewurl;
                            if (previewurl != null && previewurl.contains("?")) {
                                tokenurl = previewurl + "&access_token=" + UserSession.getInstance().getTokenInfo().optString("access_token");
                            } else if (previewurl != null) {
                                tokenurl = previewurl + "?access_token=" + UserSession.getInstance().getTokenInfo().optString("access_token");
                            }
                            PreviewFileActivity.go(AppContext.getInstance().getTopActivity(), tokenurl, fileName, downloadurl, orientation, true);
                        }

                        @Override
                        public void onFailure(int code, @Nullable String msg, @Nullable JsonObject data) {
                            // A failed refresh still opens the preview, using the original URL
                            // without a token.
                            PreviewFileActivity.go(AppContext.getInstance().getTopActivity(), previewurl, fileName, downloadurl, orientation, true);
                        }
                    });
                }


            } else if (loginAction.equalsIgnoreCase(method)) {
                // Opens the login screen; no callback is made on this path.
                OA_LoginActivity.go(context);
            } else {
                // Reached for an unknown method, or for a recognised one that needs an Activity
                // when the context is not one.
                dataError(callback);
            }

        }

    }

    /**
     * Overload for callers that pass a page object. Only the person picker is handled, started
     * from the Fragment, and setAlwaysUseNetData is left at the builder's default.
     */
    @Override
    public void invoke(Context context, Map<String, String> params, Object page, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(params, callback)) {
            String method = params.get("method");
            String selectedUsers = params.get("selectedusers");
            String isSingle = params.get("issingle");
            String requestCode = params.get("requestcode");
            String isOuOnly = params.get("isouonly");
            String selectedOus = params.get("selectedous");
            String unableSelectUsers = params.get("unableselectusers");
            String isGroupEnable = params.get("isgroupenable");
            String maxChooseCount = params.get("maxchoosecount");
            String ismsgonly = params.get("ismsgonly");
            // page must be an android.app.Fragment; any other page type, including Fragment
            // classes not extending it, ends in dataError.
            if (selectPersonAction.equalsIgnoreCase(method) && page instanceof Fragment) {
                ChoosePersonActivity.Builder builder = ChoosePersonActivity.Builder.newInstance((Fragment) page).setSingle(TextUtils.equals("1", isSingle))
                        .setOuOnly(TextUtils.equals("1", isOuOnly))
                        .setGroupEnable(TextUtils.equals("1", isGroupEnable))
                        .setMaxChooseCount(maxChooseCount)
                        .setSelectedUserguidsJson(selectedUsers)
                        .setSelectedOuguidsJson(selectedOus)
                        .setUnableUsersJson(unableSelectUsers)
                        .setMsgOnly(TextUtils.equals("1", ismsgonly))
                        .setSelectRange(params.get("custom"));
                // requestCode is parsed with 0 as the fallback.
                builder.go(NumberUtil.parseInt(requestCode, 0));
            } else {
                dataError(callback);
            }


        }


    }
}
