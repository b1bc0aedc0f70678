/*
 * A banner screen's view, presenter and model. The presenter receives Android widgets directly
 * through bindLayout and bindViews, and release is its declared teardown call. The model exposes
 * the banner as strings and string maps, and its two requests answer with a JsonObject through
 * ResponseCallback.
 */
package com.quaralia.app.contract;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.DrawableText;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * banner module contract - MVP pattern
 */
public interface BannerContract {

    interface BannerView extends PageControl {
        void showBanner();
        void hideBanner();
    }

    interface BannerPresenter extends BasePresenter {
        void bindLayout(LinearLayout layout);
        /**
         * Takes a DrawableText title, an image, a content TextView and the enclosing LinearLayout
         * in one call.
         */
        void bindViews(DrawableText titleText, ImageView imageView, TextView contentText, LinearLayout container);
        String getText();
        boolean isVisible();
        void release();
    }

    interface BannerModel {
        String getTitle();
        String getImage();
        String getUrl();
        /**
         * requestBanner and requestConfig share the same ResponseCallback<JsonObject> signature.
         */
        void requestBanner(ResponseCallback<JsonObject> callback);
        List<Map<String, String>> getBannerList();
        boolean isEnabled();
        Map<String, String> getBannerInfo();
        void clearBanner();
        void requestConfig(ResponseCallback<JsonObject> callback);
    }
}
