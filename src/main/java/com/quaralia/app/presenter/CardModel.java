package com.quaralia.app.presenter;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardListContract;
import com.quaralia.app.util.AppConstants;
import com.quaralia.core.cache.CacheStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbench's web cards from the cached card list, the ones not hidden as the selected cards,
 * and saving the selected ones as the displayed list ("id|order," with orders counting down).
 */
public class CardModel implements CardListContract.CardListModel {

    @Override
    public List<CardBean> loadCards() {
        return new CardPresenter(null).getAllCards();
    }

    @Override
    public List<CardBean> loadSelectedCards() {
        String hidden = CacheStore.getValue(AppConstants.getHiddenCardsKey());
        List<CardBean> selected = new ArrayList<>();
        for (CardBean card : loadCards()) {
            if (!("," + hidden).contains("," + card.id + "|")) {
                selected.add(card);
            }
        }
        return selected;
    }

    @Override
    public void saveCards() {
        List<CardBean> selected = loadSelectedCards();
        String shown = "";
        int order = selected.size();
        for (CardBean card : selected) {
            shown += card.id + "|" + order-- + ",";
        }
        CacheStore.put(AppConstants.getDisplayCardsKey(), shown);
    }
}
