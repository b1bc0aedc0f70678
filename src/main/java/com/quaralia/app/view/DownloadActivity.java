/*
 * Shows one file download. The launch intent carries the file's guid, url, name, type and flags,
 * and the buttons call into DownloadPresenter. Progress and the end of the transfer arrive as
 * EventBus events with code 4101, filtered by url, and these drive showSyncProgress,
 * hideSyncDialog or showSyncError. The downloading flag is set by showSyncStart and cleared by the
 * error and done callbacks. It decides whether the main button pauses or starts.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.SyncContract;
import com.quaralia.app.presenter2.DownloadPresenter;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * 文件下载：one file's name, size and progress, with download/pause, open and send buttons. The
 * presenter downloads the file into the app's folder and reports through event 4101.
 */
public class DownloadActivity extends FrmBaseActivity implements SyncContract.SyncView {

    private TextView tvName;
    private TextView tvSize;
    private TextView tvProgress;
    private ProgressBar pbDownload;
    private Button btnDownload;
    private Button btnOpen;
    private Button btnSend;
    private SyncContract.SyncPresenter presenter;
    /**
     * True from showSyncStart until the next error or completion; while true the main button
     * pauses, otherwise it starts.
     */
    private boolean downloading;

    public static void go(Context context, String attachguid, String url, String filename, String type,
                          boolean reDownloaded, boolean openAfterComplete, boolean defaultStart) {
        // The shorter form always passes isPreview as true.
        go(context, attachguid, url, filename, type, reDownloaded, openAfterComplete, defaultStart, true);
    }

    public static void go(Context context, String attachguid, String url, String filename, String type,
                          boolean reDownloaded, boolean openAfterComplete, boolean defaultStart, boolean isPreview) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("attachguid", attachguid);
        intent.putExtra("url", url);
        intent.putExtra("filename", filename);
        intent.putExtra("type", type);
        intent.putExtra("reDownloaded", reDownloaded);
        intent.putExtra("openAfterComplete", openAfterComplete);
        intent.putExtra("defaultStart", defaultStart);
        intent.putExtra("isPreview", isPreview);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_download_activity);
        setTitle(getString(R.string.download_title));
        initView();
        // Registering before presenter.start means events posted while the presenter starts are
        // not missed.
        EventBus.getDefault().register(this);
        presenter = new DownloadPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSize = (TextView) findViewById(R.id.tv_size);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        pbDownload = (ProgressBar) findViewById(R.id.pb_download);
        btnDownload = (Button) findViewById(R.id.btn_download);
        btnOpen = (Button) findViewById(R.id.btn_open);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloading) {
                    presenter.pauseSync();
                } else {
                    presenter.startSync();
                }
            }
        });
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open button is wired to resumeSync and the send button to cancelSync.
                presenter.resumeSync();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelSync();
            }
        });
    }

    /**
     * Progress and end of this page's download, from DownloadPresenter's event 4101.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent event) {
        // Events with another code, without extras or for another url are ignored, so each
        // download page reacts only to its own file.
        if (event.code != 4101 || event.extras == null
                || !String.valueOf(event.extras.get("url")).equals(getIntent().getStringExtra("url"))) {
            return;
        }
        Map<String, Object> data = event.extras;
        // The extras must hold state as an Integer and, while downloading, sofar and total as
        // Longs; the casts and unboxing fail otherwise.
        int state = (Integer) data.get("state");
        if (state == DownloadPresenter.STATE_DOWNLOADING) {
            showSyncProgress((Long) data.get("sofar"), (Long) data.get("total"), (String) data.get("speed"));
        } else if (state == DownloadPresenter.STATE_COMPLETED) {
            hideSyncDialog();
        } else {
            showSyncError();
        }
    }

    /**
     * Downloading: the button pauses.
     */
    @Override
    public void showSyncStart() {
        downloading = true;
        btnDownload.setText(R.string.download_pause);
        btnOpen.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);
    }

    @Override
    public void showSyncProgress(long data, long total, String percent) {
        // Without a known total the bar and size keep their old values, which also avoids dividing
        // by zero; e.g. 512 of 2048 bytes gives 25.
        if (total > 0) {
            pbDownload.setProgress((int) (data * 100 / total));
            tvSize.setText(FileUtil.formatSize(total));
        }
        // Shows the received bytes, then the speed text after two spaces when one is given.
        tvProgress.setText(FileUtil.formatSize(data) + (percent == null ? "" : "  " + percent));
    }

    /**
     * The file's name and, once known, its size.
     */
    @Override
    public void showSyncResult(String msg, String data) {
        tvName.setText(msg);
        // A null size clears the field rather than showing "null".
        tvSize.setText(data == null ? "" : data);
    }

    /**
     * Paused or stopped: the button downloads again.
     */
    @Override
    public void showSyncError() {
        downloading = false;
        btnDownload.setText(R.string.download_start);
    }

    /**
     * Done: open and send take the place of the download button.
     */
    @Override
    public void hideSyncDialog() {
        downloading = false;
        // The bar is set to full regardless of the last progress reported.
        pbDownload.setProgress(100);
        tvProgress.setText(R.string.download_done);
        btnDownload.setVisibility(View.GONE);
        btnOpen.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregister first, so no event reaches the view after the presenter has been released.
        EventBus.getDefault().unregister(this);
        presenter.release();
        super.onDestroy();
    }
}
