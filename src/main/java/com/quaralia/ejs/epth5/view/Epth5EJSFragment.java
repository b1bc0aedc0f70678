/*
 * Hosts a mini program page inside the shared EJS web fragment and serves as the Epth5View that
 * Epth5Presenter drives. initView adds loading and load-failure overlays to the activity root,
 * lets the parent set up the page, then builds the presenter from the EJS bean, the Epth5Bean in
 * the arguments and the web view. Bar styling is driven by NavStyleConfig. initNavigator merges
 * URL query overrides into the presenter's config, and setNavStyle applies a config to the title
 * bar, status bar and right capsule. initNavRightView adds the more/close capsule at the top right
 * once, then only updates its visibility.
 */
package com.quaralia.ejs.epth5.view;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.loader.Epth5Presenter;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.DefaultTitleBar;
import com.quaralia.ui.baseactivity.control.TitleBar;
import com.quaralia.ui.widget.epth5.EPTH5NavRightView;
import com.quaralia.ui.widget.epth5.NavRightListener;
import com.quaralia.ui.widget.popup.ActionPopup;
import com.quaralia.ui.widget.popup.ActionPopup.ItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;

public class Epth5EJSFragment extends EJSFragment implements Epth5View {
    /**
     * Created on the first "more" click and reused for later clicks.
     */
    public ActionPopup popupMenu;
    protected LoadingHolder loadingHolder;
    protected LoadFailHolder loadFailHolder;
    private Epth5Presenter epth5Control;
    private EPTH5NavRightView navRightView;
    private TitleBar navigator;


    /**
     * Builds on the one-argument create and adds the Epth5Bean under "epth5bean", the key initView
     * reads.
     */
    public static Epth5EJSFragment create(EJSBean bean, Epth5Bean epth5Bean) {
        Epth5EJSFragment fragment = create(bean);
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("epth5bean", epth5Bean);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Stores the bean and its pageStyle in the arguments under "bean" and "pageStyle".
     */
    public static Epth5EJSFragment create(EJSBean bean) {
        Epth5EJSFragment fragment = new Epth5EJSFragment();
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        args.putInt("pageStyle", bean.pageStyle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        //主要是渲染loadingView
        FrmBaseActivity activity = (FrmBaseActivity) pageControl.getActivity();
        RelativeLayout rlContainer = (RelativeLayout) activity.pageControl.getRootView();
        // Each overlay is inflated with the root as parent for its layout params but not attached,
        // then added explicitly. Both start GONE, so the presenter decides when to show them.
        View rlLoading = LayoutInflater.from(activity).inflate(R.layout.ejs_epth5_loading, rlContainer, false);
        rlContainer.addView(rlLoading);
        loadingHolder = new LoadingHolder(rlLoading);
        //渲染加载失败view
        View rlLoadFail = LayoutInflater.from(activity).inflate(R.layout.ejs_epth5_loading_fail, rlContainer, false);
        rlContainer.addView(rlLoadFail);
        loadFailHolder = new LoadFailHolder(rlLoadFail);
        loadingHolder.setVisibility(View.GONE);
        loadFailHolder.setVisibility(View.GONE);
        super.initView();
        // The parent's progress bar is hidden here. Loading is shown through loadingHolder
        // instead.
        pb.setVisibility(View.GONE);
        Bundle args = getArguments();
        Epth5Bean epth5Bean = args != null ? (Epth5Bean) args.getSerializable("epth5bean") : null;
        epth5Control = new Epth5Presenter(this, bean, epth5Bean, wv);
        // The same presenter is stored in two fields, epth5Control (typed) and the parent's
        // control, so getControl and parent code act on one object.
        control = epth5Control;
    }

    @Override
    public LoadingHolder getLoadingHolder() {
        return loadingHolder;
    }


    @Override
    public EPTH5NavRightView getNavRightView() {
        return navRightView;
    }


    @Override
    public LoadFailHolder getLoadFailHolder() {
        return loadFailHolder;
    }

    @Override
    public Epth5Presenter getControl() {
        return epth5Control;
    }

    @Override
    public void initNavigator() {
        // Uses, in order, the existing navigator, the page control's bar, or a new DefaultTitleBar
        // that is then installed on the page control.
        if (navigator == null) {
            navigator = pageControl.getNbBar();
        }
        if (navigator == null) {
            navigator = new DefaultTitleBar(getContext(), this);
            pageControl.setNavbar(navigator);
        }
        // With no pageUrl, no query overrides are applied.
        if (bean.pageUrl == null) {
            return;
        }
        Uri uri = Uri.parse(bean.pageUrl);
        // Overrides are read only from hierarchical URIs, because Uri.getQueryParameter throws for
        // opaque ones.
        if (pageControl != null && uri != null && uri.isHierarchical() && pageControl.getNbBar() != null && getControl() != null) {
            Epth5Bean.NavStyleConfig navStyleConfig = getControl().navStyle;
            // With no config on the presenter, a default config is stored there, so the overrides
            // below persist on the presenter.
            if (navStyleConfig == null) {
                navStyleConfig = Epth5Bean.NavStyleConfig.parse(null);
                getControl().navStyle = navStyleConfig;
            }
            // For example, "...?ejs_nav_style=blue&ejs_pagestyle=-1" sets the text style to blue
            // and navStyle to custom. Empty parameters, and ejs_pagestyle values other than 1, -1
            // or 2, leave the config unchanged. This method only edits the config; setNavStyle is
            // what applies it.
            String ejsNavStyle = uri.getQueryParameter("ejs_nav_style");
            if (!TextUtils.isEmpty(ejsNavStyle)) {
                navStyleConfig.navBarTextStyle = ejsNavStyle;
            }
            String ejsNavBgColor = uri.getQueryParameter("ejs_nav_bgcolor");
            if (!TextUtils.isEmpty(ejsNavBgColor)) {
                navStyleConfig.navBarBgColor = ejsNavBgColor;
            }
            pageControl.getNbBar().reset();
            String ejsTitle = uri.getQueryParameter("ejs_pagetitle");
            if (!TextUtils.isEmpty(ejsTitle)) {
                navStyleConfig.navBarTitleText = ejsTitle;
            }
            String ejsPageStyle = uri.getQueryParameter("ejs_pagestyle");
            if (TextUtils.equals("1", ejsPageStyle)) {
                navStyleConfig.navStyle = "default";
            } else if (TextUtils.equals("-1", ejsPageStyle)) {
                navStyleConfig.navStyle = "custom";
            } else if (TextUtils.equals(ejsPageStyle, "2")) {
                navStyleConfig.navStyle = "translucent";
            }
        }
    }

    @Override
    public void initNavRightView() {
        // Reads the config from the bean on the presenter, not from the presenter's navStyle that
        // initNavigator edits. A "blue" text style selects the custom look.
        Epth5Bean.NavStyleConfig navStyleConfig = epth5Control.epth5Bean.navStyleConfig;
        boolean iscustomlook = false;
        if (navStyleConfig != null) {
            iscustomlook = "blue".equalsIgnoreCase(navStyleConfig.navBarTextStyle);
        }
        // The capsule is built and added only once. Later calls only update its visibility.
        if (navRightView == null) {
            navRightView = new EPTH5NavRightView(getActivity(), iscustomlook, new NavRightListener() {
                @Override
                public void onMoreClick() {
                    if (popupMenu == null) {
                        popupMenu = new ActionPopup(getActivity());
                        popupMenu.addItem(AppContext.getInstance().getString(R.string.epth5_about_my));
                        popupMenu.setOnItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(int position, View item) {
                                // The menu has one item, so position 0 is the "about" entry. It
                                // opens Epth5AboutActivity with the presenter's bean.
                                if (position == 0) {
                                    Epth5AboutActivity.go(pageControl.getActivity(), epth5Control.epth5Bean);
                                }
                            }
                        });
                    }
                    popupMenu.show();
                }

                @Override
                public void onCloseClick() {
                    epth5Control.onMiniH5Close();
                }
            });
            FrmBaseActivity activity = (FrmBaseActivity) getPageControl().getActivity();
            FrameLayout frameLayout = new FrameLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            frameLayout.addView(navRightView, params);

            //添加整个控件
            RelativeLayout rlParent = (RelativeLayout) activity.pageControl.getRootView();
            // The container is as wide as its content and 50dp tall. It sits at the top right of
            // the root, below the status bar, with a 10dp right margin.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(activity, 50f));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(activity);
            layoutParams.rightMargin = DensityUtil.dp2px(activity, 10f);
            rlParent.addView(frameLayout, layoutParams);
        }
        // Only the "hidden" toolbar style hides the capsule. A null config or any other value
        // shows it.
        if (navStyleConfig != null && TextUtils.equals(navStyleConfig.navBarToolBarStyle, "hidden")) {
            navRightView.setVisibility(View.GONE);
        } else {
            navRightView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void reserveStatusbar(boolean isMiniPage) {
    }

    @Override
    public void setNavStyle(Epth5Bean.NavStyleConfig navStyleConfig) {
        // This form always applies the title.
        setNavStyle(navStyleConfig, true);
    }


    @Override
    public void setNavStyle(Epth5Bean.NavStyleConfig navStyleConfig, boolean isLoadNavTitle) {
        // A null config falls back to the defaults: white text style, default nav style, default
        // toolbar and an empty title.
        if (navStyleConfig == null) {
            navStyleConfig = Epth5Bean.NavStyleConfig.parse(null);
        }
        if (isLoadNavTitle) {
            navigator.setTitle(navStyleConfig.navBarTitleText);
        }
        // "blue" gives a white title, light status bar text and a white back icon. "white" gives a
        // black title, dark status bar text and a blue back icon. Any other value leaves these
        // colours unchanged.
        if ("blue".equalsIgnoreCase(navStyleConfig.navBarTextStyle)) {
            //标题字体颜色白色
            navigator.setTitleColorRes(R.color.white);
            //改变状态栏文字的颜色
            if (pageControl != null) {
                pageControl.setStatusBarDark(false);
            }
            //改变返回按钮图标的颜色
            navigator.getViewHolder().backIcon.setColorFilter(AppContext.getInstance().getResources().getColor(R.color.white));
        } else if ("white".equalsIgnoreCase(navStyleConfig.navBarTextStyle)) {
            navigator.setTitleColorRes(R.color.black);
            //改变状态栏文字的颜色
            if (pageControl != null) {
                pageControl.setStatusBarDark(true);
            }
            //改变返回按钮图标的颜色
            navigator.getViewHolder().backIcon.setColorFilter(AppContext.getInstance().getResources().getColor(R.color.text_blue));
        }
        // With no background colour, blue maps to a blue bar and white to a white bar. A
        // six-character colour gets "#" added and written back into the config: "FF0000" becomes
        // "#FF0000". Its length is then 7, so calling again does not add a second "#".
        if (TextUtils.isEmpty(navStyleConfig.navBarBgColor)) {
            //背景色为原先风格对应的背景色
            if ("blue".equalsIgnoreCase(navStyleConfig.navBarTextStyle)) {
                navigator.setNbBackground(R.color.text_blue);
            } else if ("white".equalsIgnoreCase(navStyleConfig.navBarTextStyle)) {
                navigator.setNbBackground(R.color.white);
            }
        } else if (!TextUtils.isEmpty(navStyleConfig.navBarBgColor)) {
            if (navStyleConfig.navBarBgColor.length() == 6) {
                navStyleConfig.navBarBgColor = "#" + navStyleConfig.navBarBgColor;
            }

            navigator.setBackgroundColor(navStyleConfig.navBarBgColor);
        }
        if (navRightView != null) {
            boolean iscustomlook = "blue".equalsIgnoreCase(navStyleConfig.navBarTextStyle);
            navRightView.setStyle(iscustomlook);
        }
        // "custom" hides the bar. "translucent" makes it transparent and moves its root view out
        // of its parent into rlRoot at child index 2. Any other value shows the bar.
        if ("custom".equalsIgnoreCase(navStyleConfig.navStyle)) {
            //custom 自定义模式,不显示标题
            navigator.hide();
        } else if ("translucent".equalsIgnoreCase(navStyleConfig.navStyle)) {
            //H5的导航条也可能是透明的：模仿我们的透明模式
            navigator.setNbBackground(R.color.transparent);
            View title = navigator.getNbRoot();
            //从原父布局移出，加到根布局中
            ((ViewGroup) title.getParent()).removeView(title);
            rlRoot.addView(title, 2);
        } else {
            navigator.show();
        }
    }


    /**
     * Wraps the views of the loading overlay. setVisibility starts the loading animation.
     */
    public static class LoadingHolder {
        public View rootView;
        public RoundedImageView logoView;

        public ImageView titleIcon;

        public ImageView loadingGif;

        public TextView titleText;

        //是否正在播放
        protected boolean gifStarted = false;

        public LoadingHolder(View rootView) {
            this.rootView = rootView;
            logoView = (RoundedImageView) rootView.findViewById(R.id.riv_logo);
            titleIcon = (ImageView) rootView.findViewById(R.id.iv_title);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            loadingGif = (ImageView) rootView.findViewById(R.id.gif_img_loading);
        }

        public void setVisibility(int visibility) {
            this.rootView.setVisibility(visibility);
            // The GIF is loaded only on a change to VISIBLE, so repeated VISIBLE calls do not
            // reload it. Hiding resets gifStarted, so the next show loads it again.
            if (visibility == View.VISIBLE) {
                //首次显示时加载loading动图
                if (!gifStarted) {
                    Glide.with(loadingGif).asGif().load(R.mipmap.img_ephth5_loading).into(loadingGif);
                }
                gifStarted = true;
            } else {
                gifStarted = false;
            }
        }

        /**
         * Sets the root visible directly rather than through setVisibility, so this call does not
         * start the GIF. An empty title shows the title icon, and titleText is left as it was.
         */
        public void showTitle(String title, String logoUrl) {
            rootView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(title)) {
                titleIcon.setVisibility(View.VISIBLE);
            } else {
                titleIcon.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(title);
            }
            //加载logo
            loadLogo(logoUrl);
        }

        /**
         * Uses a centre-crop transform and shows img_logo both while loading and on error, so a
         * null or failing URL still shows a logo.
         */
        public void loadLogo(String url) {
            Glide.with(rootView.getContext()).asBitmap().apply(RequestOptions.centerCropTransform().error(R.mipmap.img_logo).placeholder(R.mipmap.img_logo)).load(url).into(logoView);
        }

    }

    /**
     * Wraps the views of the load-failure overlay. reloadButton is exposed so the caller can
     * attach its own handler.
     */
    public static class LoadFailHolder {
        public View rootView;
        public ImageView errorImage;
        public TextView errorTip;

        public Button reloadButton;

        public LoadFailHolder(View rootView) {
            this.rootView = rootView;
            errorImage = (ImageView) rootView.findViewById(R.id.imageView);
            errorTip = (TextView) rootView.findViewById(R.id.tv_error_tip);
            reloadButton = (Button) rootView.findViewById(R.id.btn_reload);
        }

        public void setVisibility(int visibility) {
            this.rootView.setVisibility(visibility);
        }
    }

}
