/*
 * Runs the startup gate: a device check, then a config load that may start an APK download and
 * checks the signing certificate, then an account request and a mobile version check. A Handler
 * joins the asynchronous steps. Message 0, three seconds after start, and message 1 both call
 * checkCanProceed, which shows one of the view's routes while the view is attached. When the
 * signature check fails, message 0 instead queues message 1 twenty seconds later, and message 1
 * then shows the failure text. Message 2 retries a failed config load after two seconds.
 * errorMessage and exitRequested carry state between callbacks, and release clears pending
 * messages and nulls view and control, which later callbacks check.
 */
package com.quaralia.app.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.app.R;
import com.quaralia.app.contract.AccountContract;
import com.quaralia.app.oa.todo.TodoManager;
import com.quaralia.app.presenter.PlatformConfigImpl;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;
import com.lahm.library.EasyProtectorLib;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StartupPresenter implements AccountContract.AccountPresenter {

    private AccountContract.AccountModel model;
    private AccountContract.AccountView  view;
    private ActivityControl              control;
    /**
     * Set once a failure is shown by timeout or signature mismatch. It blocks the config retry in
     * loadConfig's failure branch.
     */
    private boolean                      exitRequested = false;
    private String                       apkUrl        = "";
    /**
     * Last failure text from loadConfig or checkHash. Message 1 falls back to the init_exit string
     * when it is empty.
     */
    private String                       errorMessage;
    /**
     * When start sets this, the 3-second message 0 is not queued, so routing waits for
     * checkMobileVersion to send message 1.
     */
    private boolean                      needUpdate    = false;
    /**
     * The no-argument Handler constructor binds to the looper of the thread creating the
     * presenter, and all three message kinds run there.
     */
    private Handler                      handler       = new Handler() {
                                               @Override
                                               public void handleMessage(Message msg) {
                                                   super.handleMessage(msg);
                                                   if (msg.what == 0) {
                                                       // Short-circuit: when checkHash fails,
                                                       // checkCanProceed is not called. Otherwise
                                                       // checkCanProceed routes the view and returns false,
                                                       // so message 1 is queued only after a hash failure
                                                       // or once the view is gone.
                                                       if (!checkHash() || checkCanProceed()) {
                                                           handler.sendEmptyMessageDelayed(1, 20000);
                                                       }
                                                   }
                                                   else if (msg.what == 1) {
                                                       // Uses the same test as message 0. Reaching the body
                                                       // with a failed hash shows errorMessage, or
                                                       // init_exit when errorMessage is empty.
                                                       if (!checkHash() || checkCanProceed()) {
                                                           // 20秒后认定初始化失败，停止校验。
                                                           exitRequested = true;
                                                           if (view != null && control != null) {
                                                               view.showFailure(
                                                                       TextUtils.isEmpty(errorMessage) ? control.getContext()
                                                                               .getString(R.string.init_exit)
                                                                               : errorMessage);
                                                           }
                                                       }
                                                   }
                                                   else if (msg.what == 2) {
                                                       // control is null after release, so the retry is
                                                       // dropped.
                                                       if (control != null) {
                                                           loadConfig();
                                                       }
                                                   }
                                               }
                                           };

    public StartupPresenter(ActivityControl control, AccountContract.AccountView view) {
        this.control = control;
        this.view = view;
        this.model = new PlatformConfigImpl(control);
    }

    @Override
    public void start() {
        // A zero resource id skips the device check. Otherwise the string must be "1", and any of
        // the emulator, root or Xposed detections then stops startup with the unsafe-device
        // message.
        int envInt = ResManager.getStringInt("app_env_check");
        if (envInt != 0 && TextUtils.equals("1", control.getContext().getString(envInt))
                && (EasyProtectorLib.checkIsRunningInEmulator(control.getContext(), null) || EasyProtectorLib.checkIsRoot()
                        || EasyProtectorLib.checkIsXposedExist())) {
            view.showFailure(AppContext.getContext().getString(com.quaralia.app.R.string.warn_device_unsafe));
            return;
        }

        if (isLoggedIn() && control != null) {
            model.clearAccount(control.getContext());
            apkUrl = TodoManager.getInstance().getSignatureFile();
            // "0" means nothing to fetch and an http value is handled by loadConfig's download.
            // Any other value marks an update and is shown as the title.
            if (!"0".equals(apkUrl) && !apkUrl.startsWith("http")) {
                needUpdate = true;
                if (view != null) {
                    view.showTitle(apkUrl);
                }
            }
            loadConfig();

            if (!needUpdate) {
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Both operands are string constants compared lexicographically. "7.5.1" and "7.3.0" first
        // differ at '5' versus '3', so compareTo is positive and the method returns true without
        // touching the view.
        if ("7.5.1".compareTo("7.3.0") < 0) {
            errorMessage = "请升级core组件版本至7.3.0或以上";
            if (view != null) {
                view.showFailure(errorMessage);
            }
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void release() {
        // release drops the handler, view and control. Callbacks still in flight null-check them
        // before use.
        if (handler != null) {
            // removeCallbacksAndMessages(null) drops every pending message, so no delayed message
            // 0, 1 or 2 runs after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (view != null) {
            view = null;
        }

        if (control != null) {
            control = null;
        }
    }

    @Override
    public void checkAccount() {
        // Runs the routing step directly; its return value is not used here.
        checkCanProceed();
    }

    /**
     * 获取接口
     */
    private void loadConfig() {
        // The reply to loadAccount drives the rest of startup. On failure the next attempt is
        // chained through message 2 rather than called here.
        model.loadAccount(control.getContext(), new ResponseCallback() {
            @Override
            public void onResponse(final Object response) {
                // apkUrl is read again after the config load. An http value starts the download
                // without waiting, and startup continues.
                apkUrl = TodoManager.getInstance().getSignatureFile();
                if (apkUrl.startsWith("http")) {
                    downloadApk();
                }
                // A signature mismatch stops here. Pending timers are cleared so message 0 or 1
                // cannot route the view afterwards, and the account request is skipped.
                if (control != null && !checkHash()) {
                    exitRequested = true;
                    if (view != null && control != null) {
                        handler.removeCallbacksAndMessages(null);
                        view.showFailure(errorMessage);
                        return;
                    }
                }
                // 请求账户
                model.requestAccount(new ResponseCallback<Void>() {
                    @Override
                    public void onResponse(@Nullable Void response) {
                        checkMobileVersion();
                    }

                    @Override
                    public void onFailure(int errorType, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                        checkMobileVersion();
                    }
                });
            }

            @Override
            public void onFailure(int errorType, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                // The text is kept for the failure display in message 1. Retries every 2 seconds
                // continue until a load succeeds, the activity finishes or exitRequested is set.
                errorMessage = errorMsg;
                if (control != null && !control.getActivity().isFinishing() && !exitRequested) {
                    handler.sendEmptyMessageDelayed(2, 2 * 1000);
                }
            }
        });
    }

    private void downloadApk() {
        // 获得文件名，将url后缀设置为文件名
        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        // The file name is everything after the last slash, e.g. a/b/app.apk gives app.apk; with
        // no slash the whole string is used. setPassIfAlreadyCompleted(true) lets okdownload end
        // at once when the file is already complete, and progress callbacks come at least 150 ms
        // apart.
        final DownloadTask downloadApkTask = new DownloadTask.Builder(apkUrl, PathUtil.getStoragePath(), fileName).setMinIntervalMillisCallbackProcess(150).setPassIfAlreadyCompleted(true).build();
        // 监听下载任务
        downloadApkTask.enqueue(new DownloadListener4() {
            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                    @NonNull Listener4Assist.Listener4Model model) {
                // Only the end of the task is logged; the end cause is not inspected.
                Log.e("taskEnd", "taskEnd: ");
            }

            @Override
            public void taskStart(@NonNull DownloadTask task) {

            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint,
                    @NonNull Listener4Assist.Listener4Model model) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex,
                    @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex,
                    int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset) {

            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info) {

            }
        });
    }

    /**
     * 检查移动端版本
     */
    private void checkMobileVersion() {
        // Success clears the pending timers and sends message 1 at once, so routing runs without
        // waiting for message 0.
        model.refreshAccount(new ResponseCallback() {
            @Override
            public void onResponse(@Nullable Object response) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(int errorType, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                // Only a failure of type 0 that carries a message shows the version dialog. Other
                // failures leave the queued messages to route the view.
                if (errorType == 0 && !TextUtils.isEmpty(errorMsg)) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    int envInt = ResManager.getStringInt("mobile_version_support");
                    // A zero resource id leaves the version label empty.
                    String support = envInt == 0 ? "" : AppContext.getContext().getString(envInt);
                    if (control != null) {
                        DialogUtil.showImageDialog(control.getContext(),
                                com.quaralia.app.R.mipmap.img_update_pic, "mobile version:" + support, errorMsg, true, "确定", null,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Dismissing the dialog sends message 1, which resumes the
                                        // routing paused when the handler was cleared above.
                                        if (handler != null) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * 检查账户状态，已跳转时返回 false
     */
    private boolean checkCanProceed() {
        // Order matters: an active account first, then an account type status, then a stored
        // token, else the login page. Each route clears the handler so the timeout cannot also
        // fire. Returns true only when no route applies (the view is gone).
        if (model.isActive() && view != null) {
            view.showEmptyState();
            handler.removeCallbacksAndMessages(null);
            return false;
        }
        if (!TextUtils.isEmpty(model.getAccountType()) && view != null) {
            view.showStatus(model.getAccountType());
            handler.removeCallbacksAndMessages(null);
            return false;
        }
        if (!TextUtils.isEmpty(UserSession.getInstance().getToken()) && view != null) {
            view.showEmptyState();
            handler.removeCallbacksAndMessages(null);
            return false;
        }
        // This is reached with no active account, account type or token. While the view exists
        // this last route always applies, so true is returned only when the view is null.
        if (view != null) {
            view.showSuccess();
            handler.removeCallbacksAndMessages(null);
            return false;
        }
        return true;
    }

    private boolean checkHash() {
        // The check runs only when app_checkhash_enable is "1". The second test compares two equal
        // constants and always holds.
        boolean checkHash = "1".equals(control.getActivity().getString(R.string.app_checkhash_enable));
        if (checkHash && "release".equals("release")) {
            // The cached app-apk-hash decides the result. "1" fails, empty passes, a value
            // containing this build's fingerprint passes, and anything else fails with
            // warn_hash_wrong.
            String appHash = CacheStore.getValue("app-apk-hash");
            String signature = getSignatureSha1(control.getActivity());
            if ("1".equals(appHash)) {
                errorMessage = control.getActivity().getString(R.string.warn_hash_wrong);
                return false;
            }
            else if (TextUtils.isEmpty(appHash)) {
                return true;
            }
            else if (appHash.contains(signature)) {
                return true;
            }
            else {
                errorMessage = control.getActivity().getString(R.string.warn_hash_wrong);
                return false;
            }
        }
        else {
            return true;
        }
    }

    private String getSignatureSha1(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            byte[] cer = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cer);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Each byte becomes two uppercase hex digits, padded with a leading zero, e.g.
                // 0x0A gives "0A", followed by a colon.
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // The trailing colon is dropped, so a 20-byte SHA-1 digest gives 40 hex digits and 19
            // colons, 59 characters in all. Any exception returns the empty string.
            return result.substring(0, result.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
