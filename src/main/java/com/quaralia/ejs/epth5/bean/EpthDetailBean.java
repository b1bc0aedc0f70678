package com.quaralia.ejs.epth5.bean;

import java.io.Serializable;

/**
 * A mini program as the platform describes it; cached as JSON under "epth5_info_" + appguid.
 */
public class EpthDetailBean implements Serializable {
    public String appguid;
    public String name;
    public String icon;
    public String des;
    /**
     * The released package; a new one means the stored files are out of date.
     */
    public String versionguid;
}
