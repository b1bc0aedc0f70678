/*
 * The contract between Epth5Presenter and the page that shows a mini program: it exposes the
 * loading and failure overlays, the right capsule and the presenter, and it styles the navigation
 * bar.
 */
package com.quaralia.ejs.epth5.view;

import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.loader.Epth5Presenter;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ui.widget.epth5.EPTH5NavRightView;

public interface Epth5View extends EJSPageView {
    //loading视图
    Epth5EJSFragment.LoadingHolder getLoadingHolder();

    //设置导航条样式
    void setNavStyle(Epth5Bean.NavStyleConfig navStyleConfig);

    void setNavStyle(Epth5Bean.NavStyleConfig navStyleConfig, boolean isloadTitle);

    EPTH5NavRightView getNavRightView();

    Epth5EJSFragment.LoadFailHolder getLoadFailHolder();

    Epth5Presenter getControl();

    void initNavRightView();
}
