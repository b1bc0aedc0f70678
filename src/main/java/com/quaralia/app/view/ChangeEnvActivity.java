/*
 * Edits the platform URL, app key, platform type and security type. showLoginInfo fills the four
 * fields, and onEnvChanged and showMessage report the outcome of a submit. The save button and the
 * back-confirm dialog both pass the four field values to the presenter's submitLogin. The nav-bar
 * restore button asks for confirmation before calling the presenter's login. Back and nav-back ask
 * whether to submit whenever validateLogin accepts the current values.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.AuthContract;
import com.quaralia.app.presenter2.EnvPresenter;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.NbTextView;
import com.quaralia.ui.widget.dialog.DialogUtil;

public class ChangeEnvActivity extends FrmBaseActivity implements AuthContract.AuthView {
    @BindView(R.id.et_platform_url)
    EditText etPlatformUrl;
    @BindView(R.id.et_appkey)
    EditText etAppkey;
    @BindView(R.id.et_security_type)
    EditText etSecurityType;
    @BindView(R.id.et_platform_type)
    EditText etPlatformType;

    private AuthContract.AuthPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_change_env);
        setTitle(getString(R.string.change_env_title));
        initView();

        // Every handler below uses presenter, so it is created here before any click or back press
        // can reach it.
        presenter = new EnvPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView() {
        // The first right-hand nav-bar text becomes the restore button, which onNbRight handles as
        // index 0.
        NbTextView nbRight = getNbViewHolder().nbRightTexts[0];
        nbRight.setText(R.string.module_recover);
        nbRight.setVisibility(View.VISIBLE);
    }


    @Override
    public void onNbRight(View v, int index) {
        super.onNbRight(v, index);

        if (index == 0) {
            // Cancel has no listener, so only confirming reaches presenter.login().
            DialogUtil.showConfirmDialog(this,
                    getString(R.string.prompt),
                    getString(R.string.change_env_reset_tip),
                    true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.login();
                        }
                    },
                    null);
        }
    }

    @OnClick(R.id.btn_save)
    public void saveEnv() {
        // The argument order is URL, app key, platform type, security type, which differs from the
        // order the fields are declared in.
        presenter.submitLogin(
                etPlatformUrl.getText().toString(),
                etAppkey.getText().toString(),
                etPlatformType.getText().toString(),
                etSecurityType.getText().toString());
    }

    @Override
    public void showLoginInfo(String platformUrl, String appKey, String platformType, String securityType) {
        etPlatformUrl.setText(platformUrl);
        etAppkey.setText(appKey);
        etPlatformType.setText(platformType);
        etSecurityType.setText(securityType);
    }

    @Override
    public void onNbBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Read once into finals so the dialog's submit button sends exactly the values that were
        // checked.
        final String platformUrl = etPlatformUrl.getText().toString();
        final String appKey = etAppkey.getText().toString();
        final String platformType = etPlatformType.getText().toString();
        final String securityType = etSecurityType.getText().toString();

        // Values that pass validateLogin bring up a choice between submitting them and leaving
        // without saving; otherwise the screen closes at once.
        if (presenter.validateLogin(platformUrl, appKey, platformType, securityType)) {
            DialogUtil.showConfirmDialog(this,
                    getString(R.string.prompt),
                    getString(R.string.change_env_changed_tip),
                    true,
                    getString(R.string.change_env_change_str),
                    getString(R.string.change_env_exit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.submitLogin(platformUrl, appKey, platformType, securityType);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    public void onEnvChanged() {
        hideLoading();

        ToastUtil.show(getString(R.string.change_env_success));
        finish();
    }

    @Override
    public void showMessage(@Nullable String msg) {
        hideLoading();

        // A null or empty message falls back to the generic failure text. The first listener
        // closes the screen. The second button has none, so the user stays to edit again.
        DialogUtil.showConfirmDialog(this,
                getString(R.string.prompt),
                TextUtils.isEmpty(msg) ? getString(R.string.change_env_failed) : msg,
                true,
                getString(R.string.change_env_back_login),
                getString(R.string.change_env_rechange),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                },
                null);
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, ChangeEnvActivity.class);
        context.startActivity(intent);
    }
}
