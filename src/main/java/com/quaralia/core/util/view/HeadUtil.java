package com.quaralia.core.util.view;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows a user's head: the photo at url, or without one a coloured background with the last two
 * characters of the name.
 */
public class HeadUtil {

    private static final int HEAD_COLOR = 0xFF4A90E2;

    public static void loadHead(ImageView image, TextView text, String name, String url) {
        if (TextUtils.isEmpty(url)) {
            String shown = name == null ? "" : name.length() > 2 ? name.substring(name.length() - 2) : name;
            text.setVisibility(View.VISIBLE);
            text.setText(shown);
            image.setImageDrawable(new ColorDrawable(HEAD_COLOR));
        } else {
            text.setText("");
            Glide.with(image).load(url).into(image);
        }
    }
}
