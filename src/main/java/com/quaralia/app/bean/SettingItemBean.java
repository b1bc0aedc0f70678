package com.quaralia.app.bean;

/**
 * One row of the "mine" page: its text, icon (-1 = none), an optional tip on the right, and the
 * tag that tells which page the row opens (the text when empty).
 */
public class SettingItemBean {
    public String text;
    public int icon;
    public String tip;
    public String tag;

    public SettingItemBean(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }
}
