/*
 * Activity that hosts a mini program, started in its own document task. It restores the EJSBean
 * and Epth5Bean from saved state or the Intent, then adds a fragment built from both. When
 * checkStack is on, onResume looks for activities in the main app task; if none are found, it
 * alerts the user and finishes every mini program activity 3 seconds later. finish is overridden
 * to step back through web history, send the task to the back, or force-finish.
 */
package com.quaralia.ejs.epth5.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.quaralia.core.util.common.Logger2;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.epth5.loader.Epth5Presenter;
import com.quaralia.ejs.epth5.support.Epth5ActivityManager;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.widget.dialog.DialogUtil;

import java.util.ArrayList;

public class Epth5EJSWebLoader extends EJSWebLoader {

    //小程序的详情
    private Epth5Bean epth5Bean;
    /**
     * Whether onResume checks the main app task. Set in onCreate.
     */
    private boolean checkStack = true;
    private Handler handler = null;

    /**
     * Creates the handler on first use. The method is synchronized, so only one instance is ever
     * created.
     */
    public synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public boolean isCheckStack() {
        return checkStack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setSwipeBackEnable(false);
        //页面进出栈动画
        Epth5UriBean uriBean = Epth5UriBean.parse(bean.pageUrl);
        // Defaults to the "isRAMAlive" extra, or to whether this activity is the task root when
        // that extra is absent. A debug URI (".debug" authority) always turns the check off.
        checkStack = getIntent().getBooleanExtra("isRAMAlive", isTaskRoot());
        if (uriBean != null) {
            checkStack = checkStack && !uriBean.isDebug();
            // The slide animation is applied only when pageUrl parses as a mini program URI.
            overridePendingTransition(R.anim.frm_epth5_slide_in_from_bottom, R.anim.frm_epth5_slide_out_to_bottom);
        }
        if (isCheckStack()){
            Logger2.debug("dev_当前的taskId：" + getTaskId());
            if (uriBean != null) {
                Logger2.debug("dev_当前的appid：" + uriBean.getAppguid());
            }
        }
    }

    @Override
    public void initEJSBean(Bundle savedInstanceState) {
        //覆盖初始化bean的情况
        if (savedInstanceState != null && savedInstanceState.containsKey("bean")) {
            bean = (EJSBean) savedInstanceState.getSerializable("bean");
        } else if (getIntent().hasExtra("bean")) {
            bean = (EJSBean) getIntent().getSerializableExtra("bean");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("epth5bean")) {
            epth5Bean = (Epth5Bean) savedInstanceState.getSerializable("epth5bean");
        } else if (getIntent().hasExtra("epth5bean")) {
            epth5Bean = (Epth5Bean) getIntent().getSerializableExtra("epth5bean");
        }
        if (bean == null) {
            toast(getString(R.string.status_data_error));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检测一下状态是否OK
        if (checkStack) {
            // Looks up the main task's activities by its id. A null or empty list means the main
            // app has no activities left.
            ArrayList<Activity> stack = Epth5ActivityManager.activitiesByTask.get(UserSession.getInstance().getMainTaskId());
            //没有这个任务栈，或者任务栈里没有activity了：提示后关闭全部页面
            if (stack == null || stack.isEmpty()) {
                DialogUtil.showAlert(this, getString(R.string.prompt), getString(R.string.epth5_main_stack_dead_tip), null);
                // The 3000 ms delay leaves the alert on screen before everything closes.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Epth5ActivityManager.finishAll();
                    }
                }, 3000);
            }
        }
    }


    @Override
    public void addFragment(int frgContainer) {
        fragment = EJSFragment.newInstance(bean, epth5Bean);
        getSupportFragmentManager().beginTransaction().add(frgContainer, fragment).commit();
    }

    @Override
    public void finish() {
        // super.finish is not called here. The activity closes only through forceFinish or
        // moveTaskToBack, and nothing happens if the control is not an Epth5Presenter.
        overridePendingTransition(R.anim.frm_epth5_slide_in_from_bottom, R.anim.frm_epth5_slide_out_to_bottom);
        if (fragment.getWebloaderControl() instanceof Epth5Presenter) {
            Epth5Presenter epth5Control = (Epth5Presenter) fragment.getWebloaderControl();
            //从外部打开情况：仅仅关闭自己
            if (epth5Control.getOpenedFromLoader()) {
                fragment.getWebloaderControl().goBack();
                if (!fragment.getWebloaderControl().canGoBack()) {
                    forceFinish();
                }
            } else if (Epth5ActivityManager.hasActiveLoader(epth5Control.epth5Bean.epth5UriBean.getAppguid())) {
                //从主页打开情况：全部关闭并且转到后台进程
                Epth5ActivityManager.onReset();
                moveTaskToBack(true);
            } else {
                fragment.getWebloaderControl().goBack();
                if (!fragment.getWebloaderControl().canGoBack()) {
                    forceFinish();
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing pending callbacks stops the delayed finishAll from running after this
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public static void go(Context ctx, EJSBean bean) {
        Intent intent = new Intent(ctx, Epth5EJSWebLoader.class);
        // On API 21 and later, the two flags start each launch as a separate document task. Only
        // the EJS bean is passed here.
        if (Build.VERSION.SDK_INT >= 21) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("bean", bean);
        ctx.startActivity(intent);
    }

}
