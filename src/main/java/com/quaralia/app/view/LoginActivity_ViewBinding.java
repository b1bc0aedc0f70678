/*
 * Binds LoginActivity's eight view fields to their layout ids and clears them again. The
 * one-argument constructor searches the activity's decor view, while the two-argument one accepts
 * any root view. Each lookup goes through findRequiredViewAsType, which throws an exception naming
 * the field if the id is missing or the view has another type.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.etLoginid = Utils.findRequiredViewAsType(source, R.id.et_loginid, "field 'etLoginid'", EditText.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
        target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        target.ivShowPwd = Utils.findRequiredViewAsType(source, R.id.iv_showpwd, "field 'ivShowPwd'", ImageView.class);
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
        target.ivPlatformConfig = Utils.findRequiredViewAsType(source, R.id.iv_platform_config, "field 'ivPlatformConfig'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // unbind works once. It drops the target before clearing, so a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is nulled so the activity no longer holds references to its views.
        target.etLoginid = null;
        target.etPwd = null;
        target.ivHead = null;
        target.tvHead = null;
        target.ivClear = null;
        target.ivShowPwd = null;
        target.btnLogin = null;
        target.ivPlatformConfig = null;
    }
}
