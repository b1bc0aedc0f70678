package com.quaralia.app.bean;

import java.util.List;

/**
 * An entry menu of the app params (entermenuparams): its name and parameters.
 */
public class MenuBean {
    public String menuname;
    public List<ParamBean> params;
}
