/*
 * Shows a contact's detail page; loading the data and filling the views are left to
 * ContactDetailPresenter. onCreate sets the layout, registers on EventBus, and sets up the
 * watermark background and status-bar padding, then creates and starts the presenter. Through
 * showBanner and hideBanner the presenter is handed the header views and the menu container. Both
 * toolbar and hardware back go to presenter.isVisible. The go overloads build the launching
 * intent, with sequenceid defaulting to null and isOffline to 0.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.BannerContract;
import com.quaralia.app.presenter2.ContactDetailPresenter;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.ui.widget.WatermarkDrawable;
import com.quaralia.ui.widget.previewimage.ImagePreviewer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 联系人详情
 */
public class ContactDetailActivity extends FrmBaseActivity implements BannerContract.BannerView {

    @BindView(R.id.contact_nbRoot)
    RelativeLayout nbRoot;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.tv_name)
    DrawableText tvName;

    @BindView(R.id.ll_infocontainer)
    LinearLayout llInfocontainer;

    @BindView(R.id.infoWater)
    FrmFrameLayout infoWater;

    @BindView(R.id.ll_menucontainer)
    LinearLayout llMenucontainer;

    @BindView(R.id.ll_head)
    LinearLayout llHead;

    private BannerContract.BannerPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_contact_detail_activity);
        // Paired with the unregister in onDestroy; without it EventBus would keep a reference to
        // this activity after it is destroyed.
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.contact_title));
        initView();

        // Created after initView, so the bound views and the status-bar adjustment are in place
        // before start runs.
        presenter = new ContactDetailPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView() {
        WatermarkDrawable drawable = new WatermarkDrawable(getContext(), "");
        infoWater.setBackground(drawable);
        adjustForStatusBar();

    }

    @OnClick({R.id.iv_back, R.id.iv_head})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_head:
                // presenter.getText supplies the avatar URL; if there is none, tapping the avatar
                // does nothing.
                String url = presenter.getText();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                //预览头像图片
                ArrayList<String> list = new ArrayList<>();
                // The previewer takes a list, so the single URL is wrapped in one and shown at
                // position 0.
                list.add(url);
                Intent intent = ImagePreviewer.create().setImages(list).setAnimation(R.anim.fade_in, R.anim.fade_out)
                        .setPosition(0).build((Context) pageControl.getActivity());
                pageControl.getContext().startActivity(intent);
                // The same fade animations are applied to the activity transition right after the
                // previewer starts.
                pageControl.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.iv_back:
                pageControl.getPageListener().onNbBack();
                break;
        }

    }

    @Override
    public void showBanner() {
        // Passes the name, avatar image, avatar text and info container to the presenter to fill.
        presenter.bindViews(tvName, ivHead, tvHead, llInfocontainer);
    }

    @Override
    public void hideBanner() {
        presenter.bindLayout(llMenucontainer);
    }

    @Override
    public void onNbBack() {
        // Back handling goes entirely to the presenter; this activity itself never calls finish or
        // super.onBackPressed here.
        presenter.isVisible();
    }

    @Override
    public void onBackPressed() {
        onNbBack();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent receiverEvent) {

        // Only event code 24577 is handled; it makes the presenter bind the menu container again.
        if (24577 == receiverEvent.code) {
            hideBanner();
        }
    }

    private void adjustForStatusBar() {
        // Applies only when the status bar is transparent. The header gets the status-bar height
        // added to both its top padding and its height, so its content sits below the bar without
        // shrinking. Page-level status padding is turned off so the offset is not applied twice.
        // Example: padding 10 and height 200 with a 24px bar become 34 and 224.
        if (pageControl.isStatusBarTransparent()) {
            llHead.setPadding(llHead.getPaddingLeft(), llHead.getPaddingTop() + pageControl
                    .getStatusBarHeight(), llHead.getPaddingRight(), llHead.getPaddingBottom());
            pageControl.setStatusPadding(false);
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) llHead.getLayoutParams();
            layout.height += pageControl.getStatusBarHeight();
            llHead.setLayoutParams(layout);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 进入用户详情
     *
     * @param context  上下文
     * @param userguid 用户guid
     */
    public static void go(Context context, String userguid) {
        // Delegates with a null sequenceid.
        go(context, userguid, null);
    }

    /**
     * 进入用户详情
     *
     * @param context    上下文
     * @param userguid   用户guid
     * @param sequenceid sequenceid
     */
    public static void go(Context context, String userguid, String sequenceid) {
        // isOffline defaults to 0 for this overload.
        int isOffline = 0;
        go(context, userguid, sequenceid, isOffline);
    }

    /**
     * 进入用户详情
     *
     * @param context    上下文
     * @param userguid   用户guid
     * @param sequenceid sequenceid
     * @param isOffline  是否离线
     */
    public static void go(Context context, String userguid, String sequenceid, int isOffline) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("userguid", userguid);
        intent.putExtra("sequenceid", sequenceid);
        intent.putExtra("isOffline", isOffline);
        // Every launch from these helpers passes a pageStyle of -1.
        intent.putExtra("pageStyle", -1);
        context.startActivity(intent);
    }

}
