/*
 * Describes how one H5 mini page is launched: its path, extra data, a random launch id, launch
 * form, detail and URI beans, and the navigation bar settings held in the nested NavStyleConfig.
 * The bean is Serializable, so whole instances can be put into Intent extras and Bundles.
 * NavStyleConfig.parse turns a page's window JSON into bar settings and fills in defaults for
 * missing values. copy lets a caller change a config without touching the one it came from.
 */
package com.quaralia.ejs.epth5.bean;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.util.common.JsonUtil;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class Epth5Bean implements Serializable {

    //页面路径
    public String path = "";

    public String extraData = "";

    //插件启动ID，构造时随机生成
    public String epth5Id = "";

    //启动形式，默认 mini
    public String epth5Form = "mini";

    public String epth5En = "";

    public EpthDetailBean epthDetail;

    //H5导航view的风格配置
    public NavStyleConfig navStyleConfig;

    public Epth5UriBean epth5UriBean;

    public Epth5Bean() {
        // The id is a random integer from 0 to 99999 as a string, so two beans can get the same
        // id. For example, Math.random() returning 0.123456 gives "12345".
        epth5Id = String.valueOf((int) (Math.random() * 100000));
    }

    //导航view样式的配置
    public static class NavStyleConfig implements Serializable {
        //导航风格 default/custom/translucent
        public String navStyle;
        //标题
        public String navBarTitleText;
        //导航上的字体颜色风格 blue/white
        public String navBarTextStyle;
        //导航条的颜色
        public String navBarBgColor;
        //导航条的功能按钮样式 hidden/default
        public String navBarToolBarStyle;

        /**
         * Copies only the five string references. Editing the copy's fields leaves this instance
         * unchanged.
         */
        public NavStyleConfig copy() {
            NavStyleConfig config = new NavStyleConfig();
            config.navStyle = this.navStyle;
            config.navBarTitleText = this.navBarTitleText;
            config.navBarTextStyle = this.navBarTextStyle;
            config.navBarBgColor = this.navBarBgColor;
            config.navBarToolBarStyle = this.navBarToolBarStyle;
            return config;
        }

        //解析h5自带的导航样式
        public static NavStyleConfig parse(@Nullable JsonObject windowConf) {
            // A null object is treated as empty, so every lookup below falls through to its
            // default.
            if (windowConf == null) {
                windowConf = new JsonObject();
            }
            NavStyleConfig config = new NavStyleConfig();
            //获取导航上的字体颜色风格
            String navBarTextStyle = JsonUtil.getString(windowConf, "navigationBarTextStyle");
            // Missing or empty values become "white" for text style, "default" for navStyle and
            // "default" for the toolbar style. The background colour is stored exactly as
            // returned. The title becomes "" only when it is null, so an empty title is kept as
            // is.
            config.navBarTextStyle = TextUtils.isEmpty(navBarTextStyle) ? "white" : navBarTextStyle;
            //获取导航条背景色
            config.navBarBgColor = JsonUtil.getString(windowConf, "navigationBarBackgroundColor");
            //获取导航条title
            String navBarTitleText = JsonUtil.getString(windowConf, "navigationBarTitleText");
            config.navBarTitleText = navBarTitleText != null ? navBarTitleText : "";
            //获取导航风格
            String navStyle = JsonUtil.getString(windowConf, "navigationStyle");
            config.navStyle = TextUtils.isEmpty(navStyle) ? "default" : navStyle;
            //获取导航条的功能按钮样式
            String navBarToolBarStyle = JsonUtil.getString(windowConf, "navigationBarToolBarStyle");
            config.navBarToolBarStyle = TextUtils.isEmpty(navBarToolBarStyle) ? "default" : navBarToolBarStyle;
            return config;
        }

    }

}
