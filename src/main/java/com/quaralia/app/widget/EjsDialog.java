/*
 * Shows a dialog fragment whose body is a web page hosted in a child EJSFragment, with an optional
 * title and up to two buttons. Settings travel in the arguments Bundle built by newInstance and
 * are read back in onCreateView. That method lays out the title and buttons, adds the page
 * fragment and applies cancelability. Without listeners, the positive button records agreement in
 * CacheStore and dismisses, and the negative button dismisses and ends the process. onViewCreated
 * hides the page's navigation bar whenever the page starts, and onStart sizes the window.
 */
package com.quaralia.app.widget;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSFragment;

/**
 * Ejs弹出框
 */
public class EjsDialog extends DialogFragment {

    private DialogInterface.OnClickListener agreeListener;
    private DialogInterface.OnClickListener cancelListener;
    private EJSFragment ejsFragment;

    /**
     * Builds a separate EjsDialog. Listeners must be set on the returned instance, since nothing
     * is copied from the one this method is called on.
     */
    public EjsDialog newInstance(String title, String url, String btn1, String btn2, boolean cancelable) {
        EjsDialog dialog = new EjsDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putBoolean("cancelable", cancelable);
        args.putString("btn1", btn1);
        args.putString("btn2", btn2);
        dialog.setArguments(args);
        return dialog;
    }

    public DialogInterface.OnClickListener getAgreeListener() {
        return agreeListener;
    }

    public void setAgreeListener(DialogInterface.OnClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    public DialogInterface.OnClickListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wpl_ejs_dialog, container, false);

        String title = getArguments().getString("title");
        String url = getArguments().getString("url");
        String btn1 = getArguments().getString("btn1");
        String btn2 = getArguments().getString("btn2");
        boolean canneled = getArguments().getBoolean("cancelable");
        View line = view.findViewById(R.id.line);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        Button btn1View = view.findViewById(R.id.btn_positive);
        Button btn2View = view.findViewById(R.id.btn_negative);
        View llNeative = view.findViewById(R.id.ll_negative);
        LinearLayout llBtnContainer = view.findViewById(R.id.ll_bottom_btn_container);
        FrameLayout llEjs = view.findViewById(R.id.ll_ejs_view);
        //固定Ejs的高度
        int height = DensityUtil.dp2px(getContext(), 260.0F);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        llEjs.setLayoutParams(params);
        llEjs.setHorizontalScrollBarEnabled(false);
        llEjs.setVerticalScrollBarEnabled(false);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // The button layout has four cases. With both texts, both buttons keep their default
        // backgrounds. With only btn1, btn1 gets the single-button background. With only btn2,
        // btn1 is hidden and btn2 gets the right-button background. With neither, the button
        // container and its divider line are hidden.
        if (!TextUtils.isEmpty(btn1)) {
            btn1View.setText(btn1);
            btn1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (agreeListener != null) {
                        // A listener set through setAgreeListener replaces the default, and the
                        // dialog then stays open unless that listener dismisses it.
                        agreeListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                    } else {
                        // Default agreement stores "1" under PrivacyisAgree before dismissing.
                        CacheStore.put("PrivacyisAgree", "1");
                        dismiss();
                    }
                }
            });
        } else {
            btn1View.setVisibility(View.GONE);
            btn2View.setBackgroundResource(R.drawable.frm_click_dialog_right_btn_bg);
        }
        if (!TextUtils.isEmpty(btn2)) {
            btn2View.setText(btn2);
            llNeative.setVisibility(View.VISIBLE);
            btn2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dismiss();
                        // Default decline ends the whole process right after dismissing, not just
                        // the dialog.
                        System.exit(0);
                    }
                }
            });
        } else {
            llNeative.setVisibility(View.GONE);
            if (btn1View.getVisibility() == View.GONE) {
                llBtnContainer.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                btn1View.setBackgroundResource(R.drawable.frm_click_dialog_single_btn_bg);
            }
        }
        final EJSBean bean = new EJSBean();
        bean.pageUrl = url;
        ejsFragment = (EJSFragment) getChildFragmentManager().findFragmentById(R.id.ll_ejs_view);
        // The page is a child fragment inside ll_ejs_view. A new one is added only when none has
        // been restored, and commit() applies it asynchronously.
        if (ejsFragment == null) {
            ejsFragment = EJSFragment.newInstance(bean);
            getChildFragmentManager().beginTransaction().add(R.id.ll_ejs_view, ejsFragment).commit();
        }
        // Applies the cancelable argument. False blocks dismissal by back press or outside touch.
        setCancelable(canneled);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ejsFragment != null) {
            // The observer fires on each ON_START of the page fragment, so the bar is hidden again
            // whenever the page restarts. ejsFragment may be a restored instance found by id.
            ejsFragment.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                public void onStart() {
                    ejsFragment.pageControl.getNbBar().hide();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && getActivity() != null) {
            // A transparent window background lets the layout's own shape show. The width is 80%
            // of the screen, so 1080px gives 864px, and the height follows the content.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

}
