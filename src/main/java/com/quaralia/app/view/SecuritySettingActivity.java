/*
 * Shows the account security page: the login id, a change-password row, and optional rows for the
 * gesture lock, fingerprint lock and face login. The presenter sets the visibility and switch
 * states of the optional rows through the MenuView callbacks. Clicks go to the presenter, with the
 * current switch state where a switch is involved, and only RESULT_OK activity results are passed
 * back to it. The optional rows are looked up lazily, the first time the presenter asks to show
 * each one.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.MenuContract;
import com.quaralia.app.presenter2.SecuritySettingPresenter;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;

import org.json.JSONObject;

public class SecuritySettingActivity extends FrmBaseActivity implements View.OnClickListener, MenuContract.MenuView {

    private RelativeLayout pwdLayout;
    private LinearLayout lockFingerLayout, faceLoginLayout;
    private SwitchButton lockPatternSwitch, lockFingerSwitch, faceLoginSwitch;
    private RelativeLayout resetPatternLayout;
    /**
     * Each stays null until the matching show method runs. onClick compares by identity, so a row
     * that was never shown can never match a click.
     */
    private View lockPatternButton, lockFingerButton, faceLoginButton;
    private MenuContract.MenuPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_securityset_activity);
        initView();
        // Created after the layout is set, so any show callback the presenter makes from start()
        // finds inflated views.
        presenter = new SecuritySettingPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.set_account_save));
        // optString returns a default instead of throwing when the key is absent.
        JSONObject fieldObj = UserSession.getInstance().getUserInfo();
        String loginid = fieldObj.optString("loginid");
        TextView tvLoginid = (TextView) findViewById(R.id.tv_loginid);
        tvLoginid.setText(loginid);

        // 修改密码
        pwdLayout = (RelativeLayout) findViewById(R.id.rl_pwd);
        pwdLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == pwdLayout) {
            presenter.loadMenu();
        } else if (view == resetPatternLayout) {
            presenter.onMenuClose();
        } else if (view == lockPatternButton) {
            // The switch's checked state is read at click time and passed along, and the same
            // holds for the face login switch below.
            presenter.setMenuEnabled(lockPatternSwitch.isChecked());
        } else if (view == lockFingerButton) {
            presenter.onMenuOpen();
        } else if (view == faceLoginButton) {
            presenter.setMenuVisible(faceLoginSwitch.isChecked());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results stop here, so the presenter only sees RESULT_OK results,
        // keyed by request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        presenter.onMenuResult(requestCode, data);
    }

    @Override
    public void showMenu(boolean checked) {
        // The face login row's views are looked up once. The row is made visible and its switch
        // synced on every call.
        if (faceLoginLayout == null) {
            faceLoginButton = findViewById(R.id.tb_facelogin_btn);
            faceLoginLayout = (LinearLayout) findViewById(R.id.ll_facelogin);
            faceLoginSwitch = (SwitchButton) findViewById(R.id.tb_facelogin);
        }
        faceLoginLayout.setVisibility(View.VISIBLE);
        faceLoginButton.setOnClickListener(this);
        faceLoginSwitch.setChecked(checked);
    }

    @Override
    public void showMenuIcon(boolean checked) {
        // Same lazy lookup for the fingerprint row, with the listener attached again on each call.
        if (lockFingerLayout == null) {
            lockFingerButton = findViewById(R.id.tb_lockfinger_btn);
            lockFingerLayout = (LinearLayout) findViewById(R.id.ll_lockfinger);
            lockFingerSwitch = (SwitchButton) findViewById(R.id.tb_lockfinger);
        }
        lockFingerLayout.setVisibility(View.VISIBLE);
        lockFingerButton.setOnClickListener(this);
        lockFingerSwitch.setChecked(checked);
    }

    @Override
    public void showMenuBadge(boolean checked) {
        // Unlike the other two rows, click listeners here are attached only on the first lookup.
        // The reset row is shown only while the gesture switch is on, so showMenuBadge(false)
        // hides it.
        if (resetPatternLayout == null) {
            lockPatternButton = findViewById(R.id.tb_lockpattern_btn);
            resetPatternLayout = (RelativeLayout) findViewById(R.id.rl_resetlockpattern);
            lockPatternSwitch = (SwitchButton) findViewById(R.id.tb_lockpattern);

            lockPatternButton.setOnClickListener(this);
            resetPatternLayout.setOnClickListener(this);
        }
        lockPatternSwitch.setChecked(checked);
        resetPatternLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is null only if onCreate did not reach its creation.
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Starts the page with a plain intent and no extras.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, SecuritySettingActivity.class);
        context.startActivity(intent);
    }

}
