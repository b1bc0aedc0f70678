/*
 * Drives a contact's detail page from a model built from the launching intent's extras; that model
 * shares this class's simple name and so is named in full. start loads the contact while a loading
 * indicator shows, and on success posts EVENT_REFRESH_ORGANIZATION_LIST and calls the view's
 * showBanner then hideBanner. bindViews and bindLayout read model.getBannerInfo() to fill the rows
 * and buttons, always through value, so missing fields become empty text.
 */
package com.quaralia.app.presenter2;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.BannerContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.DrawableText;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

/**
 * A contact's page (ContactDetailActivity, extras userguid, sequenceid and isOffline 1 for the local
 * store): name, avatar, units and mobile, and buttons to call or text. An opened contact joins the
 * recent contacts.
 */
public class ContactDetailPresenter implements BannerContract.BannerPresenter {

    /**
     * ReceiverEvent code posted when a contact joined the recent contacts.
     */
    public static final int EVENT_REFRESH_ORGANIZATION_LIST = 4115;

    private ActivityControl control;
    private BannerContract.BannerView view;
    private BannerContract.BannerModel model;

    public ContactDetailPresenter(ActivityControl control, BannerContract.BannerView view) {
        this.control = control;
        this.view = view;
        Intent intent = control.getActivity().getIntent();
        // isOffline is true only when the extra is exactly 1; a missing extra defaults to 0 and
        // gives false.
        model = new com.quaralia.app.presenter.ContactDetailPresenter(control.getContext(), intent.getStringExtra("userguid"),
                intent.getStringExtra("sequenceid"), intent.getIntExtra("isOffline", 0) == 1);
    }

    @Override
    public void start() {
        control.showLoading();
        ResponseCallback<JsonObject> callback = new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject object) {
                // Both outcomes hide the loading indicator, but only while the view is still
                // attached.
                if (view != null) {
                    control.hideLoading();
                    model.clearBanner();
                    EventBus.getDefault().post(new ReceiverEvent(EVENT_REFRESH_ORGANIZATION_LIST));
                    view.showBanner();
                    view.hideBanner();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                if (view != null) {
                    control.hideLoading();
                    // A null or empty error message falls back to the contact_detail_fail string,
                    // so the toast is never blank.
                    control.toast(TextUtils.isEmpty(errorMsg) ? control.getContext().getString(R.string.contact_detail_fail) : errorMsg);
                }
            }
        };
        // Exactly one of the two requests runs, chosen by the model's isEnabled flag; both report
        // to the same callback.
        if (model.isEnabled()) {
            model.requestBanner(callback);
        } else {
            model.requestConfig(callback);
        }
    }

    @Override
    public void bindViews(DrawableText titleText, ImageView imageView, TextView contentText, LinearLayout container) {
        Map<String, String> info = model.getBannerInfo();
        String name = value(info, "displayname");
        titleText.setText(name);
        String photo = getText();
        if (TextUtils.isEmpty(photo)) {
            // Without a photo the last two characters of the name stand in for the avatar: "ABCDE"
            // shows "DE", while a name of two or fewer characters, an empty one included, is shown
            // whole.
            contentText.setText(name.length() > 2 ? name.substring(name.length() - 2) : name);
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(photo, imageView);
        }
        // Rows are cleared first so that binding again does not stack duplicate rows.
        container.removeAllViews();
        // The model's title takes precedence; the info's ouname is used only when the title is
        // empty.
        String unit = TextUtils.isEmpty(model.getTitle()) ? value(info, "ouname") : model.getTitle();
        addRow(container, R.string.contact_detail_ou, unit);
        List<Map<String, String>> seconds = model.getBannerList();
        // The second-units row appears only for a non-null, non-empty list; names are joined with
        // "、", so ["A", "B"] becomes "A、B".
        if (seconds != null && !seconds.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (Map<String, String> ou : seconds) {
                names.append(names.length() > 0 ? "、" : "").append(value(ou, "ouname"));
            }
            addRow(container, R.string.contact_detail_second_ou, names.toString());
        }
        // The mobile row is always added, even when the number is empty.
        addRow(container, R.string.contact_detail_mobile, value(info, "mobile"));
    }

    private void addRow(LinearLayout container, int label, String text) {
        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly below.
        View row = LayoutInflater.from(control.getContext()).inflate(R.layout.wpl_contact_info_item, container, false);
        ((TextView) row.findViewById(R.id.tv_info_label)).setText(label);
        ((TextView) row.findViewById(R.id.tv_info_value)).setText(text);
        container.addView(row);
    }

    /**
     * Call and text buttons for a contact with a mobile number.
     */
    @Override
    public void bindLayout(LinearLayout layout) {
        // Buttons are cleared first, so a contact without a mobile number ends up with no buttons
        // at all.
        layout.removeAllViews();
        final String mobile = value(model.getBannerInfo(), "mobile");
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in without placing the call;
        // ACTION_SENDTO with smsto opens a messaging app addressed to that number.
        addMenu(layout, R.string.contact_detail_call, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
        addMenu(layout, R.string.contact_detail_sms, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile)));
    }

    private void addMenu(LinearLayout layout, int label, final Intent intent) {
        TextView menu = (TextView) LayoutInflater.from(control.getContext()).inflate(R.layout.wpl_contact_menu_item, layout, false);
        menu.setText(label);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                control.getContext().startActivity(intent);
            }
        });
        layout.addView(menu);
    }

    /**
     * The avatar's URL, "" without one.
     */
    @Override
    public String getText() {
        String photo = value(model.getBannerInfo(), "photourl");
        // An empty photourl returns "" without going through resolvePhotoUrl, and bindViews relies
        // on that to choose between the initials and the image.
        return TextUtils.isEmpty(photo) ? "" : UserSession.getInstance().resolvePhotoUrl(photo);
    }

    /**
     * Back: closes the page.
     */
    @Override
    public boolean isVisible() {
        control.getActivity().finish();
        return true;
    }

    /**
     * The page is gone: later answers are dropped.
     */
    @Override
    public void release() {
        view = null;
    }

    private static String value(Map<String, String> map, String key) {
        // A null map or a missing key yields "", so callers can use length() and isEmpty() without
        // null checks.
        return map == null || map.get(key) == null ? "" : map.get(key);
    }
}
