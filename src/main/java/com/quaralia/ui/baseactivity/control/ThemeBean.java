package com.quaralia.ui.baseactivity.control;

/**
 * The look of the nav bar. Images and colours other than the background are resource ids.
 */
public class ThemeBean {
    public String themeId;
    /**
     * "#RRGGBB" or "#AARRGGBB"
     */
    public String topbarBackground;
    public int topbarBackImage;
    public int topbarButtonTextColor;
    public int topbarTitleTextColor;
    public int otherImage;
    public int otherImage2;
}
