package com.quaralia.app.widget.chooseperson.impl;

import android.support.v4.app.Fragment;

import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;

/**
 * The person picker's pages and what its presenter asks of the picker.
 */
public interface IChoosePerson {

    /**
     * Main: the page with the organisation tree and the search results.
     */
    enum FragmentKeys {
        Main
    }

    interface IView {
        /**
         * Puts the page into the picker.
         */
        void addFragment2Transaction(Fragment fragment);

        ChoosePersonActivity.Builder getBuilder();
    }
}
