/*
 * Opens a page with its nav bar hidden that hosts GroupManageFragment in fl_content.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Hosts the custom contact groups (GroupManageFragment).
 */
public class GroupManageActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setShowNbBar(false);
        setLayout(R.layout.wpl_messagelist_activity);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second copy on screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new GroupManageFragment()).commit();
        }
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, GroupManageActivity.class));
    }
}
