/*
 * Login screen that collects an account id and password, checks them locally and hands them to a
 * LoginPresenterImpl, then reacts to its callbacks. onCreate hides the bars, blocks long-press on
 * the password field, wires listeners in initView and only then creates and starts the presenter.
 * attemptLogin shows a loading indicator and calls saveConfig. The presenter answers through
 * showConfigLoading (marks the session logged in and opens the send-to flow or MainActivity),
 * showConfigError (re-enables the button and toasts) or hideConfig (opens device verification with
 * the entered credentials). The UserSession singleton is read to decide which avatar to show and
 * written on success.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.ConfigContract;
import com.quaralia.app.presenter2.LoginPresenterImpl;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToUtil;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.core.util.view.HeadUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class LoginActivity extends FrmBaseActivity implements View.OnClickListener, ConfigContract.ConfigView {

    /**
     * Created in onCreate after initView. Every login request and the reload in clearInput go
     * through it, and onDestroy releases it.
     */
    private ConfigContract.ConfigPresenter loginPresenter;

    //账号输入框
    @BindView(R.id.et_loginid)
    EditText etLoginid;

    //密码输入框
    @BindView(R.id.et_pwd)
    EditText etPwd;

    //头像
    @BindView(R.id.iv_head)
    ImageView ivHead;

    //头像内的字
    @BindView(R.id.tv_head)
    TextView tvHead;

    //输入框内的删除按钮
    @BindView(R.id.iv_clear)
    ImageView ivClear;

    //密码可见
    @BindView(R.id.iv_showpwd)
    ImageView ivShowPwd;

    //登录
    @BindView(R.id.btn_login)
    Button btnLogin;

    //设置
    @BindView(R.id.iv_platform_config)
    ImageView ivPlatformConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setShowNbBar(false);
        pageControl.setShowStatusBar(false);
        pageControl.getNbBar().hide();
        setLayout(R.layout.wpl_login_activity);

        // Runs after setLayout, when etPwd is in use. disableLongPress simply returns if the field
        // is still null.
        disableLongPress(etPwd);
        initView();
        // The presenter is built and started only after initView, so any view callback it makes
        // from start() already finds the listeners attached. For example, showConfigName moves
        // focus to etPwd.
        loginPresenter = new LoginPresenterImpl(pageControl, this);
        loginPresenter.start();
    }

    @Override
    public void initView() {
        btnLogin.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivShowPwd.setOnClickListener(this);
        ivPlatformConfig.setOnClickListener(this);

        // A string resource named show_change_platform controls the environment button. A resource
        // id of 0 is treated as no such resource and read as an empty string.
        int showChanagePlatformResid = ResManager.getStringInt("show_change_platform");
        String showChangePlatform = (showChanagePlatformResid == 0 ? "" : AppContext.getInstance().getString(showChanagePlatformResid));
        // Only the exact value "1" shows the button. Values such as "0" or "true", or a missing
        // resource, hide it with GONE so it takes no space.
        ivPlatformConfig.setVisibility(TextUtils.equals("1", showChangePlatform) ? View.VISIBLE : View.GONE);

        // Starts the password masked. togglePasswordVisible switches between this value and the
        // visible variation.
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etLoginid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // The clear button shows only while the account field holds text. Typing one
                // character shows it, and deleting the last one hides it.
                if (!TextUtils.isEmpty(sequence)) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Acts only when the password field gains focus. If the typed id is non-empty and
                // equals the loginid in the session user info, that user's display name and head
                // URL are loaded into the avatar. Any other id resets it to the default image with
                // no text.
                if (b) {
                    String loginId = etLoginid.getText().toString();
                    if (!"".equals(loginId) && TextUtils.equals(loginId, UserSession.getInstance().getUserInfo().optString("loginid"))) {
                        HeadUtil.loadHead(ivHead, tvHead, UserSession.getInstance().getUserInfo().optString("displayname"), UserSession.getInstance().getHeadUrl());
                    } else {
                        tvHead.setText("");
                        ivHead.setImageResource(R.mipmap.img_head_default_bg);
                    }
                }
            }
        });

        //软键盘右下角的回车键 监听
        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the keyboard's Go action or a hardware Enter key-down triggers login.
                // Checking ACTION_DOWN keeps one key press from firing twice, once on down and
                // once on up.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                                && KeyEvent.ACTION_DOWN == event.getAction())) {
                    attemptLogin();
                }
                // Returns true for every action, so the keyboard's own handling of the action is
                // always consumed.
                return true;
            }
        });
    }

    @Override
    public void setScreenShotEnable() {
        // FLAG_SECURE keeps this window's contents out of screenshots and screen recordings while
        // a password may be on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity against the bound fields, so a click from any other view
        // does nothing.
        if (view == btnLogin) {
            attemptLogin();
        } else if (view == ivClear) {// 情空目前账号
            clearInput();
        } else if (view == ivShowPwd) { // 显示or隐藏登陆密码
            togglePasswordVisible();
        } else if (view == ivPlatformConfig) {
            ChangeEnvActivity.go(LoginActivity.this);
        }
    }

    @Override
    public void showConfigName(final String name) {
        // A non-empty name fills the account field and moves focus to the password, which also
        // fires the focus listener set in initView. An empty or null name only resets the avatar.
        if (!TextUtils.isEmpty(name)) {
            etLoginid.setText(name);
            etPwd.requestFocus();
            HeadUtil.loadHead(ivHead, tvHead, UserSession.getInstance().getUserInfo().optString("displayname"), UserSession.getInstance().getHeadUrl());
        } else {
            ivHead.setImageResource(R.mipmap.img_head_default_bg);
        }
    }

    @Override
    public void showConfigLoading() {
        // Serves as the success path. The loading dialog is removed and the keyboard hidden from
        // whichever field has focus before the session is marked logged in.
        hideLoading();
        if (etLoginid.hasFocus()) {
            ScreenUtils.hideSoftInput(etLoginid);
        } else {
            ScreenUtils.hideSoftInput(etPwd);
        }
        UserSession.getInstance().setLogin(true);
        // A pending send-to share takes priority over the main screen. MainActivity is told it was
        // opened from login.
        if (SendToUtil.getInstance().isSendTo()) {
            SendToActivity.go(getActivity());
        } else {
            MainActivity.go(getContext(), true);
        }
    }

    @Override
    public void showConfigError(String msg) {
        hideLoading();
        // Re-enables the login button and shows msg, or the generic failure text when msg is
        // empty. The toast is skipped once the activity is finishing.
        btnLogin.setClickable(true);
        if (!isFinishing()) {
            toast(TextUtils.isEmpty(msg) ? getString(R.string.login_fail) : msg);
        }
    }

    /**
     * 登录
     */
    public void attemptLogin() {
        // Both fields are trimmed, so an all-space id or password counts as empty. Each empty
        // field is rejected with its own toast before any request is made.
        String loginid = etLoginid.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(loginid)) {
            toast(getString(R.string.login_id_empty));
        } else if (TextUtils.isEmpty(pwd)) {
            toast(getString(R.string.login_pwd_empty));
        } else {
            showLoading(getString(R.string.login_ing));
            // saveConfig receives the trimmed id and password with null as the third argument, and
            // only while isConfigValid() returns false. Otherwise only the loading indicator is
            // shown here.
            if (!loginPresenter.isConfigValid()) {
                loginPresenter.saveConfig(loginid, pwd, null);
            }
        }
    }


    /**
     * 显示隐藏密码.
     */
    public void togglePasswordVisible() {
        // The current input type decides the direction. Anything other than the bare
        // visible-password variation becomes visible, visible becomes masked again, and the eye
        // icon is updated to match.
        if (etPwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_open_eyes_btn);
        } else {
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_close_eyes_btn);
        }
        // The cursor is put back at the end of the text after the type change. With 8 characters,
        // for example, it sits at index 8.
        Editable etable = etPwd.getText();
        Selection.setSelection(etable, etable.length());
    }

    /**
     * 情空登录控件
     */
    private void clearInput() {
        // Resets every login field and the avatar, returns focus to the account field, then asks
        // the presenter to load the config again.
        ivClear.setVisibility(View.GONE);
        tvHead.setText("");
        etLoginid.setText("");
        etPwd.setText("");
        etLoginid.requestFocus();
        ivHead.setImageResource(R.mipmap.img_head_default_bg);
        loginPresenter.loadConfig();
    }

    @Override
    public void hideConfig() {
        // Opens device verification with the account id trimmed and lower-cased, but the password
        // only trimmed; " Admin " becomes "admin".
        hideLoading();
        //跳转到设备验证页
        DeviceCheckActivity.goDeviceCheck(LoginActivity.this, etLoginid.getText().toString().trim().toLowerCase(), etPwd.getText().toString().trim());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the user leaves without logging in on a screen launched with a sendto_sendfileurl
        // extra, the pending send-to data in SendToUtil is cleared. This way a later login does
        // not act on it.
        if (!UserSession.getInstance().isLogin() && getIntent().hasExtra("sendto_sendfileurl")) {
            SendToUtil.getInstance().clear();
        }
        if (loginPresenter != null) {
            loginPresenter.release();
        }
    }

    /**
     * 去掉长按输入
     */
    public void disableLongPress(EditText editText) {
        if (editText == null) {
            return;
        }
        // Any exception while installing the handlers is printed and swallowed.
        try {
            // 禁止长按弹窗
            editText.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    return true;
                }
            });
            // 禁止长按选择文字
            editText.setLongClickable(false);
            editText.setTextIsSelectable(false);
            // 禁止长按选择文字
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接跳转至LoginActivity
     */
    public static void go(Context context) {
        go(context, false);
    }

    /**
     * 登录页
     *
     * @param needCheckUpdate true:需要检查版本更新
     */
    public static void go(Context context, boolean needCheckUpdate) {
        // The flag travels as the boolean extra needCheckUpdate.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("needCheckUpdate", needCheckUpdate);
        context.startActivity(intent);
    }

    /**
     * 以新任务栈跳转至LoginActivity
     */
    public static void goNewTask(Context context, boolean needCheckUpdate) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("needCheckUpdate", needCheckUpdate);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, such as an
        // application context, which Android otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
