package com.quaralia.app.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.FileUploadContract;
import com.quaralia.app.widget.sendto.SendToUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The files of one folder (extra "path", else the app's storage folder) in four groups by type:
 * documents, media, archives, others; each group sorted by time. The groups are the same list
 * objects for the life of the model, so adapters given them stay current.
 * Extras: "isSelect" (pick a file for the caller), "path", "title".
 * The methods carry the names FileUploadContract gives them; each one's comment says what it does.
 */
public class FileManageModel implements FileUploadContract.FileUploadModel {
    private static final String[][] TYPES = {
            {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps"},
            {"jpg", "jpeg", "png", "gif", "bmp", "mp3", "wav", "amr", "mp4", "3gp", "avi", "mov"},
            {"zip", "rar", "7z", "tar", "gz"}};

    private final Activity activity;
    private final boolean isSelect;
    private final String title;
    private final File dir;
    private final List<List<File>> groups = new ArrayList<>();
    /**
     * Newest first; starts from the file_sort resource ("0" newest first).
     */
    private boolean reverse;

    public FileManageModel(Activity activity) {
        this.activity = activity;
        isSelect = activity.getIntent().getBooleanExtra("isSelect", false);
        title = activity.getIntent().getStringExtra("title");
        String path = activity.getIntent().getStringExtra("path");
        dir = new File(TextUtils.isEmpty(path) ? PathUtil.getStoragePath() : path);
        reverse = TextUtils.equals("0", activity.getString(R.string.file_sort));
        for (int i = 0; i <= TYPES.length; i++) {
            groups.add(new ArrayList<File>());
        }
    }

    @Override
    public List<List<File>> getFileGroups() {
        return groups;
    }

    /**
     * Reads the folder again into the groups.
     */
    @Override
    public void clearFiles() {
        for (List<File> group : groups) {
            group.clear();
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    groups.get(getGroup(file)).add(file);
                }
            }
        }
        for (List<File> group : groups) {
            sort(group, reverse);
        }
    }

    /**
     * Turns the order round.
     */
    @Override
    public void resetState() {
        reverse = !reverse;
        for (List<File> group : groups) {
            Collections.reverse(group);
        }
    }

    /**
     * The page title given by the caller, or null.
     */
    @Override
    public String getUploadUrl() {
        return title;
    }

    /**
     * Whether the page was opened to pick a file.
     */
    @Override
    public boolean hasFiles() {
        return isSelect;
    }

    /**
     * The folders a search covers.
     */
    @Override
    public String[] getAllowedTypes() {
        return new String[]{dir.getAbsolutePath()};
    }

    /**
     * Whether the lists run newest first.
     */
    @Override
    public boolean isUploading() {
        return reverse;
    }

    /**
     * Deletes the files from the disk and the groups; fails with a message when one cannot be
     * deleted.
     */
    @Override
    public void uploadFiles(List<File> files, ResponseCallback callback) {
        boolean deleted = true;
        for (File file : files) {
            if (file.delete()) {
                groups.get(getGroup(file)).remove(file);
            } else {
                deleted = false;
            }
        }
        if (deleted) {
            callback.onResponse(null);
        } else {
            callback.onFailure(-1, activity.getString(R.string.myfile_delete_fail), null);
        }
    }

    /**
     * Copies the file that came in by Send To into the folder and answers the index of its group.
     */
    @Override
    public void requestFiles(ResponseCallback callback) {
        File source = new File(SendToUtil.getInstance().sendFileUrl);
        File target = new File(dir, source.getName());
        try (Source in = Okio.source(source); BufferedSink sink = Okio.buffer(Okio.sink(target))) {
            sink.writeAll(in);
        } catch (IOException e) {
            callback.onFailure(-1, e.getMessage(), null);
            return;
        }
        clearFiles();
        callback.onResponse(getGroup(target));
    }

    private static int getGroup(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (int i = 0; i < TYPES.length; i++) {
            for (String type : TYPES[i]) {
                if (type.equals(ext)) {
                    return i;
                }
            }
        }
        return TYPES.length;
    }

    /**
     * Sorts by last change, newest first when reverse is set.
     */
    public static void sort(List<File> files, final boolean reverse) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int order = Long.compare(a.lastModified(), b.lastModified());
                return reverse ? -order : order;
            }
        });
    }
}
