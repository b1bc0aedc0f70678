/*
 * Lets the user confirm a device with a code. The confirm button sends the trimmed code through
 * AppRequests.addReliableDevice. On success it passes the login id and password from the launch
 * intent to LoginPresenterImpl.saveConfig. The presenter answers through the ConfigView methods
 * here: showConfigLoading marks the session logged in and opens the main page, while hideConfig
 * and showConfigError toast a failure. A loading indicator spans the chain, and each of those
 * three callbacks hides it.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.api.AppRequests;
import com.quaralia.app.contract.ConfigContract;
import com.quaralia.app.oa.todo.LoginPage;
import com.quaralia.app.presenter2.LoginPresenterImpl;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

/**
 * 设备验证：the login stopped at checkuser code 1010 (this device is not a trusted one). The user
 * enters the verification code, the device is added as trusted, and the login runs again with the
 * account and password it was opened with.
 */
public class DeviceCheckActivity extends FrmBaseActivity implements ConfigContract.ConfigView {

    private EditText etCode;
    private ConfigContract.ConfigPresenter presenter;

    /**
     * The login id and password travel as extras, so the repeated login can reuse them without
     * asking again.
     */
    public static void goDeviceCheck(Activity activity, String loginId, String pwd) {
        Intent intent = new Intent(activity, DeviceCheckActivity.class);
        intent.putExtra("loginid", loginId);
        intent.putExtra("pwd", pwd);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_devicecheck_activity);
        setTitle(getString(R.string.device_check_title));
        initView();
        // The presenter is created after initView, but taps are only handled once onCreate has
        // returned, so presenter is set by then.
        presenter = new LoginPresenterImpl(pageControl, this);
    }

    @Override
    public void initView() {
        etCode = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDevice();
            }
        });
    }

    private void addDevice() {
        showLoading();
        // The request goes through the default retry transformer before the observer sees success
        // or error.
        AppRequests.addReliableDevice(etCode.getText().toString().trim())
                .compose(RetryTransformers.defaultTransformer())
                .subscribe(new SimpleObserver<JsonObject>() {
                    @Override
                    protected void onSuccess(JsonObject data) {
                        // The third argument is null here; the login is repeated with the id and
                        // password from the launch intent.
                        presenter.saveConfig(getIntent().getStringExtra("loginid"), getIntent().getStringExtra("pwd"), null);
                    }

                    @Override
                    protected void onError(int code, String msg, JsonObject data) {
                        showConfigError(msg);
                    }
                });
    }

    @Override
    public void showConfigName(String text) {
    }

    /**
     * The device still did not pass the check.
     */
    @Override
    public void hideConfig() {
        showConfigError(getString(R.string.device_check_fail));
    }

    @Override
    public void showConfigLoading() {
        hideLoading();
        // The session is flagged as logged in before switching to the main page.
        UserSession.getInstance().setLogin(true);
        LoginPage.goToMain(pageControl, true);
    }

    @Override
    public void showConfigError(String msg) {
        hideLoading();
        // An empty message falls back to the generic login-failed text.
        toast(TextUtils.isEmpty(msg) ? getString(R.string.login_fail) : msg);
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }
}
