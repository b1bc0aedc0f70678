/*
 * Fills OA_ContactActivity.parentView for ButterKnife and clears it on unbind. The view is looked
 * up by id in the given root, which defaults to the window's decor view, and the lookup fails if
 * it is missing or not a RelativeLayout.
 */
package com.quaralia.app.oa.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class OA_ContactActivity_ViewBinding implements Unbinder {
    private OA_ContactActivity target;

    @UiThread
    public OA_ContactActivity_ViewBinding(OA_ContactActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OA_ContactActivity_ViewBinding(OA_ContactActivity target, View source) {
        this.target = target;

        target.parentView = Utils.findRequiredViewAsType(source, R.id.parentView, "field 'parentView'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OA_ContactActivity target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.parentView = null;
    }
}
