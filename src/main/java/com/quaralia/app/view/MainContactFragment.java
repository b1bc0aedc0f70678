package com.quaralia.app.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.widget.NbTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * The contacts tab: a ContactFragment under a nav bar whose right button switches between the
 * recent contacts and the organisation. The back key first goes up the organisation.
 */
public class MainContactFragment extends FrmBaseFragment {

    /**
     * ReceiverEvent code of the back key, which the hosted ContactFragment handles.
     */
    public static int eventCode = 4116;

    /**
     * Set by ContactFragment while it handles eventCode: whether it went up one unit.
     */
    public static boolean backHandled;

    private ContactFragment contactFragment;

    public static MainContactFragment newInstance() {
        MainContactFragment fragment = new MainContactFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_main_contact_fragment);
        initView();
    }

    public void initView() {
        setTitle(getString(R.string.tab_contact));
        pageControl.getNbBar().hideNbBack();
        NbTextView right = pageControl.getNbBar().getViewHolder().nbRightTexts[0];
        right.setText(getString(R.string.contact_recent));
        right.setVisibility(View.VISIBLE);
        NbTextView search = pageControl.getNbBar().getViewHolder().nbRightTexts[1];
        search.setText(getString(R.string.search_title));
        search.setVisibility(View.VISIBLE);
        pageControl.getNbBar().getViewHolder().nbLeft.setText(getString(R.string.group_manage_title));
        pageControl.getNbBar().getViewHolder().nbLeft.setVisibility(View.VISIBLE);
        contactFragment = (ContactFragment) getChildFragmentManager().findFragmentById(R.id.fl_contact);
        if (contactFragment == null) {
            contactFragment = ContactFragment.newInstance(eventCode);
            getChildFragmentManager().beginTransaction().add(R.id.fl_contact, contactFragment).commit();
        }
    }

    /**
     * Opens the user's custom groups.
     */
    @Override
    public void onNbLeft(View view) {
        GroupManageActivity.go(getContext());
    }

    /**
     * The second button opens the search. The first shows the recent contacts, or while they are
     * shown the organisation at the user's unit.
     */
    @Override
    public void onNbRight(View view, int index) {
        if (index == 1) {
            SearchActivity.go(getContext(), true);
            return;
        }
        // Ignored while a load runs, as the list's own taps are.
        if (contactFragment.presenter == null || contactFragment.refreshLayout.isRefreshing()) {
            return;
        }
        contactFragment.refreshLayout.setRefreshing(true);
        boolean recentShown = contactFragment.presenter.getUnreadCount() != 0;
        if (recentShown) {
            contactFragment.presenter.onDeleteAll();
        } else {
            contactFragment.presenter.loadMessages();
        }
        pageControl.getNbBar().getViewHolder().nbRightTexts[0].setText(getString(recentShown ? R.string.contact_recent : R.string.contact_org));
    }

    /**
     * The back key: true when the contacts list went up one unit.
     */
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        backHandled = false;
        EventBus.getDefault().post(new ReceiverEvent(eventCode));
        return backHandled;
    }
}
