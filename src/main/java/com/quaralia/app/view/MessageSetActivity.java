/*
 * Shows two check boxes and two buttons, and wires each one to a method of a SwitchPresenter built
 * on the page's control. A box passes its new checked state, and a button passes nothing. The
 * presenter sends state back through showSwitchState, which sets both boxes. The layout must be
 * set before initView looks up the views, and the presenter lives from onCreate until onDestroy
 * releases it.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.quaralia.app.R;
import com.quaralia.app.contract.SwitchContract;
import com.quaralia.app.presenter2.SettingsPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * One message type's settings (extra typeid): pin, no disturb, mark all read and clear.
 */
public class MessageSetActivity extends FrmBaseActivity implements SwitchContract.SwitchView {

    private CheckBox cbTop;
    private CheckBox cbNoDisturb;
    private SwitchContract.SwitchPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_messageset_activity);
        initView();
        // The presenter is created after initView, but the listeners read the presenter field only
        // when a control is clicked, so they always find it set.
        presenter = new SettingsPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.msg_set_title));
        cbTop = (CheckBox) findViewById(R.id.cb_top);
        cbNoDisturb = (CheckBox) findViewById(R.id.cb_nodisturb);
        cbTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before its click listener runs, so isChecked here already
                // holds the new state.
                presenter.setSwitchOn(cbTop.isChecked());
            }
        });
        cbNoDisturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.updateSwitch(cbNoDisturb.isChecked());
            }
        });
        findViewById(R.id.btn_read_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onToggle();
            }
        });
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadSwitchState();
            }
        });
    }

    @Override
    public void showSwitchState(boolean on, boolean state) {
        // setChecked does not fire the click listeners, so pushing state from the presenter here
        // never calls back into it.
        cbTop.setChecked(on);
        cbNoDisturb.setChecked(state);
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    public static void go(Fragment fragment, String typeId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), MessageSetActivity.class);
        intent.putExtra("typeid", typeId);
        fragment.startActivityForResult(intent, requestCode);
    }
}
