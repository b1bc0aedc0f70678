/*
 * Lets the user pick files from external storage and returns their absolute paths. onCreate reads
 * the mode from the intent, wires the list and the confirm button, then lists the storage root
 * once read permission is held or the permission request returns. showFolder refills files and the
 * list; onFileClick opens a folder, returns one file, or toggles the file in chosen;
 * finishWithFiles writes the result and closes. Back climbs one folder at a time until root, then
 * cancels.
 */
package com.quaralia.ui.component.filechoose;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地文件选择：浏览存储卡，选一个（点击即返回）或多个（勾选后确定）文件。
 * 结果为 "resultData"：所选文件绝对路径的 JSON 数组。
 */
public class FileChoose2Activity extends FrmBaseActivity {
    private static final String EXTRA_MULTI = "multi";
    private static final String EXTRA_SHOW_HIDDEN = "showHidden";
    public static final String RESULT_DATA = "resultData";
    private static final int REQUEST_STORAGE = 1;

    protected File root;
    protected File current;
    /**
     * Rows in display order; ListView positions index straight into it.
     */
    protected final List<File> files = new ArrayList<File>();
    /**
     * Absolute paths picked in multi mode, kept across folders; the set drops duplicates and keeps
     * insertion order, so results come back in pick order.
     */
    protected final Set<String> chosen = new LinkedHashSet<String>();
    protected boolean multi;
    protected boolean showHidden;
    protected ListView listView;
    protected TextView pathView;
    protected TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_file_choose_activity);
        setTitle(getString(R.string.file_choose_title));
        // multi arrives as an int: any value above 0 turns multi mode on, while 0 or a missing
        // extra leaves single mode.
        multi = getIntent().getIntExtra(EXTRA_MULTI, 0) > 0;
        showHidden = getIntent().getBooleanExtra(EXTRA_SHOW_HIDDEN, false);
        pathView = (TextView) findViewById(R.id.tv_path);
        listView = (ListView) findViewById(R.id.lv_files);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileClick(position);
            }
        });
        // Single mode returns on the first file tap, so the confirm button is hidden.
        confirmButton.setVisibility(multi ? View.VISIBLE : View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithFiles(chosen);
            }
        });
        root = Environment.getExternalStorageDirectory();
        current = root;
        // With permission already held the root is listed at once; otherwise listing waits for
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showFolder(root);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // The root is listed whatever the grant result; if listFiles returns null the list is
            // simply empty.
            showFolder(root);
        }
    }

    /** 列出目录内容：目录在前，按名称排序 */
    protected void showFolder(File folder) {
        current = folder;
        files.clear();
        File[] list = folder.listFiles();
        if (list != null) {
            for (File f : list) {
                // A name starting with a dot counts as hidden and is skipped unless showHidden is
                // set.
                if (showHidden || !f.getName().startsWith(".")) {
                    files.add(f);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files, then names compare ignoring case: folders Music and
                // apps with file notes.txt show as apps/, Music/, notes.txt.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        List<String> names = new ArrayList<String>();
        for (File f : files) {
            names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, multi
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        for (int i = 0; i < files.size(); i++) {
            // Rows are checked from chosen by absolute path, so picks made elsewhere show again
            // when the user comes back to their folder.
            listView.setItemChecked(i, chosen.contains(files.get(i).getAbsolutePath()));
        }
        pathView.setText(folder.getAbsolutePath());
        updateConfirm();
    }

    protected void onFileClick(int position) {
        File file = files.get(position);
        if (file.isDirectory()) {
            showFolder(file);
        } else if (!multi) {
            // Single mode returns the tapped file at once as a one-element array.
            finishWithFiles(Arrays.asList(file.getAbsolutePath()));
        } else {
            // remove returns false when the path was not chosen, so this one test both unticks a
            // chosen file and adds a new one.
            if (!chosen.remove(file.getAbsolutePath())) {
                chosen.add(file.getAbsolutePath());
            }
            // The row's check is set from chosen so it matches the set whatever the list did on
            // the tap.
            listView.setItemChecked(position, chosen.contains(file.getAbsolutePath()));
            updateConfirm();
        }
    }

    protected void updateConfirm() {
        // The file_choose_confirm string takes the count as its format argument; with nothing
        // chosen the button is disabled.
        confirmButton.setText(getString(R.string.file_choose_confirm, chosen.size()));
        confirmButton.setEnabled(!chosen.isEmpty());
    }

    protected void finishWithFiles(Iterable<String> paths) {
        JSONArray array = new JSONArray();
        for (String path : paths) {
            // The result is a JSON array of path strings, stored as text under resultData; two
            // picks give a two-element array in pick order.
            array.put(path);
        }
        Intent data = new Intent();
        data.putExtra(RESULT_DATA, array.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /** 返回上一级目录，已在根目录时关闭 */
    @Override
    public void onNbBack() {
        // Steps up while the current folder is not root and has a parent; at root, or with no
        // parent, the page is cancelled.
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            showFolder(current.getParentFile());
        } else {
            setResult(RESULT_CANCELED);
            super.onNbBack();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through onNbBack so it climbs folders too.
        onNbBack();
    }

    /**
     * 启动方法
     *
     * @param multi       大于 0 时可选多个文件
     * @param showHidden  是否列出隐藏文件
     */
    public static void go(Activity activity, int multi, boolean showHidden, int requestCode) {
        Intent intent = new Intent(activity, FileChoose2Activity.class);
        intent.putExtra(EXTRA_MULTI, multi);
        intent.putExtra(EXTRA_SHOW_HIDDEN, showHidden);
        activity.startActivityForResult(intent, requestCode);
    }
}
