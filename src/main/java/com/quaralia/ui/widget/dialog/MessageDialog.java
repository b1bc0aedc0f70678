/*
 * Extends the platform AlertDialog builder so a dialog can carry an image header. setImage and
 * setTitle record their values. When an image is set, create assembles a vertical header with the
 * image and the title and installs it as the custom title before building the dialog. Without an
 * image, it behaves like the plain builder.
 */
package com.quaralia.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog whose head shows an image above the title.
 */
public final class MessageDialog {

    private MessageDialog() {
    }

    public static class Builder extends AlertDialog.Builder {
        private int image;
        /**
         * create needs this title to place it in the custom header.
         */
        private CharSequence title;

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
        }

        public Builder setImage(int image) {
            this.image = image;
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            this.title = title;
            // Still passed to the base builder, so the standard title shows when no image is set.
            super.setTitle(title);
            return this;
        }

        @Override
        public AlertDialog create() {
            // An image of 0 means none, and the dialog then keeps its standard title area.
            if (image != 0) {
                Context context = getContext();
                int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
                LinearLayout head = new LinearLayout(context);
                head.setOrientation(LinearLayout.VERTICAL);
                head.setGravity(Gravity.CENTER_HORIZONTAL);
                // There is no bottom padding, so the header runs straight into the message area.
                head.setPadding(padding, padding, padding, 0);
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(image);
                head.addView(imageView);
                if (!TextUtils.isEmpty(title)) {
                    TextView titleView = new TextView(context);
                    titleView.setText(title);
                    titleView.setTextSize(18);
                    titleView.setPadding(0, padding, 0, 0);
                    head.addView(titleView);
                }
                // The custom header takes the place of the standard title view.
                setCustomTitle(head);
            }
            return super.create();
        }
    }
}
