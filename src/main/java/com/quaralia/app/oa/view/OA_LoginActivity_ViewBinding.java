/*
 * Binds the login screen's views into fields of an OA_LoginActivity and routes clicks on four of
 * them to the activity's onClick; unbind undoes all of it. The one-argument constructor uses the
 * window's decor view as the root, so it needs the activity's content view to be set already. Each
 * lookup throws if the id is missing or the view has another type, so a mismatched layout fails
 * when binding rather than later. The four clickable views are kept in fields only so that unbind
 * can detach their listeners, and unbind may run only once per binding.
 */
package com.quaralia.app.oa.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.app.oa.weight.LogoFrameView;
import com.quaralia.app.oa.weight.WaveView;
import com.quaralia.app.oa.weight.loginbtn.LoginButton;

public class OA_LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is also what makes a second unbind fail.
     */
    private OA_LoginActivity activity;
    /**
     * Held only so unbind can remove the listener set in the constructor; the same holds for the
     * next three fields.
     */
    private View showPwdView;
    private View loginButtonView;
    private View changeUserView;
    private View clearView;
    
    @UiThread
    public OA_LoginActivity_ViewBinding(OA_LoginActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }
    
    @UiThread
    public OA_LoginActivity_ViewBinding(final OA_LoginActivity activity, View source) {
        this.activity = activity;
        // The quoted text is used only in the exception message when the view is missing or has
        // the wrong type.
        activity.etLoginid = Utils.findRequiredViewAsType(source, R.id.et_loginid, "field 'etLoginid'", EditText.class);
        activity.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "", EditText.class);
        activity.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        // Looked up as a plain View first because it is both a typed field and a click target;
        // castView then checks its type.
        View view = Utils.findRequiredView(source, R.id.iv_showpwd, "field 'ivShowPwd' and method 'onClick'");
        activity.ivShowPwd = Utils.castView(view, R.id.iv_showpwd, "field 'ivShowPwd'", ImageView.class);
        showPwdView = view;
        // The debouncing listener filters rapid repeat clicks, so a fast double tap reaches
        // onClick once; the activity tells the four sources apart by the view passed in.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClick(view);
            }
        });
        // The local view is reused for each clickable view; its previous value is already saved in
        // showPwdView, so overwriting it loses nothing.
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
        activity.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", LoginButton.class);
        loginButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClick(view);
            }
        });
        activity.rlName = Utils.findRequiredViewAsType(source, R.id.rl_name, "field 'rlName'", RelativeLayout.class);
        activity.rlInput = Utils.findRequiredViewAsType(source, R.id.ll_login_pwd, "field 'rlInput'", RelativeLayout.class);
        activity.rlPsd = Utils.findRequiredViewAsType(source, R.id.rl_psd, "", RelativeLayout.class);
        activity.flTopImg = Utils.findRequiredViewAsType(source, R.id.ll_head, "field 'flTopImg'", FrameLayout.class);
        activity.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", LogoFrameView.class);
        activity.ivLogo_normal = Utils.findRequiredViewAsType(source, R.id.iv_logo_normal, "field 'ivLogo_normal'", LinearLayout.class);
        activity.tvSupport = Utils.findRequiredViewAsType(source, R.id.tv_bottom_hint, "field 'tvSupport'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_changeuser, "field 'tvChangeUser' and method 'onClick'");
        activity.tvChangeUser = Utils.castView(view, R.id.tv_changeuser, "field 'tvChangeUser'", TextView.class);
        changeUserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClick(view);
            }
        });
        activity.llUserInfo = Utils.findRequiredViewAsType(source, R.id.ll_userhead, "field 'llUserInfo'", LinearLayout.class);
        activity.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUserName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.fl_clear, "field 'ivClear' and method 'onClick'");
        activity.ivClear = Utils.castView(view, R.id.fl_clear, "field 'ivClear'", FrameLayout.class);
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClick(view);
            }
        });
        activity.waveView = Utils.findRequiredViewAsType(source, R.id.waveView, "field 'waveView'", WaveView.class);
    }
    
    /**
     * Fields are cleared first and listeners detached after, so neither the activity nor the views
     * keep references to each other once this returns.
     */
    @Override
    @CallSuper
    public void unbind() {
        OA_LoginActivity activity = this.activity;
        // A second call fails fast instead of silently doing nothing.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        activity.etLoginid = null;
        activity.etPwd = null;
        activity.ivHead = null;
        activity.ivShowPwd = null;
        activity.btnLogin = null;
        activity.rlName = null;
        activity.rlInput = null;
        activity.rlPsd = null;
        activity.flTopImg = null;
        activity.ivLogo = null;
        activity.ivLogo_normal = null;
        activity.tvSupport = null;
        activity.tvChangeUser = null;
        activity.llUserInfo = null;
        activity.tvUserName = null;
        activity.ivClear = null;
        activity.waveView = null;
        // Detaching the listeners drops the anonymous classes, which hold the activity through the
        // constructor's final parameter.
        showPwdView.setOnClickListener(null);
        showPwdView = null;
        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
        changeUserView.setOnClickListener(null);
        changeUserView = null;
        clearView.setOnClickListener(null);
        clearView = null;
    }
}
