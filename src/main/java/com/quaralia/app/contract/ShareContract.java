/*
 * A share screen's view, presenter and model. The presenter binds LinearLayouts with either
 * strings or an item map, and the view shows share data as string maps.
 */
package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.Map;

/**
 * share module contract - MVP pattern
 */
public interface ShareContract {

    interface ShareView extends PageControl {
        void showShareInfo(Map<String, String> result);
        void showShareDialog(String message, String name, String msg);
        void showShareResult(Map<String, String> msg, String response);
    }

    interface SharePresenter extends BasePresenter {
        void bindShareView(LinearLayout in, String result, String id);
        void onShareClick();
        void onShareTypeSelected(String type);
        void bindShareItem(LinearLayout layout, Map<String, String> item);
        void onShareCancel();
    }

    /**
     * Extends BannerModel, so every share model must also implement the banner getters and both
     * JsonObject requests on top of its three share methods.
     */
    interface ShareModel extends BannerContract.BannerModel {
        void requestShare(String type, ResponseCallback callback);
        String getShareUrl(String type);
        void saveShare(String type, String id);
    }
}
