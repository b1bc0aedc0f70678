/*
 * Drives the settings screen: loadTree builds a fresh SettingsPresenter and hands its sections to
 * the view, and bindTree inflates one row per item into the container. Each row's tag is its text,
 * and onClick matches that text against string resources to decide what a tap does. Clearing the
 * cache reloads the tree so the shown size updates. After release both view and control are null,
 * and loadTree and onClick return early.
 */
package com.quaralia.app.presenter2;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.TreeContract;
import com.quaralia.app.presenter.SettingsPresenter;
import com.quaralia.app.util.ImChannel;
import com.quaralia.app.view.MessageNotifySetActivity;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Settings list: binds the sections of {@link SettingsPresenter} as rows and handles their taps
 * (notifications per message type, clear cache, logout). The IM row shows only while an IM channel is enabled.
 */
public class SettingPresenter2 implements TreeContract.TreePresenter, View.OnClickListener {
    /**
     * Both control and view are set to null by release; loadTree checks view and onClick checks
     * control before use.
     */
    private ActivityControl control;
    private TreeContract.TreeView view;
    private TreeContract.TreeModel model;

    public SettingPresenter2(ActivityControl control, TreeContract.TreeView view) {
        this.control = control;
        this.view = view;
    }

    @Override
    public void start() {
        loadTree();
    }

    /**
     * Builds the sections again, so the cache size is measured anew.
     */
    @Override
    public void loadTree() {
        if (view == null) {
            return;
        }
        model = new SettingsPresenter(control.getContext());
        view.showTree(model.getTreeData());
    }

    @Override
    public void onTreeNodeClick() {
        loadTree();
    }

    @Override
    public void bindTree(LinearLayout container, List<List<Map<String, String>>> nodes) {
        // Old rows are removed first, so a reload after clearing the cache does not stack a second
        // copy of the list.
        container.removeAllViews();
        String imChat = control.getContext().getString(R.string.set_im_chat);
        LayoutInflater inflater = LayoutInflater.from(control.getContext());
        for (List<Map<String, String>> section : nodes) {
            for (Map<String, String> item : section) {
                String text = item.get(SettingsPresenter.KEY_TEXT);
                // The IM row is recognised by its text, so it is hidden only when its text equals
                // R.string.set_im_chat exactly.
                if (imChat.equals(text) && !ImChannel.getInstance().isChannelAvailable()) {
                    continue;
                }
                View row = inflater.inflate(R.layout.wpl_setting_item, container, false);
                ((TextView) row.findViewById(R.id.tv_text)).setText(text);
                ((TextView) row.findViewById(R.id.tv_tips)).setText(item.get(SettingsPresenter.KEY_TIP));
                // The text doubles as the row's identity: onClick compares it with localized
                // strings, so two items with the same text would act alike.
                row.setTag(text);
                row.setOnClickListener(this);
                container.addView(row);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (control == null) {
            return;
        }
        String tag = (String) v.getTag();
        // Rows whose text matches none of the three strings do nothing when tapped.
        if (tag.equals(control.getContext().getString(R.string.set_notification))) {
            MessageNotifySetActivity.go(control.getContext());
        } else if (tag.equals(control.getContext().getString(R.string.set_clear_cache))) {
            clearCache();
            control.toast(control.getContext().getString(R.string.set_clear_cache_done));
            // Reload after the delete, so the row's tip reflects the emptied folders.
            loadTree();
        } else if (tag.equals(control.getContext().getString(R.string.user_btn_logout))) {
            DialogUtil.showConfirmDialog(control.getContext(), control.getContext().getString(R.string.user_logout_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout runs only from the confirm listener; the dialog's other
                            // button is given a null listener.
                            FrmApplication.getInstance().onLogout(control.getContext());
                        }
                    }, null);
        }
    }

    /**
     * Empties the three places whose size the clear-cache row shows.
     */
    private void clearCache() {
        ImageLoader.getInstance().getDiskCache().clear();
        // Only the contents of the cache dir and of the storage path are deleted; the folders
        // themselves stay.
        deleteChildren(control.getContext().getCacheDir());
        deleteChildren(new File(PathUtil.getStoragePath()));
    }

    private static void deleteChildren(File dir) {
        // listFiles returns null when the path is not a directory or cannot be read, and then
        // nothing is deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteFile(child);
            }
        }
    }

    /**
     * Teardown: later taps and refreshes do nothing.
     */
    @Override
    public void release() {
        view = null;
        control = null;
    }
}
