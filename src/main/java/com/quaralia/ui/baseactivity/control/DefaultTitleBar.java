/*
 * Builds a nav bar from layout frm_nav_bar, keeps its views in a ViewHolder and passes each click
 * to the PageListener it was built with. The constructor wires the back icon, the left text, the
 * title and each pair of right text and image, then calls reset so the bar takes the current
 * ThemeManager theme. After that, calls change only the look: applyTheme and the colour setters
 * repaint views, setTintColor lays one colour over icons and buttons, and reset removes those
 * filters and returns to the theme.
 */
package com.quaralia.ui.baseactivity.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.widget.NbTextView;

/**
 * The nav bar of layout frm_nav_bar, which tells its clicks to a page listener. It starts in the
 * current theme, with the back icon shown and the buttons hidden.
 */
public class DefaultTitleBar implements TitleBar {
    protected final Context context;
    protected final View root;
    protected final ViewHolder holder = new ViewHolder();

    public DefaultTitleBar(Context context, final PageListener listener) {
        this.context = context;
        // Inflated with no parent, so nothing is attached here; FrmPageControl adds getNbRoot to
        // its page column.
        root = LayoutInflater.from(context).inflate(R.layout.frm_nav_bar, null);
        holder.backIcon = (ImageView) root.findViewById(R.id.frm_nb_back);
        holder.nbLeft = (NbTextView) root.findViewById(R.id.frm_nb_left);
        holder.tvTitle = (TextView) root.findViewById(R.id.frm_nb_title);
        holder.line = root.findViewById(R.id.frm_nb_line);
        holder.nbRightTexts = new NbTextView[]{(NbTextView) root.findViewById(R.id.frm_nb_right_text0),
                (NbTextView) root.findViewById(R.id.frm_nb_right_text1)};
        holder.nbRightImages = new ImageView[]{(ImageView) root.findViewById(R.id.frm_nb_right_image0),
                (ImageView) root.findViewById(R.id.frm_nb_right_image1)};
        holder.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNbBack();
            }
        });
        holder.nbLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNbLeft(v);
            }
        });
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNbTitle(v);
            }
        });
        // The loop uses the length of nbRightTexts for both arrays, so the two must be the same
        // length. Each index shares one listener between its text and its image, so a tap on
        // either reports the same index; a tap on frm_nb_right_image1 calls onNbRight(v, 1).
        for (int i = 0; i < holder.nbRightTexts.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own index and not the
            // loop variable.
            final int index = i;
            View.OnClickListener right = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNbRight(v, index);
                }
            };
            holder.nbRightTexts[i].setOnClickListener(right);
            holder.nbRightImages[i].setOnClickListener(right);
        }
        // Runs last because reset touches the back icon, the right images, the line and the theme
        // colours, which must all be found first.
        reset();
    }

    @Override
    public ViewHolder getViewHolder() {
        return holder;
    }

    @Override
    public View getNbRoot() {
        return root;
    }

    @Override
    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        root.setVisibility(View.GONE);
    }

    @Override
    public void reset() {
        // Removes the colour filters set by setTintColor; the back icon's visibility from
        // hideNbBack is left as it is.
        holder.backIcon.clearColorFilter();
        for (ImageView image : holder.nbRightImages) {
            image.clearColorFilter();
        }
        holder.line.setVisibility(View.VISIBLE);
        // The theme is read again on each reset, so changes made to the shared ThemeBean show up
        // here.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void applyTheme(ThemeBean theme) {
        // topbarBackground is a colour string parsed by Color.parseColor; the other theme colours
        // are resource ids resolved through the context.
        setBackgroundColor(theme.topbarBackground);
        holder.backIcon.setImageResource(theme.topbarBackImage);
        setTitleColorRes(theme.topbarTitleTextColor);
        // One resolved colour goes to the left text and every right text; the right images keep
        // their drawables.
        int buttonColor = context.getResources().getColor(theme.topbarButtonTextColor);
        holder.nbLeft.setTextColor(buttonColor);
        for (TextView text : holder.nbRightTexts) {
            text.setTextColor(buttonColor);
        }
    }

    @Override
    public void setTitle(String title) {
        holder.tvTitle.setText(title);
    }

    @Override
    public void setTitleColorRes(int colorRes) {
        holder.tvTitle.setTextColor(context.getResources().getColor(colorRes));
    }

    @Override
    public void setNbBackground(int res) {
        root.setBackgroundResource(res);
    }

    @Override
    public void setBackgroundColor(String color) {
        root.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void setTintColor(int color) {
        // The title is not tinted; the colour stays on the back icon and the buttons until reset
        // applies the theme again.
        holder.backIcon.setColorFilter(color);
        holder.nbLeft.setTextColor(color);
        for (int i = 0; i < holder.nbRightTexts.length; i++) {
            holder.nbRightTexts[i].setTextColor(color);
            holder.nbRightImages[i].setColorFilter(color);
        }
    }

    @Override
    public void hideLine() {
        holder.line.setVisibility(View.GONE);
    }

    @Override
    public void hideNbBack() {
        holder.backIcon.setVisibility(View.GONE);
    }

    @Override
    public void showNbBack() {
        holder.backIcon.setVisibility(View.VISIBLE);
    }
}
