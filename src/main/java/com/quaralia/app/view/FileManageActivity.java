/*
 * Browses files grouped into four category tabs, each shown as a FilePage inside a view pager that
 * cannot be swiped, and supports a selection mode for picking files across pages.
 * FileManagePresenter is created with this activity as its view and calls back through the
 * FileUploadContract view methods to build pages, switch tabs and set select-all. Several int
 * states live in view tags: tvSelectedCount holds the running selected count, tvSelect holds 0 or
 * 1 for select-all, tvOrder holds 0 or 1 for sort order, and each category tab holds its page
 * index. Pages report selection changes through the shared handler, which adjusts the count.
 * pageList stays null until the first showFileGroups call, so code that loops over pages depends
 * on that call having happened.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.FileListAdapter;
import com.quaralia.app.adapter.FilePage;
import com.quaralia.app.contract.FileUploadContract;
import com.quaralia.app.presenter2.FileManagePresenter;
import com.quaralia.app.widget.sendto.SendToUtil;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.StatusViewControl;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.OnItemLongClickListener;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.ui.widget.viewpager.ViewPagerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManageActivity extends FrmBaseActivity
        implements View.OnClickListener, FileUploadContract.FileUploadView,
        OnItemClickListener, OnItemLongClickListener {

    /**
     * One quarter of the screen width, used both as the slide indicator's width and as its step
     * per tab; on a 1080-pixel screen it is 270.
     */
    private int itemWidth;
    /*文件展示界面view*/
    @BindView(R.id.tv_prompt)
    TextView tvPrompt;
    @BindView(R.id.tv_delete)
    DrawableText tvDelete;
    @BindView(R.id.tv_order)
    DrawableText tvOrder;
    @BindView(R.id.tv_tips)
    TextView tvCount;
    @BindView(R.id.tv_selectedcount)
    TextView tvSelectedCount;

    @BindView(R.id.rl_normal)
    View rlNormal;
    @BindView(R.id.rl_action)
    View rlAction;
    /*文件展示类型与全选view*/
    @BindView(R.id.tv_word)
    TextView tvWord;
    @BindView(R.id.tv_media)
    TextView tvMedia;
    @BindView(R.id.tv_zip)
    TextView tvZip;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.tv_select)
    DrawableText tvSelect;

    @BindView(R.id.btn_del)
    Button deleteBtn;

    @BindView(R.id.view_slide)
    View viewSlide;
    @BindView(R.id.vp)
    EpointViewPager vp;

    /**
     * Drives all data work; this activity only forwards clicks to it and renders what it reports
     * back.
     */
    private FileUploadContract.FileUploadPresenter presenter;
    private List<ViewPagerAdapter.PagerItem> pageList;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Receives selection deltas from the FilePage adapters in msg.arg1. A negative delta always
     * unchecks select-all. The sum is then stored back in the tag and shown, so a count of 2 with
     * arg1 -1 becomes 1 with select-all unchecked. The page index returned by
     * presenter.startUpload() picks the page whose full selection rechecks select-all.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The tag must already hold an Integer, which initView and hideProgress guarantee by
            // setting 0.
            int count = (int) tvSelectedCount.getTag();
            if (msg.arg1 < 0) {
                tvSelect.setTag(0);
                tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            }
            count += msg.arg1;

            FilePage page = (FilePage) pageList.get(presenter.startUpload());
            if (page.getAdapter().isAllSelected()) {
                tvSelect.setTag(1);
                tvSelect.setDrawable(R.mipmap.img_checked_btn, 2);
            }
            tvSelectedCount.setTag(count);
            tvSelectedCount.setText(getString(R.string.myfile_selected_count, count + ""));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_filemanage_activity);
        // Views and tags are set up before the presenter is created and started, so its first
        // callbacks find them ready.
        initView();
        presenter = new FileManagePresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView() {
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        itemWidth = ScreenUtils.getScreenWidth(this) / 4;

        getNbViewHolder().nbRightImages[0].setImageResource(R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightImages[0].setVisibility(View.VISIBLE);

        vp.setCanSlide(false);
        viewSlide.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The file_sort resource picks the starting order. "0" starts with the reverse label and
        // tag 0, and any other value starts with the ascending label and tag 1.
        if (TextUtils.equals("0", getResources().getString(R.string.file_sort))) {
            tvOrder.setText(getString(R.string.myfile_reverse));
            tvOrder.setDrawable(R.mipmap.img_inverted_order_btn, 2, -1, -1);
            tvOrder.setTag(0);
        } else {
            tvOrder.setText(getString(R.string.myfile_order));
            tvOrder.setDrawable(R.mipmap.img_positive_sequence_btn, 2, -1, -1);
            tvOrder.setTag(1);
        }
        tvSelect.setTag(0);
        // Each tab's tag equals its page index in pageList, and onClick passes it to the
        // presenter.
        tvWord.setTag(0);
        tvMedia.setTag(1);
        tvZip.setTag(2);
        tvOther.setTag(3);

        tvSelectedCount.setTag(0);

        tvSelect.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        tvWord.setOnClickListener(this);
        tvMedia.setOnClickListener(this);
        tvZip.setOnClickListener(this);
        tvOther.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view == tvWord || view == tvMedia || view == tvZip || view == tvOther) {
            // Any of the four tabs forwards its page index, 0 to 3, to presenter.removeFile.
            int position = (int) view.getTag();
            presenter.removeFile(position);
        } else if (view == tvDelete) {
            showUploadStart();
        } else if (view == tvOrder) {//排序
            // The label and tag flip first and the presenter is told afterwards, so tag 0 becomes
            // 1 with the ascending label and tag 1 becomes 0.
            int tag = (int) tvOrder.getTag();
            if (tag == 0) {
                tvOrder.setTag(1);
                tvOrder.setText(getString(R.string.myfile_order));
                tvOrder.setDrawable(R.mipmap.img_positive_sequence_btn, 2, -1, -1);
            } else {
                tvOrder.setTag(0);
                tvOrder.setText(getString(R.string.myfile_reverse));
                tvOrder.setDrawable(R.mipmap.img_inverted_order_btn, 2, -1, -1);
            }
            presenter.cancelUpload();

        } else if (view == deleteBtn) {//删除
            List<File> files = new ArrayList<>();
            // Selected files are gathered from every page, not just the visible one, so a
            // selection spread over several tabs is handled together. The raw cast relies on
            // showFileGroups having put only FilePage items in pageList.
            for (FilePage page : (List<FilePage>) (List) pageList) {
                files.addAll(page.getAdapter().getSelectedFiles());
            }
            if (files.isEmpty()) {
                toast(getString(R.string.myfile_delete_empty));
            } else {
                presenter.addFiles(files);

            }
        } else if (view == tvSelect) {
            int tag = (int) tvSelect.getTag();
            // The old tag is read before the flip, so true is passed exactly when select-all was
            // off and is now being turned on.
            tvSelect.setTag(tag == 0 ? 1 : 0);
            presenter.toggleEnabled(tag == 0);
        }
    }

    @Override
    public void onNbRight(View v, int btnIndex) {
        super.onNbRight(v, btnIndex);
        // The first right button is the search icon set in initView, and pressing it calls
        // presenter.setSelectAll(false).
        presenter.setSelectAll(false);
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        // The left cancel text is shown only in selection mode, and pressing it leaves that mode.
        hideProgress();
    }

    @Override
    public void onBackPressed() {
        // The cancel text is visible only in selection mode, so back leaves that mode first and
        // closes the screen only on a later press.
        if (getNbViewHolder().nbLeft.getVisibility() == View.VISIBLE) {
            hideProgress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and a "resultData" extra leads to a rename with that
        // string.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("resultData")) {
                String value = data.getStringExtra("resultData");
                presenter.renameFile(value);
            }
        }
        // This runs after every result, whatever the request or result code.
        presenter.retryUpload();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        presenter.setProgress(position);
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
        presenter.onFileClick(position);
    }

    @Override
    public void showUploadError(String errorInfo) {
        // An empty message restores the default title instead of showing a blank one.
        setTitle(TextUtils.isEmpty(errorInfo) ? getString(R.string.myfile_title) : errorInfo);
    }

    @Override
    public void showFileGroups(List<List<File>> groups, int selectIndex) {
        // The count label reflects only the group at selectIndex.
        tvCount.setText(getString(R.string.myfile_count, groups.get(selectIndex).size() + ""));
        // Pages are built once, on the first call. Later calls reuse pageList by index and only
        // refresh the adapters, which assumes the number of groups has not changed.
        if (pagerAdapter == null) {
            pageList = new ArrayList<ViewPagerAdapter.PagerItem>();
            for (int i = 0; i < groups.size(); i++) {
                FilePage page = new FilePage(pageControl);
                page.setup(handler, groups.get(i), this, this);
                pageList.add(page);
            }
            pagerAdapter = new ViewPagerAdapter(pageList);
            // Keeping groups.size() - 1 pages offscreen holds every page alive; with 4 groups the
            // limit is 3, so adapter state and selections survive tab switches.
            vp.setOffscreenPageLimit(groups.size() - 1);
            vp.setAdapter(pagerAdapter);
        } else {
            for (int i = 0; i < groups.size(); i++) {
                FilePage page = (FilePage) pageList.get(i);
                page.getAdapter().notifyDataSetChanged();
            }
        }
        for (int i = 0; i < groups.size(); i++) {
            FilePage page = (FilePage) pageList.get(i);
            StatusViewControl stateControl = page.getStateView();
            // Each page shows an empty-state image and text when its group has no files, and hides
            // it otherwise.
            if (groups.get(i).isEmpty()) {
                stateControl.showStatus(R.mipmap.img_file_none_bg, getString(R.string.myfile_empty));
            } else {
                stateControl.hide();
            }
        }
    }

    @Override
    public void showUploadStart() {
        // Enters selection mode by swapping the back arrow for the cancel text, replacing the
        // normal bar with the action bar and prompt, and switching every page's adapter into
        // select mode.
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);
        pageControl.getNbBar().hideNbBack();

        rlNormal.setVisibility(View.GONE);
        tvPrompt.setVisibility(View.VISIBLE);
        rlAction.setVisibility(View.VISIBLE);

        for (FilePage page : (List<FilePage>) (List) pageList) {
            page.getAdapter().setSelectMode(true);
        }
    }

    @Override
    public void hideProgress() {
        // Undoes showUploadStart, then clears every page's selection and resets the count and
        // select-all tags to 0 so the handler starts from zero next time.
        getNbViewHolder().nbLeft.setVisibility(View.GONE);
        pageControl.getNbBar().showNbBack();

        rlNormal.setVisibility(View.VISIBLE);
        tvPrompt.setVisibility(View.GONE);
        rlAction.setVisibility(View.GONE);

        for (FilePage page : (List<FilePage>) (List) pageList) {
            page.getAdapter().setSelectMode(false);
            page.getAdapter().setAllSelected(false);
        }
        tvSelectedCount.setTag(0);
        tvSelectedCount.setText(getString(R.string.myfile_selected_count, "0"));
        tvSelect.setTag(0);
        tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
    }

    @Override
    public void showUploadProgress(int preSelectIndex, int selectIndex, int selectCount) {
        // The indicator moves by the tab difference times itemWidth over 200 ms; going from tab 3
        // to tab 1 with width 270 moves it by -540.
        ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationXBy(itemWidth * (selectIndex - preSelectIndex));
        tvCount.setText(getString(R.string.myfile_count, selectCount + ""));

        int defaultColor = ContextCompat.getColor(pageControl.getContext(), R.color.text_grey);
        int selectColor = ContextCompat.getColor(pageControl.getContext(), R.color.text_blue);
        // Every tab is first reset to grey so that only the selected one ends up blue.
        tvWord.setTextColor(defaultColor);
        tvMedia.setTextColor(defaultColor);
        tvZip.setTextColor(defaultColor);
        tvOther.setTextColor(defaultColor);

        switch (selectIndex) {
            case 0:
                tvWord.setTextColor(selectColor);
                break;
            case 1:
                tvMedia.setTextColor(ContextCompat.getColor(pageControl.getContext(), R.color.text_blue));
                break;
            case 2:
                tvZip.setTextColor(ContextCompat.getColor(pageControl.getContext(), R.color.text_blue));
                break;
            case 3:
                tvOther.setTextColor(ContextCompat.getColor(pageControl.getContext(), R.color.text_blue));
                break;
            default:
                break;
        }
        // Passing false switches pages without a scroll animation.
        vp.setCurrentItem(selectIndex, false);
        FilePage page = (FilePage) pageList.get(selectIndex);
        FileListAdapter adapter = page.getAdapter();

        // In selection mode the select-all tag is synced to the new page's state, and
        // showUploadResult then redraws the icon and re-applies that state to the adapter.
        if (adapter.isSelectMode()) {
            tvSelect.setTag(adapter.isAllSelected() ? 1 : 0);
            showUploadResult((int) tvSelect.getTag() == 0 ? false : true, selectIndex);
        }
    }

    @Override
    public void showUploadResult(boolean success, int selectIndex) {
        FilePage page = (FilePage) pageList.get(selectIndex);
        FileListAdapter adapter = page.getAdapter();
        if (!success) {
            tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            adapter.setAllSelected(false);
        } else {
            tvSelect.setDrawable(R.mipmap.img_checked_btn, 2);
            adapter.setAllSelected(true);
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, FileManageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens for a result with isSelect set and empty path and title.
     */
    public static void go(Activity activity, int requestCode) {
        go(activity, "", "", requestCode);
    }

    public static void go(Fragment fragment, int requestCode) {
        go(fragment, "", "", requestCode);
    }

    @Override
    protected void onDestroy() {
        // The shared SendToUtil instance is cleared before the activity is torn down.
        SendToUtil.getInstance().clear();
        super.onDestroy();
    }

    /**
     * Passes path and title without isSelect and starts the screen without expecting a result.
     */
    public static void go(Context context, String path, String title) {
        Intent intent = new Intent(context, FileManageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void go(Activity activity, String path, String title, int requestCode) {
        Intent intent = new Intent(activity, FileManageActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The Fragment variant routes the result back to the fragment rather than to its host
     * activity.
     */
    public static void go(Fragment fragment, String path, String title, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), FileManageActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        fragment.startActivityForResult(intent, requestCode);
    }

}
