/*
 * Runs the login screen. It animates the logo frames, slides the header up, fades in the form,
 * handles input, toggles password visibility and submits the credentials. A caller must call init
 * first and bindViews second, because every other method reads those fields without null checks.
 * adjustLayout then computes offsetY, which animateLoginForm later reads once the logo frames
 * finish. lastLoginId must be set before bindEvents and adjustLayout, which both branch on it.
 * Progress is reported through LoginCallback, and goToMain sets the static isAppLaunched, which
 * later login pages and UiUtils.openPendingPage read.
 */
package com.quaralia.app.oa.todo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.ConfigContract;
import com.quaralia.app.oa.weight.LogoFrameView;
import com.quaralia.app.oa.weight.WaveView;
import com.quaralia.app.oa.weight.loginbtn.LoginButton;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LoginPage
{
    private Activity activity;

    private LoginButton loginButton;

    private LogoFrameView logoView;

    private RelativeLayout accountLayout;

    private LinearLayout welcomeLayout;

    private FrameLayout headerLayout;

    private RelativeLayout passwordLayout;

    LinearLayout footerLayout;

    private RelativeLayout contentLayout;

    private TextView actionText;

    private TextView displayNameText;

    private TextView switchAccountText;

    private FrameLayout clearContainer;

    private ImageView headImage;

    private ImageView eyeIcon;

    private EditText accountInput;

    private EditText passwordInput;

    private WaveView waveView;

    /**
     * Static, so it outlives this instance within the process. goToMain sets it; init reads it to
     * skip the launch animation when the page is reopened by a non-MAIN intent, and
     * UiUtils.openPendingPage reads it before opening a saved page.
     */
    public static boolean isAppLaunched;
    public boolean isRelogin;
    public boolean isLaunchAnimation;
    /**
     * Set together with isLogoShown only in the runnable that runs after the logo frames finish.
     * isLogoShown is also set in bindEvents when the form shows without animation.
     */
    public boolean isAnimationDone;
    public boolean isLogoShown;
    /**
     * Cleared after the first play, so later playLogoAnimation calls show the static last frame
     * instead of replaying.
     */
    public boolean isFirstShow = true;
    /**
     * Counts taps on the head image, logo and footer. This class only increments it; the Handler
     * passed to bindEvents receives message 0 one second after the last tap.
     */
    public int clickCount;
    /**
     * When non-empty, this prefills the account field, hides the account row in favour of the
     * switch-account link and shows the welcome layout. Otherwise the full form shows.
     */
    public String lastLoginId;

    /**
     * Vertical shift set by adjustLayout: height / 4.5 with the launch animation, 0 without. The
     * header starts this far lower and animateLoginForm slides it up by the same amount, while the
     * content is pulled up by it.
     */
    private int offsetY;
    private LoginCallback callback;

    /**
     * onLogoShown fires after the logo frames end and the delay passes. onFormShown fires after
     * the form fades in, or directly from bindEvents when there is no launch animation and the
     * intent is MAIN.
     */
    public interface LoginCallback{
        void onLogoShown();
        void onFormShown();
    }

    /**
     * The launch animation is on when the string resource app_isLaunchAnimation equals "1". It is
     * forced off when the app has already launched and this activity was started by an intent
     * whose action is not MAIN.
     */
    public void init(Activity activity, boolean isRelogin, LoginCallback callback){
        this.activity = activity;
        this.isRelogin = isRelogin;
        this.callback = callback;
        this.isLaunchAnimation = "1".equals(activity.getString(R.string.app_isLaunchAnimation));
        if (!Intent.ACTION_MAIN.equals(activity.getIntent().getAction()) && isAppLaunched){
            isLaunchAnimation = false;
        }
    }

    /**
     * Does nothing when activityControl is null. Besides setShowStatusBar(true), the window's
     * FLAG_FULLSCREEN is cleared directly.
     */
    public void resetWindow(ActivityControl activityControl){
        if (activityControl != null){
            activityControl.setShowStatusBar(true);
            activityControl.setStatusBarTransparent(false);
            activityControl.setShowNbBar(true);
            // Enabling the nav bar and calling show() both happen here, so the bar is visible at
            // once.
            activityControl.getNbBar().show();
            //remove the flag全屏
            activityControl.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Only stores references. It must run before startLogoAnimation, bindEvents, adjustLayout or
     * playLogoAnimation, since those use the fields without checks.
     */
    public void bindViews(EditText accountInput, EditText passwordInput, ImageView headImage, ImageView eyeIcon, LoginButton loginButton,
                          RelativeLayout accountLayout, RelativeLayout contentLayout,  RelativeLayout passwordLayout,
                          FrameLayout headerLayout, LogoFrameView logoView, TextView actionText, TextView switchAccountText, LinearLayout welcomeLayout,
                          TextView displayNameText, FrameLayout clearContainer, WaveView waveView, LinearLayout footerLayout){
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.loginButton = loginButton;
        this.headImage = headImage;
        this.eyeIcon = eyeIcon;
        this.accountLayout = accountLayout;
        this.contentLayout = contentLayout;
        this.headerLayout = headerLayout;
        this.logoView = logoView;
        this.passwordLayout = passwordLayout;
        this.actionText = actionText;
        this.switchAccountText = switchAccountText;
        this.welcomeLayout = welcomeLayout;
        this.displayNameText = displayNameText;
        this.clearContainer = clearContainer;
        this.waveView = waveView;
        this.footerLayout = footerLayout;
    }

    /**
     * Only prepares the frames; playLogoAnimation starts them. The hardware layer is kept while
     * frames play and dropped when they finish. After the last frame the runnable waits 300 ms (0
     * ms on relogin), slides in the form unless it is a relogin, marks the logo shown and calls
     * onLogoShown.
     */
    public void startLogoAnimation(){
        //启动logo动画
        logoView.setBitmapResoursID(UiUtils.getLogoIds());
        logoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        logoView.setOnFrameFinisedListener(new LogoFrameView.OnFrameFinishedListener()
        {
            @Override
            public void onFinished()
            {
                //延迟显示表单文件
                logoView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        logoView.setLayerType(View.LAYER_TYPE_NONE, null);
                        if (!isRelogin){
                            animateLoginForm(lastLoginId);
                        }
                        isLogoShown = true;
                        isAnimationDone = true;
                        callback.onLogoShown();
                    }
                }, isRelogin ? 0: 300);
            }

            @Override
            public void onStart()
            {

            }
        });
        logoView.setGapTime(50);
    }

    /**
     * Wires the input listeners and the tap counter, prefills the last account, and decides how
     * the form appears when there is no launch animation. The handler, presenter and control are
     * captured by the listeners for later use.
     */
    public void bindEvents(final Handler handler
    , final ConfigContract.ConfigPresenter configPresenter, final ActivityControl control){
        // 密码输入默认隐藏
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // 帐号编辑框输入监听
        accountInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The clear button shows only while the account field has text. Clearing the text,
                // as clearInput does, hides it again through this watcher.
                if (!TextUtils.isEmpty(s)){
                    clearContainer.setVisibility(View.VISIBLE);
                } else {
                    clearContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // 密码编辑框输入监听
        passwordInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The login button is enabled exactly when the password is non-empty. An empty
                // account is caught later in login with a toast.
                loginButton.setEndable(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus){
                    // On password focus, the saved head image appears only if the typed account
                    // equals the session's loginid; any other account shows the default head.
                    if (TextUtils.equals(accountInput.getText().toString(), UserSession.getInstance().getUserInfo().optString("loginid"))){
                        ImageLoader.getInstance().displayImage(UserSession.getInstance().getHeadUrl(), headImage, AppContext
                                .getImageOptions(0, R.mipmap.img_head_default_bg, true, true));
                    } else {
                        headImage.setImageResource(R.mipmap.img_head_default_bg);
                    }
                }
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Login fires on IME Go or on an Enter key-down. The method returns true in every
                // case, so all editor actions on this field are consumed.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    // login needs both objects. If either is null, the key press does nothing.
                    if (control != null && configPresenter != null){
                        login(control, configPresenter);
                    }
                }
                return true;
            }
        });
        // 统计连续点击次数，1秒内无点击由handler处理
        View.OnClickListener eggListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removing the pending message first keeps at most one queued. Message 0 therefore
                // reaches the handler only after a full second without taps.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
                if (clickCount == 9){
                }
                clickCount++;
            }
        };
        headImage.setOnClickListener(eggListener);
        logoView.setOnClickListener(eggListener);
        footerLayout.setOnClickListener(eggListener);
        // 如果存在上次信息就显示上次信息
        if (!TextUtils.isEmpty(lastLoginId)){
            // Only the account text comes from lastLoginId. The display name and head image come
            // from the current UserSession.
            accountInput.setText(lastLoginId);
            displayNameText.setText(UserSession.getInstance().getUserInfo().optString("displayname"));
            // Without the launch animation, the switch-account link replaces the logo and account
            // row at once. With it, animateLoginForm makes this swap after the header slide.
            if (!isLaunchAnimation){
                logoView.setVisibility(View.GONE);
                accountLayout.setVisibility(View.GONE);
                switchAccountText.setVisibility(View.VISIBLE);
            }
            passwordInput.requestFocus();
            ImageLoader.getInstance().displayImage(UserSession.getInstance().getHeadUrl(), headImage, AppContext
                    .getImageOptions(0, R.mipmap.img_head_default_bg, true, true));
        }
        // No launch animation and a MAIN intent: the form counts as shown immediately and
        // onFormShown is called. The wave starts after 400 ms except on relogin.
        if (!isLaunchAnimation && Intent.ACTION_MAIN.equals(activity.getIntent().getAction())){
            isLogoShown = true;
            callback.onFormShown();
            if (!isRelogin){
                waveView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        waveView.startWave();
                        actionText.setTextColor(ContextCompat.getColor(activity, R.color.text_blue));
                    }
                }, 400);
            }
        } else if (!isLaunchAnimation){
            // No launch animation with a non-MAIN intent: the wave starts after 400 ms even on
            // relogin, and no callback is made here.
            waveView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    waveView.startWave();
                    actionText.setTextColor(ContextCompat.getColor(activity, R.color.text_blue));
                }
            }, 400);
        }
    }

    /**
     * When the launch animation is on, the frames play once per instance after a 400 ms delay.
     * Otherwise, or on later calls, the logo shows its last frame, or the footer takes its place.
     */
    public void playLogoAnimation(){
        if (isFirstShow && isLaunchAnimation){
            logoView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    logoView.play();
                    isFirstShow = false;
                }
            }, 400);
        } else {
            // Checks the resource flag rather than isLaunchAnimation, because init may have
            // cleared the latter. When the flag is "1", logo_25 is set as a static background.
            // Otherwise the footer is shown only when the switch-account link is not visible.
            if ("1".equals(activity.getString(R.string.app_isLaunchAnimation))){
                logoView.setBackgroundResource(R.drawable.logo_25);
            } else {
                logoView.setVisibility(View.GONE);
                footerLayout.setVisibility(switchAccountText.getVisibility() != View.VISIBLE ?
                        View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sizes the header, wave, fields and link from the screen size and offsetY. It must run before
     * the logo frames finish, because animateLoginForm moves the header by the offsetY set here.
     */
    public void adjustLayout(){
        int width = ScreenUtils.getScreenWidth(activity);
        // Adds the status bar and navigation bar heights so the full display height is used.
        // getNavigationBarHeight returns 0 when no bar takes space.
        int height = ScreenUtils.getScreenHeight(activity) + UiUtils.getStatusBarHeight(activity) + UiUtils.getNavigationBarHeight(activity);
        double sizeRatio = (double) height / width;
        // Example: with a height of 2160 and the animation on, offsetY = (int) (2160 / 4.5) = 480.
        offsetY = isLaunchAnimation ? (int) (height / 4.5): 0;

        // Picks the divisor by whether the aspect ratio is nearer 2 or 1.78. For 1080×2160, the
        // ratio 2.0 is nearer 2, so the divisor is 6 and the margin is 360 + offsetY. For
        // 1080×1920, the ratio is about 1.78, so the divisor is 9 and the margin is 213 + offsetY.
        double topMarginRatio = (Math.abs(sizeRatio - 2D) < Math.abs(sizeRatio - 1.78D)) ? 6: 9;
        RelativeLayout.LayoutParams headerLayoutParams = ((RelativeLayout.LayoutParams) headerLayout.getLayoutParams());
        headerLayoutParams.setMargins(0, (int) (height / topMarginRatio) + offsetY, 0, 0);
        headerLayout.setLayoutParams(headerLayoutParams);


        FrameLayout.LayoutParams waveLayoutParams = ((FrameLayout.LayoutParams) waveView.getLayoutParams());
        // Example: a height of 2160 gives a wave 675 px tall.
        waveLayoutParams.height = (int) (height / 3.2);
        waveView.setLayoutParams(waveLayoutParams);

        LinearLayout.LayoutParams accountLayoutParams = ((LinearLayout.LayoutParams) accountLayout.getLayoutParams());
        // The account row, password row and button each take 4/5 of the width, leaving width/10 on
        // each side, for example 864 px rows on a 1080 px screen.
        accountLayoutParams.width = width * 4 / 5;
        accountLayout.setLayoutParams(accountLayoutParams);

        LinearLayout.LayoutParams passwordLayoutParams = ((LinearLayout.LayoutParams) passwordLayout.getLayoutParams());
        passwordLayoutParams.width = width * 4 / 5;
        passwordLayout.setLayoutParams(passwordLayoutParams);

        LinearLayout.LayoutParams loginLayoutParams = ((LinearLayout.LayoutParams) loginButton.getLayoutParams());
        loginLayoutParams.width = width * 4 / 5;
        loginButton.setLayoutParams(loginLayoutParams);

        RelativeLayout.LayoutParams switchLayoutParams = (RelativeLayout.LayoutParams) switchAccountText.getLayoutParams();
        // A right margin of width/10 (108 px on a 1080 px screen) matches the side gap left by the
        // 4/5-width rows.
        switchLayoutParams.rightMargin = (width / 10);
        switchAccountText.setLayoutParams(switchLayoutParams);

        if (isLaunchAnimation){
            RelativeLayout.LayoutParams contentLayoutParams = ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams());
            // The content is pulled up by offsetY, less 20 dp, to offset the header's extra top
            // margin. animateLoginForm later slides the header up by the same offsetY and makes
            // the content visible.
            contentLayoutParams.topMargin = -offsetY + DensityUtil.dp2px(activity, 20);
            contentLayout.setLayoutParams(contentLayoutParams);
        } else {
            // Without the animation the content shows at once. The welcome layout appears only for
            // a non-relogin with a saved login id.
            if (!isRelogin && !TextUtils.isEmpty(lastLoginId)){
                welcomeLayout.setVisibility(View.VISIBLE);
            }
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the header up by offsetY over one second, then reveals the form. For a returning user
     * it blinks the logo and fades in the welcome layout. In all cases it shows the content,
     * starts the wave, colours the action text and fades the content in over 1.2 s; onFormShown
     * fires only when that fade ends.
     */
    private void animateLoginForm(final String loginId){
        if (!isRelogin && !TextUtils.isEmpty(loginId)){
            accountLayout.setVisibility(View.GONE);
            switchAccountText.setVisibility(View.VISIBLE);
        }
        //计算帐号密码进来后，页面需要移动的高度
        int moveOffsetY = offsetY;
        //平移动画
        headerLayout.animate()
                .translationYBy(-moveOffsetY)
                .setDuration(1000)
                .withLayer()
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        if (!isRelogin && !TextUtils.isEmpty(loginId)){
                            UiUtils.blinkView(logoView);
                            welcomeLayout.setVisibility(View.VISIBLE);
                            UiUtils.fadeView(welcomeLayout, true, 1000, null);
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                        waveView.startWave();
                        actionText.setTextColor(ContextCompat.getColor(activity, R.color.text_blue));
                        // Uses the nineoldandroids listener type because UiUtils.fadeView accepts
                        // that type, not the framework AnimatorListenerAdapter used for the
                        // header.
                        UiUtils.fadeView(contentLayout, true, 1200, new com.nineoldandroids.animation.AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation)
                            {
                                super.onAnimationEnd(animation);
                                callback.onFormShown();
                            }
                        });
                    }
                }).start();
    }

    /**
     * Resets both fields and the head image, focuses the account field and asks the presenter to
     * reload the config. The presenter must not be null here.
     */
    public void clearInput(ConfigContract.ConfigPresenter configPresenter){
        clearContainer.setVisibility(View.GONE);
        accountInput.setText("");
        passwordInput.setText("");
        accountInput.requestFocus();
        headImage.setImageResource(R.mipmap.img_head_default_bg);
        configPresenter.loadConfig();
    }

    public void togglePasswordVisibility(){
        // Compares against the bare visible-password type that this method itself sets. Any other
        // type, including the initial CLASS_TEXT | PASSWORD, is treated as hidden, so the first
        // toggle reveals the password.
        if (passwordInput.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
        {
            // 显示，设置为可见的密码
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            eyeIcon.setImageResource(R.drawable.img_open_eyes);
        } else {
            // 隐藏，设置为隐藏的密码
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeIcon.setImageResource(R.drawable.img_close_eyes);
        }
        // 切换后将EditText光标置于末尾
        CharSequence charSequence = passwordInput.getText();
        // The cast holds because an EditText's text is an Editable, which is Spannable. Selection
        // then places the cursor after the last character.
        Spannable spanText = (Spannable) charSequence;
        Selection.setSelection(spanText, charSequence.length());
    }

    /**
     * Switch account: hides the saved user's head, name and link, shows the account row, and then
     * clears both inputs and reloads the config.
     */
    public void showLoginForm(ConfigContract.ConfigPresenter configPresenter){
        headImage.setVisibility(View.GONE);
        displayNameText.setVisibility(View.GONE);
        switchAccountText.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        // The resource flag decides whether the static last logo frame or the footer fills the
        // space above the form.
        if ("1".equals(activity.getString(R.string.app_isLaunchAnimation))){
            logoView.setVisibility(View.VISIBLE);
            logoView.setBackgroundResource(R.drawable.logo_25);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
        }
        clearInput(configPresenter);
    }

    /**
     * Trims both inputs. An empty account or password shows a toast and returns before the
     * presenter is used. Otherwise, when isConfigValid() is false, it hides the keyboard, passes
     * the credentials to saveConfig with a null third argument and starts the button's loading
     * state.
     */
    public void login(ActivityControl control, ConfigContract.ConfigPresenter configPresenter){
        String accountId = accountInput.getText().toString().trim();
        String accountPassword = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(accountId)){
            control.toast(activity.getString(R.string.login_id_empty));
            return;
        }
        if (TextUtils.isEmpty(accountPassword)){
            control.toast(activity.getString(R.string.login_pwd_empty));
            return;
        }

        if (!configPresenter.isConfigValid()){
            hideKeyboard();
            configPresenter.saveConfig(accountId, accountPassword, null);
            loginButton.startLoading();
        }
    }

    public void hideKeyboard(){
        // Hides the keyboard using the window tokens of both fields, whichever one holds focus. If
        // the system service is unavailable, nothing happens.
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null){
            manager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            manager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
    }

    /**
     * Sets isAppLaunched before leaving, so pages created later see the app as launched. It then
     * opens the main screen and finishes this activity. overridePendingTransition is called right
     * after finish so the fade applies to this close.
     */
    public static void goToMain(ActivityControl activityControl, boolean captchaStatus){
        isAppLaunched = true;
        MainActivity.go(activityControl.getActivity(), captchaStatus);
        activityControl.getActivity().finish();
        activityControl.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
