/*
 * Holds a title, an ordered item list and a listener, and builds a fresh Dialog from them on every
 * show call. Each row is a TextView made by row. Item rows dismiss the dialog before calling the
 * listener, and the Cancel row only dismisses. Changes to the title or items after show apply only
 * to the next show, while the listener is read at tap time.
 */
package com.quaralia.ui.widget.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Action sheet at the bottom of the screen: an optional title, the items, and Cancel. Tapping an
 * item closes the sheet and reports the item's index.
 */
public class ActionPopup {

    public interface ItemClickListener {
        void onItemClick(int position, View item);
    }

    private final Activity activity;
    /**
     * The order here is the index reported to the listener, and duplicates are kept.
     */
    private final List<String> items = new ArrayList<>();
    private String title;
    private ItemClickListener listener;

    public ActionPopup(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(String... items) {
        // Clears first, so setItems replaces the list, and calling it with no arguments empties
        // it.
        this.items.clear();
        Collections.addAll(this.items, items);
    }

    public void addItem(String item) {
        items.add(item);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        // Drops the dialog's title bar. requestWindowFeature must run before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = row(title);
            titleView.setTextColor(Color.GRAY);
            titleView.setTextSize(14);
            sheet.addView(titleView);
        }
        for (int i = 0; i < items.size(); i++) {
            // A fixed copy of i for the anonymous listener to capture; the third item reports 2.
            final int position = i;
            TextView item = row(items.get(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, so the sheet closes even if the listener throws.
                    dialog.dismiss();
                    // Read when tapped, so a listener set after show still takes effect. With no
                    // listener, the tap just closes the sheet.
                    if (listener != null) {
                        listener.onItemClick(position, v);
                    }
                }
            });
            sheet.addView(item);
        }
        TextView cancel = row(activity.getString(R.string.frm_dialog_cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sheet.addView(cancel);
        dialog.setContentView(sheet);
        Window window = dialog.getWindow();
        // Bottom gravity with full width and wrapped height places the dialog as a sheet along the
        // lower edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView row(String text) {
        // Uses 14 dp of padding on every side, which is 42 px at density 3.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(Color.BLACK);
        row.setGravity(Gravity.CENTER);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
