/*
 * Keeps the module grid in step with the module store. The constructor builds the list, lets
 * setupGrid pick its layout and fills it from the store, so stored modules show before any
 * request. updateServerData saves the server's list and then reuses updateLocalData, which refills
 * the list the adapter holds and reports the unread sum. Subclasses change only the grid, through
 * setupGrid. onDestroy cancels the pending request and drops the tip listener, so no late answer
 * reaches a closed page.
 */
package com.quaralia.app.widget.modulecard;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.app.adapter.ModuleAdapter;
import com.quaralia.app.api.AppRequests;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.data.ModuleDataUtil;
import com.quaralia.app.util.PageOpener;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

/**
 * The workbench's module card: the stored workbench modules in two rows that slide sideways, four
 * to a screen width. The server's list replaces the stored one; a tap opens the module. The sum of
 * the modules' unread counts goes to the RefreshTip.
 */
public class ModuleCard extends LinearLayout implements OnItemClickListener {
    /**
     * Modules per screen width in the sliding grid, and modules per row in ModuleCardNoSilde.
     */
    protected static final int COLUMNS = 4;

    private RefreshTip refreshTip;
    private PageOpener pageOpener;
    /**
     * The adapter was handed this list, so it is refilled in place and never replaced; a new list
     * would leave the adapter showing the old one.
     */
    private final List<ModuleBean> modules = new ArrayList<>();
    private final ModuleAdapter adapter;
    /**
     * The request in flight, kept so a newer request or onDestroy can cancel it.
     */
    private SimpleObserver<JsonObject> observer;

    public interface RefreshTip {
        /**
         * @param obj the modules' unread count, an Integer
         */
        void onRefreshTip(Object obj);
    }

    public ModuleCard(ActivityControl pageControl, RefreshTip refreshTip) {
        super(pageControl.getContext());
        this.refreshTip = refreshTip;
        pageOpener = new PageOpener(pageControl);
        setBackgroundColor(Color.WHITE);
        // The adapter must exist before setupGrid runs, because setupGrid sets its item width.
        adapter = new ModuleAdapter(getContext(), modules);
        adapter.setItemclickListener(this);
        RecyclerView rvModule = new RecyclerView(getContext());
        rvModule.setNestedScrollingEnabled(false);
        setupGrid(rvModule);
        rvModule.setAdapter(adapter);
        addView(rvModule, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        updateLocalData();
    }

    protected void setupGrid(RecyclerView rvModule) {
        // With a horizontal layout the span count of 2 gives two rows: positions 0 and 1 fill the
        // first column, 2 and 3 the next, and the grid scrolls sideways.
        rvModule.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));
        // For example, a screen 1080 px wide gives items 270 px wide, so exactly four columns fit
        // on the screen.
        adapter.setItemWidth(getResources().getDisplayMetrics().widthPixels / COLUMNS);
    }

    /**
     * Loads the module list from the server and stores it, then shows it and has the shortcuts
     * reload. On failure the stored modules stay.
     */
    public void updateServerData() {
        Observable<BaseData<JsonObject>> request = AppRequests.getModuleList();
        // With no request to send, nothing changes and the stored modules stay.
        if (request == null) {
            return;
        }
        // Cancelling the earlier request means only the latest answer is saved and shown.
        RxHttpClient.cancel(observer);
        observer = new SimpleObserver<JsonObject>() {
            @Override
            protected void onSuccess(JsonObject data) {
                List<ModuleBean> list = new Gson().fromJson(data.get("infolist"), new TypeToken<List<ModuleBean>>() {
                }.getType());
                // The list is saved before updateLocalData, because updateLocalData reads from the
                // store rather than from this list.
                ModuleDataUtil.saveModules(list);
                updateLocalData();
                // Posted after the save so that the shortcuts reload from the new stored list.
                EventBus.getDefault().post(new ReceiverEvent(MainModuleFragment.SHORTCUT_UPDATE_CODE));
            }

            @Override
            protected void onError(int code, String msg, JsonObject data) {
            }
        };
        request.compose(RetryTransformers.<BaseData<JsonObject>>defaultTransformer()).subscribe(observer);
    }

    /**
     * Shows the stored workbench modules.
     */
    public void updateLocalData() {
        modules.clear();
        // Only workbench modules are shown, in the order the store returns them.
        modules.addAll(ModuleDataUtil.getModuleList(ModuleDataUtil.TYPE_WORKBENCH));
        adapter.notifyDataSetChanged();
        // For example, modules with tips 2, 0 and 3 report 5.
        int tips = 0;
        for (ModuleBean module : modules) {
            tips += module.tips;
        }
        // refreshTip is null after onDestroy.
        if (refreshTip != null) {
            refreshTip.onRefreshTip(tips);
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // position indexes the same list the adapter shows, so it matches the tapped item.
        pageOpener.openModule(modules.get(position).loadBean);
    }

    public void onDestroy() {
        RxHttpClient.cancel(observer);
        pageOpener.release();
        refreshTip = null;
    }
}
