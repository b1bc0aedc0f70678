/*
 * Shows an about screen for a mini program with its icon, name and HTML description. onCreate
 * reads the bean from the Intent and overlays a cached description, fills the views, then requests
 * the detail from the backend. On success the new description is shown and the whole detail is
 * cached under "epth5_info_" plus the appguid, so the next open shows it before the network
 * answers. loadBean must run before initViews, because initViews reads the bean that loadBean
 * sets.
 */
package com.quaralia.ejs.epth5.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.Logger2;
import com.quaralia.ejs.R;
import com.quaralia.ejs.api.AppApi;
import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.bean.EpthDetailBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Epth5AboutActivity extends FrmBaseActivity {


    RoundedImageView logoView;

    TextView titleView;

    TextView descView;

    private Epth5Bean epth5Bean;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.ejs_epth5_about_activity);
        loadBean();
        initViews();
        loadDetail();
    }

    public void initViews() {
        logoView = (RoundedImageView) findViewById(R.id.riv_logo);
        titleView = (TextView) findViewById(R.id.tv_epth5_title);
        descView = (TextView) findViewById(R.id.tv_epth5_des);
        // With no bean or no detail, the logo, title and description are left as the layout
        // defines them.
        if (epth5Bean != null && epth5Bean.epthDetail != null) {
            ImageLoader.getInstance().displayImage(epth5Bean.epthDetail.icon, logoView);
            titleView.setText(epth5Bean.epthDetail.name);
            if (!TextUtils.isEmpty(epth5Bean.epthDetail.des)) {
                descView.setText(Html.fromHtml(epth5Bean.epthDetail.des));
            }
        }
    }

    public void loadBean() {
        epth5Bean = (Epth5Bean) getIntent().getSerializableExtra("epth5bean");
        if (epth5Bean != null && epth5Bean.epthDetail != null) {
            // For example, appguid "abc" reads the key "epth5_info_abc". Only the description is
            // taken from the cached copy, and only when it is non-empty.
            String epth5InfoJson = CacheStore.getValue("epth5_info_" + epth5Bean.epthDetail.appguid);
            EpthDetailBean detail = gson.fromJson(epth5InfoJson, EpthDetailBean.class);
            if (detail != null && !TextUtils.isEmpty(detail.des)) {
                epth5Bean.epthDetail.des = detail.des;
            }
        }
    }

    /**
     * The request goes through the default retry transformer, and the result is delivered to the
     * SimpleObserver below.
     */
    public void loadDetail() {

        //请求后台，获取小程序详情
        AppApi.getAppDetail(epth5Bean.epthDetail.appguid)
                .compose(RetryTransformers.defaultTransformer())
                .subscribe(new SimpleObserver() {

                    @Override
                    protected void onSuccess(@Nullable Object t) {
                        handleDetail((JsonObject) t);
                    }

                    @Override
                    protected void onError(int statusCode, String msg, JsonObject response) {
                        Logger2.e("加载应用详情失败！");
                    }

                    // Any failure while reading "description" (a null response, a missing field or
                    // a non-string value) is caught and sent to onError, which only logs. The view
                    // then keeps the cached or Intent description.
                    protected void handleDetail(@Nullable JsonObject t) {
                        try {
                            String des = t.get("description").getAsString();
                            descView.setText(Html.fromHtml(des));
                            epth5Bean.epthDetail.des = des;
                            CacheStore.put("epth5_info_" + epth5Bean.epthDetail.appguid, gson.toJson(epth5Bean.epthDetail));
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(-1, "加载应用详情失败", t);
                        }
                    }
                });
    }

    /**
     * The bean is passed as a Serializable extra under "epth5bean", the same key loadBean reads
     * back.
     */
    public static void go(Context context, Epth5Bean epth5Bean) {
        Intent intent = new Intent(context, Epth5AboutActivity.class);
        intent.putExtra("epth5bean", epth5Bean);
        context.startActivity(intent);
    }
}
