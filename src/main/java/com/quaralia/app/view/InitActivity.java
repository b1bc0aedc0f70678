/*
 * Runs the startup screen. If the app is relaunched from the launcher into a task that already
 * exists, the page closes itself. Otherwise it sizes the splash image, holds startup until a
 * privacy agreement is stored in CacheStore, requests the required permissions and then starts a
 * StartupPresenter. The presenter calls back through the AccountView methods to show a launch
 * image with a skip countdown, open a page, go to login, or enter the main screen after
 * fingerprint or gesture verification if either is enabled. The height fields set in initView are
 * reused by showTitle, so initView has to run first.
 */
package com.quaralia.app.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quaralia.app.R;
import com.quaralia.app.contract.AccountContract;
import com.quaralia.app.presenter2.StartupPresenter;
import com.quaralia.app.oa.todo.AppConstants;
import com.quaralia.app.oa.todo.UiUtils;
import com.quaralia.app.oa.view.OA_LoginActivity;
import com.quaralia.app.project.CustomMainActivity;
import com.quaralia.app.util.PageOpener;
import com.quaralia.app.widget.EjsDialog;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToUtil;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.permission.PermissionUtil;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.component.lockfinger.util.FingerprintHelper;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 描述：启动页
 */
public class InitActivity extends FrmBaseActivity implements AccountContract.AccountView {
    /**
     * Created only after privacy is agreed and permissions are held. It stays null otherwise,
     * which is why the skip handler and onDestroy check it.
     */
    private AccountContract.AccountPresenter pagePresenter;
    /**
     * Seconds left on the skip button. showTitle sets it, and each countdown tick decrements it on
     * the UI thread.
     */
    int countdownSeconds = 0;
    @BindView(R.id.iv_init)
    ImageView ivInit;
    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.btnJump)
    Button btnJump;

    /**
     * Single-thread scheduler that drives the skip countdown. It is non-null only while the
     * countdown runs, and the final tick, a skip click or onDestroy shuts it down and clears it.
     */
    private ScheduledExecutorService jumpScheduler;

    /**
     * Screen measurements taken in initView and reused by showTitle to size the launch image.
     */
    int baseHeight;
    int navigationBarHeight;
    int statusBarHeight;
    int windowHeight;
    int fullScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 应用已在运行时从桌面再次启动，则直接关闭本页
        boolean finishActivity = ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 || (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(getIntent().getAction())));
        // A relaunch is still let through when the application context reports that it needs a
        // restart.
        if (finishActivity && AppContext.getInstance().needRestart())
            finishActivity = false;
        // super.onCreate runs even when the page is about to finish, because Android requires an
        // activity to call it before returning from onCreate.
        super.onCreate(savedInstanceState);
        if (finishActivity) {
            finish();
            return;
        }

        // 初始化界面。
        initView();

        // 展示隐私权弹窗。
        showPrivacyDialog(pageControl);

        // 处理请求权限的逻辑
        if (isPrivacyAgreed()) {
            // Startup continues here only if privacy was agreed earlier. Otherwise the dialog's
            // agree handler repeats this permission-or-start step.
            if (!PermissionUtil.hasPermissions(getContext(), AppConstants.REQUIRED_PERMISSIONS)) {
                // After the user answers, onRequestPermissionsResult starts the presenter.
                PermissionUtil.requestPermissions(getContext(), AppConstants.REQUIRED_PERMISSIONS, AppConstants.REQUEST_CODE);
            } else {
                pagePresenter = new StartupPresenter(pageControl, this);
                pagePresenter.start();
            }
        }
    }

    /**
     * 初始化界面。
     */
    @Override
    public void initView() {
        setLayout(R.layout.init_activity);
        // 隐藏导航栏。
        pageControl.setShowNbBar(false);
        pageControl.setShowStatusBar(false);
        pageControl.setStatusPadding(false);

        // 设置状态栏
        pageControl.getStatusBarControl().applyStyle();

        pageControl.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 判断是否是全面屏幕
        baseHeight = ScreenUtils.getScreenHeight(pageControl.getContext());
        navigationBarHeight = UiUtils.getNavigationBarHeight(pageControl.getActivity());
        statusBarHeight = UiUtils.getStatusBarHeight(pageControl.getContext());
        windowHeight = UiUtils.getRealScreenHeight(getWindowManager());

        // Estimated full-screen height: usable height plus status and navigation bars, e.g. 2160 +
        // 72 + 126 = 2358 px.
        fullScreenHeight = baseHeight + statusBarHeight + navigationBarHeight;

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) ivInit.getLayoutParams();
        // Prefers the real display height, where 0 means it could not be read. In that case API
        // levels above 28 use the summed estimate and older ones use the plain screen height.
        if (windowHeight != 0) {
            relativeLayoutParams.height = windowHeight;
        } else if (Build.VERSION.SDK_INT > 28) {
            relativeLayoutParams.height = fullScreenHeight;
        } else {
            relativeLayoutParams.height = baseHeight;
        }
    }

    /**
     * 进入主页面，开启了指纹或手势时先进行验证。
     */
    @Override
    public void showEmptyState() {
        // 判断是否开启指纹识别
        if (FingerprintHelper.isFingerLockEnabled()) {
            // 用指纹登录
            if (SendToUtil.getInstance().isSendTo()) {
                // Fingerprint takes priority over gesture. The verification screen is given the
                // destination to open afterwards: the send-to page or the main page.
                FingerLoginActivity.go(this, SendToActivity.class);
            } else {
                FingerLoginActivity.go(this, MainActivity.class);
            }
        } else if (GesturePasswordHelper.isGestureEnabled()) {
            // 用手势登录
            if (SendToUtil.getInstance().isSendTo()) {
                GestureLoginActivity.go(this, SendToActivity.class);
            } else {
                GestureLoginActivity.go(this, MainActivity.class);
            }
        } else {
            // With no lock and a pending send-to, the method returns early, so this page is
            // neither finished nor given the fade transition.
            if (SendToUtil.getInstance().isSendTo()) {
                SendToActivity.go(getActivity());
                return;
            } else if (isPrivacyAgreed()) {
                // If privacy is not agreed, nothing is started here.
                CustomMainActivity.go(getContext());
            }
        }
        // The page finishes only once privacy is agreed. Every branch that reaches this point
        // applies the fade transition.
        if (isPrivacyAgreed()) {
            finish();
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Privacy counts as agreed when the flag holds what the dialog stores: the cached policy URL
     * when there is one, else "1".
     */
    private static boolean isPrivacyAgreed() {
        String url = CacheStore.getValue("service_privacy_url");
        // With no URL cached, a stored "1" passes. With a URL cached, the flag must equal that
        // URL, so when the policy URL changes the old agreement no longer counts and the dialog
        // shows again.
        return TextUtils.equals(CacheStore.getValue("PrivacyisAgree"), TextUtils.isEmpty(url) ? "1" : url);
    }

    /**
     * 显示隐私权弹窗。
     */
    public void showPrivacyDialog(final ActivityControl control) {
        // 获得隐私政策和服务协议的URL。
        final String private_policy_url = CacheStore.getValue("service_privacy_url");
        final String PrivacyisAgree = CacheStore.getValue("PrivacyisAgree");
        String title = control.getContext().getString(R.string.service_privacy_title);
        String agree = control.getContext().getString(R.string.privacy_agree);
        String cancel = control.getContext().getString(R.string.privacy_refuse);

        // 选择拒绝。
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Refusing ends the whole process, not just this activity.
                System.exit(0);
            }
        };

        // With no remote policy URL, the page bundled in the assets is shown, unless "1" is
        // already stored.
        if (TextUtils.isEmpty(private_policy_url)) {
            if (!TextUtils.equals(PrivacyisAgree, "1")) {
                showServicePrivacyDialog(control, title, agree, cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the marker that isPrivacyAgreed checks for in this case.
                        CacheStore.put("PrivacyisAgree", "1");
                        dialog.dismiss();
                        if (!PermissionUtil.hasPermissions(getContext(), AppConstants.REQUIRED_PERMISSIONS)) {
                            PermissionUtil.requestPermissions(getContext(), AppConstants.REQUIRED_PERMISSIONS, AppConstants.REQUEST_CODE);
                        } else {
                            pagePresenter = new StartupPresenter(control, InitActivity.this);
                            pagePresenter.start();
                        }
                    }
                }, cancelListener);
            }
        } else {
            // A remote URL that differs from the stored marker shows the web dialog again. This
            // includes a previously stored "1".
            if (!TextUtils.equals(private_policy_url, PrivacyisAgree)) {
                DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        // The policy URL itself is stored as the agreement marker, then startup
                        // continues as after the bundled dialog.
                        CacheStore.put("PrivacyisAgree", private_policy_url);
                        dialog.dismiss();
                        if (!PermissionUtil.hasPermissions(getContext(), AppConstants.REQUIRED_PERMISSIONS)) {
                            PermissionUtil.requestPermissions(getContext(), AppConstants.REQUIRED_PERMISSIONS, AppConstants.REQUEST_CODE);
                        } else {
                            pagePresenter = new StartupPresenter(control, InitActivity.this);
                            pagePresenter.start();
                        }
                    }
                };
                EjsDialog dialog = new EjsDialog();
                // The instance returned by newInstance replaces the one created above, and the
                // listeners are set on the returned dialog.
                dialog = dialog.newInstance(title, private_policy_url, agree, cancel, false);
                dialog.setAgreeListener(agreeListener);
                dialog.setCancelListener(cancelListener);
                // Requires the control's activity to be an AppCompatActivity; the cast throws
                // ClassCastException otherwise.
                dialog.show(((AppCompatActivity) control.getActivity()).getSupportFragmentManager(), "myAlert");
            }
        }
    }

    /**
     * Shows the bundled privacy page in a WebView 260 dp tall inside a custom dialog that uses the
     * given title, button texts and listeners.
     */
    public static void showServicePrivacyDialog(final ActivityControl control, String title, String agree, String cancel, DialogInterface.OnClickListener agreeListener, DialogInterface.OnClickListener cancelListener) {

        WebView contentWebView = new WebView(control.getContext());
        DisplayMetrics dm = new DisplayMetrics();
        control.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // -1 equals LayoutParams.MATCH_PARENT, so the page fills the dialog width.
        int Width = -1;
        int Height = DensityUtil.dp2px(control.getContext(), 260f);
        LinearLayout.LayoutParams webView_params = new LinearLayout.LayoutParams(
                Width, Height);

        contentWebView.setLayoutParams(webView_params);
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.setVerticalScrollBarEnabled(false);
        contentWebView.loadUrl("file:///android_asset/service_privacy.html");
        // Links clicked inside the page are handed to PageOpener. Returning true stops the WebView
        // from loading them itself.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PageOpener pageOpener = new PageOpener(control);
                pageOpener.openPage(url, false);
                return true;
            }
        });

        // 显示弹窗。
        DialogUtil.showCustomDialog(control.getContext(), title, false, contentWebView, 0, agree, cancel, agreeListener, cancelListener);
    }

    /**
     * 跳转到登录页面。
     */
    @Override
    public void showSuccess() {
        Intent intent = new Intent(this, OA_LoginActivity.class);
        // Asks login to check for updates and forwards any extras this page was launched with.
        intent.putExtra("needCheckUpdate", true);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 打开指定页面。
     *
     * @param url 页面地址
     */
    @Override
    public void showStatus(String url) {
        Map<String, String> params = new HashMap<>(1);
        params.put("pageurl", url);
        // Passes the page URL to the plugin bridge under the key "pageurl", then closes this page.
        PluginBridge.getInstance().invoke(this, "ejs.provider.openNewPage", params, null);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 显示启动图并开始跳过倒计时。
     *
     * @param url 启动图的本地路径
     */
    @Override
    public void showTitle(String url) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scale = dm.density;

        String fullScreen = CacheStore.getValue(AppConstants.LAUNCH_FULLSCREEN_KEY);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Unless the launch is flagged fullscreen with "1", 120 dp is left below the image. For
        // example, density 3 and windowHeight 2340 give 2340 - 360 = 1980 px.
        if (!TextUtils.equals(fullScreen, "1")) {
            //如果不是全屏状态
            if (windowHeight != 0) {
                relativeLayoutParams.height = (int) (windowHeight - scale * 120);
            } else if (Build.VERSION.SDK_INT > 28) {
                relativeLayoutParams.height = (int) (fullScreenHeight - scale * 120);
            } else {
                relativeLayoutParams.height = (int) (baseHeight - scale * 120);
            }
        } else {
            if (windowHeight != 0) {
                relativeLayoutParams.height = windowHeight;
            } else if (Build.VERSION.SDK_INT > 28) {
                relativeLayoutParams.height = fullScreenHeight;
            } else {
                relativeLayoutParams.height = baseHeight;
            }
        }

        Uri uri = Uri.fromFile(new File(url));
        // GIF files are loaded through Glide so they animate; other files are set directly as a
        // URI.
        if (url.endsWith(".gif")) {
            Glide.with(pageControl.getActivity()).asGif().load(uri).into(imageView);
        } else {
            imageView.setImageURI(uri);
        }

        String launchTime = CacheStore.getValue(AppConstants.LAUNCH_DURATION_KEY);
        // A missing duration defaults to 1 second. Integer.parseInt throws NumberFormatException
        // on a non-numeric value.
        countdownSeconds = !TextUtils.isEmpty(launchTime) ? Integer.parseInt(launchTime) : 1;

        // With a duration of 0 or less, no skip button is shown and no countdown is scheduled.
        if (countdownSeconds > 0) {
            btnJump.setText("跳过\n" + countdownSeconds + "s");
            btnJump.setVisibility(View.VISIBLE);
            jumpScheduler = new ScheduledThreadPoolExecutor(1);
            // The first tick comes after 1 s, then one every second. With 3 the button reads 2, 1,
            // 0, and the fourth tick drops below zero and proceeds.
            jumpScheduler.scheduleWithFixedDelay(new JumpCountdownTask(), 1, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * 处理跳过按钮点击事件。
     */
    @OnClick(R.id.btnJump)
    public void onBtnJumpClick() {
        // 隐藏跳过按钮
        btnJump.setVisibility(View.GONE);

        // 关闭线程池
        if (jumpScheduler != null) {
            // Stops further ticks. Clearing the field lets the tick handler's null check skip a
            // second shutdown.
            jumpScheduler.shutdown();
            jumpScheduler = null;
        }
        // The presenter then decides the next screen, as the final countdown tick would.
        if (pagePresenter != null) {
            pagePresenter.checkAccount();
        }
    }

    @Override
    public void showWarning(String warnMsg) {
        if (!TextUtils.isEmpty(warnMsg)) {
            // The value is loaded as an image location into the full-height background view; an
            // empty value is ignored.
            ImageLoader.getInstance().displayImage(warnMsg, ivInit);
        }
    }

    @Override
    public void showFailure(String errMsg) {
        // Confirming the alert closes this page.
        DialogUtil.showAlert(this, getString(R.string.warn), errMsg, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage permission decides whether startup continues, even though the whole
        // required set was requested.
        if (requestCode == AppConstants.REQUEST_CODE) {
            try {
                if (PermissionUtil.hasPermissions(getContext(), PermissionUtil.STORAGE_PERMISSION)) {
                    pagePresenter = new StartupPresenter(pageControl, this);
                    pagePresenter.start();
                } else {
                    // If storage is denied, both buttons open the main screen when privacy is
                    // agreed; the first button also opens the app settings.
                    DialogUtil.showConfirmDialog(getContext(), getString(R.string.permission_storage), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtil.openAppSettings(getActivity());
                            if (isPrivacyAgreed()) {
                                CustomMainActivity.go(getContext());

                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isPrivacyAgreed()) {
                                CustomMainActivity.go(getContext());

                            }
                        }
                    });
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from these calls is only logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * 退出页面。
     */
    @Override
    protected void onDestroy() {
        // Releases the presenter and stops any running countdown, so no tick touches this page
        // after it is destroyed.
        if (pagePresenter != null) {
            pagePresenter.release();
        }
        if (jumpScheduler != null) {
            jumpScheduler.shutdown();
            jumpScheduler = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean enableSlidClose() {
        // Returns false to the base class's slide-close hook for this page.
        return false;
    }


    /**
     * 跳过倒计时任务。
     */
    class JumpCountdownTask extends TimerTask {

        @Override
        public void run() {

            // The scheduler thread only posts work here. The counter and button change on the UI
            // thread, so they need no locking.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownSeconds--;
                    // Below zero means the last displayed second has passed.
                    if (countdownSeconds < 0) {
                        // 关闭定时任务
                        if (jumpScheduler != null) {
                            jumpScheduler.shutdown();
                            jumpScheduler = null;
                        }
                        // 隐藏跳过按钮
                        btnJump.setVisibility(View.GONE);
                        pagePresenter.checkAccount();
                    } else {
                        btnJump.setText("跳过\n" + countdownSeconds + "s");
                    }
                }
            });
        }
    }
}
