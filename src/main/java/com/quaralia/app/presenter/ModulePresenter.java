package com.quaralia.app.presenter;

import android.view.View;

import com.quaralia.app.api.AppRequests;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardSelectContract;
import com.quaralia.app.oa.todo.AppConstants;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The workbench: its shortcuts, its module card and the web cards of the card list that the app
 * params carry ("card", cached with the other app params), which it loads again from the server.
 */
public class ModulePresenter implements CardSelectContract.CardSelectPresenter {
    private ActivityControl pageControl;
    private CardSelectContract.CardSelectView view;
    private CardSelectContract.CardSelectModel model;
    private SimpleObserver<JsonObject> observer;

    public ModulePresenter(ActivityControl pageControl, CardSelectContract.CardSelectView view) {
        this.pageControl = pageControl;
        this.view = view;
        model = new CardPresenter(this);
    }

    /**
     * Shows the shortcuts, the module card and the web cards of the cached list, then reloads the
     * list.
     */
    @Override
    public void start() {
        view.showCards();
        view.showCardList(model.getCards());
        view.showCardsContext(pageControl.getContext());
        loadCards();
    }

    /**
     * Loads the app params again, caches their card list ("card", and "need_staticcard" for the
     * static first card) and shows the web cards anew.
     */
    @Override
    public void loadCards() {
        Observable<BaseData<JsonObject>> request = AppRequests.getAppParams();
        if (request == null) {
            return;
        }
        RxHttpClient.cancel(observer);
        observer = new SimpleObserver<JsonObject>() {
            @Override
            protected void onSuccess(JsonObject data) {
                JsonObject params = data.getAsJsonObject("commonparams");
                for (String key : new String[]{"card", AppConstants.NEED_STATIC_CARD_KEY}) {
                    if (params.has(key)) {
                        CacheStore.put(key, params.get(key).getAsString());
                    }
                }
                if (view != null) {
                    view.showCardsContext(pageControl.getContext());
                }
            }

            @Override
            protected void onError(int code, String msg, JsonObject data) {
            }
        };
        request.compose(RetryTransformers.<BaseData<JsonObject>>defaultTransformer()).subscribe(observer);
    }

    @Override
    public Map<String, View> getCardViewMap() {
        return view.getCardViews();
    }

    /**
     * The web cards to show, in the user's order.
     */
    @Override
    public List<CardBean> getSelectedCards() {
        return model.getRecentCards();
    }

    /**
     * Ends the presenter with its page: a running load is cancelled.
     */
    @Override
    public void release() {
        RxHttpClient.cancel(observer);
        view = null;
    }
}
