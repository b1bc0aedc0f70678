/*
 * Connects AboutActivity's annotated view fields to views in its layout, sends row clicks to its
 * handler methods, and undoes both in unbind. The constructor looks up each view by id and stores
 * it in the activity. It also keeps the clickable views in fields so unbind can detach their
 * listeners. unbind may run only once for each binding.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.BadgeView;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    private View viewCheckUpdate;
    private View viewShare;
    private View viewUpdateLogs;
    private View viewPrivacy;
    private View viewService;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target) {
        // With no explicit root, the search uses the activity window's decor view, so the layout
        // must already be set.
        this(target, target.getWindow()
                .getDecorView());
    }

    @UiThread
    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the quoted field when the id is absent or the
        // view has another type, so a layout missing any of these ids cannot be bound.
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        target.tvBadge = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvBadge'", BadgeView.class);
        target.tvNoupdate = Utils.findRequiredViewAsType(source, R.id.tv_noupdate, "field 'tvNoupdate'", TextView.class);
        target.tvProvision = Utils.findRequiredViewAsType(source, R.id.tv_provision, "field 'tvProvision'", TextView.class);
        // The update-logs row is both a bound field and a click target, so it is looked up once
        // and then cast.
        view = Utils.findRequiredView(source, R.id.rl_updateLogs, "field 'rlUpdateLogs' and method 'goShowUpdateLogs'");
        target.rlUpdateLogs = Utils.castView(view, R.id.rl_updateLogs, "field 'rlUpdateLogs'", RelativeLayout.class);
        viewUpdateLogs = view;
        // The debouncing listener turns rapid repeated taps into one handler call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goShowUpdateLogs();
            }
        });
        target.llCopyright = Utils.findRequiredViewAsType(source, R.id.llCopyright, "field 'llCopyright'", LinearLayout.class);
        target.tvCopyright = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'tvCopyright'", TextView.class);
        // The remaining rows have no field and are kept only so their listeners can be cleared.
        view = Utils.findRequiredView(source, R.id.rl_update, "method 'checkUpdate'");
        viewCheckUpdate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.checkUpdate();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_share, "method 'goShare'");
        viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_privacy, "method 'goPrivacy'");
        viewPrivacy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goPrivacy();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_service, "method 'goService'");
        viewService = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goService();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutActivity target = this.target;
        // A second unbind throws instead of running again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The fields are nulled so the activity no longer holds the views. The listeners are
        // removed so the views no longer hold the activity through the click callbacks.
        this.target = null;

        target.tvVersion = null;
        target.tvBadge = null;
        target.tvNoupdate = null;
        target.tvProvision = null;
        target.rlUpdateLogs = null;
        target.llCopyright = null;
        target.tvCopyright = null;

        viewUpdateLogs.setOnClickListener(null);
        viewUpdateLogs = null;
        viewCheckUpdate.setOnClickListener(null);
        viewCheckUpdate = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewPrivacy.setOnClickListener(null);
        viewPrivacy = null;
        viewService.setOnClickListener(null);
        viewService = null;
    }
}
