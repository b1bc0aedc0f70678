/*
 * Drives a home screen made of a date header, a shrinking background image, a fading slogan,
 * shortcut icons, a module card and a column of web-content cards. onActivityCreated registers for
 * EventBus events, builds the views and starts a ModulePresenter that is handed this fragment as
 * its view. Scrolling of the outer ObservableScrollView feeds onScrollUpdated, which switches the
 * navigation bar between transparent and opaque styles and toggles pull-to-refresh. cardViews maps
 * card ids to their views so later passes reorder or refresh them instead of rebuilding, and
 * onDestroy releases helpers and nulls pageControl, which delayed tasks check.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardSelectContract;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.oa.todo.AppConstants;
import com.quaralia.app.presenter.ModulePresenter;
import com.quaralia.app.util.PageOpener;
import com.quaralia.app.widget.modulecard.ModuleCard;
import com.quaralia.app.widget.modulecard.ModuleCardNoSilde;
import com.quaralia.app.widget.modulecard.ShortcutView;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.DateUtils;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.ObservableScrollView;
import com.quaralia.xiaomi.XiaomiPushHelper;
import com.nineoldandroids.view.ViewHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainModuleFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CardSelectContract.CardSelectView, ModuleCard.RefreshTip, ObservableScrollView.OnOverScrollListener,
        ObservableScrollView.OnScrollChanged
{
    /**
     * Public so events carrying this code can be posted from elsewhere; onReceiveMsg reloads the
     * shortcut icons when it arrives.
     */
    public static final int SHORTCUT_UPDATE_CODE = 0x4102;

    @BindView(R.id.ll_nbbar)
    LinearLayout llNbbarParent;
    @BindView(R.id.ll_slogan)
    LinearLayout llSloganParent;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.sv)
    ObservableScrollView sv;
    @BindView(R.id.view_flag)
    View flag;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_week)
    TextView tvWeek;
    @BindView(R.id.ll_edit_card)
    LinearLayout llEditCard;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Card id to the EJSCardView built for it; created lazily in showCardsContext, so it stays
     * null until the first call there, and onRefresh iterates it.
     */
    private Map<String, View> cardViews;
    private PageOpener scanHelper;

    // 标识slogan是否消失
    private boolean sloganHidden = false;

    /**
     * Holds the most recently added module card; showMessage replaces it each time it adds one.
     */
    private ModuleCard moduleCard;
    private ShortcutView shortcutView;

    private ImageView[] shortcutIcons;

    private CardSelectContract.CardSelectPresenter presenter;

    public static MainModuleFragment newInstance()
    {

        Bundle args = new Bundle();

        MainModuleFragment fragment = new MainModuleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        setLayout(R.layout.wpl_module_fragment);
        // initView runs before the presenter is made, so the bound views and shortcutIcons that
        // the view callbacks use are ready first.
        initView();
        presenter = new ModulePresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void initView()
    {
        LinearLayout llShortCut = (LinearLayout) findViewById(R.id.ll_shortcut);
        shortcutIcons = new ImageView[llShortCut.getChildCount()];
        for (int i = 0; i < shortcutIcons.length; i++)
        {
            shortcutIcons[i] = (ImageView) llShortCut.getChildAt(i);
        }
        sv.setOverScrolledListener(this);
        sv.setScrollViewListener(this);
        initNbbar();
        adjustBgHeight();
        ViewHelper.setPivotY(ivBg, 0);
        // A touch starting on the flag view calls sv.setTouch(false); returning false leaves the
        // event unconsumed so normal handling continues.
        flag.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        sv.setTouch(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner's start and end offsets are one and two slogan heights.
        swipeRefreshLayout.setProgressViewOffset(false,
                getResources().getDimensionPixelSize(R.dimen.wpl_module_slogan_height), getResources().getDimensionPixelSize(R.dimen.wpl_module_slogan_height) *2);
    }

    @OnClick(R.id.iv_edit_card)
    public void goEditCardActivity()
    {
        // Logs push info and the push registration id, then opens the editor, whose result comes
        // back to onActivityResult with EditCardActivity.REQUEST_CODE.
        Log.e("929push", "goEditCardActivity: " + XiaomiPushHelper.getInstance().getPushInfo() + " | " + MiPushClient.getRegId(pageControl.getContext()));
        EditCardActivity.go(pageControl.getFragment(), EditCardActivity.REQUEST_CODE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateDateWeek();
        // Each resume refreshes the date text; the module card reloads server data only for a
        // logged-in user and only once it exists.
        if (UserSession.getInstance().isLogin() && moduleCard != null)
        {
            moduleCard.updateServerData();
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (scanHelper != null)
        {
            scanHelper.release();
            scanHelper = null;
        }
        if (cardViews != null)
        {
            cardViews.clear();
            cardViews = null;
        }
        if (shortcutIcons != null)
        {
            shortcutIcons = null;
        }
        // pageControl is nulled here so the delayed runnables in onScrollUpdated see null and
        // return instead of touching views.
        if (pageControl != null)
        {
            pageControl = null;
        }

        if (presenter != null)
        {
            presenter.release();
        }
        if (moduleCard != null)
        {
            moduleCard.onDestroy();
            moduleCard = null;
        }
        if (shortcutView != null)
        {
            shortcutView.onDestroy();
            shortcutView = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, so each branch acts only on a successful result; request code
        // 0 refreshes the module card from local data.
        if (requestCode == 0 && resultCode == -1)
        {
            moduleCard.updateLocalData();
        }
        else if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == -1)
        {
            String msg = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            if (scanHelper == null)
            {
                scanHelper = new PageOpener(pageControl);
            }
            scanHelper.handleQrResult(msg);
        }
        else if (requestCode == EditCardActivity.REQUEST_CODE && resultCode == -1)
        {
            // Counts EJS cards after child 0 and removes that many from the end, which expects
            // them to sit at the tail. With 5 children and cards at 2, 3 and 4, removeNum is 3 and
            // children 2 to 4 go.
            int childSum = llContainer.getChildCount();
            int removeNum = 0;
            for (int i = 1; i < childSum; i++)
            {
                View view = llContainer.getChildAt(i);
                if (view instanceof EJSCardView)
                {
                    removeNum++;
                }
            }
            llContainer.removeViewsInLayout(childSum - removeNum, removeNum);
            // The removed views remain in cardViews, so showCardsContext re-adds them in the new
            // selected order and builds views only for new ids.
            showCardsContext(pageControl.getContext());
            presenter.loadCards();
        }
    }

    @Override
    public void showCards()
    {
        shortcutView = new ShortcutView(pageControl, shortcutIcons);
        shortcutView.updateData();
    }


    @Override
    public void showCardList(List<CardBean> cards)
    {
        if (cards != null)
        {
            for (CardBean bean : cards)
            {
                // Each bean tagged module adds another sliding module card through hideCards, so
                // two such beans add two.
                if (TextUtils.equals("module", bean.nativetag))
                {
                    hideCards();
                }
            }
            llEditCard.setVisibility(View.VISIBLE);
        }
        else
        {
            // With no list the non-sliding module card is added and the edit row is hidden.
            showMessage("1");
            llEditCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshTip(Object obj)
    {
        // Only an Integer tip reaches the activity; showFragment gets true when the count is above
        // zero, as for 3, and false for 0.
        if (getActivity() != null && getActivity() instanceof MainPageContract.MainPageView && obj instanceof Integer)
        {
            int unreadCount = (int) obj;
            ((MainPageContract.MainPageView) getActivity()).showFragment(pageControl.getFragment(), unreadCount > 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ReceiverEvent receiverEvent)

    {
        if (4097 == receiverEvent.code)
        {
            // The status bar is set only when the event names this fragment, and it turns dark
            // exactly when the slogan is hidden.
            if (receiverEvent.extras != null && receiverEvent.extras.get("fragment") == this)
            {
                pageControl.setStatusBarDark(sloganHidden);
            }
        }
        else if (SHORTCUT_UPDATE_CODE == receiverEvent.code && shortcutView != null)
        {
            shortcutView.updateData();
        }

        // Checked separately from the branches above, so a matching code rebuilds the card column
        // whatever else ran.
        if (receiverEvent.code == AppConstants.RESULT_CODE)
        {
            showCardsContext(pageControl.getContext());
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt)
    {
        onScrollUpdated(who, who.getScrollX(), who.getScrollY(), false, false);
    }

    @Override
    public void onScrollUpdated(ObservableScrollView listView, int scrollX, int scrollY, boolean clampedY,
            boolean scrolledX)
    {
        // Pull-to-refresh works only at the top; negative over-scroll values are clamped to 0 so
        // the scale and fade below stay at full.
        if (scrollY <= 0)
        {
            swipeRefreshLayout.setEnabled(true);
            scrollY = 0;
        }
        else
        {
            swipeRefreshLayout.setEnabled(false);
        }

        int height = ivBg.getHeight();

        // Past the flag view's height less 5 pixels the navigation bar turns opaque with a black
        // title; short of that it is transparent with white content.
        if (scrollY > flag.getHeight() - 5)
        {
            pageControl.getNbBar().setNbBackground(R.color.nbbar_bg);
            pageControl.getNbBar().getViewHolder().line.setVisibility(View.VISIBLE);
            pageControl.getNbBar().getViewHolder().tvTitle.setTextColor(Color.BLACK);
            pageControl.getNbBar().setTintColor(getResources().getColor(R.color.nbbar_bg_blue));

            // sloganHidden flips once per crossing, so further scrolling on one side posts no more
            // tasks. The slogan change waits 200 ms and the task reads sloganHidden when it runs,
            // so after a quick scroll back the status bar follows the latest state.
            if (!sloganHidden)
            {
                sloganHidden = true;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // pageControl is null after onDestroy, so a task arriving late exits
                        // without touching views.
                        if (pageControl == null)
                        {
                            return;
                        }
                        llSloganParent.setVisibility(View.GONE);
                        ((FrmBaseActivity) pageControl.getActivity()).pageControl.setStatusBarDark(sloganHidden);
                    }
                }, 200);

            }
        }
        else
        {
            pageControl.getNbBar().setNbBackground(0);
            pageControl.getNbBar().hideLine();
            pageControl.getNbBar().getViewHolder().tvTitle.setTextColor(Color.WHITE);
            pageControl.getNbBar().setTintColor(Color.WHITE);

            if (sloganHidden)
            {
                sloganHidden = false;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (pageControl == null)
                        {
                            return;
                        }
                        llSloganParent.setVisibility(View.VISIBLE);
                        ((FrmBaseActivity) pageControl.getActivity()).pageControl.setStatusBarDark(sloganHidden);
                    }
                }, 200);
            }
        }
        // The background height shrinks linearly. With a height of 300 and scrollY 150, scale is
        // 0.5, anchored by pivotY 0. Past the full height it stays at the last applied value.
        float scaleX = 1 - scrollY / (float) height;
        if (scaleX > 1)
        {
            scaleX = 1;
        }
        if (scaleX >= 0)
        {
            ViewHelper.setScaleY(ivBg, scaleX);
        }

        // The slogan fades twice as fast as the image shrinks: height 300 and scrollY 75 give
        // alpha 0.5, and it reaches 0 at half the height. Before layout, height 0 makes both
        // values NaN or negative infinity, which the checks reject, so nothing is applied.
        float alpha = 1 - scrollY * 2 / (float) height;
        if (alpha > 1)
        {
            alpha = 1;
        }
        if (alpha >= 0)
        {
            ViewHelper.setAlpha(llSloganParent, alpha);
        }
    }

    @Override
    public void hideCards()
    {
        showMessage("0");
    }

    @Override
    public void showMessage(String isEjs)
    {
        // "1" picks the non-sliding card and any other value the sliding one; either way the new
        // card is appended to the container and replaces moduleCard.
        if (TextUtils.equals(isEjs, "1"))
        {
            moduleCard = new ModuleCardNoSilde(pageControl, this);
        }
        else
        {
            moduleCard = new ModuleCard(pageControl, this);
        }
        moduleCard.setLayoutParams(createCardLayoutParams());
        llContainer.addView(moduleCard);
    }

    @Override
    public void showCardsContext(Context mContext)
    {
        // The map is created once, sized from the first selected list plus one.
        List<CardBean> list = presenter.getSelectedCards();
        if (cardViews == null)
        {
            cardViews = new HashMap<>(list.size() + 1);
        }
        if (list != null && list.size() > 0)
        {
            // A first card missing a title or icon is the static card, shown only when the cached
            // flag is "1": an existing view is re-added to move it to the end, a new one is built
            // with its navigator hidden, and with any other flag an existing view is left removed.
            CardBean bean = list.get(0);
            if (TextUtils.isEmpty(bean.title) || TextUtils.isEmpty(bean.iconurl))
            {
                if (cardViews.containsKey(bean.id))
                {
                    llContainer.removeView(cardViews.get(bean.id));
                    if (("1").equals(CacheStore.getValue(AppConstants.NEED_STATIC_CARD_KEY)))
                    {
                        llContainer.addView(cardViews.get(bean.id));
                    }
                }
                else
                {
                    if (("1").equals(CacheStore.getValue(AppConstants.NEED_STATIC_CARD_KEY)))
                    {
                        addEjsCard(bean, true, mContext);
                    }
                    else
                    {
                        llContainer.removeView(cardViews.get(bean.id));
                    }
                }

            }
        }
        // Removing and re-adding each card moves it to the end, so the container order follows the
        // list order. Cards lacking both title and icon are skipped, as is the static first card.
        for (CardBean bean : list)
        {
            if (TextUtils.isEmpty(bean.title) && TextUtils.isEmpty(bean.iconurl)
                    || bean == list.get(0) && (TextUtils.isEmpty(bean.title) || TextUtils.isEmpty(bean.iconurl)))
            {
                continue;
            }
            if (cardViews.containsKey(bean.id))
            {
                llContainer.removeView(cardViews.get(bean.id));
                llContainer.addView(cardViews.get(bean.id));
            }
            else
            {
                addEjsCard(bean, false, mContext);
            }
        }

    }

    private void addEjsCard(CardBean bean, boolean toHideNavigator, Context mContext)
    {
        // The card loads bean.pageurl in an embedded fragment whose normal and maximum heights
        // come from the bean's unit fields.
        EJSCardView cardView = new EJSCardView(mContext);
        EJSBean ejsBean = new EJSBean(bean.pageurl);
        if (toHideNavigator)
        {
            cardView.rlNavigator.setVisibility(View.GONE);
        }
        else
        {
            cardView.setTitle(bean.title, bean.iconurl);
        }
        cardView.addFragment((AppCompatActivity) pageControl.getActivity(), ejsBean,
                cardView.getHeightByUnit(bean.heightunit), cardView.getHeightByUnit(bean.maxheight));
        cardView.svContent.setParentScrollView(sv);
        cardView.setLayoutParams(createCardLayoutParams());
        cardView.hideActionBar();
        llContainer.addView(cardView);
        // Registered after being added; a repeated id replaces the old map entry while the old
        // view stays in the container.
        cardViews.put(bean.id, cardView);
    }

    @Override
    public Map<String, View> getCardViews()
    {
        return cardViews;
    }

    private void updateDateWeek()
    {
        Date mDate = new Date();
        String strDate = DateUtils.format(mDate, "yyyy-MM-dd");
        String strWeek = DateUtils.getWeek();

        tvDate.setText(strDate);
        tvWeek.setText(strWeek);
    }

    private void initNbbar()
    {
        setTitle(getString(R.string.app_name));
        LinearLayout rootLayout = (LinearLayout) pageControl.getRootView().findViewById(R.id.root_layout);
        // The navigation bar root is taken out of the activity's root layout when it is the first
        // child there, since a view that still has a parent cannot be added to llNbbarParent.
        if (rootLayout.getChildAt(0) == pageControl.getNbBar().getNbRoot())
        {
            rootLayout.removeViewAt(0);
        }
        llNbbarParent.addView(pageControl.getNbBar().getNbRoot());

        pageControl.getNbBar().show();
        pageControl.getNbBar().hideLine();
        pageControl.getNbBar().setNbBackground(0);
        pageControl.getNbBar().setTintColor(Color.WHITE);
        pageControl.getNbBar().getViewHolder().tvTitle.setTextColor(Color.WHITE);
    }

    private void adjustBgHeight()
    {
        // With a transparent status bar the image grows by the status bar height so it extends
        // beneath it; ivBg's parent must be a RelativeLayout for the cast.
        if (pageControl.isStatusBarTransparent())
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
            params.height = pageControl.getStatusBarHeight() + pageControl.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.wpl_module_topiv_height);
            ivBg.setLayoutParams(params);
        }
    }

    private LinearLayout.LayoutParams createCardLayoutParams()
    {
        // Each call returns a new object so every card gets its own params: full width, content
        // height and a bottom margin of the card spacing.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing));
        return params;

    }

    /**
     * 刷新所有模块
     */
    @Override
    public void onRefresh()
    {
        // Every EJS card reloads, the module card refetches server data, and the spinner stops
        // right away instead of waiting for the loads.
        for (String key : cardViews.keySet())
        {
            View view = cardViews.get(key);
            if (view instanceof EJSCardView)
            {
                ((EJSCardView) view).refresh();
            }
        }
        if (moduleCard != null)
            moduleCard.updateServerData();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }
}
