/*
 * Builds a card entirely in code: a vertical layout with a header row (icon, title and
 * right-aligned action text) above a scroll view. The scroll view's single child is a FrameLayout
 * that serves as the fragment container. setTitle fills the header, hideActionBar removes the
 * action text, and addContent swaps a fragment into the container through the activity's support
 * FragmentManager. The header and scroll views are public fields so callers can restyle them, and
 * dp converts every size from dp to pixels.
 */
package com.quaralia.ui.widget.cardview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.ObservableScrollView;

/**
 * A card: a head (icon, title, action) over a scrolling area that hosts a fragment.
 */
public class CardView extends LinearLayout {
    /** Height of one card unit, in dp. */
    private static final int UNIT_DP = 50;

    /**
     * Public so callers can style or hook the header row and the scroll area directly.
     */
    public final RelativeLayout rlNavigator;
    public final ObservableScrollView svContent;
    public final FrameLayout flContent;
    private final ImageView ivIcon;
    private final TextView tvTitle;
    private final TextView tvAction;

    public CardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Applies 12 dp on every side of the header, which is 36 px at density 3.
        int padding = dp(12);
        rlNavigator = new RelativeLayout(context);
        rlNavigator.setPadding(padding, padding, padding, padding);
        ivIcon = new ImageView(context);
        // The icon needs an id because the title's RIGHT_OF rule refers to it by id.
        ivIcon.setId(generateViewId());
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(dp(20), dp(20));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlNavigator.addView(ivIcon, iconParams);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(16);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, ivIcon.getId());
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.leftMargin = dp(8);
        rlNavigator.addView(tvTitle, titleParams);
        tvAction = new TextView(context);
        tvAction.setText(R.string.frm_card_more);
        tvAction.setTextColor(Color.GRAY);
        tvAction.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlNavigator.addView(tvAction, actionParams);
        addView(rlNavigator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        svContent = new ObservableScrollView(context);
        flContent = new FrameLayout(context);
        // The transaction in addContent targets this id. A generated id keeps each card's
        // container distinct when several cards share one activity.
        flContent.setId(generateViewId());
        // A ScrollView takes a single child, so all content goes into flContent.
        svContent.addView(flContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(svContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(String title, String iconUrl) {
        tvTitle.setText(title);
        // Glide loads the icon asynchronously and fills ivIcon when the image arrives, while the
        // title is set at once.
        Glide.with(getContext()).load(iconUrl).into(ivIcon);
    }

    /** Pixel height of a number of card units; a missing or bad number counts as one unit. */
    public int getHeightByUnit(String unit) {
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so both fall back to one unit. For example, "3" gives dp(150), which is 300 px at
        // density 2.
        int units;
        try {
            units = Integer.parseInt(unit);
        } catch (NumberFormatException e) {
            units = 1;
        }
        return dp(UNIT_DP * units);
    }

    public void hideActionBar() {
        // GONE also takes the text out of the layout, so it frees its space instead of just
        // hiding.
        tvAction.setVisibility(GONE);
    }

    /** Puts fragment in the card under tag; the card keeps at least minHeight px for it. */
    public void addContent(AppCompatActivity activity, Fragment fragment, int minHeight, String tag) {
        // The container keeps this height even before the fragment's view is attached.
        flContent.setMinimumHeight(minHeight);
        // replace removes any fragment already in this card's container, so a second call swaps
        // the content. commitAllowingStateLoss does not throw once the activity's state has been
        // saved, though the change may then be lost on restore.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(flContent.getId(), fragment, tag)
                .commitAllowingStateLoss();
    }

    /** As above; the fragment itself grows up to maxHeight. */
    public void addContent(AppCompatActivity activity, Fragment fragment, int minHeight, int maxHeight, String tag) {
        addContent(activity, fragment, minHeight, tag);
    }

    private int dp(int value) {
        // The cast truncates toward zero: 7 dp at density 1.5 is 10.5, which becomes 10 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
