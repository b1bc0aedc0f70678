package com.quaralia.app.presenter2;

import android.content.Intent;

import com.quaralia.app.contract.MenuContract;
import com.quaralia.app.presenter.IflyFaceStatusPresenter;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.component.lockfinger.util.FingerprintHelper;
import com.quaralia.ui.component.lockpattern.activity.CreateGestureActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.quaralia.ui.component.lockpattern.util.constant.GestureConstants;

/**
 * Account and security: change password, the gesture lock (set, reset, turn off through the
 * gesture screens), the fingerprint lock and, with the face plug-in, face login.
 */
public class SecuritySettingPresenter implements MenuContract.MenuPresenter {
    private ActivityControl control;
    private MenuContract.MenuView view;
    private final MenuContract.MenuModel faceModel = new IflyFaceStatusPresenter();

    public SecuritySettingPresenter(ActivityControl control, MenuContract.MenuView view) {
        this.control = control;
        this.view = view;
    }

    @Override
    public void start() {
        view.showMenuBadge(GesturePasswordHelper.isGestureEnabled());
        view.showMenuIcon(FingerprintHelper.isFingerLockEnabled());
        if (faceModel.getMenuCount() != -1) {
            view.showMenu("1".equals(CacheStore.getValue(faceKey())));
        }
    }

    /** Change password. */
    @Override
    public void loadMenu() {
        ChangePwdActivity.go(control.getContext());
    }

    /** The gesture switch, with its state before the tap: on turns it off, off sets one. */
    @Override
    public void setMenuEnabled(boolean checked) {
        if (checked) {
            GestureLoginActivity.go(control.getActivity(), GestureConstants.GESTURE_CLOSE);
        } else {
            CreateGestureActivity.go(control.getActivity(), GestureConstants.DEFAULT_REQUEST_CODE);
        }
    }

    /** Reset the gesture: the old one is verified first, then a new one is drawn. */
    @Override
    public void onMenuClose() {
        GestureLoginActivity.go(control.getActivity(), GestureConstants.REQUEST_CODE_RESET_GESTURE);
    }

    @Override
    public void onMenuResult(int requestCode, Intent data) {
        if (requestCode == GestureConstants.GESTURE_CLOSE) {
            GesturePasswordHelper.clearGestureState();
        } else if (requestCode == GestureConstants.DEFAULT_REQUEST_CODE) {
            GesturePasswordHelper.saveGesturePassword("1");
        }
        if (view != null) {
            view.showMenuBadge(GesturePasswordHelper.isGestureEnabled());
        }
    }

    /** The fingerprint switch. */
    @Override
    public void onMenuOpen() {
        String key = "finger_lock_" + UserSession.getInstance().getUserInfo().optString("loginid");
        if (FingerprintHelper.isFingerLockEnabled()) {
            CacheStore.remove(key);
        } else {
            CacheStore.put(key, "1");
        }
        view.showMenuIcon(FingerprintHelper.isFingerLockEnabled());
    }

    /** The face-login switch, with its state before the tap. */
    @Override
    public void setMenuVisible(boolean checked) {
        if (checked) {
            CacheStore.remove(faceKey());
        } else {
            CacheStore.put(faceKey(), "1");
        }
        view.showMenu(!checked);
    }

    private static String faceKey() {
        return "face_login_" + UserSession.getInstance().getUserInfo().optString("loginid");
    }

    /** Teardown. */
    @Override
    public void release() {
        view = null;
        control = null;
    }
}
