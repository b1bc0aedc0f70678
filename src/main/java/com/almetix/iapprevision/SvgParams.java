package com.almetix.iapprevision;

import java.text.SimpleDateFormat;
import java.util.Date;

/** What the SVG mark records about a revision: who, when, on which kind of device and density. */
public class SvgParams {
    private final String userName;
    private final String device;
    private final float density;
    private final String codeX;
    private final String codeY;
    private final String markDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    public SvgParams(String userName, String device, float density, String codeX, String codeY) {
        this.userName = userName;
        this.device = device;
        this.density = density;
        this.codeX = codeX;
        this.codeY = codeY;
    }

    public String getMarkId() { return codeX; }
    public String getUserName() { return userName; }
    public String getMarkDate() { return markDate; }
    /** The device kind ("2" tablet, "3" phone) followed by the density, e.g. "3,2.0". */
    public String getMarkType() { return device + "," + density; }
    public String getMarkIndex() { return codeY; }
}
