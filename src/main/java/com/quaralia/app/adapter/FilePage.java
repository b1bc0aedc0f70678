/*
 * Builds one file-manager page: the constructor inflates the page, gives its RecyclerView a
 * vertical list layout and puts a StatusViewControl over the fl_status frame. setup must run
 * before the list shows anything, and getAdapter returns null until it has.
 */
package com.quaralia.app.adapter;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.StatusViewControl;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.OnItemLongClickListener;
import com.quaralia.ui.widget.viewpager.ViewPagerAdapter;

import java.io.File;
import java.util.List;

/**
 * One page of the file manager: the list of one file group, with a status view for an empty group.
 */
public class FilePage implements ViewPagerAdapter.PagerItem {
    private final View view;
    private final RecyclerView rvFile;
    private final StatusViewControl stateView;
    private FileListAdapter adapter;

    public FilePage(ActivityControl control) {
        // Inflated with a null root, so the root element's layout params are not applied at
        // inflate time.
        view = LayoutInflater.from(control.getContext()).inflate(R.layout.wpl_file_page, null);
        rvFile = (RecyclerView) view.findViewById(R.id.rv_file);
        rvFile.setLayoutManager(new LinearLayoutManager(control.getContext()));
        // The status control gets the page's frame and the RecyclerView it swaps with.
        stateView = new StatusViewControl(control, (FrameLayout) view.findViewById(R.id.fl_status), rvFile);
    }

    /**
     * Shows files; handler gets the select-mode count changes (see FileListAdapter).
     */
    public void setup(Handler handler, List<File> files, OnItemClickListener clickListener,
                      OnItemLongClickListener longClickListener) {
        // Each call makes a new adapter, so the previous one's select mode and selection are
        // dropped.
        adapter = new FileListAdapter(files, handler);
        adapter.setItemClickListener(clickListener);
        adapter.setItemLongClickListener(longClickListener);
        rvFile.setAdapter(adapter);
    }

    public FileListAdapter getAdapter() {
        // Null until setup has run.
        return adapter;
    }

    public StatusViewControl getStateView() {
        return stateView;
    }

    @Override
    public View getView() {
        return view;
    }
}
