/*
 * A card list presenter and model with no view interface. Both expose all cards and the selected
 * cards as separate List<CardBean> results. The model's saveCards takes no argument, so whatever
 * it writes must come from state the model already holds.
 */
package com.quaralia.app.contract;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;

/**
 * card_list module contract - MVP pattern
 */
public interface CardListContract {

    interface CardListPresenter extends BasePresenter {
        void onAddCard();
        void onRemoveCard();
        List<CardBean> getCards();
        List<CardBean> getSelectedCards();
    }

    interface CardListModel {
        List<CardBean> loadCards();
        List<CardBean> loadSelectedCards();
        void saveCards();
    }
}
