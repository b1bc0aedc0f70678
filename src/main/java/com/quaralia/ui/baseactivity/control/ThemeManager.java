/*
 * Keeps one eagerly built ThemeBean with the default nav bar look.
 */
package com.quaralia.ui.baseactivity.control;

import com.quaralia.ui.R;

/**
 * Holds the theme that nav bars start in.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    /**
     * getCurrentTheme hands out this same instance, so a change to its fields applies to each bar
     * that resets or is built afterwards; otherImage and otherImage2 stay 0.
     */
    private final ThemeBean currentTheme = new ThemeBean();

    private ThemeManager() {
        currentTheme.themeId = "default";
        currentTheme.topbarBackground = "#FFFFFF";
        currentTheme.topbarBackImage = R.drawable.frm_nb_back_img;
        currentTheme.topbarButtonTextColor = R.color.frm_nb_button_color;
        currentTheme.topbarTitleTextColor = R.color.frm_nb_title_color;
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public ThemeBean getCurrentTheme() {
        return currentTheme;
    }
}
