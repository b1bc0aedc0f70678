/*
 * Binds OA_ShareActivity's WebView field and routes clicks on the close and share buttons to close
 * and shareApp; unbind clears all of it. Lookups throw if an id is missing or the view has the
 * wrong type. The two button views are kept only so unbind can remove their listeners, and a
 * second unbind throws.
 */
package com.quaralia.app.oa.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class OA_ShareActivity_ViewBinding implements Unbinder {
    private OA_ShareActivity target;
    private View closeView;
    private View shareView;

    @UiThread
    public OA_ShareActivity_ViewBinding(OA_ShareActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OA_ShareActivity_ViewBinding(final OA_ShareActivity target, View source) {
        this.target = target;

        target.wb = Utils.findRequiredViewAsType(source, R.id.webview, "field 'wb'", WebView.class);
        View view;
        // Only the click is bound here; no field on the activity holds this button.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share, "method 'shareApp'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareApp();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OA_ShareActivity target = this.target;
        // Fails fast on a second call instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wb = null;

        // Removing the listeners drops the anonymous classes that hold the activity.
        closeView.setOnClickListener(null);
        closeView = null;
        shareView.setOnClickListener(null);
        shareView = null;
    }
}
