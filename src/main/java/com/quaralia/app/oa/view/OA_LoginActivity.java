/*
 * Hosts the login screen, handing most widgets, animations and the login action to a LoginPage
 * helper and configuration loading to OaLoadPresenter. onCreate sets up the helper and builds the
 * view, then creates and starts the presenter. The ConfigView callbacks either go on to the main
 * or share page, show an error on the login button, or pass the typed credentials to device check.
 * LoginPage reports its progress through onLogoShown and onFormShown. Password text cannot be
 * selected or copied.
 */
package com.quaralia.app.oa.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.ConfigContract;
import com.quaralia.app.oa.presenter.OaLoadPresenter;
import com.quaralia.app.oa.todo.AppConstants;
import com.quaralia.app.oa.todo.LoginPage;
import com.quaralia.app.oa.todo.UiUtils;
import com.quaralia.app.oa.weight.LogoFrameView;
import com.quaralia.app.oa.weight.WaveView;
import com.quaralia.app.oa.weight.loginbtn.LoginButton;
import com.quaralia.app.view.DeviceCheckActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToUtil;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * 登录页面
 */
public class OA_LoginActivity extends FrmBaseActivity implements ConfigContract.ConfigView, LoginPage.LoginCallback {

    @BindView(R.id.et_loginid)
    EditText etLoginid;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.rl_name)
    RelativeLayout rlName;
    @BindView(R.id.rl_psd)
    RelativeLayout rlPsd;
    @BindView(R.id.iv_showpwd)
    ImageView ivShowPwd;
    @BindView(R.id.btn_login)
    LoginButton btnLogin;
    @BindView(R.id.ll_login_pwd)
    RelativeLayout rlInput;
    @BindView(R.id.ll_head)
    FrameLayout flTopImg;
    @BindView(R.id.iv_logo)
    LogoFrameView ivLogo;
    @BindView(R.id.iv_logo_normal)
    LinearLayout ivLogo_normal;
    @BindView(R.id.waveView)
    WaveView waveView;
    @BindView(R.id.tv_bottom_hint)
    TextView tvSupport;
    @BindView(R.id.tv_changeuser)
    TextView tvChangeUser;
    @BindView(R.id.ll_userhead)
    LinearLayout llUserInfo;
    @BindView(R.id.tv_username)
    TextView tvUserName;
    @BindView(R.id.fl_clear)
    FrameLayout ivClear;

    private LoginPage helper;
    private ConfigContract.ConfigPresenter presenter;

    /**
     * Any message resets the helper's click counter. The handler is handed to the helper in
     * bindEvents and uses the looper of the thread that built the activity.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            helper.clickCount = 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_login);
        helper = new LoginPage();
        helper.init(this, UserSession.getInstance().isLogin(), this);

        helper.resetWindow(pageControl);
        disableTextSelection(etPwd);
        initView();

        presenter = new OaLoadPresenter(pageControl, OA_LoginActivity.this);
        presenter.start();

        // A stored KEY_SHOW_LAST_LOGIN_ID of FLAG_OFF shows the login form straight away.
        if (CacheStore.getValue(AppConstants.KEY_SHOW_LAST_LOGIN_ID).equals(AppConstants.FLAG_OFF)) {
            helper.showLoginForm(presenter);
        }
        // tvSupport is made visible only when the app_hideepoint string resource equals FLAG_OFF.
        if (getResources().getString(R.string.app_hideepoint).equals(AppConstants.FLAG_OFF)) {
            tvSupport.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    /**
     * Blocks every route to selecting or copying. The long-click listener consumes the press, and
     * long click and text selection are turned off. The action mode callback returns false from
     * onCreateActionMode, so no selection menu is created. A null field is ignored; any exception
     * is printed.
     */
    public void disableTextSelection(EditText editText) {
        if (editText == null) {
            return;
        }
        try {
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            editText.setLongClickable(false);
            editText.setTextIsSelectable(false);
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logo动画结束回调
     */
    @Override
    public void onLogoShown() {
        // Goes straight to the main page only for a relogin whose animation has finished;
        // otherwise the screen stays for manual entry.
        if (helper.isAnimationDone && helper.isRelogin) {
            LoginPage.goToMain(pageControl, true);
        }
    }

    /**
     * 显示输入框回调
     */
    @Override
    public void onFormShown() {
        if (!helper.isRelogin) {
            UiUtils.configurePage(pageControl);
        }
    }

    @Override
    public void initView() {
        // optString gives an empty string when the user info has no loginid.
        helper.lastLoginId = UserSession.getInstance().getUserInfo().optString("loginid");
        helper.bindViews(etLoginid, etPwd, ivHead, ivShowPwd, btnLogin, rlName, rlInput, rlPsd, flTopImg, ivLogo, tvSupport, tvChangeUser, llUserInfo, tvUserName, ivClear, waveView, ivLogo_normal);
        helper.adjustLayout();
        UiUtils.setEditTextIcon(this, etLoginid, R.drawable.img_name_btn);
        UiUtils.setEditTextIcon(this, etPwd, R.drawable.img_lock_btn);
        helper.startLogoAnimation();
        helper.bindEvents(resetHandler, presenter, pageControl);
        // On tablets the name and password rows are set to 70 dp, converted with the display
        // density; at density 2.0 that is 140 px. The LayoutParams objects are changed in place.
        if (ScreenUtils.isPad(this)) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlName.getLayoutParams();
            params.height = (int) (dm.density * 70);
            params = (LinearLayout.LayoutParams) rlPsd.getLayoutParams();
            params.height = (int) (dm.density * 70);
        }

        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME Go, or a hardware Enter key-down, starts login. The listener returns true
                // for every action, so default editor handling such as moving focus on Next never
                // runs.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    helper.login(pageControl, presenter);
                }
                return true;
            }
        });
    }


    /**
     * 设置是否禁止截屏
     */
    @Override
    public void setScreenShotEnable() {
        // FLAG_SECURE keeps the window's content out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public static boolean isLargeScreen(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int screenLayout = configuration.screenLayout;
        // Keeps only the size bits: LARGE and XLARGE give true, while SMALL, NORMAL and undefined
        // (0) give false.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onResume() {
        // The helper's logo animation is replayed on every resume, before the base class's
        // onResume.
        helper.playLogoAnimation();
        super.onResume();
    }

    /**
     * Dispatch is by identity against the bound fields, so each id listed here needs a matching
     * comparison below.
     */
    @OnClick({R.id.fl_clear, R.id.iv_showpwd, R.id.btn_login, R.id.tv_changeuser})
    public void onClick(View v) {
        if (v == btnLogin) {
            helper.login(pageControl, presenter);
        } else if (v == ivClear) {
            helper.clearInput(presenter);
            // Clearing the input also reloads the presenter's config.
            presenter.loadConfig();
        } else if (v == ivShowPwd) {
            helper.togglePasswordVisibility();
        } else if (v == tvChangeUser) {
            helper.showLoginForm(presenter);
        }
    }


    @Override
    public void showConfigLoading() {
        // Success path: hides the keyboard from whichever field has focus, marks the session as
        // logged in, and stops the button's progress animation. It then opens the share page when
        // a send-to is pending, otherwise the main page.
        View focus = etLoginid.hasFocus() ? etLoginid : etPwd;
        ScreenUtils.hideSoftInput(focus);
        UserSession.getInstance().setLogin(true);
        btnLogin.getProgressBar().stop();
        btnLogin.getAnimatorBack().cancel();
        if (SendToUtil.getInstance().isSendTo()) {
            SendToActivity.go(this.getActivity());
        } else {
            LoginPage.goToMain(pageControl, true);
        }

    }

    @Override
    public void showConfigName(String userName) {
    }

    @Override
    public void showConfigError(final String message) {
        if (!isFinishing()) {
            // Posted on the button with a 1000 ms delay; an empty or null message falls back to
            // login_fail, and the button is reset afterwards.
            btnLogin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast(TextUtils.isEmpty(message) ? getString(R.string.login_fail) : message);
                    btnLogin.reset();
                }
            }, 1000);
        }
    }

    @Override
    public void hideConfig() {
        hideLoading();
        // Passes the trimmed login id and password to the device check page, then closes this one.
        DeviceCheckActivity.goDeviceCheck(this, etLoginid.getText().toString().trim(), etPwd.getText().toString().trim());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Applies only when the session is not logged in and this launch carried
        // sendto_sendfileurl.
        if (!UserSession.getInstance().isLogin() && getIntent().hasExtra("sendto_sendfileurl")) {
            SendToUtil.getInstance().clear();//删除保存的无效的分发文件
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, OA_LoginActivity.class);
        context.startActivity(intent);
    }

    public static void goCheckUpdate(Context context, boolean needCheckUpdate) {
        Intent intent = new Intent(context, OA_LoginActivity.class);
        intent.putExtra("needCheckUpdate", needCheckUpdate);
        // NEW_TASK lets a non-Activity context start this screen; needCheckUpdate travels as an
        // extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
