/*
 * A menu's view, presenter and model. The model exposes only a count, and the view is driven by
 * three boolean toggles.
 */
package com.quaralia.app.contract;

import android.content.Intent;

import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

/**
 * menu module contract - MVP pattern
 */
public interface MenuContract {

    interface MenuView extends PageControl {
        void showMenu(boolean showing);
        void showMenuIcon(boolean showing);
        void showMenuBadge(boolean success);
    }

    interface MenuPresenter extends BasePresenter {
        void loadMenu();
        void release();
        void onMenuOpen();
        void onMenuClose();
        /**
         * Unlike Activity.onActivityResult, there is no result code parameter, only the request
         * code and the Intent.
         */
        void onMenuResult(int requestCode, Intent data);
        void setMenuEnabled(boolean success);
        void setMenuVisible(boolean success);
    }

    interface MenuModel {
        int getMenuCount();
    }
}
