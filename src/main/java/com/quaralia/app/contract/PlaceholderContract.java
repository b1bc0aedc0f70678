/*
 * A placeholder view shown by int type, a presenter that reacts to a click, and a model interface
 * with no methods.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

public interface PlaceholderContract {

    interface PlaceholderView extends PageControl {
        void showPlaceholder(int type);
    }

    interface PlaceholderPresenter extends BasePresenter {
        void onPlaceholderClick();
    }

    /**
     * Declares no methods, so any class can implement it without adding members.
     */
    interface PlaceholderModel {
    }
}
