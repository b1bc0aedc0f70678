/*
 * Checks a drawn gesture against the pattern string stored for the current account, allowing five
 * attempts. On creation it shows the user's name and head image, reads the stored pattern and
 * attaches the draw listener. Each completed draw goes to verifyPattern. A match runs
 * onLoginSuccess, which opens gesture creation for the reset request code, or starts the class
 * named in the intent extra, and then finishes with RESULT_OK. Each miss lowers the counter and
 * shows the remaining count, and at zero a dialog sends the user to log in again. The forget and
 * change-user buttons also lead to a new login, and forget first removes the stored gesture.
 */
package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.view.HeadUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.quaralia.ui.component.lockpattern.util.store.GestureStore;
import com.quaralia.ui.component.lockpattern.util.constant.GestureConstants;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView.DisplayMode;
import com.quaralia.ui.widget.dialog.DialogUtil;

import java.util.List;

/**
 * 手势密码登录界面。 <br>
 * 用户绘制手势图案，与存储的手势密码进行验证。
 *
 */
public class GestureLoginActivity extends FrmBaseActivity {
    /**
     * Each status pairs a message string resource with a text color. The ERROR string is used as a
     * format string that takes the remaining attempt count.
     */
    public enum Status {
        // 手势密码登录默认状态，需要用户输入正确的手势密码。
        DEFAULT(R.string.gesture_default, R.color.text_blue),

        // 手势验证错误后的状态
        ERROR(R.string.gesture_error, R.color.red_warning),

        // 手势验证成功后的状态
        CORRECT(R.string.gesture_correct, R.color.text_blue);

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

    //手势密码图案视图控件
    protected LockPatternView patternView;

    /**
     * Shows the status message, or the formatted error text with the attempts left.
     */
    protected TextView messageView;

    // 忘记手势密码，需要重新登录
    protected TextView forgetButton;

    // 切换用户，需要重新登录，更换账号
    protected TextView changeUserButton;

    // 姓名
    protected TextView nameView;

    // 头像
    protected ImageView headImage;

    // 头像文字
    protected TextView headText;

    // 手势密码存储、获取的管理类。
    protected GestureStore gestureStore;

    // 从存储器中读取到的，当前账号存储的手势密码
    protected String savedPattern;

    //根布局
    protected LinearLayout rootLayout;

    // 手势密码剩余的尝试次数
    protected int remainingAttempts;

    // 登录成功后跳转目标Activity类
    protected String mainClassName;

    /**
     * Read from the intent, falling back to GestureConstants.DEFAULT_REQUEST_CODE. It decides both
     * where onLoginSuccess goes and how the back key behaves.
     */
    protected int requestCode;

    /**
     * These extra keys are written by the static go methods and read back in initData, so both
     * sides must use the same constants.
     */
    protected static final String EXTRA_MAIN_CLASS_NAME = "mainClassName";
    protected static final String EXTRA_REQUEST_CODE = "requestCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.getNbBar().getNbRoot().setWillNotDraw(true);
        pageControl.getNbBar().getNbRoot().setVisibility(View.GONE);
        setLayout(R.layout.frm_gesture_login_activity);
        // Hides the base page's status view, so only this layout's content is visible.
        pageControl.getStatusPage().hide();

        headImage = (ImageView) findViewById(R.id.iv_head);
        headText = (TextView) findViewById(R.id.tv_head);
        patternView = (LockPatternView) findViewById(R.id.lockPatternView);
        messageView = (TextView) findViewById(R.id.messageTv);
        forgetButton = (TextView) findViewById(R.id.forgetGestureBtn);
        changeUserButton = (TextView) findViewById(R.id.changeuserBtn);
        nameView = (TextView) findViewById(R.id.nameTv);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        // The same display name fills the name label and is also passed to HeadUtil together with
        // the head image URL.
        String name = UserSession.getInstance().getUserInfo().optString("displayname");
        nameView.setText(name);
        HeadUtil.loadHead(headImage, headText, name, UserSession.getInstance().getHeadUrl());

        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgetGesture();
            }
        });
        changeUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeUser();
            }
        });

        // initData uses patternView, messageView and rootLayout, so it must run after the
        // findViewById calls above.
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        //获取目标Activity类
        mainClassName = getIntent().getStringExtra(EXTRA_MAIN_CLASS_NAME);
        // An intent started without this extra, as go(Context) does, gets the default code. That
        // default also enables the back-to-home behavior in onKeyDown.
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, GestureConstants.DEFAULT_REQUEST_CODE);
        gestureStore = GestureStore.getInstance(this);
        // The stored pattern is read once here, so a change made to the store while this screen is
        // open is not seen by verifyPattern.
        savedPattern = gestureStore
                .getString(GesturePasswordHelper.getGestureKey());
        // 设置手势绘制监听
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);
        // 状态设置为默认状态。
        updateStatus(Status.DEFAULT);
        // 添加剩余的尝试次数
        setRemainingAttempts(5);

        // Called from initData once per onCreate. It adds to the existing top padding, so each
        // further call would push the content down by another status bar height.
        applyStatusBarPadding();
    }

    /**
     * 为沉浸式状态栏手机添加 padding
     */
    protected void applyStatusBarPadding()
    {
        // Only when the status bar is transparent does the layout need room under the bar, so the
        // padding is added only then.
        if (pageControl.isStatusBarTransparent())
        {
            rootLayout.setPadding(
                    rootLayout.getPaddingLeft(),
                    rootLayout.getPaddingTop() + pageControl.getStatusBarHeight(),
                    rootLayout.getPaddingRight(),
                    rootLayout.getPaddingBottom());
        }
    }

    /**
     * 重新设置手势密码剩余的重新尝试次数
     */
    public void setRemainingAttempts(int remainingAttempts) {
        // Sets the counter without any bound check. verifyPattern lowers it by one on each miss.
        this.remainingAttempts = remainingAttempts;
    }

    // 手势绘制监听，绘制完成后进行手势密码的验证。
    protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Clears the previous draw, including a red error display, as soon as a new draw
            // begins.
            patternView.clearPattern();
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // Every completed draw, whatever its length, goes straight to verification.
            verifyPattern(pattern);
        }
    };

    /**
     * 比较用户输入的手势与存储的手势密码，
     * 尝试次数用完时需要重新登录。
     *
     * @param pattern 手势图案
     */
    protected void verifyPattern(List<LockPatternView.Cell> pattern) {
        // A null pattern is ignored and does not use up an attempt.
        if (pattern != null) {
            // 比较判断用户手势密码
            boolean isMatch = GesturePasswordHelper
                    .checkPattern(pattern, savedPattern);
            if (isMatch) {
                // 手势密码正确，进入登录
                updateStatus(Status.CORRECT);
            } else {
                // Starting from 5, misses one to four show ERROR with 4, 3, 2 and 1 left. The
                // fifth miss brings the count to 0 and shows the relogin dialog instead of the
                // error text.
                remainingAttempts--;
                if (remainingAttempts <= 0) {
                    DialogUtil.showAlert(getContext(),
                            getResources().getString(R.string.prompt),
                            getString(R.string.gesture_error_relogin), false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Confirming the dialog is the only action on it, and it goes
                                    // to a new login.
                                    AppContext.getInstance().reLogin(getContext());
                                }
                            });
                } else {
                    // remainingAttempts has already been lowered, so the message shows the count
                    // after this miss.
                    updateStatus(Status.ERROR);
                }
            }
        }
    }

    /**
     * 更新状态
     *
     * @param status 状态
     */
    protected void updateStatus(Status status) {
        // The color is set for every status. For ERROR, showErrorMessage sets the same color again
        // along with the formatted text.
        messageView.setTextColor(getResources().getColor(status.colorId));
        switch (status) {
            case DEFAULT:
                messageView.setText(status.strId);
                patternView.setPattern(DisplayMode.DEFAULT);
                break;
            case ERROR:
                // getString formats the ERROR string resource with the current remaining attempt
                // count.
                showErrorMessage(getString(status.strId,
                        Integer.valueOf(remainingAttempts)));
                break;
            case CORRECT:
                messageView.setText(status.strId);
                // The success text is set first, but onLoginSuccess finishes the activity right
                // away.
                onLoginSuccess();
                break;
        }
    }

    /**
     * 显示错误信息
     */
    protected void showErrorMessage(String message) {
        messageView
                .setTextColor(getResources().getColor(Status.ERROR.colorId));
        messageView.setText(message);
        patternView.setPattern(DisplayMode.ERROR);
    }

    /**
     * 手势密码登录成功后，跳转到主程序。
     */
    public void onLoginSuccess() {
        try {
            // The reset flow takes priority over mainClassName. With neither a reset request nor a
            // class name, the screen just finishes with RESULT_OK.
            if (requestCode == GestureConstants.REQUEST_CODE_RESET_GESTURE) {
                CreateGestureActivity.go(this, GestureConstants.REQUEST_CODE_RESET_GESTURE);
            } else if (!TextUtils.isEmpty(mainClassName)) {
                // An unknown class name is only printed. The finally block still sets RESULT_OK
                // and finishes.
                Class className = Class.forName(mainClassName);
                Intent intent = new Intent(this, className);
                startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs after either branch, and also when no branch applies, so a successful
            // verification always closes this screen.
            this.setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 手势密码切换用户登录
     */
    public void onChangeUser() {
        // Only the positive button has a listener, and it goes to a new login. The null negative
        // listener leaves the user on this screen.
        DialogUtil.showConfirmDialog(this, getString(R.string.gesture_changge_user),
                getString(R.string.gesture_confirm_changge_user),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppContext.getInstance().reLogin(getContext());
                    }
                }, null);
    }

    /**
     * 忘记手势密码，清除手势密码后重新登录
     */
    public void onForgetGesture() {
        DialogUtil.showConfirmDialog(this, getString(R.string.gesture_forget_gesture),
                getString(R.string.gesture_relogin),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the helper's gesture state and removes the stored pattern before
                        // the new login, so the old gesture is no longer stored.
                        GesturePasswordHelper.clearGestureState();
                        gestureStore.remove(GesturePasswordHelper.getGestureKey());
                        // 重新登录
                        AppContext.getInstance().reLogin(getContext());
                    }
                }, null);
    }

    /*
     * 非修改或校验手势密码进入时，按返回键将应用移至后台
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies only when the screen was not opened to verify or reset the gesture, for example
        // when it was started through go(Context).
        if (requestCode != GestureConstants.REQUEST_CODE_VERIFY_GESTURE && requestCode != GestureConstants.REQUEST_CODE_RESET_GESTURE) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Starting the home screen moves the app to the background while keeping this
                // screen in place. Returning true consumes the back key, so the screen is not
                // closed.
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launcherIntent.addCategory(Intent.CATEGORY_HOME);
                pageControl.getActivity().startActivity(launcherIntent);
                return true;
            }
        }

        // In the verify and reset flows, and for other keys, the base class handles the key as
        // usual.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启动方法，登录成功之后跳转到 mainClass 界面
     */
    public static void go(Context context, @Nullable Class mainClass) {
        // No request code extra is added, so initData uses the default code, and the screen is
        // started without a result.
        Intent intent = new Intent(context, getTargetClass());
        if (mainClass != null) {
            intent.putExtra(EXTRA_MAIN_CLASS_NAME, mainClass.getName());
        }
        context.startActivity(intent);
    }

    /**
     * 启动方法
     */
    public static void go(Context context) {
        // Starts the screen without a target class. After a successful check it only finishes.
        go(context, null);
    }

    /**
     * Works like goForResult: the request code goes both into the extra, for initData, and to
     * startActivityForResult.
     */
    public static void go(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, getTargetClass());
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动方法，带请求码
     */
    public static void goForResult(Activity context, int requestCode) {
        // The same code passed as the extra decides whether success opens gesture creation and
        // whether back goes to the home screen.
        Intent intent = new Intent(context, getTargetClass());
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 子控件如果不需要使用滑动关闭，可以重写此方法
     *
     * @return 返回false则不使用滑动关闭 返回true则使用
     */
    @Override
    protected boolean enableSlidClose() {
        // Turns off swipe-to-close, so the screen cannot be swiped away without entering a
        // gesture.
        return false;
    }

    /**
     * Reads the class name from the string resource "proxy_gesture_login_activity" and loads it.
     * Any exception is printed and falls back to GestureLoginActivity.
     */
    public static Class<? extends GestureLoginActivity> getTargetClass()
    {
        Class clazz = GestureLoginActivity.class;
        try
        {
            int resId = ResManager
                    .getStringInt("proxy_gesture_login_activity");
            clazz = Class.forName(AppContext.getInstance().getString(resId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return clazz;
    }
}
