/*
 * Handles the openNewPage action, choosing a branch from the method parameter. With no method it
 * opens pageurl in an EJSWebLoader, or in an Epth5EJSWebLoader for h5-scheme URLs that
 * Epth5UriBean can parse. The value setCookies writes the user session id as cookies for a URL and
 * returns a rewritten URL, and clearCookie removes session cookies. The two static cookie helpers
 * work on the X5 CookieManager and can also be called directly.
 */
package com.quaralia.ejs.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.epth5.support.Epth5ActivityManager;
import com.quaralia.ejs.epth5.view.Epth5EJSWebLoader;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.Map;

/**
 * 打开新页面以及设置、清除cookie的插件动作.
 *
 */
public class OpenPageAction extends PluginAction {

    private static final String SET_COOKIES_ACTION = "setCookies";
    private static final String CLEAR_COOKIE_ACTION = "clearCookie";
    @Override
    public void invoke(Context context,Map<String,String> params,ResponseCallback<JsonObject> resultCallback) {
        if (checkNotNull(params,resultCallback)) {
            String pageurl = params.get("pageurl");
            String orientation = params.get("orientation");
            String pagestyle = params.get("pagestyle");
            String method = params.get("method");
            // The agent defaults to an empty string, so the equality test with "ejs" below fails
            // when the key is absent.
            String l_agent = "";
            if(params.containsKey("agent")){
                l_agent=params.get("agent");
            }
            // An empty or missing method means open a page; a non-empty method other than the two
            // cookie actions matches no branch and sends no response.
            if(TextUtils.isEmpty(method)) {
                if (!checkNotNull(pageurl, resultCallback))
                    return;
                // A leading byte order mark character (U+FEFF) would otherwise become part of the
                // parsed scheme.
                if(pageurl.startsWith("\uFEFF")){
                    pageurl = pageurl.substring(1);
                }
                try {
                    Intent mIntent = new Intent(context, EJSWebLoader.class);
                    Uri uri = Uri.parse(pageurl);
                    // For h5 URLs the ejs_orientation query value replaces the orientation
                    // parameter, even when that value is absent and yields null; an opaque URI
                    // makes getQueryParameter throw, which the catch turns into a data error.
                    if ("h5".equalsIgnoreCase(uri.getScheme())) {
                        orientation = uri.getQueryParameter("ejs_orientation");
                        // The Epth5 path needs Lollipop or later, where FLAG_ACTIVITY_NEW_DOCUMENT
                        // exists; on older devices h5 URLs open in the plain EJSWebLoader.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            Epth5UriBean epth5UriBean = Epth5UriBean.parse(pageurl);
                            if (epth5UriBean != null) {
                                mIntent.setClass(context, Epth5EJSWebLoader.class);
                                mIntent.putExtra("isRAMAlive", true);
                                // With agent "ejs" or a debug URI, any running instance of that
                                // app guid is finished so a fresh one starts; otherwise
                                // activateApp may bring an existing instance forward, and the call
                                // then ends with an empty response without starting anything.
                                if(TextUtils.equals("ejs",l_agent) || epth5UriBean.isDebug()){
                                    Epth5ActivityManager.finishApp(epth5UriBean.getAppguid());
                                }else {
                                    if (Epth5ActivityManager.activateApp(epth5UriBean.getAppguid())) {
                                        if (resultCallback != null) {
                                            resultCallback.onResponse(null);
                                        }
                                        return;
                                    }
                                    // These two flags make each launch open as a separate document
                                    // task instead of reusing an existing one.
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                }
                            }
                        }
                    }
                    EJSBean eb = new EJSBean(pageurl);
                    if (!TextUtils.isEmpty(orientation)) {
                        // Both values are parsed with 1 as the fallback; orientation is also put
                        // on the intent directly, while pagestyle travels only inside the bean.
                        eb.orientation = NumberUtil.parseInt(orientation, 1);
                        mIntent.putExtra("orientation", eb.orientation);
                    }
                    if (!TextUtils.isEmpty(pagestyle)) {
                        eb.pageStyle = NumberUtil.parseInt(pagestyle, 1);
                    }
                    mIntent.putExtra("bean", eb);
                    // The activity is started from the current activity held by AppContext, not
                    // from the passed context.
                    AppContext.getInstance().getCurrentActivity().startActivity(mIntent);
                    if (resultCallback != null) {
                        resultCallback.onResponse(null);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or launching is reported through dataError
                    // instead of a response.
                    e.printStackTrace();
                    dataError(resultCallback);
                }
            }else if(TextUtils.equals(method,SET_COOKIES_ACTION)){
                String url = params.get("url");
                if(!checkNotNull(url, resultCallback))
                    return;
                String syncUrl = syncSessionCookies(context,url);
                JsonObject object = new JsonObject();
                object.addProperty("result",syncUrl);
                resultCallback.onResponse(object);
            }else if(TextUtils.equals(method,CLEAR_COOKIE_ACTION)){
                clearSessionCookies(context);
                resultCallback.onResponse(null);
            }
        }
    }

    /**
     * 设置有session的cookie
     * @param context
     * @param url
     * @return
     */
    public static String syncSessionCookies(Context context,String url){
        if (!TextUtils.isEmpty(url)) {
            // On versions before Lollipop the CookieSyncManager is created here before getInstance
            // is used below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }
            String sessionId = UserSession.getInstance().getSessionData().optString("jsessionid");
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            // Existing session cookies are cleared first, then the same session id is written
            // under both JSESSIONID and sid for the URL and synced.
            cm.removeSessionCookie();
            cm.setCookie(url, "JSESSIONID=" + sessionId);
            cm.setCookie(url, "sid=" + sessionId);
            CookieSyncManager.getInstance().sync();
            // Every occurrence of authorize gets the jsessionid parameter appended and &sid= is
            // added at the end; an empty url skips all of this and is returned unchanged.
            url = url.replace("authorize", "authorize;jsessionid=" + sessionId);
            url = url + "&sid=" + sessionId;
        }
        return url;
    }

    /**
     * 清除cookie
     * @param context
     */
    public static void clearSessionCookies(Context context) {
        // Only session cookies, those without an expiry, are removed; persistent cookies stay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager.getInstance().removeSessionCookie();
    }
}
