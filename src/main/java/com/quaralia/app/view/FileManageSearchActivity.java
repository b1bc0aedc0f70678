package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.adapter.FileListAdapter;
import com.quaralia.app.presenter.FileManageModel;
import com.quaralia.core.util.common.ActivityResultUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds files by name in the file manager's folders. A tapped file is opened, or in select mode
 * its path is returned as "resultData".
 */
public class FileManageSearchActivity extends CommonSearchActivity implements OnItemClickListener {
    private final List<File> results = new ArrayList<>();
    private FileListAdapter adapter;

    @Override
    public void initView() {
        setLayout(R.layout.wpl_filemanage_search_activity);
        rvResult = (RecyclerView) findViewById(R.id.rv_result);
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileListAdapter(results, null);
        adapter.setItemClickListener(this);
        rvResult.setAdapter(adapter);
    }

    /**
     * The files of the folders whose name holds the text (any case), in the file manager's order.
     */
    @Override
    public void onNbSearch(String text) {
        super.onNbSearch(text);
        results.clear();
        for (String dir : getIntent().getStringArrayExtra("scope")) {
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                        results.add(file);
                    }
                }
            }
        }
        FileManageModel.sort(results, getIntent().getBooleanExtra("reverse", false));
        adapter.notifyDataSetChanged();
        if (results.isEmpty()) {
            pageControl.getStatusPage().showStatus(1);
        } else {
            pageControl.getStatusPage().hide();
        }
    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        results.clear();
        adapter.notifyDataSetChanged();
        pageControl.getStatusPage().hide();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        File file = results.get(position);
        if (getIntent().getBooleanExtra("isSelect", false)) {
            ActivityResultUtil.setResult(this, file.getAbsolutePath());
            finish();
        } else {
            FileUtil.openFile(this, file);
        }
    }

    /**
     * @param isSelect  return the tapped file's path instead of opening it
     * @param scope     the folders searched
     * @param reverse   newest first
     * @param isNetWork carried to CommonSearchActivity; the search is always local
     */
    public static void go(Activity activity, boolean isSelect, String[] scope, boolean reverse, boolean isNetWork,
                          int requestCode) {
        Intent intent = CommonSearchActivity.getIntent("", isNetWork);
        intent.setClass(activity, FileManageSearchActivity.class);
        intent.putExtra("isSelect", isSelect);
        intent.putExtra("scope", scope);
        intent.putExtra("reverse", reverse);
        activity.startActivityForResult(intent, requestCode);
    }
}
