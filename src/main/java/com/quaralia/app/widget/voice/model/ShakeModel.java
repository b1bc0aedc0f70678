/*
 * Holds the page list handed over by the shake presenter; getPageList replaces a null list with an
 * empty one, so callers never receive null.
 */
package com.quaralia.app.widget.voice.model;

import com.quaralia.app.bean.MainPageBean;

import java.util.ArrayList;
import java.util.List;

public class ShakeModel {
    private List<MainPageBean> mainPage;

    public ShakeModel() {
    }

    public void addMainPage(List<MainPageBean> page) {
        this.mainPage = page;
    }

    public List<MainPageBean> getPageList() {
        if (mainPage == null) {
            mainPage = new ArrayList<>();
        }
        return mainPage;
    }
}
