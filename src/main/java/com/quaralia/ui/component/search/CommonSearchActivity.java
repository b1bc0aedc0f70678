/*
 * Base screen for searching. onCreate sets up the search bar, then runs the subclass's initView,
 * and only then runs any keyword passed in the intent, so views assigned in initView are already
 * set. Every search, whether typed, passed in or picked from history, ends in onNbSearch, which
 * records the keyword and adds it to the history view.
 */
package com.quaralia.ui.component.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.SearchBar;

/**
 * 通用搜索界面：导航栏下的搜索框和搜索历史。子类在 initView 中设置布局、searchRecordView 等，
 * 在 onNbSearch / onNbSearchClear 中搜索与复原。
 */
public class CommonSearchActivity extends FrmBaseActivity implements SearchRecordView.SearchRecordListener {
    protected static final String EXTRA_KEYWORD = "keyword";
    protected static final String EXTRA_IS_NETWORK = "isNetWork";

    // 搜索历史，子类布局中没有时为 null
    protected SearchRecordView searchRecordView;
    protected RecyclerView rvResult;
    protected View footer;
    // 当前搜索词
    protected String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search bar must exist before search() looks up its edit field.
        new SearchBar(pageControl).init();
        initView();
        // Running the initial search after initView means a searchRecordView assigned there
        // already receives the keyword.
        String initial = getIntent().getStringExtra(EXTRA_KEYWORD);
        if (!TextUtils.isEmpty(initial)) {
            search(initial);
        }
    }

    public void initView() {
    }

    /** 搜索：记下搜索词 */
    @Override
    public void onNbSearch(String text) {
        // keyword holds the latest search text for subclasses to use when loading results.
        keyword = text;
        if (searchRecordView != null) {
            searchRecordView.addRecord(text);
        }
    }

    @Override
    public void onNbSearchClear() {
        // Clearing resets the keyword but leaves the history untouched.
        keyword = "";
    }

    /** 点击搜索历史：填入搜索框并再次搜索 */
    @Override
    public void onRecordClick(String record) {
        search(record);
    }

    protected void search(String text) {
        // The edit field is the one the search bar creates, so this depends on SearchBar.init
        // having run.
        EditText edit = (EditText) findViewById(R.id.frm_searchbar_edit);
        edit.setText(text);
        edit.setSelection(text.length());
        // Going through onNbSearch means a history click behaves like a typed search, which also
        // moves that record to the front.
        onNbSearch(text);
    }

    /**
     * @param keyword   打开时即搜索的词，可为空
     * @param isNetWork 是否在线搜索，随 intent 带给子类
     */
    public static Intent getIntent(String keyword, boolean isNetWork) {
        // No target class is set here, so the caller must add the component before starting the
        // intent.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_IS_NETWORK, isNetWork);
        return intent;
    }
}
