/*
 * Downloads a package as a zip, checks that every entry stays inside the target directory, unzips
 * it there and deletes the zip, reporting each stage to a DownloadCallback. The callback sees
 * onStart before the download is queued, then download progress, then either onError or the
 * onUnzipStart, onUnzipProgress and onUnzipFinish sequence. Separately, loadBitmapAsync fetches
 * and decodes an image on a shared thread pool and hands the result to a TaskCallback.
 */
package com.quaralia.ejs.epth5.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.util.io.zip.UnzipListener;
import com.quaralia.core.util.io.zip.ZipUtil;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.TaskExecutor;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * epth5下载器
 */

public class Epth5Downloader {
    /**
     * Shared pool for loadBitmapAsync, built with ten threads on first use.
     */
    private static TaskExecutor executor;

    /**
     * 下载并解压epth5
     *
     * @param requestUrl      下载url
     * @param fileName        文件名，用于下载文件的文件名，与解压后epth5的目录名无关
     * @param savePath        epth5的保存目录
     * @param downloadCallback 下载事件回调
     */
    public static void downloadPackage(String requestUrl, String fileName, String savePath, final DownloadCallback downloadCallback) {

        // Headers are passed as a name mapped to a list of values, and Authorization carries the
        // single value from RxHttpClient.
        HashMap<String, List<String>> params = new HashMap<>();
        List<String> list = new ArrayList<>();
        list.add(RxHttpClient.getBearerToken());
        params.put("Authorization", list);

        // The archive is written as savePath/fileName.zip, so a fileName of demo gives demo.zip;
        // progress comes at most every 150 ms over a single connection, and an already completed
        // file counts as done without downloading again.
        final DownloadTask task = new DownloadTask.Builder(requestUrl, savePath, fileName + ".zip")
                .setMinIntervalMillisCallbackProcess(150)
                .setPassIfAlreadyCompleted(true)
                .setHeaderMapFields(params)
                .setConnectionCount(1)
                .build();
        // onStart fires on the calling thread, before the task is queued.
        if (downloadCallback != null) {
            downloadCallback.onStart();
        }
        task.enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed() {
            private long totalLength;

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean fromBreakpoint, @NonNull com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // Total length is captured here for progress reports and stays 0 until this
                // callback runs.
                totalLength = info.getTotalLength();
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator model) {
                if (cause == EndCause.COMPLETED) {

                    // Only a completed task goes on to validation and unzip.
                    File file = task.getFile();
                    if (file == null || !file.exists()) {
                        if (downloadCallback != null) {
                            downloadCallback.onError("file not exists");
                        }
                        return;
                    }
                    // Entries are checked before unzipping; an archive that fails is deleted and
                    // reported instead of extracted.
                    if (!entriesWithinDir(file, savePath)) {
                        file.delete();
                        if (downloadCallback != null) {
                            downloadCallback.onError("invalid zip entry");
                        }
                        return;
                    }
                    ZipUtil.getInstance().unzip(file.getAbsolutePath(), savePath, null, new UnzipListener() {
                        @Override
                        public void onStart() {
                            if (downloadCallback != null) {
                                downloadCallback.onUnzipStart();
                            }
                        }

                        @Override
                        public void onProgress(int done, int total) {
                            if (downloadCallback != null) {
                                downloadCallback.onUnzipProgress(done, total);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // The zip is deleted only after unzipping finishes, just before
                            // onUnzipFinish is reported.
                            File zipFile = task.getFile();
                            if (zipFile != null && zipFile.exists()) {
                                zipFile.delete();
                            }
                            if (downloadCallback != null) {
                                downloadCallback.onUnzipFinish();
                            }
                        }
                    });
                } else if (cause == EndCause.CANCELED) {

                    // A cancelled download has its partial file deleted; any other end cause is
                    // reported as an error with the file left in place.
                    File file = task.getFile();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onError(cause.toString());
                    }
                } else if (downloadCallback != null) {
                    downloadCallback.onError(cause.toString());
                }
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator model) {
                // Reports bytes received so far against the length from infoReady.
                if (downloadCallback != null) {
                    downloadCallback.onDownloadProgress(currentOffset, totalLength);
                }
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo info, @NonNull SpeedCalculator model) {

            }

            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }
        });
    }

    /**
     * Resolves each entry name against the canonical target directory and returns false as soon as
     * one lands outside it. For a base of /data/pkg, sub/a.js resolves to /data/pkg/sub/a.js and
     * passes, while ../other/a.js resolves to /data/other/a.js and fails. The trailing separator
     * in the prefix keeps /data/pkg2/a.js from passing as a child of /data/pkg. An unreadable
     * archive also yields false, and the file is closed in every case.
     */
    private static boolean entriesWithinDir(File zip, String dir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            File base = new File(dir).getCanonicalFile();
            String basePath = base.getPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String target = new File(base, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(basePath) && !target.startsWith(prefix)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void loadBitmapAsync(final String url, TaskCallback<Bitmap> callback) {
        if (executor == null) {
            executor = TaskExecutor.Builder.newBuilder().setThreadCount(10).build();
        }
        executor.execute(new Callable<Bitmap>() {
            public Bitmap call() throws Exception {
                return decodeBitmap();
            }

            public Bitmap decodeBitmap() throws Exception {
                URL bitMapUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) bitMapUrl.openConnection();
                try {
                    // Only the connect timeout is set; any response other than 200 yields a null
                    // bitmap.
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    int code = connection.getResponseCode();
                    if (code == 200) {
                        InputStream in = connection.getInputStream();
                        try {
                            // decodeStream returns null for data it cannot decode, so the Callable
                            // can yield null here too.
                            return BitmapFactory.decodeStream(in);
                        } finally {
                            // The stream and the connection are both released in finally blocks,
                            // whether decoding succeeds or throws.
                            in.close();
                        }
                    }
                    return null;
                } finally {
                    connection.disconnect();
                }
            }
        }, callback);
    }
}
