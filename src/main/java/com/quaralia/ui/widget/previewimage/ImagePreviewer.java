/*
 * Fluent builder that collects the image addresses, a start index and the closing animations.
 * build packs them into an intent for ImagePreviewActivity under that activity's extra keys, and
 * the caller starts it.
 */
package com.quaralia.ui.widget.previewimage;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Builds the intent that opens ImagePreviewActivity.
 */
public class ImagePreviewer {
    /**
     * Defaults are an empty list, the first image, and animation ids of 0.
     */
    private ArrayList<String> images = new ArrayList<>();
    private int position;
    private int enterAnim;
    private int exitAnim;

    public static ImagePreviewer create() {
        return new ImagePreviewer();
    }

    /** Image addresses (URLs or file paths). */
    public ImagePreviewer setImages(ArrayList<String> images) {
        // Stores the caller's list itself, so changes made to it before build appear in the
        // intent.
        this.images = images;
        return this;
    }

    /** Animations played when the preview closes. */
    public ImagePreviewer setAnimation(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    /** Index of the image shown first. */
    public ImagePreviewer setPosition(int position) {
        this.position = position;
        return this;
    }

    public Intent build(Context context) {
        // Each call builds a new intent from the current fields, so build can run repeatedly.
        return new Intent(context, ImagePreviewActivity.class)
                .putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES, images)
                .putExtra(ImagePreviewActivity.EXTRA_POSITION, position)
                .putExtra(ImagePreviewActivity.EXTRA_ENTER_ANIM, enterAnim)
                .putExtra(ImagePreviewActivity.EXTRA_EXIT_ANIM, exitAnim);
    }
}
