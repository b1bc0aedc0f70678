package com.quaralia.ui.baseactivity.control;

/**
 * The presenter side of a page contract.
 */
public interface BasePresenter {

    void start();
}
