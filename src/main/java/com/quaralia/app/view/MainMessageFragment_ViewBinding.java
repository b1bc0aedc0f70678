/*
 * Connects MainMessageFragment's layout to the fragment: the constructor looks up each required
 * view by id under source, casts it to the field's type and assigns it, and gives two rows click
 * listeners that call reLoginIM and goLogOutPc. unbind reverses this once, nulling every bound
 * field and detaching both listeners; a second call throws.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class MainMessageFragment_ViewBinding implements Unbinder
{
    /**
     * Cleared in unbind, so null here marks the bindings as already released.
     */
    private MainMessageFragment target;

    /**
     * Kept only so unbind can remove the click listener set on this row; pcStateView plays the
     * same role for the other row.
     */
    private View llIMStateView;

    private View pcStateView;

    @UiThread
    public MainMessageFragment_ViewBinding(final MainMessageFragment target, View source)
    {
        this.target = target;

        View view;
        target.rvModule = Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'rvModule'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.flStatus = Utils.findRequiredViewAsType(source, R.id.fl_status, "field 'flStatus'", FrameLayout.class);
        // The description string names both the field and the click method, and Butter Knife puts
        // it in the error raised when the id is absent from source.
        view = Utils.findRequiredView(source, R.id.ll_IMState, "field 'llIMState' and method 'reLoginIM'");
        target.llIMState = Utils.castView(view, R.id.ll_IMState, "field 'llIMState'", LinearLayout.class);
        llIMStateView = view;
        // The debouncing listener ignores a click that arrives while one just handled is still
        // settling, so a quick double tap calls reLoginIM once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.reLoginIM();
            }
        });
        target.lineIMState = Utils.findRequiredView(source, R.id.line_IMState, "field 'lineIMState'");
        target.ivIMState = Utils.findRequiredViewAsType(source, R.id.iv_IMState, "field 'ivIMState'", ImageView.class);
        target.tvIMState = Utils.findRequiredViewAsType(source, R.id.tv_IMState, "field 'tvIMState'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_pcState, "field 'pcState' and method 'goLogOutPc'");
        target.pcState = Utils.castView(view, R.id.ll_pcState, "field 'pcState'", LinearLayout.class);
        pcStateView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.goLogOutPc();
            }
        });
        target.linePcState = Utils.findRequiredView(source, R.id.line_pcState, "field 'linePcState'");
        target.tvPcState = Utils.findRequiredViewAsType(source, R.id.tv_PcState, "field 'tvPcState'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        MainMessageFragment target = this.target;
        // target is nulled right after this check, so reaching it with null means unbind already
        // ran.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rvModule = null;
        target.swipeRefreshLayout = null;
        target.flStatus = null;
        target.llIMState = null;
        target.lineIMState = null;
        target.ivIMState = null;
        target.tvIMState = null;
        target.pcState = null;
        target.linePcState = null;
        target.tvPcState = null;

        // The anonymous listeners capture target, so they are removed to stop the rows keeping the
        // fragment reachable.
        llIMStateView.setOnClickListener(null);
        llIMStateView = null;
        pcStateView.setOnClickListener(null);
        pcStateView = null;
    }
}
