package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.app.oa.view.OA_ShareActivity;
import com.quaralia.app.util.AppConstants;
import com.quaralia.app.util.PageOpener;
import com.quaralia.app.util.UpdateChecker;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.BadgeView;
import com.google.gson.JsonObject;

import java.util.Calendar;

public class AboutActivity extends FrmBaseActivity {
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_tips)
    BadgeView tvBadge;
    @BindView(R.id.tv_noupdate)
    TextView tvNoupdate;
    @BindView(R.id.tv_provision)
    TextView tvProvision;
    @BindView(R.id.rl_updateLogs)
    RelativeLayout rlUpdateLogs;
    @BindView(R.id.llCopyright)
    LinearLayout llCopyright;
    @BindView(R.id.tv_copyright)
    TextView tvCopyright;

    private UpdateChecker updateChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.wpl_about_activity);
        setTitle(getString(R.string.about_title));
        tvVersion.setText("V1.0.1");
        tvProvision.setText(buildProvisionText());

        // Stays hidden until an update check reports a new version.
        tvBadge.hide();

        requestUpdate(true);
        //版权
        if (getResources().getString(R.string.app_hideepoint).equals(com.quaralia.app.oa.todo.AppConstants.FLAG_OFF)) {
            String copyright = String.format(getString(R.string.about_copyright), String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
            tvCopyright.setText(copyright);
            llCopyright.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.rl_update)
    public void checkUpdate() {
        requestUpdate(false);
    }

    @OnClick(R.id.rl_share)
    public void goShare() {
        startActivity(new Intent(this, OA_ShareActivity.class));
    }

    @OnClick(R.id.rl_updateLogs)
    public void goShowUpdateLogs() {
        String url =  AppConstants.getVersionUpdateUrl();
        PageOpener pageOpener = new PageOpener(pageControl);
        pageOpener.openPage(url, false);
    }

    @OnClick(R.id.rl_privacy)
    public void goPrivacy() {
        // A cached privacy_url wins. When it is missing or empty, the bundled asset page opens
        // instead.
        String url = TextUtils.isEmpty(CacheStore.getValue("privacy_url"))?"file:///android_asset/privacy_clause.html":CacheStore.getValue("privacy_url");
        PageOpener pageOpener = new PageOpener(pageControl);
        pageOpener.openPage(url, false);
    }

    @OnClick(R.id.rl_service)
    public void goService() {
        String url = TextUtils.isEmpty(CacheStore.getValue("service_url"))?"file:///android_asset/service_agreement.html":CacheStore.getValue("service_url");
        PageOpener pageOpener = new PageOpener(pageControl);
        pageOpener.openPage(url, false);
    }

    /**
     * Replaces each %name% in the provision text with the string resource of that name.
     */
    private String buildProvisionText() {
        String content = getString(R.string.about_provision);
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // Example: "Read %app_name% terms" looks up the string named app_name and puts its text in
        // place of the whole token, both marks included. A name with no resource (id 0) becomes an
        // empty string. The search restarts from the front after each replacement. A lone % with
        // no partner ends the loop and stays in the text, and an exception returns the text as
        // replaced so far.
        StringBuilder builder = new StringBuilder(content);
        try {
            int indexOfStart = builder.indexOf("%");
            int indexOfEnd = builder.indexOf("%", indexOfStart + 1);

            while (indexOfStart > -1 && indexOfEnd > indexOfStart) {
                int id = ResManager.getStringInt(builder.substring(indexOfStart + 1, indexOfEnd));
                String str = id == 0 ? "" : getString(id);

                builder.replace(indexOfStart, indexOfEnd + 1, str);

                indexOfStart = builder.indexOf("%");
                indexOfEnd = builder.indexOf("%", indexOfStart + 1);
            }
        } catch (Exception ex) {
        }

        return builder.toString();
    }

    private void requestUpdate(final boolean quiet) {
        // The checker is built once and reused across taps, with forced checks and a progress
        // display.
        if (pageControl != null && updateChecker == null) {
            updateChecker = new UpdateChecker(pageControl);
            updateChecker.setForceCheck(true);
            updateChecker.setShowProgress(true);
        }

        // Set again on every call, so only a user-triggered check reports that no update exists.
        updateChecker.setShowNoUpdate(!quiet);
        // A check already in flight is not restarted, so repeated taps during one check are
        // ignored.
        if (!updateChecker.isChecking()) {

            if (!quiet) {
                showLoading(getString(R.string.about_checkupdate));
            }
            updateChecker.checkUpdateWithCallback(new ResponseCallback<UpdateBean>() {
                @Override
                public void onResponse(final UpdateBean updateBean) {
                    hideLoading();

                    // The screen may have been destroyed while the request ran, and onDestroy
                    // nulls the checker.
                    if (updateChecker == null) {
                        return;
                    }

                    if (updateChecker.hasNewVersion()) {
                        tvBadge.setVisibility(View.VISIBLE);
                        tvNoupdate.setVisibility(View.GONE);
                    } else {
                        tvBadge.setVisibility(View.GONE);
                        tvNoupdate.setVisibility(View.VISIBLE);
                    }

                    // Only a tapped check shows the update dialog; the check on open only sets the
                    // badge or the label.
                    if (!quiet) {
                        updateChecker.showUpdateDialog();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                    // pageControl is null after onDestroy, so a failure that arrives late shows
                    // nothing.
                    if (pageControl != null) {
                        hideLoading();
                        pageControl.toast(errorMsg);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (updateChecker != null) {
            updateChecker.release();
            updateChecker = null;
        }

        if (pageControl != null) {
            pageControl = null;
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
}
