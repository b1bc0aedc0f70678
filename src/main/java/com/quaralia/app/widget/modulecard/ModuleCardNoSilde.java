package com.quaralia.app.widget.modulecard;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quaralia.ui.baseactivity.control.ActivityControl;

/**
 * The module card of a workbench without a card list: every module at once, four to a row.
 */
public class ModuleCardNoSilde extends ModuleCard {

    public ModuleCardNoSilde(ActivityControl pageControl, RefreshTip refreshTip) {
        super(pageControl, refreshTip);
    }

    @Override
    protected void setupGrid(RecyclerView rvModule) {
        rvModule.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
    }
}
