/*
 * Hosts one EJSFragment for the page described by an EJSBean, read from saved state first and from
 * the launching intent second, and closes when neither holds one. While alive it listens for
 * connectivity broadcasts. It routes back presses, network changes, permission results and
 * activity results to the fragment's EJSWebLoaderControl, and lets page script handle back and
 * network events when it has registered for them. Finishing releases the control, when a fragment
 * exists, before the activity closes. Bottom-slide animations are used for openStyle 1 or epth5
 * pages.
 */
package com.quaralia.ejs.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.ejs.R;
import com.quaralia.ejs.control.EJSWebLoaderControl;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @description：维护整个WebLoader使用的Activity类(非Fragment)
 */

public class EJSWebLoader extends FrmBaseActivity implements FrmBroadcastReceiver.ReceiveCallback {

    public EJSBean bean;
    public FrmBroadcastReceiver broadcastReceiver;
    public EJSFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageControl.getNbBar().hide();
        initEJSBean(savedInstanceState);

        // openStyle 1 pages slide in from the bottom and cannot be closed by swiping back.
        if (bean != null && bean.openStyle == 1) {
            overridePendingTransition(R.anim.frm_epth5_slide_in_from_bottom, R.anim.frm_epth5_slide_out_to_bottom);
            pageControl.setSwipeBackEnable(false);
        }

        // After recreation the fragment manager has already restored the fragment into
        // baseContent, so it is picked up again; adding a new one here would stack a second
        // fragment.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.baseContent) instanceof EJSFragment) {
            fragment = (EJSFragment) getSupportFragmentManager().findFragmentById(R.id.baseContent);
        } else {
            addFragment(R.id.baseContent);
        }
        registerNetChangeReceiver();

    }

    public void initEJSBean(Bundle savedInstanceState) {
        // Saved state is checked before the intent, so a recreated activity uses the bean it
        // stored in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("bean")) {
            bean = (EJSBean) savedInstanceState.getSerializable("bean");
        } else if (getIntent().hasExtra("bean")) {
            bean = (EJSBean) getIntent().getSerializableExtra("bean");
        }
        // With no bean the user is told and the activity closes; because no fragment exists yet,
        // finish goes straight to forceFinish.
        if (bean == null) {
            toast(getString(R.string.status_data_error));
            finish();
        }
    }

    public void addFragment(int id) {
        fragment = EJSFragment.newInstance(bean);
        getSupportFragmentManager().beginTransaction().add(id, fragment).commit();
    }

    public void registerNetChangeReceiver() {
        // The null check stops a second call from registering the same receiver twice; onDestroy
        // unregisters it.
        if (broadcastReceiver == null) {
            broadcastReceiver = new FrmBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void finish() {
        // The control gets beforeFinish and then release before the activity closes; forceFinish
        // skips both and closes directly.
        if (fragment != null) {
            fragment.getWebloaderControl().beforeFinish();
            fragment.getWebloaderControl().release();
        }
        forceFinish();
    }

    public void forceFinish() {
        super.finish();
        // The slide-to-bottom close animation is used when the URL parses as an Epth5UriBean, when
        // the control is flagged isEpth5, or when openStyle is 1; it is set after super.finish so
        // it applies to this close.
        if (bean != null && (Epth5UriBean.parse(bean.pageUrl) != null || fragment.getWebloaderControl().isEpth5 || bean.openStyle == 1)) {
            overridePendingTransition(R.anim.frm_epth5_slide_in_from_bottom, R.anim.frm_epth5_slide_out_to_bottom);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bean is stored under the key "bean", which initEJSBean and onRestoreInstanceState
        // read back.
        if (bean != null) {
            outState.putSerializable("bean", bean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("bean")) {
            bean = (EJSBean) savedInstanceState.getSerializable("bean");
        }
    }

    @Override
    public void onBackPressed() {
        // Page script that registered OnClickBack decides what back does; otherwise the control
        // navigates back with goBack(false), and with no control the navigation bar's back
        // handling runs.
        EJSWebLoaderControl control = fragment.getWebloaderControl();
        if (control != null) {
            if (control.jsEventHandler.isRegistered("OnClickBack")) {
                control.jsEventHandler.onClickBack();
            } else {
                control.goBack(false);
            }
        } else {
            super.onNbBack();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // With no fragment there is no page to notify.
            if (fragment == null) {
                return;
            }
            EJSWebLoaderControl control = fragment.getWebloaderControl();
            // Only pages that registered OnNetChanged are told; the payload is a map with the
            // single key netWorkType, holding the value from ScreenUtils.getNetworkType.
            if (control != null && control.jsEventHandler.isRegistered("OnNetChanged")) {
                Map<String, Object> params = new HashMap<>();
                params.put("netWorkType", ScreenUtils.getNetworkType(context));
                control.jsEventHandler.onNetChanged(params);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The control receives the permission result after the base class has handled it.
        fragment.getWebloaderControl().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Results go straight to the control with only the low 16 bits of requestCode kept, so a
     * requestCode of 65541 (0x10005) arrives as 5.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode只取低16位
        fragment.getWebloaderControl().onActivityResult(requestCode & 0xffff, resultCode, data);
    }

    /**
     * 根据EJSBean跳转
     */
    public static void go(Context context, EJSBean bean) {
        // The bean travels as the "bean" extra that initEJSBean reads.
        Intent intent = new Intent(context, EJSWebLoader.class);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    /**
     * 跳转h5
     */
    public static void go(Context context, String pageUrl) {
        // A bare URL is wrapped in a new EJSBean and launched through the bean overload.
        go(context, new EJSBean(pageUrl));
    }
}
