/*
 * Lets the user switch the incoming-call feature on or off and start an organization sync. The
 * switch state is stored in CacheStore under the coming-call key as "1" or "0" and mirrored in
 * overlayEnabled. Turning the switch on goes through checkOverlayPermission, which may open the
 * system overlay settings; onActivityResult with request code 0 then completes the switch-on or
 * turns the switch back off. The row click toggles the switch only after a sync time is shown and
 * phone permissions are granted. A confirmed sync goes through PluginBridge, and on success the
 * last sync time is re-read from CacheStore into tvSynTime.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.util.AppConstants;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.config.ConfigKeys;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.DateUtils;
import com.quaralia.core.util.permission.PermissionUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ComingCallSettingActivity extends FrmBaseActivity implements PageControl {

    /**
     * In-memory copy of the cached coming-call flag. The switch listener returns early when the
     * new state equals this value, so setting the switch back to the stored state writes nothing.
     */
    private boolean overlayEnabled;

    @BindView(R.id.tb)
    SwitchButton tbOpenFile;
    @BindView(R.id.tv_syn_time)
    TextView tvSynTime;

    /**
     * Last organization sync time, normalized to DateUtils.DEFAULT_PATTERN and shown in tvSynTime.
     * clickSwtich treats an empty label as a sign that no sync has happened yet.
     */
    private String lastSynTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_comingcallset_activity);
        initView();
    }


    @Override
    public void initView() {
        setTitle(getString(R.string.coming_call_title));
        // The feature counts as enabled only when the cached value is exactly "1"; a missing value
        // or "0" leaves the switch off.
        overlayEnabled = TextUtils.equals("1", CacheStore.getValue(ConfigKeys.getComingCallKey()));
        tbOpenFile.setChecked(overlayEnabled);
        // The listener is attached after the initial setChecked, so restoring the cached state
        // does not reach it.
        tbOpenFile.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                if (isChecked == overlayEnabled) {
                    return;
                }
                // Turning on is persisted only if overlay permission is already granted. Otherwise
                // checkOverlayPermission opens the settings screen and onActivityResult finishes
                // the job; until then the switch shows on while overlayEnabled is still false.
                if (isChecked) {
                    if (checkOverlayPermission()) {
                        overlayEnabled = true;
                        CacheStore.put(ConfigKeys.getComingCallKey(), "1");
                    }
                } else {
                    // Turning off needs no permission, so it is written to the cache at once.
                    overlayEnabled = false;
                    CacheStore.put(ConfigKeys.getComingCallKey(), "0");
                }
            }
        });
        //最后同步时间
        String paramValue = CacheStore.getValue("key_lastSynTime");
        // The cached value is parsed and formatted with the same DEFAULT_PATTERN, so the label
        // keeps that layout. An empty or missing value leaves the label blank, which clickSwtich
        // reads as never synced.
        if (!TextUtils.isEmpty(paramValue)) {
            lastSynTime = DateUtils.format(DateUtils.parse(paramValue, DateUtils.DEFAULT_PATTERN), DateUtils.DEFAULT_PATTERN);
            tvSynTime.setText(lastSynTime);
        }

    }

    @OnClick(R.id.tb_btn)
    public void clickSwtich() {
        // An empty sync-time label means no sync has been recorded, so the user is told to sync
        // before the switch can be toggled.
        if (TextUtils.isEmpty(tvSynTime.getText().toString())) {
            toast(getString(R.string.coming_call_no_syn));
        } else {
            // With phone permissions granted, the click flips the switch, which runs the
            // checked-change listener set in initView. Without them, only a permission request is
            // made and the switch stays as it is.
            if (PermissionUtil.hasPermissions(pageControl.getContext(), PermissionUtil.PHONE_PERMISSIONS)) {
                tbOpenFile.setChecked(!tbOpenFile.isChecked());
            } else {
                PermissionUtil.requestPermissions(pageControl.getContext(), PermissionUtil.PHONE_PERMISSIONS,
                        PermissionUtil.REQUEST_CODE_PHONE);
            }
        }
    }

    @OnClick(R.id.rl_syn_org)
    public void synOrg() {
        DialogUtil.showConfirmDialog(pageControl.getContext(),
                pageControl.getContext().getString(R.string.prompt), pageControl.getContext().getString(R.string.org_syn_now),
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading indicator shown here is hidden in both onFailure and
                        // handleResponse.
                        showLoading(getString(R.string.org_issyning));
                        Map<String, String> params = new HashMap<>();
                        // Asks the contact provider's serverOperation to run synOrganization with
                        // issynall set to "1".
                        params.put("method", "synOrganization");
                        params.put("issynall", "1");
                        PluginBridge.getInstance().invoke(pageControl
                                .getContext(), "contact.provider.serverOperation", params, new ResponseCallback() {
                            @Override
                            public void onResponse(Object obj) {
                                // The response is cast to JsonObject, but handleResponse does not
                                // read its contents.
                                handleResponse((JsonObject) obj);
                            }

                            @Override
                            public void onFailure(int statusCode, @Nullable String msg,
                                                  @Nullable JsonObject jsonObject) {
                                hideLoading();
                                // Falls back to the generic failure text when the server message
                                // is null or empty.
                                toast(TextUtils.isEmpty(msg) ? getString(R.string.org_syn_fail) : msg);
                            }

                            public void handleResponse(JsonObject jsonObject) {
                                hideLoading();
                                toast(getString(R.string.org_syn_success));
                                // The new sync time is read back from CacheStore under
                                // key_lastSynTime rather than taken from the response.
                                String datetime = CacheStore.getValue("key_lastSynTime");
                                lastSynTime = DateUtils.format(DateUtils.parse(datetime, DateUtils.DEFAULT_PATTERN), DateUtils.DEFAULT_PATTERN);
                                tvSynTime.setText(lastSynTime);
                            }
                        });

                    }
                }, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in checkOverlayPermission. On API
        // 23 and up, a granted overlay permission completes the pending switch-on; otherwise the
        // switch is set back to off. Below API 23 nothing happens here, because
        // checkOverlayPermission returns true directly.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    overlayEnabled = true;
                    CacheStore.put(ConfigKeys.getComingCallKey(), "1");
                } else {
                    tbOpenFile.setChecked(false);
                }
            }
        }
    }


    /**
     * 悬浮窗权限检查，若无悬浮窗权限则打开设置页面进行授权，未授权返回false，已授权返回true
     * 需要 权限： 获取通话记录权限CALL_LOG，悬浮窗权限SYSTEM_ALERT_WINDOW
     */
    public boolean checkOverlayPermission() {

        //获取通话记录权限
        if (!PermissionUtil.hasPermissions(getContext(), AppConstants.CALL_LOG_PERMISSIONS)) {
            // The call-log request is sent without waiting for its result. The method then decides
            // only on overlay permission, so its return value does not reflect call-log access.
            PermissionUtil.requestPermissions(getContext(), AppConstants.CALL_LOG_PERMISSIONS, AppConstants.REQUEST_CODE_OPEN);
        }

        // Before API 23, overlay permission is granted at install time, so true is returned
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                return true;
            } else {
                toast(getString(R.string.coming_call_permission));
                // Request code 0 ties the return from the overlay settings screen to
                // onActivityResult.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 0);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Starts the screen with no extras; everything it shows comes from CacheStore.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, ComingCallSettingActivity.class);
        context.startActivity(intent);
    }
}
