/*
 * Lets the signed-in user change their password, and in forced mode keeps them on this screen
 * until the change succeeds. The page is opened through go, which puts the force flag in the
 * intent; onCreate builds the navigation bar in initView and then applies the flag in
 * checkForceModify. Tapping the right-hand save button checks the three fields, tests the new
 * password against the policy value stored in the session's user info, and sends the change
 * request. Success and an account-lock failure both show a non-cancelable dialog, clear the stored
 * login and send the user to log in again.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.api.UserRequests;
import com.quaralia.app.util.AppConstants;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.MessageDialog;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ChangePwdActivity extends FrmBaseActivity implements PageControl {

    public static final String EXTRA_IS_FORCE_MODIFY_PWD = "is_force_modify_pwd";
    @BindView(R.id.et_oldpwd)
    EditText etOldPwd;
    @BindView(R.id.et_newpwd)
    EditText etNewPwd;
    @BindView(R.id.et_confirmnewpwd)
    EditText etConfirmNewPwd;

    private boolean forceModifyPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_changedpwd_activity);
        setTitle(getString(R.string.pwd_change_title));
        // initView must run before checkForceModify: initView makes the left cancel button
        // visible, and checkForceModify hides it again in forced mode, so swapping the two would
        // leave cancel showing on a forced change.
        initView();
        checkForceModify();
    }

    @Override
    public void initView() {
        // Replaces the usual back arrow with a text cancel button on the left and a save button in
        // the first right-hand text slot; tapping save reaches onNbRight.
        pageControl.getNbBar().hideNbBack();
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);
        getNbViewHolder().nbRightTexts[0].setText(getString(R.string.save));
        getNbViewHolder().nbRightTexts[0].setVisibility(View.VISIBLE);
    }

    public void checkForceModify() {
        // 是否是强制修改
        forceModifyPwd = getIntent().getBooleanExtra(EXTRA_IS_FORCE_MODIFY_PWD, false);
        if (forceModifyPwd) {
            // Forced mode blocks each way out that the page offers: swipe-back here, the hidden
            // left button, and the guarded onNbLeft and onBackPressed below.
            pageControl.setSwipeBackEnable(false);
            // 隐藏导航栏左侧按钮
            getNbViewHolder().nbLeft.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean enableSlidClose() {
        // Mirrors the force flag, so slide-to-close is off exactly when the change is forced.
        return !forceModifyPwd;
    }

    @Override
    public void setScreenShotEnable() {
        // FLAG_SECURE stops the window's contents from being captured in screenshots or screen
        // recordings, so typed passwords do not appear in them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onNbLeft(View v) {
        // The base handler always runs; only the finish is skipped when the change is forced.
        super.onNbLeft(v);
        // 不是强制修改
        // 点击导航栏返回，关闭界面
        if (!forceModifyPwd) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 不是强制修改
        if (!forceModifyPwd) {
            // When the change is forced, the back press is swallowed entirely, so the page cannot
            // be left without a successful change.
            super.onBackPressed();
        }
    }

    @Override
    public void onNbRight(View v, int index) {
        super.onNbRight(v, index);

        // Values are trimmed, so surrounding spaces are neither counted by the checks nor sent to
        // the server.
        String oldPwd = etOldPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        String confirmPwd = etConfirmNewPwd.getText().toString().trim();
        // Checks run in a fixed order and stop at the first problem: empty old, empty new, empty
        // confirm, new differing from confirm, new equal to old, then the policy in
        // isPasswordValid. Each empty-field case moves focus to that field and puts the cursor at
        // its end.
        if (TextUtils.isEmpty(oldPwd)) {
            toast(getString(R.string.pwd_input_old));
            etOldPwd.requestFocus();
            etOldPwd.setSelection(etOldPwd.getText().length());
        } else if (TextUtils.isEmpty(newPwd)) {
            toast(getString(R.string.pwd_input_new));
            etNewPwd.requestFocus();
            etNewPwd.setSelection(etNewPwd.getText().length());
        } else if (TextUtils.isEmpty(confirmPwd)) {
            toast(getString(R.string.pwd_confirm_new));
            etConfirmNewPwd.requestFocus();
            etConfirmNewPwd.setSelection(etConfirmNewPwd.getText().length());
        } else {
            if (TextUtils.equals(newPwd, confirmPwd)) {
                if (TextUtils.equals(newPwd, oldPwd)) {
                    toast(getString(R.string.pwd_same_error));
                } else {
                    // isPasswordValid shows its own toast when it fails, so nothing more is shown
                    // here when it returns false.
                    if (isPasswordValid(newPwd)) {
                        // The loading indicator is hidden again in both handleResponse and
                        // onFailure.
                        showLoading();
                        Call<ResponseBody> call
                                = UserRequests.changePassword(oldPwd, newPwd);
                        new SimpleRequest(call, new ResponseCallback() {

                            @Override
                            public void onResponse(Object data) {
                                handleResponse((JsonObject) data);
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                                hideLoading();
                                // 账号被锁定时提示重新登录
                                if (msg != null && msg.indexOf("账号已锁定") >= 0) {
                                    MessageDialog.Builder builder = new MessageDialog.Builder(getContext());
                                    builder.setCancelable(false);
                                    builder.setImage(R.mipmap.img_modify_success_pic);
                                    builder.setTitle(getString(R.string.pwd_change_locked));
                                    builder.setMessage(getString(R.string.pwd_relogin));
                                    builder.setPositiveButton(getString(R.string.pwd_change_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppContext.getInstance().reLogin(getContext());
                                        }
                                    });
                                    builder.create().show();
                                    // Login data is cleared as soon as the dialog is shown, before
                                    // the user taps anything; the tap only triggers reLogin. The
                                    // dialog cannot be cancelled, so its confirm button is the
                                    // only way on.
                                    UserSession.getInstance().clearLoginInfo();
                                } else {
                                    pageControl.toast(TextUtils.isEmpty(msg) ? getString(R.string.pwd_change_fail) : msg);
                                }
                            }

                            // Any successful response counts as a completed change; the returned
                            // data is not read.
                            public void handleResponse(JsonObject data) {
                                hideLoading();
                                MessageDialog.Builder builder = new MessageDialog.Builder(getContext());
                                builder.setCancelable(false);
                                builder.setImage(R.mipmap.img_modify_success_pic);
                                builder.setTitle(getString(R.string.pwd_change_success));
                                builder.setMessage(getString(R.string.pwd_relogin));
                                builder.setPositiveButton(getString(R.string.pwd_change_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppContext.getInstance().reLogin(getContext());
                                    }
                                });
                                builder.create().show();
                                UserSession.getInstance().clearLoginInfo();
                            }
                        }).call();
                    }
                }
            } else {
                toast(getString(R.string.pwd_notsame_error));
            }
        }
    }

    public boolean isPasswordValid(String password) {
        String temp;
        // The policy is read from the user info under COMPLEX_PASSWORD_KEY; a missing or empty
        // value is treated as "0", which means no check.
        if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString(AppConstants.COMPLEX_PASSWORD_KEY))) {
            temp = "0";
        } else {
            temp = UserSession.getInstance().getUserInfo().optString(AppConstants.COMPLEX_PASSWORD_KEY);
        }
        String res = temp;
        // 0：不校验；1：长度；2、3：字符种类数；其他：按正则校验
        switch (res) {
            // "1" requires at least 8 characters; "2" and "3" require that many of the four kinds
            // counted by getComplexityLevel. For example, under "3" the password "abcdefg1" has
            // lower case and a digit, level 2, so it fails with the toast, while "Abcdefg1"
            // reaches 3 and passes.
            case "0":
                return true;
            case "1":
                return isLongEnough(password);
            case "2":
                if (getComplexityLevel(password) < 2) {
                    ToastUtils2.show(pageControl.getContext(), "密码需要包含大小写字母、数字、特殊字符组合中的两种以上");
                    return false;
                }
                return true;

            case "3":
                if (getComplexityLevel(password) < 3) {
                    ToastUtils2.show(pageControl.getContext(), "密码需要包含大小写字母、数字、特殊字符组合中的三种以上");
                    return false;
                }
                return true;
            default:
                // Any other policy value is used as a regular expression that the whole password
                // must match; on failure the toast text comes from the "complexpasswordmsg" field
                // of the user info.
                if (password.matches(res)) {
                    return true;
                }
                ToastUtils2.show(pageControl.getContext(), UserSession.getInstance().getUserInfo().optString("complexpasswordmsg"));
                return false;
        }
    }

    public boolean isLongEnough(String password) {
        if (password.length() >= 8) {
            return true;
        }
        // Shows the toast as a side effect, so callers that only test the length, such as
        // getComplexityLevel, also show this message.
        ToastUtils2.show(pageControl.getContext(), "密码不能小于8位，请重新输入");
        return false;
    }

    public int getComplexityLevel(String password) {
        int result = 0;
        // A password shorter than 8 characters scores 0 whatever it contains, so under policy "2"
        // or "3" it shows the length toast and then the kind-count toast.
        if (!isLongEnough(password)) {
            return result;
        }

        if (password.matches(".*[0-9].*")) {
            result += 1;
        }

        if (password.matches(".*[a-z].*")) {
            result += 1;
        }

        if (password.matches(".*[A-Z].*")) {
            result += 1;
        }

        // Each of the four matches adds at most 1, so the result ranges from 0 to 4; this class
        // covers the ASCII characters from 0x21 upward that lie outside the digit and letter
        // blocks.
        if (password.matches(".*[\\x21-\\x2f\\x3a-\\x40\\x5b-\\x60\\x7B-\\x7F].*")) {
            result += 1;
        }
        return result;
    }

    public static void go(Context context) {
        // Opens the page in its normal mode, which can be dismissed.
        go(context, false);
    }

    public static void go(Context context, boolean isForce) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        // 是否强制修改密码
        intent.putExtra(EXTRA_IS_FORCE_MODIFY_PWD, isForce);
        context.startActivity(intent);
    }
}
