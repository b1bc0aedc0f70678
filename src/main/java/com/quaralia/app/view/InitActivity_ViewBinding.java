/*
 * Connects InitActivity's two image views and skip button to the views in its layout, and routes
 * skip clicks to onBtnJumpClick through a debouncing click listener. unbind clears those fields
 * and the listener and can succeed only once.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class InitActivity_ViewBinding implements Unbinder {
    private InitActivity target;

    private View btnJumpView;

    @UiThread
    public InitActivity_ViewBinding(InitActivity target) {
        // Uses the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InitActivity_ViewBinding(final InitActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has another type.
        target.ivInit = Utils.findRequiredViewAsType(source, R.id.iv_init, "field 'ivInit'", ImageView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btnJump, "field 'btnJump' and method 'onBtnJumpClick'");
        target.btnJump = Utils.castView(view, R.id.btnJump, "field 'btnJump'", Button.class);
        // Kept so that unbind can remove the click listener.
        btnJumpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnJumpClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        InitActivity target = this.target;
        // A second unbind call throws here, because the target was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivInit = null;
        target.imageView = null;
        target.btnJump = null;

        btnJumpView.setOnClickListener(null);
        btnJumpView = null;
    }
}
