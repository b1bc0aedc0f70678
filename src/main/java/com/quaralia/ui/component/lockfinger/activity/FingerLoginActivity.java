/*
 * Unlocks the app with a fingerprint. Each onResume checks for fingerprint hardware and enrolled
 * fingerprints and shows a message; when both exist it starts authentication with a new
 * CancellationSignal, which onPause cancels. A match runs onLoginSuccess, which opens the class
 * named in the intent, if any, and finishes with RESULT_OK. The password button leads to login
 * instead, and back sends the user to the home screen.
 */
package com.quaralia.ui.component.lockfinger.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * 指纹解锁界面。没有指纹硬件或未录入指纹时给出提示，可改用密码重新登录。
 */
public class FingerLoginActivity extends FrmBaseActivity {
    protected static final String EXTRA_MAIN_CLASS_NAME = "mainClassName";

    protected TextView messageView;
    protected TextView passwordButton;
    protected FingerprintManagerCompat fingerprintManager;
    protected CancellationSignal cancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The nav bar is hidden before the layout is set, so this page shows none.
        pageControl.getNbBar().getNbRoot().setVisibility(View.GONE);
        setLayout(R.layout.frm_finger_login_activity);
        messageView = (TextView) findViewById(R.id.messageTv);
        passwordButton = (TextView) findViewById(R.id.passwordBtn);
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 改用密码：回到登录界面
                AppContext.getInstance().reLogin(getContext());
            }
        });
        fingerprintManager = FingerprintManagerCompat.from(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The checks run on every resume, so a finger enrolled while the app was away is picked up
        // on return.
        if (!fingerprintManager.isHardwareDetected()) {
            showMessage(R.string.finger_no_hardware, R.color.red_warning);
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            showMessage(R.string.finger_no_enrolled, R.color.red_warning);
        } else {
            showMessage(R.string.finger_default, R.color.text_blue);
            cancellationSignal = new CancellationSignal();
            // No crypto object, flags 0 and no handler; results arrive at callback.
            fingerprintManager.authenticate(null, 0, cancellationSignal, callback, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling on pause and clearing the field stops listening while the page is away; the
        // next onResume starts a fresh request.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Both arguments are resource ids: a string and a colour.
     */
    protected void showMessage(int strId, int colorId) {
        messageView.setTextColor(getResources().getColor(colorId));
        messageView.setText(strId);
    }

    protected FingerprintManagerCompat.AuthenticationCallback callback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            onLoginSuccess();
        }

        @Override
        public void onAuthenticationFailed() {
            // A finger that did not match; the request stays active, so the user can try again.
            showMessage(R.string.finger_error, R.color.red_warning);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // 出错（如多次失败被锁定）后不再监听，只能改用密码
            messageView.setTextColor(getResources().getColor(R.color.red_warning));
            // errString is the platform's own message, shown as it is.
            messageView.setText(errString);
        }
    };

    /**
     * 解锁成功，打开 mainClassName 指定的界面（若有）。
     */
    public void onLoginSuccess() {
        String mainClassName = getIntent().getStringExtra(EXTRA_MAIN_CLASS_NAME);
        try {
            if (!TextUtils.isEmpty(mainClassName)) {
                // With no class name nothing is opened and the page only closes.
                startActivity(new Intent(this, Class.forName(mainClassName)));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // finally runs on every path, so the page reports RESULT_OK and closes even when the
            // class is not found.
            setResult(RESULT_OK);
            finish();
        }
    }

    /*
     * 解锁界面挡在应用入口，返回键将应用移至后台
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so this page is not finished by back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    /**
     * 启动方法，解锁成功之后跳转到 mainClass 界面
     */
    public static void go(Context context, @Nullable Class mainClass) {
        Intent intent = new Intent(context, FingerLoginActivity.class);
        if (mainClass != null) {
            // The class is stored by name and loaded again with Class.forName in onLoginSuccess.
            intent.putExtra(EXTRA_MAIN_CLASS_NAME, mainClass.getName());
        }
        context.startActivity(intent);
    }

    public static void go(Context context) {
        // With no target class a successful unlock only closes this page.
        go(context, null);
    }
}
