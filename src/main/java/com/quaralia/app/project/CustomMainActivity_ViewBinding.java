/*
 * Butter Knife binding for CustomMainActivity. The constructor finds ll_container in the given
 * view (by default the window's decor view) and assigns it to llContainer; unbind clears that
 * field and the target reference.
 */
package com.quaralia.app.project;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class CustomMainActivity_ViewBinding implements Unbinder {
    private CustomMainActivity target;

    @UiThread
    public CustomMainActivity_ViewBinding(CustomMainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CustomMainActivity_ViewBinding(CustomMainActivity target, View source) {
        this.target = target;

        // Throws when the view is missing or has another type, instead of leaving the field null.
        target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomMainActivity target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llContainer = null;
    }
}
