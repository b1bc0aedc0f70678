/*
 * Fills SearchActivity's five @BindView fields from the window's view tree: the result title row
 * and the module grid as typed views, and the result, prompt and module containers as plain Views.
 * unbind nulls all five and throws IllegalStateException if called a second time. The views the
 * activity looks up itself in initView are not touched here.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target) {
        // Binding from the decor view means each id must exist somewhere in the activity's window,
        // or the required lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        target.llResultTitle = Utils.findRequiredViewAsType(source, R.id.ll_result_title, "field 'llResultTitle'", LinearLayout.class);
        target.resultParentView = Utils.findRequiredView(source, R.id.sv_result, "field 'resultParentView'");
        target.promptParentView = Utils.findRequiredView(source, R.id.ll_prompt, "field 'promptParentView'");
        target.canSearhModuleView = Utils.findRequiredView(source, R.id.ll_module, "field 'canSearhModuleView'");
        target.rvModule = Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'rvModule'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llResultTitle = null;
        target.resultParentView = null;
        target.promptParentView = null;
        target.canSearhModuleView = null;
        target.rvModule = null;
    }
}
