/*
 * Presents the download of a single remote file with OkDownload and reports its state both to a
 * SyncView and as EventBus events. start builds the task from the model's URL and file name,
 * restores any completed or partial state into the view, asks the model for a preview URL and,
 * when model.isWifiOnly() is true, starts downloading at once; otherwise startSync starts it on
 * demand. The listener built in runDownload turns progress and end callbacks into
 * postDownloadEvent calls. A server reply without a usable Content-Range makes the listener cancel
 * the task and rebuild it with one connection, so the file is fetched whole. downloadTask is
 * shared by all methods and is replaced by that rebuild, and release drops view and
 * activityControl, after which callbacks skip UI work but still post events.
 */
package com.quaralia.app.presenter2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.contract.SyncContract;
import com.quaralia.app.presenter.FilePreviewPresenter;
import com.quaralia.app.widget.previewfile.PreviewFileActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToUtil;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadPresenter implements SyncContract.SyncPresenter {
    /**
     * Values of the "state" extra posted by postDownloadEvent: infoReady and progress send
     * STATE_DOWNLOADING, and taskEnd sends one of the other three.
     */
    public static final int STATE_FAILED = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_CANCELED = 2;
    public static final int STATE_COMPLETED = 3;

    private ActivityControl activityControl;
    private SyncContract.SyncView view;
    private SyncContract.SyncModel model;
    /**
     * Built in start by buildTask and swapped for a single-connection copy in the redownload
     * branch of taskEnd, so start must run before release, resumeSync or cancelSync dereference
     * it.
     */
    private com.liulishuo.okdownload.DownloadTask downloadTask;

    public DownloadPresenter(ActivityControl activityControl, SyncContract.SyncView view) {
        this.view = view;
        this.activityControl = activityControl;
        model = new FilePreviewPresenter(activityControl.getActivity().getIntent());
    }

    @Override
    public void start() {

        if (view != null) {
            // Shows the name at once with no size; restoreProgress fills in the size if the file
            // is already complete.
            view.showSyncResult(model.getFileName(), null);
        }

        // The task must exist before restoreProgress queries its status and before runDownload
        // enqueues it; the preview URL is requested on every start, whether or not a download
        // runs.
        buildTask();
        restoreProgress();
        onSyncFinished();
        // With isWifiOnly true the download starts without user action; otherwise nothing is
        // enqueued until startSync.
        if (model.isWifiOnly()) {
            if (view != null) {
                view.showSyncStart();
            }
            runDownload();

        }

    }

    @Override
    public void release() {
        // Removing the tag before cancelling keeps a pending redownload from rebuilding and
        // restarting the task after release; the cancel still reaches taskEnd as CANCELED and
        // posts STATE_CANCELED, because model is kept.
        if (downloadTask.getConnectionCount() != 0) {
            downloadTask.removeTag();
            downloadTask.cancel();
        }

        // Listener callbacks that touch the UI check these fields for null first, so after this
        // they skip toasts and navigation-bar changes.
        if (view != null) {
            view = null;
        }

        if (activityControl != null) {
            activityControl = null;
        }
    }

    @Override
    public void onSyncFinished() {
        // showPreview checks activityControl itself since the response may arrive after release
        // has cleared it.
        model.requestSync(new ResponseCallback<String>() {
            @Override
            public void onResponse(@Nullable String url) {
                showPreview(url);
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject netResult) {

            }

            public void showPreview(@Nullable final String url) {
                // The preview button appears unless the intent sets "isPreview" to false; a
                // missing extra counts as true.
                if (activityControl != null && activityControl.getActivity().getIntent().getBooleanExtra("isPreview", true)) {
                    // Reuses the first right-hand text slot of the navigation bar as the preview
                    // button, with the URL from the response captured for previewFile.
                    activityControl.getNbBar().getViewHolder().nbRightTexts[0].setText(activityControl.getContext().getString(R.string.download_preview));
                    activityControl.getNbBar().getViewHolder().nbRightTexts[0].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            previewFile(url);
                        }
                    });
                    activityControl.getNbBar().getViewHolder().nbRightTexts[0].setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void startSync() {
        if (view != null) {
            view.showSyncStart();
        }
        runDownload();
    }

    /**
     * For a rebuilt task (getSetConnectionCount() equal to 1), pausing also makes the same two calls as the redownload
     * branch of the end callback and deletes the partial file, so the next start begins from zero.
     */
    @Override
    public void pauseSync() {
        // Uses the same view call that restoreProgress makes for a partly downloaded file.
        if (view != null) {
            view.showSyncError();
        }
        if (downloadTask != null) {
            // The cancel ends the task through taskEnd with EndCause.CANCELED, which posts
            // STATE_CANCELED unless the task is tagged for redownload.
            downloadTask.cancel();
            if (downloadTask.getSetConnectionCount() != null && downloadTask.getSetConnectionCount() == 1) {
                com.liulishuo.okdownload.OkDownload.with().downloadDispatcher().cancel(downloadTask.getId());
                com.liulishuo.okdownload.OkDownload.with().breakpointStore().remove(downloadTask.getId());
                File file = downloadTask.getFile();
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void resumeSync() {
        if (activityControl != null) {
            // Only opens a file already on disk, toasting when the open fails or no file exists;
            // the download itself is not restarted here.
            if (downloadTask.getFile() != null && downloadTask.getFile().exists()) {
                if (!FileUtil.openFile(activityControl.getActivity(), downloadTask.getFile())) {
                    activityControl.toast(activityControl.getContext().getString(R.string.file_open_fail));
                }
            } else {
                activityControl.toast(activityControl.getContext().getString(R.string.file_not_found));
            }
        }
    }

    @Override
    public void cancelSync() {
        if (activityControl != null) {
            if (downloadTask.getFile() != null && downloadTask.getFile().exists()) {
                // Resets the shared SendToUtil before storing this file's absolute path in it for
                // SendToActivity.
                SendToUtil.getInstance().clear();
                SendToUtil.getInstance().sendFileUrl = downloadTask.getFile().getAbsolutePath();
                SendToActivity.goWithOpen(activityControl.getActivity());

            } else {
                activityControl.toast(activityControl.getContext().getString(R.string.file_not_found));
            }
        }
    }

    /**
     * 创建同步任务
     */
    private void buildTask() {
        //配置网络请求头
        Map<String, List<String>> headerMap = new HashMap<>();
        List<String> authValues = new ArrayList<>();
        // Each header maps to a one-element list, the shape setHeaderMapFields takes; the bearer
        // token is read once, when the task is built.
        authValues.add(RxHttpClient.getBearerToken());
        List<String> userAgents = new ArrayList<>();
        userAgents.add("EpointMobile/Platform_ANDROID");
        headerMap.put("Authorization", authValues);
        headerMap.put("User-Agent", userAgents);
        // Downloads go into the app's folder, which the file manager lists.
        String pathDir = PathUtil.getStoragePath();
        // model.getSyncToken() is used as the download URL, the same value later sent as "url" in
        // events and passed to the preview screen. Progress callbacks come at most every 150 ms,
        // and unless model.isFirstSync() is true an already completed file counts as done without
        // downloading again.
        downloadTask = new com.liulishuo.okdownload.DownloadTask.Builder(model.getSyncToken(), pathDir, model.getFileName())
                .setMinIntervalMillisCallbackProcess(150)
                .setPassIfAlreadyCompleted(!model.isFirstSync())
                .setHeaderMapFields(headerMap)
                .build();
    }

    /**
     * 恢复同步进度
     */
    private void restoreProgress() {
        // A completed file hides the dialog and shows the name with the size of the file now on
        // disk.
        if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.COMPLETED && view != null) {
            view.hideSyncDialog();
            if (downloadTask.getFile() != null) {
                view.showSyncResult(model.getFileName(), FileUtil.formatSize(downloadTask.getFile().length()));
            }
        } else {
            // Otherwise stored breakpoint info marks a partial download: its saved offset and
            // total length are shown with no speed, e.g. 40 of 100 bytes, followed by the same
            // showSyncError call that pauseSync makes.
            com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info = StatusUtil.getCurrentInfo(downloadTask);
            if (info != null && view != null) {
                view.showSyncProgress(info.getTotalOffset(), info.getTotalLength(), null);
                view.showSyncError();
            }
        }

    }

    /**
     * 开始同步任务
     */
    private void runDownload() {
        // 开始同步任务
        downloadTask.enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed() {
            // Total length saved in infoReady, since progress only supplies the current offset.
            private long total;

            @Override
            public void infoReady(@NonNull com.liulishuo.okdownload.DownloadTask task,
                          @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo model, boolean fromBreakpoint,
                          @NonNull com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel info) {
                // Here model is the BreakpointInfo parameter, which hides the presenter's model
                // field.
                total = model.getTotalLength();
                postDownloadEvent(STATE_DOWNLOADING, model.getTotalOffset(), total, null);
            }

            @Override
            public void blockEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex,
                          @Nullable com.liulishuo.okdownload.core.breakpoint.BlockInfo model,
                          @NonNull com.liulishuo.okdownload.SpeedCalculator info) {

            }

            @Override
            public void connectTrialEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int responseCode, @NonNull Map<String, List<String>> requestHeaderFields) {
                // The rebuilt task is identified by getSetConnectionCount() equal to 1 and is not checked again, which
                // stops the rebuild from repeating. A task already marked for the rebuild is not checked again either:
                // its later trial (a HEAD) would cancel by id the rebuilt task that has taken its place.
                super.connectTrialEnd(task, responseCode, requestHeaderFields);
                //已重新创建的下载任务不再检查
                if (task.getSetConnectionCount() != null && task.getSetConnectionCount() == 1
                        || "redownload".equals(task.getTag())) {
                    return;
                }
                //检查返回头是否包含Content-Range。没有则认为是完整下载任务，需要重新下载
                boolean isResume = false;
                // Cheap check over the whole map's text first; the loop then finds the
                // Content-Range key in any letter case and accepts it when one of its values has a
                // "/", as in "bytes 0-99/1000".
                if (requestHeaderFields.toString().toLowerCase().contains("content-range")) {
                    Iterator<Map.Entry<String, List<String>>> iterator = requestHeaderFields.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, List<String>> entry = iterator.next();
                        String key = entry.getKey();
                        if ("content-range".equalsIgnoreCase(key)) {
                            List<String> list = entry.getValue();
                            for (String val : list) {
                                if (val.contains("/")) {
                                    isResume = true;
                                    break;
                                }
                            }

                            // Stops after the first Content-Range key whether or not one of its
                            // values matched.
                            break;
                        }
                    }
                }
                // Tagging before the cancel makes taskEnd take its rebuild branch instead of
                // reporting a cancel.
                if (!isResume) {
                    task.setTag("redownload");
                    task.cancel();
                }
            }

            @Override
            public void progress(
                    @NonNull com.liulishuo.okdownload.DownloadTask task,
                    long currentOffset,
                    @NonNull com.liulishuo.okdownload.SpeedCalculator info) {
                // Sends the current offset with the total saved in infoReady and the speed text
                // from the calculator.
                String speed = info.speed();
                postDownloadEvent(STATE_DOWNLOADING, currentOffset, total, speed);
            }

            @Override
            public void progressBlock(@NonNull com.liulishuo.okdownload.DownloadTask task,
                          int blockIndex, long currentOffset,
                          @NonNull com.liulishuo.okdownload.SpeedCalculator info) {

            }

            @Override
            public void taskEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull EndCause cause,
                          @Nullable Exception realCause, @NonNull com.liulishuo.okdownload.SpeedCalculator taskSpeed) {
                //重新下载
                if (task.getTag() != null && TextUtils.equals("redownload", task.getTag().toString())) {
                    // The old task's dispatcher entry and stored breakpoint are dropped so the
                    // rebuilt task starts from zero; it gets one connection, which connectTrialEnd
                    // and pauseSync treat as the mark of a rebuilt task, and the field is replaced
                    // so later pause and release calls reach it.
                    com.liulishuo.okdownload.OkDownload.with().downloadDispatcher().cancel(task.getId());
                    com.liulishuo.okdownload.OkDownload.with().breakpointStore().remove(task.getId());
                    downloadTask = task.toBuilder().setConnectionCount(1).build();
                    // Clears any tag on the new task so that its own end is handled by the normal
                    // branch below.
                    downloadTask.removeTag();
                    runDownload();
                } else {
                    task.setTag(null);
                    if (cause == EndCause.COMPLETED) {
                        // COMPLETED alone is not enough: the file must also be on disk, or the
                        // download is reported as failed.
                        if (task.getFile() != null && task.getFile().exists()) {
                            postDownloadEvent(STATE_COMPLETED, 0, 0, null);
                            // With isAutoSync on, the finished file is opened at once; a failed
                            // open only toasts, as the completed event has already been sent.
                            if (model != null && model.isAutoSync()) {
                                if (activityControl != null && !FileUtil.openFile(activityControl.getActivity(), task.getFile())) {
                                    if (activityControl != null) {
                                        activityControl.toast(activityControl.getContext().getString(R.string.file_open_fail));
                                    }
                                }
                            }

                        } else {
                            postDownloadEvent(STATE_FAILED, 0, 0, null);
                            if (activityControl != null) {
                                activityControl.toast(activityControl.getContext().getString(R.string.download_error));
                            }
                        }
                    } else if (cause == EndCause.CANCELED) {
                        // Cancels come from pauseSync and release, so no error toast is shown.
                        postDownloadEvent(STATE_CANCELED, 0, 0, null);
                    } else {
                        // Every other EndCause, ERROR among them, is reported as failed with a
                        // toast.
                        postDownloadEvent(STATE_FAILED, 0, 0, null);
                        if (activityControl != null) {
                            activityControl.toast(activityControl.getContext().getString(R.string.download_error));
                        }
                    }
                }
            }

            @Override
            public void connectStart(
                    @NonNull com.liulishuo.okdownload.DownloadTask task,
                    int blockIndex, @NonNull Map<String, List<String>> reqestHeaderFields) {
            }

            @Override
            public void connectEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex,
                                   int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void taskStart(@NonNull com.liulishuo.okdownload.DownloadTask task) {
            }
        });

    }

    /**
     * 预览文件
     *
     * @param url 远程文件地址
     */
    private void previewFile(String url) {
        // The extension is taken from the last dot and lowercased, so "Report.Final.PDF" gives
        // ".pdf"; a name with no dot or ending in a dot gives an empty extension and is refused.
        String name = model.getFileName();
        String extendName = "";
        if (name.contains(".") && !name.endsWith(".")) {
            extendName = name.substring(name.lastIndexOf("."), name.length()).toLowerCase();
        }
        // Searching for the extension plus a trailing dot stops partial matches: ".docx." is found
        // in the list, but ".do." is not.
        if (TextUtils.isEmpty(extendName) || !".doc.docx.rtf.xls.xlsx.ppt.pptx.pdf.zip.rar.7z.wps.txt.png.jpg.jpeg.gif.".contains(extendName + ".")) {
            if (activityControl != null) {
                activityControl.toast(activityControl.getContext().getString(R.string.download_preview_unable));
            }
        } else {
            if (activityControl != null) {
                // Passes the preview URL, the file name and the download URL from getSyncToken to
                // the preview screen.
                PreviewFileActivity.go(activityControl.getContext(), url, name, model.getSyncToken(), "2", false);
            }
        }
    }

    /**
     * 发送事件
     *
     * @param state 下载状态
     * @param sofar 下载进度
     * @param total 文件大小
     * @param speed 下载速度
     */
    private void postDownloadEvent(int state, long sofar, long total, String speed) {
        // sofar, total and speed are sent only while downloading. Other states carry just state
        // and url.
        ReceiverEvent event = new ReceiverEvent(4101);
        Map<String, Object> params = new HashMap<>();
        params.put("state", state);
        // url carries the task's download URL, so each event names the file it is about.
        params.put("url", this.model.getSyncToken());
        if (state == STATE_DOWNLOADING) {
            params.put("sofar", sofar);
            params.put("total", total);
            params.put("speed", speed);
        }
        event.extras = params;
        // Goes to the default EventBus, so subscribers get it even after release.
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
