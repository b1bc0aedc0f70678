/*
 * Search screen built on CommonSearchActivity. Before a search it shows a prompt area with a
 * three-column grid of searchable modules from SearchPresenterImpl. Submitting text hides the
 * prompt, shows the footer and asks the presenter to search; results arrive as maps rendered by
 * ContactResultAdapter. Tapping a module opens it through PageOpener or a type-specific search
 * page through PluginBridge. Tapping a result records its display name and opens
 * ContactDetailActivity, and the TAG extra picks which go variant is used.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.ContactResultAdapter;
import com.quaralia.app.adapter.ModuleAdapter;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.contract.ModuleContract;
import com.quaralia.app.presenter2.SearchPresenterImpl;
import com.quaralia.app.util.PageOpener;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.component.search.SearchRecordView;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends CommonSearchActivity implements ModuleContract.ModuleView {

    @BindView(R.id.ll_result_title)
    LinearLayout llResultTitle;
    @BindView(R.id.sv_result)
    View resultParentView;
    @BindView(R.id.ll_prompt)
    View promptParentView;
    @BindView(R.id.ll_module)
    View canSearhModuleView;

    @BindView(R.id.rv_module)
    RecyclerView rvModule;

    private ContactResultAdapter resultAdapter;
    private PageOpener moduleLoader;
    private ModuleAdapter moduleAdapter;
    private ModuleContract.ModulePresenter searchPresenter;
    /**
     * Read from the TAG extra: 1 selects the four-argument ContactDetailActivity.go and any other
     * value selects the two-argument one. go(context, hasFrg) passes -1.
     */
    private int searchTag = 0;

    @Override
    public void initView() {
        setLayout(R.layout.wpl_search_activity);
        // searchRecordView, rvResult and footer are not declared in this class and are looked up
        // by hand after setLayout, while the other views come from @BindView.
        searchRecordView = (SearchRecordView) findViewById(R.id.srv);
        searchRecordView.setSearchRecordListener(this);
        rvResult = (RecyclerView) findViewById(R.id.rv_result);
        footer = findViewById(R.id.footer);
        rvModule.setHasFixedSize(true);
        rvModule.setNestedScrollingEnabled(false);
        rvResult.setHasFixedSize(true);
        rvResult.setNestedScrollingEnabled(false);
        moduleLoader = new PageOpener(pageControl);
        // Defaults to 0 when the extra is missing, which behaves like -1.
        searchTag = getIntent().getIntExtra("TAG", 0);
        searchPresenter = new SearchPresenterImpl(pageControl, this);
        searchPresenter.start();
    }

    @Override
    public void onNbSearch(String text) {
        super.onNbSearch(text);
        // A search hides any status page and switches to the footer state until showModuleMaps
        // delivers results.
        pageControl.getStatusPage().hide();
        showModuleEnabled(false);
        searchPresenter.onModuleSelected(text);
    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        showModuleEnabled(true);
    }

    /**
     * 返回数据,判断是否可搜索的ViewGroup
     */

    @Override
    public void showModules(final List<ModuleBean> modules) {
        // An empty list hides the whole module area.
        if (modules.isEmpty()) {
            canSearhModuleView.setVisibility(View.GONE);
        } else {
            canSearhModuleView.setVisibility(View.VISIBLE);
            // The adapter is built only once. Later non-empty lists only toggle visibility, and
            // the grid and its click listener keep using the first list.
            if (moduleAdapter == null) {
                moduleAdapter = new ModuleAdapter(getContext(), modules);
                moduleAdapter.setItemclickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                        // A module with a loadBean is opened directly and the search screen
                        // closes; isFinishing skips further taps once finish has been called.
                        // Without a loadBean, the module's type picks a plugin search page and
                        // this screen stays open.
                        if (modules.get(position).loadBean != null) {
                            if (!getActivity().isFinishing()) {
                                moduleLoader.openModule(modules.get(position).loadBean);
                                getActivity().finish();
                            }
                        } else {
                            openModule(modules.get(position).type);
                        }
                    }
                });
                rvModule.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rvModule.setAdapter(moduleAdapter);
            }
        }
    }


    @Override
    public void showModuleMaps(List<Map<String, String>> maps) {

        // Results make the result area visible and hide the footer shown by onNbSearch.
        resultParentView.setVisibility(View.VISIBLE);
        footer.setVisibility(View.GONE);
        // The first results build the adapter around this maps list. Later calls ignore the maps
        // argument and only refresh, so new results appear only if they are in the list first
        // passed in.
        if (resultAdapter == null) {
            resultAdapter = new ContactResultAdapter(getContext(), maps);
            resultAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {

                    if (!getActivity().isFinishing() && resultAdapter.getItem(position) != null) {
                        // The tapped result's displayname value is added to the search history
                        // before the detail page opens.
                        searchRecordView.addRecord(resultAdapter.getItem(position).get("displayname"));
                        if (searchTag == 1) {
                            ContactDetailActivity.go(getContext(), resultAdapter.getItem(position).get("userguid"), null, 1);
                        } else {
                            ContactDetailActivity.go(getContext(), resultAdapter.getItem(position).get("userguid"));
                        }

                    }

                }
            });
            resultAdapter.setKeyword(keyword);
            rvResult.setLayoutManager(new LinearLayoutManager(getContext()));
            rvResult.setAdapter(resultAdapter);
        } else {
            // For each new result set the highlight keyword is refreshed and the list returns to
            // the top.
            resultAdapter.setKeyword(keyword);
            resultAdapter.notifyDataSetChanged();
            rvResult.scrollToPosition(0);
        }
    }

    @Override
    public void showModuleEnabled(boolean show) {
        // true restores the idle prompt; false is the searching state with only the footer
        // visible. The result area is hidden in both cases.
        if (show) {
            promptParentView.setVisibility(View.VISIBLE);
            resultParentView.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
        } else {
            promptParentView.setVisibility(View.GONE);
            resultParentView.setVisibility(View.GONE);
            footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showModuleName(String moduleName) {
        // A null or empty module name hides the result header row.
        if (TextUtils.isEmpty(moduleName)) {
            llResultTitle.setVisibility(View.GONE);
        } else {
            llResultTitle.setVisibility(View.VISIBLE);
            ((TextView) llResultTitle.findViewById(R.id.tv_resultTitle)).setText(moduleName);
        }
    }

    /**
     * 跳转到指定类型的搜索页面
     */
    private void openModule(String type) {
        // The plugin provider receives method goSearch and the module type.
        Map<String, String> params = new HashMap<>();
        params.put("method", "goSearch");
        params.put("type", type);
        PluginBridge.getInstance().invoke(getContext(), "ccim.provider.openNewPage", params, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null-checked because the presenter is created only in initView.
        if (searchPresenter != null) searchPresenter.release();
    }

    public static void go(Context context, boolean hasFrg) {
        go(context, hasFrg, -1);
    }

    public static void go(Context context, boolean hasFrg, int tag) {
        // The empty string and hasFrg go to the parent's intent builder, and the class is then set
        // so this subclass opens.
        Intent intent = CommonSearchActivity.getIntent("", hasFrg);
        intent.setClass(context, SearchActivity.class);
        intent.putExtra("TAG", tag);
        context.startActivity(intent);
    }
}
