/*
 * Home screen for a logged-in user, with four tab pages (messages, modules, contacts, personal) in
 * a pager driven by a tab bar. onCreate builds the page list and hands it to MainPresenter through
 * onPagesLoaded. showPages builds the adapter and tab bar from the list it is given. Page changes
 * are broadcast over EventBus and tracked in currentFragment for key handling, and every
 * ReceiverEvent received goes to the presenter. EventBus registration lasts from onCreate to
 * onDestroy, and shake detection from onResume to onPause.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.widget.voice.presenter.ShakePresenter;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.adapter.MainTabBar;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.oa.todo.TodoManager;
import com.quaralia.app.presenter2.MainPresenter;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.Logger2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.FrmPageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FrmBaseActivity implements MainPageContract.MainPageView {

    private MainPageContract.MainPagePresenter presenter;
    /**
     * Shaking the phone opens the voice assistant while this screen is in front.
     */
    private ShakePresenter shakePresenter;
    /**
     * Stays null unless showPages gets two or more pages, which is why every use checks it.
     */
    private MainTabBar tabBar;
    private MainPagerAdapter pagerAdapter;
    /**
     * Fragment of the last selected page, set in onPageSelected. onKeyDown gives it first chance
     * at keys when it is the contacts page.
     */
    private Fragment currentFragment;
    @BindView(R.id.ll_bottom)
    LinearLayout llTabParent;
    @BindView(R.id.vp)
    EpointViewPager pagerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setShowNbBar(false);
        EventBus.getDefault().register(this);
        setLayout(R.layout.wpl_main_activity);
        // Removing the window background avoids drawing it beneath the full layout.
        getWindow().setBackgroundDrawable(null);
        initView();
        presenter = new MainPresenter(pageControl, this);
        // The default tab comes from the main_default_index string, parsed with 0 as the fallback.
        // Any index outside the page list is reset to 0: "2" opens contacts, while "7" or "-1"
        // opens messages.
        int defaultIndex = NumberUtil.parseInt(getString(R.string.main_default_index), 0);
        if (defaultIndex < 0 || defaultIndex >= createPageBeans().size()) {
            defaultIndex = 0;
        }
        presenter.onPagesLoaded(createPageBeans(), defaultIndex);
        shakePresenter = new ShakePresenter(pageControl);
        shakePresenter.setPageList(createPageBeans());
        presenter.start();
        // Runs only on a first creation. After recreation the FragmentManager restores the
        // fragment added to fl_sso itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            restoreSsoFragment();
        }
        UserSession.getInstance().setTaskId(getTaskId());
        TodoManager.getInstance().openByConfig((FrmPageControl) pageControl);
        // Routes the push SDK's log output through pushLogger.
        Logger.setLogger(pageControl.getContext(), pushLogger);
    }

    private void restoreSsoFragment() {
        // An SSO page is shown only when the session's SSO type is exactly "token" and an SSO URL
        // exists. The URL is loaded in an EJSFragment placed in fl_sso.
        if (TextUtils.equals(UserSession.getInstance().getSsoType(), "token") && !TextUtils.isEmpty(UserSession.getInstance().getSsoUrl())) {
            EJSBean ejsBean = new EJSBean();
            ejsBean.pageUrl = UserSession.getInstance().getSsoUrl();
            EJSFragment fragment = EJSFragment.newInstance(ejsBean);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_sso, fragment);
            ft.commit();
        }
    }

    /**
     * Sends every push SDK log line to Logcat at error level under one fixed tag. setTag is
     * ignored, so the tag never changes.
     */
    LoggerInterface pushLogger = new LoggerInterface() {
        @Override
        public void setTag(String tag) {
        }

        @Override
        public void log(String content, Throwable t) {
            Log.e("929push", content, t);
        }

        @Override
        public void log(String content) {
            Log.e("929push", content);
        }
    };

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    public void initView() {
        pageControl.getNbBar().hide();
        // Swiping is turned off, so pages change only through the tab bar or setCurrentItem.
        pagerContainer.setCanSlide(false);
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                if (tabBar != null) {
                    tabBar.selectTab(index);
                }
                MainPageBean bean = presenter.getPage(index);
                ReceiverEvent event = new ReceiverEvent(4097);
                Map<String, Object> extras = new HashMap<>();
                extras.put("fragment", bean.fragment);
                event.extras = extras;
                currentFragment = bean.fragment;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private List<MainPageBean> createPageBeans() {
        List<MainPageBean> pageBeans = new ArrayList<>();
        // Always builds exactly four beans in tab order: 0 messages, 1 modules, 2 contacts, 3
        // personal.
        for (int i = 0; i < 4; i++) {
            MainPageBean bean = null;
            // Uses the tag format FragmentPagerAdapter gives the fragments it adds
            // ("android:switcher:" + pager id + ":" + position). A fragment the FragmentManager
            // already holds under it is reused, and a new instance is made only when none is
            // found.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerContainer.getId() + ":" + i);
            switch (i) {
                case 0:
                    bean = new MainPageBean();
                    bean.title = getString(R.string.tab_message);
                    bean.selectedImageId = R.mipmap.img_message_clicked_tab_btn;
                    bean.unselectedImageId = R.mipmap.img_message_tab_btn;
                    if (fragment == null) {
                        fragment = MainMessageFragment.newInstance();
                    }
                    break;
                case 1:
                    bean = new MainPageBean();
                    bean.title = getString(R.string.tab_module);
                    bean.selectedImageId = R.mipmap.img_apply_clicked_tab_btn;
                    bean.unselectedImageId = R.mipmap.img_apply_tab_btn;
                    if (fragment == null) {
                        fragment = MainModuleFragment.newInstance();
                    }
                    break;
                case 2:
                    bean = new MainPageBean();
                    bean.title = getString(R.string.tab_contact);
                    bean.selectedImageId = R.mipmap.img_address_clicked_tab_btn;
                    bean.unselectedImageId = R.mipmap.img_address_tab_btn;
                    if (fragment == null) {
                        fragment = MainContactFragment.newInstance();
                    }
                    break;
                case 3:
                    bean = new MainPageBean();
                    bean.title = getString(R.string.tab_personal);
                    bean.selectedImageId = R.mipmap.img_mine_clicked_tab_btn;
                    bean.unselectedImageId = R.mipmap.img_mine_tab_btn;
                    if (fragment == null) {
                        fragment = MainSettingFragment.newInstance();
                    }
            }
            // bean is never null here, because i runs only from 0 to 3 and each value has a case.
            bean.fragment = fragment;
            pageBeans.add(bean);
        }
        return pageBeans;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent event) {
        // Every event goes to the presenter first. Code 24580 also asks the push plugin to run its
        // registerPush method.
        presenter.registerReceiver(event);
        //推送注册
        if (event.code == 24580) {
            Logger2.debug("获取到token");
            Map<String, String> extraParamMap = new HashMap<>();
            extraParamMap.put("method", "registerPush");
            PluginBridge.getInstance().invoke(MainActivity.this, "epointpush.provider.operation", extraParamMap, null);
        }
    }

    @Override
    public void showPages(List<MainPageBean> pages, int defaultIndex) {
        // A null or empty list changes nothing.
        if (pages != null && pages.size() > 0) {
            // Keeps every page alive off screen. With 4 pages the limit is 3, so switching tabs
            // never destroys a page's view.
            pagerContainer.setOffscreenPageLimit(pages.size() - 1);
            setupViewPager(pages, defaultIndex);
            // The tab bar is built only for two or more pages. With one page, tabBar stays null
            // and the bottom bar keeps its layout visibility.
            if (pages.size() > 1) {
                setupTabBar(pages, defaultIndex);
            }
        }
    }

    @Override
    public void showFragment(Fragment fragment, Object arg) {
        if (tabBar != null) {
            // Locates the tab by the fragment's position in the adapter and passes arg to it.
            // Nothing happens when there is no tab bar.
            tabBar.updateTab(pagerAdapter.indexOf(fragment), arg);
        }
    }

    @Override
    public void showTab(final String msg, final boolean isLoginFromPortal) {
        // When the login came from the portal, the cancel label is null and false is passed as the
        // fourth argument, so only confirm is offered. Confirm opens ChangePwdActivity with the
        // same flag, and cancel has no listener.
        String cancle = isLoginFromPortal ? null : getString(R.string.cancel);
        DialogUtil.showConfirmDialog(pageControl.getContext(), getString(R.string.prompt), msg, !isLoginFromPortal, getString(R.string.confirm), cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChangePwdActivity.go(pageControl.getContext(), isLoginFromPortal);
            }
        }, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with releaseShake in onPause, so shake detection runs only while this screen is
        // resumed.
        shakePresenter.reInitShake();
        // The remaining work needs a logged-in session. The presenter is told of the page change,
        // the push plugin handles notices when enabled, and the to-do badge is cleared on API 11
        // and up.
        if (UserSession.getInstance().isLogin()) {
            presenter.onPageChange();
            if (UserSession.getInstance().isPluginEnabled("push")) {
                Map<String, String> extraParamMap = new HashMap<>();
                extraParamMap.put("method", "dealNotice");
                PluginBridge.getInstance().invoke(getApplicationContext(), "push.provider.operation", extraParamMap, null);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                TodoManager.getInstance().clearBadge(pageControl.getActivity().getApplicationContext());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        shakePresenter.releaseShake();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        // Paired with register in onCreate. Without it, EventBus would keep this activity
        // referenced after destruction.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The contacts page gets first chance at the key. If it reports the key handled, nothing
        // else happens.
        if (currentFragment instanceof MainContactFragment) {
            MainContactFragment fragment = (MainContactFragment) currentFragment;
            handled = fragment.onBackKey(keyCode, event);
        }
        if (handled) {
            return handled;
        }
        // 返回键或Home键按下时回到桌面
        boolean type =
                ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event
                        .getAction() == KeyEvent.ACTION_DOWN);
        // A back or home key-down starts the home activity instead of finishing, so this screen
        // stays on its task. Key-up events and other keys fall through to the default handling.
        if (type) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupViewPager(List<MainPageBean> pages, int defaultIndex) {
        // Clamps the index again: anything outside 0 to size-1 falls back to page 0, so 4 with
        // four pages opens page 0.
        int page = 0;
        if (defaultIndex >= 0 && defaultIndex <= pages.size() - 1) {
            page = defaultIndex;
        }
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), pages);
        pagerContainer.setAdapter(pagerAdapter);
        // Passing false jumps to the page without a scroll animation.
        pagerContainer.setCurrentItem(page, false);
    }

    private void setupTabBar(List<MainPageBean> pages, int defaultIndex) {
        llTabParent.setVisibility(View.VISIBLE);
        // A new tab bar fills llTabParent on each call. Tapping a tab moves the pager, whose
        // onPageSelected then selects the tab and posts the page event.
        tabBar = new MainTabBar(getContext());
        tabBar.setSelectedColor(ContextCompat.getColor(pageControl.getContext(), R.color.nbbar_bg_blue));
        tabBar.setup(llTabParent, pages, new MainTabBar.OnTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                pagerContainer.setCurrentItem(index, false);
            }
        });
        tabBar.selectTab(defaultIndex);
    }

    /**
     * 跳转至主页
     *
     * @param fromLogin 是否从登录页跳转
     */
    public static void go(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        // fromLogin travels as an int extra, 1 for true and 0 for false.
        intent.putExtra("fromLogin", fromLogin ? 1 : 0);
        context.startActivity(intent);
    }

}
