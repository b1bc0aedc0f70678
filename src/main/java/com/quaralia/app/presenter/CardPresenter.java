/*
 * Turns the card list cached as JSON into display lists and keeps a stored display order for them.
 * loadCache parses the cached list into cards. getAllCards copies each card whose nativetag is not
 * "module" into visibleCards. clearCards reorders visibleCards using the comma-separated
 * "id|order" entries under the display and hidden keys, then writes a new order string back. Every
 * public call rereads the cache first, so results follow whatever was stored last.
 */
package com.quaralia.app.presenter;

import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardSelectContract;
import com.quaralia.app.util.AppConstants;
import com.quaralia.core.cache.CacheStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the card list from the JSON cached under "card" and orders it by the "id|order" list
 * stored under getDisplayCardsKey().
 */
public class CardPresenter implements CardSelectContract.CardSelectModel {

    /**
     * Last list parsed from the cache; it stays null until a non-empty string parses, and a later
     * failed parse keeps the old value.
     */
    private List<CardBean> cards;

    /**
     * Copies of the non-module cards; clearCards replaces it with the ordered list.
     */
    private List<CardBean> visibleCards;


    private CardSelectContract.CardSelectPresenter view;

    /**
     * Replaced with the view's card view map on each clearCards call.
     */
    private Map<String, View> views = new HashMap<>();

    public CardPresenter(CardSelectContract.CardSelectPresenter view) {
        this.view = view;
        loadCache();
    }

    @Override
    public List<CardBean> getCards() {
        // getAllCards rereads the cache, so the returned list reflects the JSON stored right now.
        getAllCards();
        return cards;
    }

    private void loadCache() {
        String cardJsonStr = CacheStore.getValue("card");
        if (!TextUtils.isEmpty(cardJsonStr)) {
            try {
                cards = new Gson().fromJson(cardJsonStr, new TypeToken<List<CardBean>>() {
                }.getType());
            } catch (Exception e) {
                // unparsable cache: keep the previous list
            }
        }
    }

    @Override
    public List<CardBean> getAllCards() {
        loadCache();
        visibleCards = new ArrayList<>();
        visibleCards.clear();
        if (cards != null) {
            for (CardBean card : cards) {
                if (!TextUtils.equals("module", card.nativetag)) {
                    // Copies only the listed fields into new beans, so the order values set in
                    // clearCards change these copies and not the objects in cards.
                    CardBean carditem = new CardBean();
                    carditem.id = card.id;
                    carditem.iconurl = card.iconurl;
                    carditem.title = card.title;
                    carditem.order = card.order;
                    carditem.pageurl = card.pageurl;
                    carditem.heightunit = card.heightunit;
                    carditem.maxheight = card.maxheight;
                    visibleCards.add(carditem);
                }
            }
        }


        return visibleCards;
    }


    @Override
    public void clearCards() {
        getAllCards();
        views = view.getCardViewMap();
        List<CardBean> dataCard = new ArrayList<>();
        // An empty stored value splits to a single empty string, which the emptiness check below
        // relies on.
        String v[] = CacheStore.getValue(AppConstants.getDisplayCardsKey()).split(",");
        String after = CacheStore.getValue(AppConstants.getHiddenCardsKey()).split(",")[0];

        // Nothing stored yet: keep the cached order but move untitled cards to the front; each is
        // inserted at index 0, so they end up reversed. No order string is written in this branch.
        if (TextUtils.isEmpty(after) && TextUtils.isEmpty(v[0])) {
            for (CardBean cardBean : visibleCards) {
                if (TextUtils.isEmpty(cardBean.title)) {
                    dataCard.add(0, cardBean);
                } else {
                    dataCard.add(cardBean);
                }
            }
        } else {
            String hiddenCards = CacheStore.getValue(AppConstants.getHiddenCardsKey());
            String showCards = CacheStore.getValue(AppConstants.getDisplayCardsKey());

            // First pass appends titled cards in the stored display order, matching on the id part
            // before '|'; stored ids with no matching card are dropped.
            for (String id1 : v) {
                for (CardBean cardBean : visibleCards) {
                    String id2 = cardBean.id;
                    if (id1.split("\\|")[0].equals(id2) && !TextUtils.isEmpty(cardBean.title)) {
                        dataCard.add(cardBean);
                    }
                }
            }

            // Second pass puts untitled cards first and appends titled cards found in neither
            // stored list, so new cards go last. The leading comma lets the first entry match and
            // keeps id "1" from matching "11|".
            for (CardBean cardBean : visibleCards) {
                if (TextUtils.isEmpty(cardBean.title)) {
                    dataCard.add(0, cardBean);
                } else if (!("," + hiddenCards).contains("," + cardBean.id + "|") && !("," + showCards).contains("," + cardBean.id + "|")) {
                    dataCard.add(cardBean);
                }
            }

            String itemRids = "";
            // Orders count down, so with cards a, b, c the stored string becomes "a|3,b|2,c|1,"
            // and the first card gets the highest order.
            int orderNum = dataCard.size();
            for (CardBean dataCardBean : dataCard) {
                dataCardBean.order = orderNum;
                itemRids += dataCardBean.id + "|" + dataCardBean.order + ",";
                orderNum--;
            }
            CacheStore.put(AppConstants.getDisplayCardsKey(), itemRids);
        }

        // Empties the list getAllCards built before visibleCards is pointed at the ordered list.
        visibleCards.clear();
        visibleCards = dataCard;
    }

    @Override
    public List<CardBean> getRecentCards() {

        // Rebuilds the order on every call, which also rewrites the stored display string.
        clearCards();
        return visibleCards;
    }

}
