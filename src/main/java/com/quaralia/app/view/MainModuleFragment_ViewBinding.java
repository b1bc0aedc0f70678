/*
 * Connects MainModuleFragment's layout to its fields: the constructor finds each required view by
 * id under source, casts where a type is given, and makes the edit icon call goEditCardActivity on
 * click. unbind can run once; it nulls the fields and the target, removes the icon's listener, and
 * a repeat call throws.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.ObservableScrollView;

public class MainModuleFragment_ViewBinding implements Unbinder
{
    private MainModuleFragment target;

    /**
     * Holds the edit icon only so unbind can detach its listener, since the icon has no field in
     * the fragment.
     */
    private View editCardView;

    @UiThread
    public MainModuleFragment_ViewBinding(final MainModuleFragment target, View source)
    {
        this.target = target;

        View view;
        target.llSloganParent = Utils.findRequiredViewAsType(source, R.id.ll_slogan, "field 'llSloganParent'", LinearLayout.class);
        target.llNbbarParent = Utils.findRequiredViewAsType(source, R.id.ll_nbbar, "field 'llNbbarParent'", LinearLayout.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvWeek'", TextView.class);
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
        target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ObservableScrollView.class);
        target.flag = Utils.findRequiredView(source, R.id.view_flag, "field 'flag'");
        target.llEditCard = Utils.findRequiredViewAsType(source, R.id.ll_edit_card, "field 'llEditCard'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        // Only the click method is bound here, so the view is looked up untyped and never stored
        // on the fragment.
        view = Utils.findRequiredView(source, R.id.iv_edit_card, "method 'goEditCardActivity'");
        editCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.goEditCardActivity();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        MainModuleFragment target = this.target;
        // A null target means the bindings were already cleared, because it is reset right after
        // this check.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.llSloganParent = null;
        target.llNbbarParent = null;
        target.tvDate = null;
        target.tvWeek = null;
        target.ivBg = null;
        target.llContainer = null;
        target.sv = null;
        target.flag = null;
        target.llEditCard = null;
        target.swipeRefreshLayout = null;

        // Detaching the listener drops its captured reference to the fragment.
        editCardView.setOnClickListener(null);
        editCardView = null;
    }
}
