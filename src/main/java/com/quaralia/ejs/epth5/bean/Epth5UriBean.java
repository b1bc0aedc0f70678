/*
 * Parses a mini-program address string into an appguid, a debug flag, an index page and a page
 * type. Only the h5 and local schemes, matched without regard to case, produce a bean. Empty
 * input, any other scheme or a parse exception returns null. Fields are set only by parse and
 * setIndexPage.
 */
package com.quaralia.ejs.epth5.bean;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;

public class Epth5UriBean implements Serializable {


    public static final String INDEX_PAGE_APP_INTERNAL = "appInternal_indexPage";
    public static final String INDEX_PAGE_NORMAL = "normal_indexPage";
    protected String appguid = "";
    protected boolean isDebug = false;
    //小程序主页的类型
    protected String indexPageType = INDEX_PAGE_NORMAL;
    //小程序的主页
    protected String indexPage = "";

    //解析小程序主页地址
    @Nullable
    public static Epth5UriBean parse(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return null;
        }
        //先检查scheme类型
        Epth5UriBean uriBean = null;
        try {
            // Strips a leading byte order mark (U+FEFF). Left in place, it would become part of
            // the scheme and make both scheme checks fail.
            if (uriStr.startsWith("\ufeff")) {
                uriStr = uriStr.substring(1);
            }
            Uri uri = Uri.parse(uriStr);
            if (uri != null && "h5".equalsIgnoreCase(uri.getScheme())) {
                //解析正常页
                uriBean = new Epth5UriBean();
                String authority = uri.getAuthority();
                if (authority != null) {
                    if (authority.toLowerCase().endsWith(".debug")) {
                        uriBean.isDebug = true;
                        authority = authority.substring(0, authority.length() - ".debug".length());
                    } else {
                        uriBean.isDebug = false;
                    }
                    uriBean.appguid = authority;
                }
                if (TextUtils.isEmpty(uri.getEncodedQuery())) {
                    uriBean.indexPage = uri.getEncodedPath();
                } else {
                    uriBean.indexPage = uri.getEncodedPath() + "?" + uri.getEncodedQuery();
                }
                uriBean.indexPageType = INDEX_PAGE_NORMAL;
                return uriBean;
            } else if (uri != null && "local".equalsIgnoreCase(uri.getScheme())) {
                uriBean = new Epth5UriBean();
                // For local URIs the whole string, after the BOM strip, becomes the index page.
                // appguid stays "" and isDebug stays false.
                uriBean.indexPage = uriStr;
                uriBean.indexPageType = INDEX_PAGE_APP_INTERNAL;
                return uriBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAppguid() {
        return appguid;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public String getIndexPage() {
        return indexPage;
    }

    public void setIndexPage(String indexPage) {
        this.indexPage = indexPage;
    }

    public String getIndexPageType() {
        return indexPageType;
    }

    /**
     * indexPageType is left out of this text.
     */
    @Override
    public String toString() {
        return "Epth5UriBean{" +
                "appguid='" + appguid + '\'' +
                ", isDebug=" + isDebug +
                ", indexPage='" + indexPage + '\'' +
                '}';
    }

}
