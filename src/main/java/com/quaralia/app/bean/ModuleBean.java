package com.quaralia.app.bean;

import java.util.List;

/**
 * A module of the workbench as the server lists it and Frame_Module keeps it. params are all its
 * parameters (h5-enter, android-enter …); loadBean is how it opens. Sorted by ordernum, highest
 * first, as the platform orders its lists.
 */
public class ModuleBean implements Comparable<ModuleBean> {
    public String moduleguid;
    public String modulename;
    public String iconurl;
    public String type;
    public int ordernum;
    /**
     * Unread count shown on the module.
     */
    public int tips;
    /**
     * "1": also a shortcut of the workbench.
     */
    public String isfav;
    public List<ParamBean> params;
    public ModuleLoadBean loadBean;

    @Override
    public int compareTo(ModuleBean other) {
        return other.ordernum - ordernum;
    }
}
