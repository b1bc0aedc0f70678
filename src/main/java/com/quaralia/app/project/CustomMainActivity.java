/*
 * Hosts one web-content fragment in the ll_container layout and loads it with the page address
 * cached under "main_page_url". onCreate sets the layout and the back button. It then reuses the
 * fragment that the fragment manager restored, or creates and adds a new one. go is the entry
 * point for opening the screen.
 */
package com.quaralia.app.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.view.CustomEjsFragment;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * 自定义主页面
 */
public class CustomMainActivity extends FrmBaseActivity {
    @BindView(R.id.ll_container)
    LinearLayout llContainer;

    CustomEjsFragment ejsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置界面资源，显示布局文件
        setLayout(R.layout.wpl_custom_main);

        //显示返回图标
        pageControl.getNbBar().showNbBack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // When the activity is recreated, the fragment manager has already re-added the old
        // fragment, so it is looked up by container id; adding a new one would stack a second copy
        // in the container.
        if (savedInstanceState != null) {
            ejsFragment = (CustomEjsFragment) fragmentManager.findFragmentById(R.id.ll_container);
        }
        if (ejsFragment == null) {
            // The URL is read from the cached "main_page_url" value each time the fragment is created, so
            // the fragment loads whatever is cached at that moment.
            ejsFragment =  CustomEjsFragment.newInstance2(new EJSBean(CacheStore.getValue("main_page_url")));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.ll_container, ejsFragment);
            transaction.commit();
        }
    }

    /**
     * Starts this screen from the given context with no extras, since the page address comes from
     * the cache.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, CustomMainActivity.class);
        context.startActivity(intent);
    }
}
