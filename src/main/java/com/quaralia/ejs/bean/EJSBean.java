package com.quaralia.ejs.bean;

import java.io.Serializable;

/**
 * An H5 page to open in the web container; travels in intent extras and fragment arguments as "bean".
 */
public class EJSBean implements Serializable {

    public String pageUrl;

    /**
     * 1 with the nav bar, -1 without it.
     */
    public int pageStyle = 1;

    /**
     * 1 portrait, 0 landscape, 2 as the device is held.
     */
    public int orientation = 1;

    /**
     * 1 slides the page in from the bottom.
     */
    public int openStyle;

    public EJSBean() {
    }

    public EJSBean(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
