/*
 * Shows a status image and text in a frame while hiding a content view, and hides the frame to
 * bring the content back. The status view is inflated into the frame once, in the constructor;
 * each showStatus only sets its image and text and swaps the two visibilities.
 */
package com.quaralia.ui.baseactivity.control;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * A status page (an image and a text, e.g. "no data") shown in a frame in place of a content view.
 */
public class StatusViewControl {
    /**
     * Types of showStatus(int), by index: no network, no data, load error, page not found.
     */
    private static final int[] IMAGES = {R.drawable.frm_status_img_nonetwork, R.drawable.frm_status_img_empty,
            R.drawable.frm_status_img_error, R.drawable.frm_status_img_notfound};
    /**
     * Read in parallel with IMAGES, so index 0 pairs frm_status_img_nonetwork with
     * frm_status_nonetwork, and so on.
     */
    private static final int[] TEXTS = {R.string.frm_status_nonetwork, R.string.frm_status_empty,
            R.string.frm_status_error, R.string.frm_status_notfound};

    private final ActivityControl control;
    private final FrameLayout frame;
    private final View content;
    private final ImageView image;
    private final TextView text;

    public StatusViewControl(ActivityControl control, FrameLayout frame, View content) {
        this.control = control;
        this.frame = frame;
        this.content = content;
        View view = LayoutInflater.from(control.getContext()).inflate(R.layout.frm_status_view, frame, false);
        frame.addView(view);
        image = (ImageView) view.findViewById(R.id.frm_status_image);
        text = (TextView) view.findViewById(R.id.frm_status_text);
    }

    /**
     * type must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException from the arrays.
     */
    public void showStatus(int type) {
        showStatus(IMAGES[type], control.getContext().getString(TEXTS[type]));
    }

    public void showStatus(int imageRes, String msg) {
        image.setImageResource(imageRes);
        text.setText(msg);
        // The content is GONE rather than INVISIBLE, so it takes no space while the status shows.
        content.setVisibility(View.GONE);
        frame.setVisibility(View.VISIBLE);
    }

    /**
     * Also shows the content when showStatus was never called.
     */
    public void hide() {
        frame.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }
}
