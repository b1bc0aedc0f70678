package com.quaralia.ui.baseactivity.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.ui.widget.NbTextView;

/**
 * The nav bar at the top of a page: back icon, left text button, title, right buttons and a bottom
 * line.
 */
public interface TitleBar {

    ViewHolder getViewHolder();

    View getNbRoot();

    void show();

    void hide();

    /**
     * Back to the current theme: colours, back icon and line.
     */
    void reset();

    void applyTheme(ThemeBean theme);

    void setTitle(String title);

    void setTitleColorRes(int colorRes);

    /**
     * @param res a drawable or colour resource, 0 for none
     */
    void setNbBackground(int res);

    /**
     * @param color a colour as "#RRGGBB" or "#AARRGGBB"
     */
    void setBackgroundColor(String color);

    /**
     * Colours the back icon and the buttons.
     */
    void setTintColor(int color);

    void hideLine();

    void hideNbBack();

    void showNbBack();

    class ViewHolder {
        public ImageView backIcon;
        public NbTextView nbLeft;
        public TextView tvTitle;
        public View line;
        /**
         * Right buttons by index; each index has a text and an image, shown as the page sets them.
         */
        public NbTextView[] nbRightTexts;
        public ImageView[] nbRightImages;
    }
}
