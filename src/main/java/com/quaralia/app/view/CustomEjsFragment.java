/*
 * Shows an EJS web page with the back button hidden and a fixed title; newInstance2 builds its
 * arguments from an EJSBean.
 */
package com.quaralia.app.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSFragment;

public class CustomEjsFragment extends EJSFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base view is created, so the nav bar exists when its back button is
        // hidden.
        pageControl.getNbBar().hideNbBack();
        setTitle("示范市民生资金“码”上监督");

    }

    public static CustomEjsFragment newInstance2(EJSBean ejsBean) {

        CustomEjsFragment ejsFragment = new CustomEjsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", ejsBean);
        int pageStyle = ejsBean.pageStyle;
        // An ejs_pagestyle query parameter in the page URL overrides the bean's pageStyle; for
        // example "...?ejs_pagestyle=2" gives 2. A non-numeric value falls back to the bean's
        // value through NumberUtil. Non-hierarchical URLs, and URLs without the parameter, keep
        // the bean's value.
        Uri uri = Uri.parse(ejsBean.pageUrl);
        if (uri != null && uri.isHierarchical()) {
            String temp = uri.getQueryParameter("ejs_pagestyle");
            if (!TextUtils.isEmpty(temp)) {
                pageStyle = NumberUtil.parseInt(temp, pageStyle);
            }
        }
        bundle.putInt("pageStyle", pageStyle);
        ejsFragment.setArguments(bundle);
        return ejsFragment;
    }
}
