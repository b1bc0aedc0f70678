/*
 * Reads every card from CardPresenter, skips untitled ones, and adds a check box per card. Each
 * box starts ticked unless the hidden-cards string already lists that card's id. cards and boxes
 * are filled side by side, so index i in one matches index i in the other, and save walks both to
 * rebuild the two strings.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.presenter.CardPresenter;
import com.quaralia.app.util.AppConstants;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the web cards the workbench shows: one check box per titled card. Saving stores the
 * shown cards as "id|order," under getDisplayCardsKey(), the others under getHiddenCardsKey(), and
 * returns RESULT_OK.
 */
public class EditCardActivity extends FrmBaseActivity {
    public static final int REQUEST_CODE = 0x4103;

    private List<CardBean> cards = new ArrayList<>();
    private List<CheckBox> boxes = new ArrayList<>();

    public static void go(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), EditCardActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_edit_card_activity);
        setTitle(getString(R.string.edit_card_title));
        initView();
    }

    public void initView() {
        LinearLayout llCards = (LinearLayout) findViewById(R.id.ll_cards);
        String hidden = CacheStore.getValue(AppConstants.getHiddenCardsKey());
        for (CardBean card : new CardPresenter(null).getAllCards()) {
            // Untitled cards get no box and are written to neither string on save.
            if (card.title == null || card.title.isEmpty()) {
                continue;
            }
            CheckBox box = new CheckBox(this);
            box.setText(card.title);
            // A comma is put in front so the first entry matches too: hidden "a|0,b|0," becomes
            // ",a|0,b|0,", so card b starts unticked.
            box.setChecked(!("," + hidden).contains("," + card.id + "|"));
            llCards.addView(box);
            cards.add(card);
            boxes.add(box);
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String shown = "";
        String hidden = "";
        // Order counts down from the number of listed cards and drops only for ticked ones: with
        // cards x, y, z, ticking x and z gives "x|3,z|2,".
        int order = cards.size();
        for (int i = 0; i < cards.size(); i++) {
            if (boxes.get(i).isChecked()) {
                shown += cards.get(i).id + "|" + order-- + ",";
            } else {
                // Hidden cards all get order 0.
                hidden += cards.get(i).id + "|0,";
            }
        }
        CacheStore.put(AppConstants.getDisplayCardsKey(), shown);
        CacheStore.put(AppConstants.getHiddenCardsKey(), hidden);
        setResult(RESULT_OK);
        finish();
    }
}
