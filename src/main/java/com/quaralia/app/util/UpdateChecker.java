/*
 * Checks the server for a newer app version, shows an update dialog on the host activity, and
 * downloads and installs the package. checkUpdateWithCallback fetches an UpdateBean and stores it;
 * showUpdateDialog, hasNewVersion and the dialog's click handler then read that stored bean, so a
 * check must succeed first. The isChecking flag is shared by the request, the dialog and the
 * download: it blocks a new check or a second dialog while one of them is in progress, and it is
 * cleared as each one ends.
 */
package com.quaralia.app.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.api.AppRequests;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.common.DateUtils;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.dialog.progress.ProgressDialog;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 检测升级
 */
public class UpdateChecker implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * currentVersion is the installed package's version name, read once here and compared as text
     * by hasNewVersion.
     */
    public UpdateChecker(ActivityControl activityControl) {
        host = activityControl;
        currentVersion = AppUtil.getVersionName(host.getContext());
    }

    public void checkUpdate() {
        checkUpdateWithCallback(null);
    }

    /**
     * When true, the once-per-day suppression recorded by the dialog's neutral button is ignored.
     */
    private boolean forceCheck;

    public void setForceCheck(boolean needCheck) {
        this.forceCheck = needCheck;
    }

    private boolean isChecking = false;

    public boolean isChecking() {
        return this.isChecking;
    }

    /**
     * When false, finding no new version ends silently instead of showing a toast.
     */
    private boolean showNoUpdate = true;

    public void setShowNoUpdate(boolean mShowNoUpdate) {
        this.showNoUpdate = mShowNoUpdate;
    }

    /**
     * The progress dialog is only built and updated when this is true.
     */
    private boolean showProgress = false;

    public void setShowProgress(boolean mShowProgress) {
        this.showProgress = mShowProgress;
    }

    private UpdateBean updateBean;

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    /**
     * Returns at once when there is no host or when another check, dialog or download is running.
     * With a callback the result is only stored and the callback receives null, so the caller must
     * call hasNewVersion or showUpdateDialog itself. Without a callback the dialog opens if the
     * host activity is still alive, and request errors are toasted.
     */
    public void checkUpdateWithCallback(final ResponseCallback<UpdateBean> callback) {

        if (host == null || isChecking) {
            return;
        }

        if (! forceCheck) {
            String checkCancel = CacheStore.getValue(CANCEL_KEY);
            // The day key uses the same yyyyMMdd format that onClick writes, so a neutral click
            // stored earlier the same day matches by plain string equality.
            String curDate = DateUtils.format(new Date(), "yyyyMMdd");
            // 今天已经忽略过升级提示
            if (checkCancel.equals(curDate)) {
                return;
            }
        }

        isChecking = true;

        AppRequests.checkSoftwareUpdate()
                .compose(RetryTransformers.defaultTransformer())
                .subscribe(new SimpleObserver<UpdateBean>() {
                    @Override
                    protected void onSuccess(UpdateBean updateBean) {
                        handleUpdate(updateBean);
                    }

                    @Override
                    protected void onError(int errCode, String msg, JsonObject errObject) {

                        isChecking = false;

                        if (callback != null) {
                            callback.onFailure(errCode, msg, errObject);
                        } else if (host != null) {
                            host.toast(msg);
                        }
                    }

                    protected void handleUpdate(UpdateBean updateBean) {
                        setUpdateBean(updateBean);

                        isChecking = false;

                        if (callback != null) {
                            callback.onResponse(null);
                        } else if (host != null && host.getActivity() != null && ! host.getActivity().isFinishing()) {
                            showUpdateDialog();
                        }
                    }

                });
    }

    //缓存升级取消的key值
    private final String CANCEL_KEY = "UpdateCancel";
    private ActivityControl host;
    private String currentVersion;

    public void showUpdateDialog() {
        if (hasNewVersion()) {
            // 只有当前Activity展示的时候
            // 才直接展示对话框

            if (host != null && AppContext.getInstance().getCurrentActivity() == host.getActivity()) {
                if (isChecking) {
                    return;
                }
                // The flag is set before showing, so a second call, such as one from taskEnd,
                // cannot stack another dialog; onDismiss clears it.
                isChecking = true;

                // The arguments differ only by whether must equals 1, and this instance is passed
                // for all three listener slots.
                DialogUtil.show(host.getContext(), R.mipmap.img_update_pic, 0,
                        updateBean.must == 1 ? 0 : 1,
                        host.getContext()
                                .getString(R.string.about_hasnew) + ":" + "V" + updateBean.versionname,
                        updateBean.message, updateBean.must != 1,
                        host.getContext().getString(R.string.update_now), this, this, this);
            }
        } else {
            isChecking = false;

            if (host != null && showNoUpdate) {
                host.toast(host.getContext()
                        .getString(R.string.about_noupdate));
            }
        }
    }

    /**
     * Any difference in version text counts as new, not only a higher number: with current "2.1",
     * a server "2.0" also returns true. A missing bean or an empty name returns false.
     */
    public boolean hasNewVersion() {
        if (updateBean == null) {
            return false;
        }
        if (TextUtils.isEmpty(updateBean.versionname)) {
            return false;
        }

        return ! TextUtils.equals(currentVersion, updateBean.versionname);
    }

    private ProgressDialog progressDialog;

    /**
     * The request callbacks check host before toasting or showing a dialog, so after this they do
     * nothing visible.
     */
    public void release() {
        if (host != null) {
            host = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isChecking = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -3 is DialogInterface.BUTTON_NEUTRAL. It stores today's date under CANCEL_KEY, which
        // makes non-forced checks return early for the rest of that day.
        if (which == -3) {
            CacheStore.put(CANCEL_KEY, DateUtils.format(new Date(), "yyyyMMdd"));
            isChecking = false;
            return;
        }
        if (host != null && TextUtils.isEmpty(updateBean.url)) {
            ToastUtils2.show(host.getContext(), host.getContext()
                    .getString(R.string.download_error));
            return;
        }
        final String standbyVersion = CacheStore.getValue("standby-update-version");

        // compareVersions returns 0 or more when the cached standby version is equal to or newer
        // than the installed one; in that case the package URL is handed to a viewer with
        // ACTION_VIEW instead of being downloaded in the app.
        if (host != null && ! TextUtils.isEmpty(standbyVersion) && VersionComparator.compareVersions(standbyVersion, this.currentVersion) >= 0) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(updateBean.url);
            intent.setData(content_url);
            host.getActivity()
                    .startActivity(intent);
        } else {
            // The progress dialog is created once and reused on later clicks; it is only shown
            // when the task starts.
            if (host != null && progressDialog == null && showProgress) {
                progressDialog = new ProgressDialog(host.getContext());
                progressDialog.setIcon(R.mipmap.img_refresh_pic);
                progressDialog.setMessage(host.getContext()
                        .getString(R.string.update_downloading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
            // The file is named after the server's version name under the storage path, and an old
            // copy is deleted so the download starts from zero.
            String updatePath = PathUtil.getStoragePath() + updateBean.versionname + ".apk";
            File updateFile = new File(updatePath);
            if (updateFile.exists()) {
                updateFile.delete();
            }
            DownloadTask downloadTask = new DownloadTask.Builder(updateBean.url, updateFile).setMinIntervalMillisCallbackProcess(150)
                    .setPassIfAlreadyCompleted(false)
                    .build();

            // Cancelling any running task with the same id and removing its breakpoint record,
            // together with setPassIfAlreadyCompleted(false), forces a full fresh download.
            // Progress callbacks arrive at most every 150 ms.
            OkDownload.with().downloadDispatcher().cancel(downloadTask.getId());
            OkDownload.with().breakpointStore().remove(downloadTask.getId());

            downloadTask.enqueue(new DownloadListener4WithSpeed() {
                private long contentLength;

                @Override
                public void taskStart(@NonNull DownloadTask task) {
                    isChecking = true;
                    if (showProgress && progressDialog != null) {
                        progressDialog.show();
                        progressDialog.resetProgress();
                        progressDialog.setProgress(0, 0.0);
                    }
                }

                @Override
                public void connectStart(@NonNull DownloadTask task,
                                         int blockIndex,
                                         @NonNull Map<String, List<String>> requestHeaderFields) {

                }

                @Override
                public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode,
                                       @NonNull Map<String, List<String>> responseHeaderFields) {

                }

                @Override
                public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint,
                              @NonNull Listener4SpeedModel model) {
                    contentLength = info.getTotalLength();

                }

                @Override
                public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                    if (showProgress && progressDialog != null) {
                        // A length of -1 switches the bar to indeterminate. Otherwise the fraction
                        // done is scaled to the dialog's maximum: 5 MB of 20 MB with a maximum of
                        // 100 gives 25. The formatted total size, minus its last character, is
                        // parsed as the number shown beside the bar.
                        if (contentLength == - 1) {
                            progressDialog.setIndeterminate(true);
                        } else {
                            String size = FileUtil.formatSize(contentLength);
                            float mProgress = (float) currentOffset / contentLength;
                            progressDialog.setProgress((int) (mProgress * progressDialog.getMax()), Double.parseDouble(size.substring(0, size.length() - 1)));
                        }
                    }
                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                              @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                    task.setTag(null);
                    // The flag is cleared here, before the dialog check below, so that check
                    // passes and the update dialog opens again after the install call or a failed
                    // download, as long as the host activity is in front.
                    isChecking = false;
                    if (host != null && cause == EndCause.COMPLETED) {
                        if (progressDialog != null && progressDialog.isShowing() && host.getActivity() != null && ! host.getActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }

                        if (host.getContext() == null) {
                            return;
                        }

                        FileUtil.installApk(host.getActivity(), task.getFile(), false);

                    } else {
                        // Any end cause other than COMPLETED, a cancel included, is reported as a
                        // download error with the file name.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (host != null) {
                            ToastUtils2.show(host.getContext(), task.getFilename() + host.getContext()
                                    .getString(R.string.download_error));
                        }
                    }

                    if (host != null && AppContext.getInstance().getCurrentActivity() == host.getActivity()) {
                        if (isChecking) {
                            return;
                        }
                        isChecking = true;

                        DialogUtil.show(host.getContext(), R.mipmap.img_update_pic, 0,
                                updateBean.must == 1 ? 0 : 1,
                                host.getContext()
                                        .getString(R.string.about_hasnew) + ":" + "V" + updateBean.versionname,
                                updateBean.message, updateBean.must != 1,
                                host.getContext().getString(R.string.update_now), UpdateChecker.this, UpdateChecker.this, UpdateChecker.this);
                    }

                }

                @Override
                public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

                }

                @Override
                public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

                }
            });
        }
    }
}
