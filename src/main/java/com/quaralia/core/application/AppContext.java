package com.quaralia.core.application;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Static access to the running application.
 */
public final class AppContext {

    private AppContext() {
    }

    public static FrmApplication getInstance() {
        return FrmApplication.getInstance();
    }

    public static Context getContext() {
        return FrmApplication.getInstance();
    }

    /**
     * Image-loader options that show defaultImage while loading, for an empty uri and on failure.
     *
     * @param cornerRadius rounded corners in pixels, 0 for none
     */
    public static DisplayImageOptions getImageOptions(int cornerRadius, int defaultImage, boolean cacheInMemory, boolean cacheOnDisk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk);
        if (cornerRadius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        return builder.build();
    }
}
