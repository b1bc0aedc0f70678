package com.quaralia.app.bean;

import java.util.List;

/**
 * How a module opens: menukey "scan" opens the scanner, else h5Enter as a web page, else the
 * androidEnter activity class; params go into the page URL or the intent extras.
 */
public class ModuleLoadBean {
    public String menukey;
    public String h5Enter;
    public String androidEnter;
    /**
     * The module's own search page, used instead of h5Enter when searching.
     */
    public String searchUrl;
    public List<ParamBean> params;
}
