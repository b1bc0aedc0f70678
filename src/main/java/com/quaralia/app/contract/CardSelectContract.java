/*
 * A card picker's view, presenter and model. Besides display calls, the view returns a map from
 * String keys to its Android Views, and the presenter declares a method of the same shape.
 * Selected cards travel to the view as a List<CardBean>.
 */
package com.quaralia.app.contract;

import android.content.Context;
import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * card_select module contract - MVP pattern
 */
public interface CardSelectContract {

    interface CardSelectView extends PageControl {
        void showCards();
        void showCardsContext(Context start);
        void hideCards();
        /**
         * One of the few view methods that returns data rather than only displaying it.
         */
        Map<String, View> getCardViews();
        void showCardList(List<CardBean> selected);
        void showMessage(String msg);
    }

    interface CardSelectPresenter extends BasePresenter {
        void loadCards();
        Map<String, View> getCardViewMap();
        List<CardBean> getSelectedCards();
        void release();
    }

    interface CardSelectModel {
        List<CardBean> getCards();
        List<CardBean> getAllCards();
        List<CardBean> getRecentCards();
        /**
         * Takes no arguments and returns nothing, so it acts only on the model's own state.
         */
        void clearCards();
    }
}
