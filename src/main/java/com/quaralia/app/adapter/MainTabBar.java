package com.quaralia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.bean.MainPageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tabs: one icon and title per page, the selected one in the selected
 * colour, and a badge each for a count such as unread messages.
 */
public class MainTabBar {

    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }

    private final Context context;
    private final List<MainPageBean> pages = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private int selectedColor = Color.BLUE;
    private final int normalColor = Color.GRAY;

    public MainTabBar(Context context) {
        this.context = context;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    /**
     * Fills parent with one tab per page; a tap on a tab tells listener its index.
     */
    public void setup(LinearLayout parent, List<MainPageBean> pages, final OnTabSelectListener listener) {
        parent.removeAllViews();
        this.pages.clear();
        this.pages.addAll(pages);
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < pages.size(); i++) {
            final int index = i;
            FrameLayout tab = new FrameLayout(context);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            column.addView(icon, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView title = new TextView(context);
            title.setText(pages.get(i).title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            column.addView(title);
            tab.addView(column, new FrameLayout.LayoutParams(-1, -1));
            TextView badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setMinWidth((int) (8 * density));
            badge.setMinHeight((int) (8 * density));
            badge.setVisibility(View.GONE);
            tab.addView(badge, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                    if (listener != null) {
                        listener.onTabSelected(index);
                    }
                }
            });
            parent.addView(tab, new LinearLayout.LayoutParams(0, -1, 1));
            icons.add(icon);
            titles.add(title);
            badges.add(badge);
        }
    }

    /**
     * Shows the tab at index as selected and the others as not; an index out of range selects none.
     */
    public void selectTab(int index) {
        for (int i = 0; i < pages.size(); i++) {
            boolean selected = i == index;
            icons.get(i).setImageResource(selected ? pages.get(i).selectedImageId : pages.get(i).unselectedImageId);
            titles.get(i).setTextColor(selected ? selectedColor : normalColor);
            titles.get(i).setSelected(selected);
        }
    }

    /**
     * Shows arg on the badge of the tab at index: true a dot, false none, else a count that null, ""
     * or "0" hides.
     */
    public void updateTab(int index, Object arg) {
        if (index < 0 || index >= badges.size()) {
            return;
        }
        TextView badge = badges.get(index);
        String text = arg == null || arg instanceof Boolean ? "" : String.valueOf(arg);
        boolean show = arg instanceof Boolean ? (Boolean) arg : !TextUtils.isEmpty(text) && !"0".equals(text);
        badge.setText(text);
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
