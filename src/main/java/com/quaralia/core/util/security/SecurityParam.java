package com.quaralia.core.util.security;

import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.core.util.common.UserSession;

/**
 * Settings for encrypting request params: on when the app's security type setting is "1" (empty
 * as shipped, so off). The SM2 public key is the one the app params give ("sm2-public-key"), else
 * the string setting sm2_public_key.
 */
public class SecurityParam {

    public boolean isSecurityEnable() {
        return TextUtils.equals("1", UserSession.getInstance().getSecurityType());
    }

    public String getPublicKey() {
        String key = CacheStore.getValue("sm2-public-key");
        return TextUtils.isEmpty(key) ? AppContext.getContext().getString(ResManager.getStringInt("sm2_public_key")) : key;
    }
}
