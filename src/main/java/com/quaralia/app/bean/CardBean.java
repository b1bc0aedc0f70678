package com.quaralia.app.bean;

/**
 * One card of the workbench, from the cached card list: nativetag "module" is the module card, any
 * other is a web card showing pageurl, heightunit/maxheight card units high.
 */
public class CardBean {
    public String id;
    public String nativetag;
    public String title;
    public String iconurl;
    public String pageurl;
    public String heightunit;
    public String maxheight;
    public int order;
}
