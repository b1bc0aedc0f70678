/*
 * Serializable record describing one voice match: the destination (url, className or loadBean),
 * its params, the reply text, the matched keyword and a type code.
 */
package com.quaralia.app.widget.voice.yyfx.bean;

import com.quaralia.app.bean.ModuleLoadBean;
import com.quaralia.app.bean.ParamBean;

import java.io.Serializable;
import java.util.List;

public class YyfxBean implements Serializable {
    public boolean isModule;
    public String url;
    public String className;
    public List<ParamBean> params;
    public String type ;//0 H5页面 1app原生页面 2 模块 3 拨打电话 1001未找到相关应用
    public String name;
    public String content;
    public ModuleLoadBean loadBean;
    public String matchKey;
}
