/*
 * Drives a mini-app page inside an EJS web loader: it decides whether the page is the app's entry
 * point or a plain page opened from within an app, then loads it from bundled assets, from an
 * unpacked download folder, or straight from its URL. For downloaded apps the flow is cached
 * detail, then the local folder, then checkPluginUpdate, which loads the page and checks the
 * server version in the background; when anything is missing it falls back to requestDetail,
 * detailCallback and downloadApp, which ends back in checkPluginUpdate. plugin.json drives the
 * state: parsePluginJson fills in the index page and nav style, or triggers a re-download when
 * needUpdate is "1". handleBack and onBackPressed decide which loaders to finish or whether to
 * send the whole task to the background.
 */
package com.quaralia.ejs.epth5.loader;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.JsonUtil;
import com.quaralia.core.util.common.Logger2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.util.task.TaskExecutor;
import com.quaralia.ejs.R;
import com.quaralia.ejs.api.AppApi;
import com.quaralia.ejs.control.EJSWebLoaderControl;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.support.DownloadCallback;
import com.quaralia.ejs.epth5.support.Epth5ActivityManager;
import com.quaralia.ejs.epth5.support.Epth5Downloader;
import com.quaralia.ejs.epth5.support.Epth5HtmlUtils;
import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.epth5.bean.EpthDetailBean;
import com.quaralia.ejs.epth5.view.Epth5EJSFragment;
import com.quaralia.ejs.epth5.view.Epth5EJSWebLoader;
import com.quaralia.ejs.epth5.view.Epth5View;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 小程序业务控制器
 */

public class Epth5Presenter extends EJSWebLoaderControl {
    /**
     * Created lazily by markNeedUpdate on first use and reused for later plugin.json rewrites.
     */
    private TaskExecutor executor = null;

    /**
     * 标识当前页面是否为小程序Loader中打开的普通页面
     */
    private boolean openedFromLoader = false;

    /**
     * Shared by the detail cache in CacheStore, the server response parsing and the plugin.json
     * rewrite.
     */
    private Gson gson = new Gson();

    /**
     * Set by handleBack instead of finishing the loaders when the web loader control intercepts
     * back.
     */
    public boolean pendingFinish = false;

    public Epth5Bean epth5Bean;
    /**
     * The nav style that loadApp, loadPageUrl and loadUrlWithStyle apply; parsePluginJson replaces
     * it with a new copy() whenever it reads a window section.
     */
    public Epth5Bean.NavStyleConfig navStyle;

    private final Epth5View pageView;

    /**
     * Marks auth as already passed and takes navStyle from copy() of the bean's nav config, so the
     * bean must carry a navStyleConfig whenever it is non-null.
     */
    public Epth5Presenter(Epth5View pageView, EJSBean ejsBean, Epth5Bean epth5Bean, EJSWebView webView) {
        super(pageView, ejsBean, webView);
        authHelper.setAuthSuccess(true);
        this.epth5Bean = epth5Bean;
        if(this.epth5Bean!=null) navStyle = this.epth5Bean.navStyleConfig.copy();

        this.pageView = pageView;
    }

    public boolean getOpenedFromLoader() {
        return openedFromLoader;
    }

    @Override
    public void loadApp() {
        // Without an activity or a page URL nothing can be loaded, so the error toast is shown and
        // the host activity is closed.
        final Activity activity = pageView.getPageControl().getActivity();
        if(activity==null || this.ejsBean ==null || this.ejsBean.pageUrl==null) {
            pageView.getPageControl().toast(pageView.getPageControl().getContext().getString(R.string.status_data_error));
            if(activity != null) activity.finish();
            return;
        }

        // A plain page counts as opened from a loader when the top non-root activity of this task
        // is a mini-app loader and its own URL does not parse as a mini-app URI; a parse error
        // counts as not opened from a loader.
        Activity head = Epth5ActivityManager.getTopNonRootActivity(activity.getTaskId());
        try {
            openedFromLoader = (head instanceof Epth5EJSWebLoader) && Epth5UriBean.parse(pageView.getEJSBean().pageUrl) == null;
        } catch (Exception e) {
            e.printStackTrace();
            openedFromLoader = false;
        }

        if(epth5Bean == null) {
            epth5Bean = new Epth5Bean();
        }
        // A parsable page URL overrides any URI already on the bean, so the index-page logic below
        // works from the URL actually opened.
        Epth5UriBean uri = Epth5UriBean.parse(this.ejsBean.pageUrl);
        if(uri != null) {
            epth5Bean.epth5UriBean = uri;
        }
        // The nav bar is set up before loading so the translucent check in loadUrlWithStyle sees
        // the configured style.
        pageView.initNavRightView();
        pageView.initNavigator();
        pageView.setNavStyle(this.navStyle);

        if (this.openedFromLoader) {
            if(this.epth5Bean == null || this.epth5Bean.epth5UriBean == null){
                pageView.getPageControl().getNbBar().hide();
                loadPage(AppContext.getContext().getString(R.string.epth5_load_filed));
                return;
            }

            // Registering under the appguid lets Epth5ActivityManager find and close every loader
            // of this app later, as onBackPressed does through closeApp.
            if(activity instanceof Epth5EJSWebLoader)
                Epth5ActivityManager.registerLoader(this.epth5Bean.epth5UriBean.getAppguid(), (Epth5EJSWebLoader) activity);
            // Offline with an http(s) URL shows status page 0 instead of trying the network; local
            // or file URLs still load while offline.
            if(ScreenUtils.getNetworkType(webView.getContext()) == -1
                    && (ejsBean.pageUrl.startsWith("http://")
                    || ejsBean.pageUrl.startsWith("https://"))) {
                pageView.getPageControl().getStatusPage().showStatus(0);
            } else {
                this.loadUrlWithStyle(resolveUrl(ejsBean.pageUrl));
            }
        } else {
            // An entry page carries a mini-app URI and goes through the index-page logic; anything
            // else is loaded as an ordinary page.
            if(this.epth5Bean.epth5UriBean != null) {
                pageView.getPageControl().getNbBar().show();
                this.loadIndexPage();
            } else {
                loadPage(ejsBean.pageUrl);
            }
        }
    }

    /**
     * Only the two known index page types are handled; any other value loads nothing.
     */
    protected void loadIndexPage() {
        if(TextUtils.equals("appInternal_indexPage", this.epth5Bean.epth5UriBean.getIndexPageType())) {
            this.loadAssetPage();
        } else if(TextUtils.equals("normal_indexPage", this.epth5Bean.epth5UriBean.getIndexPageType())) {
            this.loadCachedPage();
        }
    }

    /**
     * Shows the loading view with any cached name and icon first, then either asks the server
     * (debug) or tries the unpacked folder under storage/epth5Form/appguid. If the cached detail
     * is missing or the folder does not exist, the exception path falls back to requesting detail
     * with type 3, which ends in a download.
     */
    protected void loadCachedPage() {
        Activity activity = pageView.getPageControl().getActivity();
        if(activity instanceof Epth5EJSWebLoader)
            Epth5ActivityManager.registerLoader(this.epth5Bean.epth5UriBean.getAppguid(), (Epth5EJSWebLoader) activity);
        final Epth5EJSFragment.LoadingHolder loadingHolder = pageView.getLoadingHolder();
        final Epth5EJSFragment.LoadFailHolder loadFailHolder = pageView.getLoadFailHolder();
        loadFailHolder.setVisibility(View.GONE);
        loadingHolder.setVisibility(View.VISIBLE);
        // Retry repeats the detail request with the same type rule as the first attempt: 1 in
        // debug, otherwise 3.
        loadFailHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailHolder.setVisibility(View.GONE);
                loadingHolder.setVisibility(View.VISIBLE);
                requestDetail(epth5Bean.epth5UriBean.getAppguid(), epth5Bean.epth5UriBean.isDebug() ? 1 : 3, detailCallback);
            }
        });
        loadingHolder.setVisibility(View.VISIBLE);

        // Reads the detail that detailCallback stored under "epth5_info_" plus the appguid on an
        // earlier successful request.
        EpthDetailBean epthDetail = gson.fromJson(CacheStore.getValue("epth5_info_" + this.epth5Bean.epth5UriBean.getAppguid()),
                EpthDetailBean.class);
        if(epthDetail != null) {
            updateTaskDescription(epthDetail.name, epthDetail.icon);
            loadingHolder.showTitle(epthDetail.name, epthDetail.icon);
        }
        if(this.epth5Bean.epth5UriBean.isDebug()) {
            requestDetail(this.epth5Bean.epth5UriBean.getAppguid(), 1, detailCallback);
        } else {
            try {
                this.epth5Bean.epthDetail = epthDetail;
                // findAppDir prefers the folder named after the cached app name and otherwise
                // takes the first entry under the appguid folder.
                File finalFolder = findAppDir(new File(PathUtil.getStoragePath() + File.separator + this.epth5Bean.epth5Form + File.separator + this.epth5Bean.epth5UriBean.getAppguid() + File.separator), epthDetail.name);
                if(finalFolder.exists()) {
                    this.checkPluginUpdate(finalFolder);
                } else {
                    throw new FileNotFoundException(String.format("files of epth5(%s) not exists", this.epth5Bean.epth5UriBean.getAppguid()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                requestDetail(this.epth5Bean.epth5UriBean.getAppguid(), 3, detailCallback);
            }
        }
    }

    /**
     * Loads the app from the APK assets when its bundled plugin.json parses to state 1; any other
     * state or a read error shows status page 3.
     */
    protected void loadAssetPage() {
        try {
            int state = this.checkAssetPlugin();
            if(state == 1) {
                this.loadPageUrl("android_asset/" + NumberUtil.trimStart(NumberUtil.trimStart(this.epth5Bean.epth5UriBean.getIndexPage(), "local://"), "/"));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pageView.getPageControl().getStatusPage().showStatus(3);
    }

    /**
     * Shared success path of every detail request that should end in a download: it caches the
     * detail, updates the task label and title, then downloads the package for that versionguid.
     */
    protected ResponseCallback<EpthDetailBean> detailCallback = new ResponseCallback<EpthDetailBean>() {
        @Override
        public void onResponse(@Nullable EpthDetailBean epthDetail) {
            // A null body is treated like a failed request, so the fail view with its retry button
            // is shown.
            if(epthDetail == null) {
                this.onFailure(-1, AppContext.getContext().getString(R.string.epth5_load_filed), null);
                return;
            }
            epth5Bean.epthDetail = epthDetail;
            updateTaskDescription(epthDetail.name, epthDetail.icon);
            pageView.getLoadingHolder().showTitle(epthDetail.name, epthDetail.icon);
            CacheStore.put("epth5_info_" + epth5Bean.epth5UriBean.getAppguid(), gson.toJson(epthDetail));
            // The package goes into the same storage/epth5Form/appguid folder that loadCachedPage
            // later searches, so the next launch can start from disk.
            downloadApp(AppApi.getBaseUrl() + "downloadmpapp?versionguid=" + epthDetail.versionguid, new File(PathUtil.getStoragePath() + File.separator + epth5Bean.epth5Form + File.separator + epth5Bean.epth5UriBean.getAppguid() + File.separator), epthDetail.name);
        }

        @Override
        public void onFailure(int code, @Nullable String message, @Nullable JsonObject extra) {
            Epth5EJSFragment.LoadFailHolder loadFailHolder = pageView.getLoadFailHolder();
            loadFailHolder.errorTip.setText(message);
            loadFailHolder.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Labels the recent-apps entry with the app name and icon; this only happens on API 21 and
     * above when the app runs in its own task, and an empty name falls back to the host app name.
     */
    public void updateTaskDescription(String appName, String icon) {
        if(TextUtils.isEmpty(appName))
            appName = AppContext.getContext().getString(R.string.app_name);
        final Activity activity = pageView.getPageControl().getActivity();
        if(Build.VERSION.SDK_INT >= 21 && Epth5ActivityManager.hasOwnTask(this.epth5Bean.epth5UriBean.getAppguid())) {
            final String label = appName;
            // The icon loads asynchronously; if it fails, the task still gets the label without an
            // icon.
            Epth5Downloader.loadBitmapAsync(icon, new TaskCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    activity.setTaskDescription(new ActivityManager.TaskDescription(label, bitmap));
                }

                @Override
                public void onFailed(Throwable e) {
                    activity.setTaskDescription(new ActivityManager.TaskDescription(label));
                }
            });
        }
    }

    /**
     * Returns rootDir/appName when that is a directory, otherwise the first listed entry of
     * rootDir if that is a directory, and otherwise rootDir itself, which checkPluginUpdate then
     * searches for plugin.json.
     */
    private File findAppDir(File rootDir, String appName) {
        File folder = new File(rootDir, appName);
        if(!folder.exists() || !folder.isDirectory()) {
            File[] files = rootDir.listFiles();
            if(files.length > 0)
                folder = files[0];
        }
        if(folder.exists() && folder.isDirectory())
            return folder;
        return rootDir;
    }

    /**
     * The request goes through the default retry transformer; the type value is passed as given by
     * callers (1 or 3, or 2 for a debug re-download).
     */
    private void requestDetail(String appguid, int type, @NonNull final ResponseCallback<EpthDetailBean> callback) {
        AppApi.getAppDetail(appguid, type)
                .compose(RetryTransformers.defaultTransformer())
                .subscribe(new SimpleObserver(){
                    @Override
                    protected void onSuccess(@Nullable Object obj) {
                        parseDetail((JsonObject) obj);
                    }

                    @Override
                    protected void onError(int code, String msg, JsonObject error) {
                        callback.onFailure(code, msg, error);
                    }

                    protected void parseDetail(@Nullable JsonObject rspJson) {
                        try {
                            EpthDetailBean detail = gson.fromJson(rspJson, EpthDetailBean.class);
                            // Makes the icon absolute by prefixing the part of the base URL before
                            // "rest"; for a base of "X/rest/" and icon "i.png" the result is
                            // "X/i.png".
                            detail.icon = AppApi.getBaseUrl().substring(0, AppApi.getBaseUrl().indexOf("rest")) + detail.icon;
                            callback.onResponse(detail);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            callback.onFailure(-1, AppContext.getContext().getString(R.string.epth5_load_filed), rspJson);
                        }
                    }
                });
    }

    private int checkAssetPlugin() throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        String pluginPath = Uri.parse(this.epth5Bean.epth5UriBean.getIndexPage()).getHost()+ "/plugin.json";
        InputStream inputStream = AppContext.getContext().getResources().getAssets().open(pluginPath);
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } finally {
            // Closing in finally releases the asset stream even when reading fails; the exception
            // still reaches loadAssetPage.
            inputStream.close();
        }
        return this.parsePluginJson(stringBuilder.toString());
    }

    /**
     * Synchronized because it runs from both loadCachedPage and the download finish callback.
     * State 1 loads the local page at once and then checks the server version in the background;
     * state 0 needs nothing here because parsePluginJson has already started a re-download.
     */
    private synchronized void checkPluginUpdate(final File appFolder) {
        File pluginFile = new File(appFolder, "plugin.json");
        if(pluginFile.exists()) {
            int state = this.parsePluginJson(FileUtil.readFile(pluginFile));
            if(state == 1) {
                this.loadLocalPage(appFolder);
                requestDetail(this.epth5Bean.epth5UriBean.getAppguid(), this.epth5Bean.epth5UriBean.isDebug() ? 1 : 3, new ResponseCallback<EpthDetailBean>() {
                    @Override
                    public void onResponse(@Nullable EpthDetailBean epthDetail) {
                        // A differing versionguid does not reload now; it only flags plugin.json
                        // so the next launch downloads the new version.
                        if(epthDetail != null && !TextUtils.equals(epthDetail.versionguid, epth5Bean.epthDetail.versionguid)) {
                            markNeedUpdate(appFolder);
                        }
                    }

                    @Override
                    public void onFailure(int code, @Nullable String message, @Nullable JsonObject extra) {
                        Logger2.e(AppContext.getContext().getString(R.string.epth5_get_detail_filed) + "：" + message);
                    }
                });
            } else if(state == -1) {
                // A missing or incomplete plugin.json (state -1, or no file at all) shows the fail
                // view.
                pageView.getLoadFailHolder().setVisibility(View.VISIBLE);
            }
        } else {
            pageView.getLoadFailHolder().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 解析插件配置
     * @param pluginJsonStr 插件配置信息
     */
    private int parsePluginJson(CharSequence pluginJsonStr) {
        // Returns 1 when plugin.json has an index page and a versionName, 0 when needUpdate is "1"
        // (after starting a detail request), and -1 for empty input or missing fields.
        if(!TextUtils.isEmpty(pluginJsonStr)) {
            JsonObject root = new JsonParser().parse(pluginJsonStr.toString()).getAsJsonObject();
            String indexPage;
            Uri indexUri = Uri.parse(JsonUtil.getString(root, "indexURL"));
            // The index keeps its query, so an indexURL of "pages/index.html?id=5" gives
            // "pages/index.html?id=5", and "pages/index.html" stays as it is.
            String query = indexUri.getEncodedQuery();
            if(TextUtils.isEmpty(query)) {
                indexPage = indexUri.getEncodedPath();
            } else {
                indexPage = indexUri.getEncodedPath() + "?" + query;
            }

            // 未指定首页时使用plugin.json中的indexURL
            if(TextUtils.isEmpty(this.epth5Bean.epth5UriBean.getIndexPage())) {
                this.epth5Bean.epth5UriBean.setIndexPage(indexPage);
            }
            String appVersion = JsonUtil.getString(root, "versionName");
            if(TextUtils.equals(JsonUtil.getString(root, "needUpdate"), "1")) {
                // Debug apps use type 2 here instead of 1; detailCallback then downloads and
                // unpacks the package again.
                this.requestDetail(this.epth5Bean.epth5UriBean.getAppguid(), this.epth5Bean.epth5UriBean.isDebug() ? 2 : 3, detailCallback);
                return 0;
            } else {
                JsonElement window = root.get("window");
                // A missing or non-object window section passes null to parse, and navStyle is
                // reset from the new config.
                this.epth5Bean.navStyleConfig = Epth5Bean.NavStyleConfig.parse(window instanceof JsonObject ? (JsonObject) window : null);
                this.navStyle = this.epth5Bean.navStyleConfig.copy();
            }
            if(!TextUtils.isEmpty(indexPage) && !TextUtils.isEmpty(appVersion)) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Runs on the executor: reads plugin.json, deletes it and writes it back with needUpdate set
     * to "1". When the content is empty the file stays deleted, so the next checkPluginUpdate
     * takes its missing-file branch.
     */
    private void markNeedUpdate(final File appFolder) {
        if(this.executor == null) {
            executor = new TaskExecutor();
        }
        executor.execute(
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        File pluginFile = new File(appFolder, "plugin.json");
                        String content = FileUtil.readFile(pluginFile);
                        FileUtil.deleteFile(pluginFile);
                        if (!TextUtils.isEmpty(content)) {
                            JsonObject pluginJson = gson.fromJson(content, JsonObject.class);
                            pluginJson.addProperty("needUpdate", "1");
                            FileUtil.writeFile(pluginFile.getAbsolutePath(), pluginJson.toString());
                        }
                        return true;
                    }
                },
                new TaskCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        this.onMarked(result);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                    }

                    // Completion hook with no action; success and failure are both ignored.
                    public void onMarked(Boolean state) {
                    }
                });
    }

    /**
     * Without a target path the index page is joined to the app folder; with one, the path is
     * joined directly, so folder "/d/app" and path "sub/p.html" give "/d/app/sub/p.html".
     */
    public void loadLocalPage(File appDir) {
        String localPage;
        if(TextUtils.isEmpty(this.epth5Bean.path)) {
            localPage = new File(appDir.getAbsolutePath() + "/" + this.epth5Bean.epth5UriBean.getIndexPage()).getPath();
        } else {
            localPage = appDir.getPath() + "/" + this.epth5Bean.path;
        }
        this.loadPageUrl(localPage);
    }

    /**
     * The nav buttons and navStyle are re-applied because parsePluginJson may have replaced
     * navStyle. extraData is joined with "&" when the URL already has a query. For example,
     * "a.html?x=1" plus "y=2" becomes "a.html?x=1&y=2".
     */
    public void loadPageUrl(String pageUrl) {
        this.pageView.initNavRightView();
        this.pageView.initNavigator();
        this.pageView.setNavStyle(this.navStyle);
        if(!TextUtils.isEmpty(this.epth5Bean.extraData)) {
            if(pageUrl.contains("?")) {
                pageUrl = pageUrl + "&" + this.epth5Bean.extraData;
            } else {
                pageUrl = pageUrl + "?" + this.epth5Bean.extraData;
            }
        }
        if(this.webView != null) {
            loadUrlWithStyle("file:///" + pageUrl);
        }
    }

    /**
     * 导航栏为透明样式时，为页面注入顶部内边距后加载
     * @param url 页面地址
     */
    private void loadUrlWithStyle(final String url) {
        // For a translucent nav bar the page would sit under the bar, so the HTML is fetched and
        // given a top padding equal to the bar height. post waits for layout so getHeight is
        // measured; if px2dip returns 56 the style is "body{padding-top:56px}".
        if("translucent".equalsIgnoreCase(this.navStyle.navStyle)) {
            final View navView = this.pageView.getPageControl().getNbBar().getNbRoot();
            navView.post(new Runnable() {
                @Override
                public void run() {
                    int navH = navView.getHeight();
                    int padding = DensityUtil.px2dip(pageView.getPageControl().getContext(), navH);
                    final String style = "<style>body{padding-top:" + padding + "px}</style>";
                    final EJSWebView view = webView;
                    // Fetching runs on a new thread off the UI thread, and the result is posted
                    // back because loadDataWithBaseURL must run on the view's thread; the original
                    // URL as base keeps relative links working.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String html = Epth5HtmlUtils.injectIntoHead(Epth5HtmlUtils.fetchRemoteHtml(url), style);
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadDataWithBaseURL(url, html, null, Epth5HtmlUtils.encoding, null);
                                }
                            });
                        }
                    }).start();
                }
            });
        } else {
            this.webView.loadUrl(url);
        }
    }

    @Override
    protected void onPageCreated() {
        // OnPageCreated is not sent for plain pages opened from a loader, and it needs both the
        // loaded page and a pending create.
        if(this.pageLoaded && this.pendingCreated && this.jsEventHandler.isRegistered("OnPageCreated") && !this.getOpenedFromLoader()) {
            this.jsEventHandler.onPageCreated();
        }
    }

    @Override
    protected void onPageResume() {
        if(this.pageLoaded && pendingResume &&  this.jsEventHandler.isRegistered("OnPageResume")) {
            this.jsEventHandler.onPageResume();
        }
    }

    /**
     * Epth5页面关闭按钮触发事件
     */
    public void onMiniH5Close() {
        // A page that registered OnClickMiniH5Close handles the close itself; otherwise the
        // default back logic below runs.
        if(this.jsEventHandler.isRegistered("OnClickMiniH5Close")) {
            this.jsEventHandler.onClickMiniH5Close();

        } else {
            handleBack();
        }
    }

    @Override
    public void onBackPressed() {
        // closeOnBack is consumed once, and then every loader of this appguid is closed instead of
        // only going back.
        if(this.closeOnBack) {
            this.closeOnBack = false;
            Epth5ActivityManager.closeApp(this.epth5Bean.epth5UriBean.getAppguid());

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Chooses between finishing loaders and moving the task back, based on this task's activity
     * stack, whose last entry is the top.
     */
    public void handleBack() {
        Activity now = pageView.getPageControl().getActivity();
        if(!(now instanceof EJSWebLoader)) {
            // 当前宿主Activity非EJSWebLoader的实例时，直接退出
            now.finish();
            return;
        }

        Epth5EJSWebLoader nowLoader = (Epth5EJSWebLoader) now;
        List<Activity> taskStack = Epth5ActivityManager.activitiesByTask.get(nowLoader.getTaskId());

        int size = taskStack.size();

        List<Epth5EJSWebLoader> sameApps = new ArrayList<>();
        sameApps.add(nowLoader);
        // When the current loader is not at the top of the stack only it is finished.
        if(size <= 0 || taskStack.get(size - 1) != now) {
            // 当前Loader不在栈顶时直接结束
            nowLoader.forceFinish();

        } else if(size > 1) {
            // 当前Loader位于栈顶且任务栈存在多层时，退出当前Task到后台 或 退出同一小程序的Loader
            for(int i = taskStack.size() - 2; i >= 0; i--) {
                Activity activity = taskStack.get(i);
                if(activity instanceof Epth5EJSWebLoader) {
                    Epth5EJSWebLoader loader = (Epth5EJSWebLoader) activity;
                    // Loaders belong to the same app when their epth5Id matches; for a stack
                    // [other, L1, now] with L1 matching, sameApps holds now and L1.
                    if(TextUtils.equals(((Epth5View) loader.fragment).getControl().epth5Bean.epth5Id, this.epth5Bean.epth5Id)) {
                        sameApps.add(loader); // 记录同一小程序的Loader
                    }
                }
            }
            // When every activity in the task is this app's loader, the task moves to the
            // background instead of finishing; in the [other, L1, now] example the counts 2 and 3
            // differ, so both loaders are finished.
            if(sameApps.size() == taskStack.size()) {
                // 任务栈中均为同一小程序时，退出Task到后台
                Epth5ActivityManager.onReset();
                nowLoader.moveTaskToBack(true);

            } else {
                if(!this.pageView.getWebloaderControl().isInterceptBack()) {
                    // 结束同一小程序的所有Loader
                    for(Epth5EJSWebLoader loader : sameApps) {
                        if(!loader.isFinishing()) {
                            loader.forceFinish();
                        }
                    }
                } else {
                    // 标记为待结束
                    this.pendingFinish = true;
                }
            }
        } else {
            // 任务栈中仅有当前页面时，退出Task到后台
            Epth5ActivityManager.onReset();
            now.moveTaskToBack(true);
        }
    }

    /**
     * Only finish and error change state: finish locates the unpacked folder and runs
     * checkPluginUpdate, and error swaps the loading view for the fail view; the other callbacks
     * only log.
     */
    private void downloadApp(String url, final File cacheFolder, final String appName) {
        Epth5Downloader.downloadPackage(url, appName, cacheFolder.getPath(), new DownloadCallback() {
            @Override
            public void onUnzipStart() {
                Logger2.debug("onStartDecompress: ");
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onDownloadProgress(long currentValue, long totalValue) {
                Logger2.debug("onNetProgress: ");
            }

            @Override
            public void onUnzipProgress(int current, int all) {
                Logger2.debug("onDeCompress: ");
            }

            @Override
            public void onUnzipFinish() {
                Logger2.debug("onEndSuccess: ");
                File appFolder = findAppDir(cacheFolder, appName);
                checkPluginUpdate(appFolder);
            }

            @Override
            public void onError(String errMsg) {
                Logger2.debug("onEndFail: " + errMsg);
                pageView.getLoadingHolder().setVisibility(View.GONE);
                pageView.getLoadFailHolder().setVisibility(View.VISIBLE);
            }
        });
    }

}
