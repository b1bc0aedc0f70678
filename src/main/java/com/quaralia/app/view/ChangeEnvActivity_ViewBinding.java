/*
 * Binds ChangeEnvActivity's four text fields and its save button by id, and clears them in unbind.
 * The constructor stores each field in the activity and keeps the save button so unbind can remove
 * its click listener. unbind throws if it has already run.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChangeEnvActivity_ViewBinding implements Unbinder {
    private ChangeEnvActivity target;

    private View viewSave;

    @UiThread
    public ChangeEnvActivity_ViewBinding(ChangeEnvActivity target) {
        this(target, target.getWindow()
                .getDecorView());
    }

    @UiThread
    public ChangeEnvActivity_ViewBinding(final ChangeEnvActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws, naming the quoted field, if the id is missing or the view is not an
        // EditText.
        target.etPlatformUrl = Utils.findRequiredViewAsType(source, R.id.et_platform_url, "field 'etPlatformUrl'", EditText.class);
        target.etAppkey = Utils.findRequiredViewAsType(source, R.id.et_appkey, "field 'etAppkey'", EditText.class);
        target.etSecurityType = Utils.findRequiredViewAsType(source, R.id.et_security_type, "field 'etSecurityType'", EditText.class);
        target.etPlatformType = Utils.findRequiredViewAsType(source, R.id.et_platform_type, "field 'etPlatformType'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_save, "method 'saveEnv'");
        viewSave = view;
        // Taps are debounced, so a rapid double tap calls saveEnv only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveEnv();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeEnvActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first marks the binding as used. The activity then drops its view
        // references, and the button drops its listener.
        this.target = null;

        target.etPlatformUrl = null;
        target.etAppkey = null;
        target.etSecurityType = null;
        target.etPlatformType = null;

        viewSave.setOnClickListener(null);
        viewSave = null;
    }
}
