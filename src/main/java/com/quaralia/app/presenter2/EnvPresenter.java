package com.quaralia.app.presenter2;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.AuthContract;
import com.quaralia.app.presenter.PlatformConfigImpl;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

/**
 * Change of environment: shows the platform URL, app key, platform type and security type in use,
 * and switches to new ones by loading the app params from the new platform; a failed load keeps
 * the old ones.
 */
public class EnvPresenter implements AuthContract.AuthPresenter {
    private static final String[] KEYS = {"key_PlatformURL", "key_AppKey", "key_PlatformType", "key_SecurityType"};

    private final ActivityControl control;
    private final AuthContract.AuthView view;

    public EnvPresenter(ActivityControl control, AuthContract.AuthView view) {
        this.control = control;
        this.view = view;
    }

    private static String[] current() {
        UserSession session = UserSession.getInstance();
        return new String[]{session.getPlatformUrl(), session.getAppGuid(), session.getPlatform(), session.getSecurityType()};
    }

    @Override
    public void start() {
        String[] env = current();
        view.showLoginInfo(env[0], env[1], env[2], env[3]);
    }

    /**
     * Back to the built-in environment.
     */
    @Override
    public void login() {
        for (String key : KEYS) {
            CacheStore.remove(key);
        }
        String[] env = current();
        view.showLoginInfo(env[0], env[1], env[2], env[3]);
        submitLogin(env[0], env[1], env[2], env[3]);
    }

    @Override
    public void submitLogin(String platformUrl, String appKey, String platformType, String securityType) {
        if (TextUtils.isEmpty(platformUrl)) {
            view.showMessage(null);
            return;
        }
        view.showLoading();
        // The config reads the environment of before, to tell whether the user data must go.
        final PlatformConfigImpl config = new PlatformConfigImpl(control);
        final String[] old = current();
        final String[] env = {platformUrl.trim(), appKey.trim(), platformType.trim(), securityType.trim()};
        for (int i = 0; i < KEYS.length; i++) {
            CacheStore.put(KEYS[i], env[i]);
        }
        config.loadAccount(control.getContext(), new ResponseCallback() {
            @Override
            public void onResponse(@Nullable Object response) {
                view.onEnvChanged();
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject data) {
                for (int i = 0; i < KEYS.length; i++) {
                    CacheStore.put(KEYS[i], old[i]);
                }
                view.showMessage(message);
            }
        });
    }

    /**
     * Whether the fields differ from the environment in use.
     */
    @Override
    public boolean validateLogin(String platformUrl, String appKey, String platformType, String securityType) {
        String[] env = current();
        String[] given = {platformUrl, appKey, platformType, securityType};
        for (int i = 0; i < env.length; i++) {
            if (!TextUtils.equals(env[i].trim(), given[i].trim())) {
                return true;
            }
        }
        return false;
    }
}
