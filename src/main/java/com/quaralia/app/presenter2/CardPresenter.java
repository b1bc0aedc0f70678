/*
 * Presents a card list by delegating to a CardModel it creates in its constructor: getCards and
 * getSelectedCards return the model's loaded lists, onAddCard tells the model to save, and start
 * and onRemoveCard do nothing.
 */
package com.quaralia.app.presenter2;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardListContract;
import com.quaralia.app.presenter.CardModel;

import java.util.List;

public class CardPresenter implements CardListContract.CardListPresenter {
    private CardListContract.CardListModel model;
    public CardPresenter() {
        model = new CardModel();
    }

    @Override
    public List<CardBean> getCards() {
        return model.loadCards();
    }

    @Override
    public List<CardBean> getSelectedCards() {
        return model.loadSelectedCards();
    }

    @Override
    public void start() {

    }

    @Override
    public void onAddCard() {
        model.saveCards();
    }

    @Override
    public void onRemoveCard() {

    }
}
