package com.quaralia.app.bean;

/**
 * One name/value parameter of a module or menu entry.
 */
public class ParamBean {
    public String name;
    public String value;
}
