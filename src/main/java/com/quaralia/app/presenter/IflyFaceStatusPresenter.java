/*
 * Reports -1 as the menu count when the session has the "iflyface" plugin disabled and 0
 * otherwise, reading that flag once at construction.
 */
package com.quaralia.app.presenter;

import com.quaralia.app.contract.MenuContract;
import com.quaralia.core.util.common.UserSession;

public class IflyFaceStatusPresenter implements MenuContract.MenuModel {

    private boolean iflyEnabled = UserSession.getInstance().isPluginEnabled("iflyface");

    @Override
    public int getMenuCount() {
        if(!iflyEnabled){
            return -1;
        }
        return 0;
    }
}
