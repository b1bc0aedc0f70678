package com.quaralia.ui.baseactivity.control;

import android.view.View;

/**
 * What the nav bar and the search bar tell their page.
 */
public interface PageListener {

    void onNbBack();

    void onNbLeft(View view);

    /**
     * @param index index of the right button, 0 being the rightmost
     */
    void onNbRight(View view, int index);

    void onNbTitle(View view);

    void onNbSearch(String keyword);

    void onNbSearchClear();
}
