/*
 * Starts and hosts a single MessageListFragment without the nav bar, and passes the intent's
 * extras straight through as the fragment's arguments. go is the entry point; it puts typeid and
 * typename into the intent.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Hosts one message type's list (MessageListFragment); the intent extras typeid, typename and type
 * become the fragment's arguments.
 */
public class MessageListActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setShowNbBar(false);
        setLayout(R.layout.wpl_messagelist_activity);
        // Only on first creation: after a restore the fragment manager brings back the earlier
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            MessageListFragment fragment = new MessageListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
        }
    }

    public static void go(Context context, String typeId, String typeName) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra("typeid", typeId);
        intent.putExtra("typename", typeName);
        context.startActivity(intent);
    }
}
