/*
 * Builds the settings screen as four sections of one item each: notifications, clear cache with
 * its current size, IM chat and logout. The labels are resolved from resources in the constructor,
 * and the whole tree is built there once. getTreeData therefore returns the same snapshot,
 * including the cache size, for the presenter's lifetime. The title is the ImChannel channel name.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.TreeContract;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsPresenter implements TreeContract.TreeModel {
    private Context context;
    private String clearCacheText;
    private String notificationText;
    private String comingCallText;
    private String imChatText;
    private String logoutText;
    private List<List<Map<String, String>>> sections;

    /**
     * Keys of each item map; KEY_TAG is never set by this class.
     */
    public static final String KEY_TEXT = "ITEM_TEXT";
    public static final String KEY_TIP = "ITEM_TIP";
    public static final String KEY_TAG = "ITEM_TAG";

    public SettingsPresenter(Context context) {
        this.context = context;
        clearCacheText = context.getString(R.string.set_clear_cache);

        notificationText = context.getString(R.string.set_notification);
        comingCallText = context.getString(R.string.coming_call_title);
        imChatText = context.getString(R.string.set_im_chat);
        logoutText = context.getString(R.string.user_btn_logout);
        // Must run after the label fields are set, since buildSections reads them; run earlier,
        // every item text would be null.
        sections = buildSections();
    }

    @Override
    public List<List<Map<String, String>>> getTreeData() {
        return sections;
    }

    @Override
    public String getTreeTitle() {
        return ImChannel.getInstance().getChannel();
    }

    private List<List<Map<String, String>>> buildSections() {

        List<List<Map<String, String>>> sections = new ArrayList<>();
        List<Map<String, String>> sectionItem = new ArrayList<>();
        sectionItem.add(createItem(notificationText));
        sections.add(sectionItem);

        sectionItem = new ArrayList<>();
        long iamgeSize = FileUtil.getFileSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        // The size shown is ImageLoader's disk cache directory plus the app cache directory plus
        // PathUtil's cache size, formatted by FileUtil.
        String size = FileUtil.formatSize(iamgeSize + FileUtil.getFileSize(new File(context.getCacheDir().getAbsolutePath
                ())) + PathUtil.getCacheSize());
        sectionItem.add(createItem(clearCacheText, size));
        sections.add(sectionItem);

        sectionItem = new ArrayList<>();
        sectionItem.add(createItem(imChatText));
        sections.add(sectionItem);

        sectionItem = new ArrayList<>();
        sectionItem.add(createItem(logoutText));
        sections.add(sectionItem);
        return sections;
    }

    private Map<String, String> createItem(String text, String tip) {
        Map<String, String> item = new HashMap<>();
        item.put(KEY_TEXT, text);
        // A null or empty tip is left out, so items built without a tip have no KEY_TIP entry.
        if (!TextUtils.isEmpty(tip)) {
            item.put(KEY_TIP, tip);
        }
        return item;
    }

    private Map<String, String> createItem(String text) {
        return createItem(text, null);
    }
}
