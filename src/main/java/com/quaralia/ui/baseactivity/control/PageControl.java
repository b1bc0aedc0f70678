package com.quaralia.ui.baseactivity.control;

/**
 * The view side of a page contract.
 */
public interface PageControl {

    void initView();
}
