package com.quaralia.ejs.epth5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.bean.EpthDetailBean;
import com.quaralia.ejs.epth5.view.Epth5AboutActivity;
import com.quaralia.ejs.epth5.view.Epth5EJSFragment;
import com.quaralia.ejs.epth5.view.Epth5EJSWebLoader;
import com.quaralia.ejs.epth5.view.Epth5View;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.bridge.PluginBridge;
import com.liulishuo.okdownload.OkDownload;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

/**
 * A mini program opened through the ejs plug-in, with its detail and package from the replacement
 * platform server (mini program "mp-notice", version "mp-notice-v1", folder "通知公告").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiniProgramTest.TestApp.class)
public class MiniProgramTest {
    /**
     * The loaded file URL must end with this: the mini program id, then its folder, then
     * index.html.
     */
    private static final String INDEX = "/mini/mp-notice/通知公告/index.html";

    /** Loads plugin_provider like the app. */
    public static class TestApp extends PluginApplication {
    }

    private PlatformServer server;
    private ActivityController<Activity> host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and baseUrl reports it.
        server = PlatformServer.start(0);
        CacheStore.put("key_PlatformURL", server.baseUrl());
        host = Robolectric.buildActivity(Activity.class).setup();
        UserSession.getInstance().setTaskId(host.get().getTaskId());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, idling the main looper so
        // callbacks from background work run. The final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static String lastUrl(Epth5EJSWebLoader loader) {
        return shadowOf((android.webkit.WebView) loader.fragment.getEjsWebView().getView()).getLastLoadedUrl();
    }

    private ActivityController<Epth5EJSWebLoader> open(String url) {
        // The callback is null because only the started intent matters here.
        PluginBridge.getInstance().invoke(host.get(), "ejs.provider.openNewPage", Collections.singletonMap("pageurl", url), null);
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        // The host is paused while the loader is in front; openAndClose resumes it.
        host.pause();
        return Robolectric.buildActivity(Epth5EJSWebLoader.class, intent).setup();
    }

    /** Opens h5://mp-notice until its index page is loaded, then closes it; returns the page. */
    private File openAndClose() throws Exception {
        ActivityController<Epth5EJSWebLoader> controller = open("h5://mp-notice");
        final Epth5EJSWebLoader loader = controller.get();
        // Download and unpacking run in the background, so this waits until the index file is the
        // loaded URL.
        waitFor(() -> lastUrl(loader) != null && lastUrl(loader).endsWith(INDEX));
        String url = lastUrl(loader);
        // Fully tears down the loader so the next open builds a fresh one.
        controller.pause().stop().destroy();
        host.resume();
        // Turns the file URL into a File by dropping its scheme prefix.
        return new File(url.substring("file:///".length()));
    }

    @Test
    public void miniProgramIsDownloadedOnceAndLoadsThePluginJsonIndex() throws Exception {
        try {
            // Sets the download engine before this test's first open.
            OkDownload.setSingletonInstance(new OkDownload.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalArgumentException alreadySet) {
            // one OkDownload per class loader, as AppApplication sets it
        }
        final File index = openAndClose();
        // Overwriting the index shows whether a second open downloads again; a new download would
        // replace "kept".
        FileUtil.writeFile(index.getPath(), "kept");

        // The same path and the same content mean the stored package was reused.
        assertEquals(index, openAndClose());
        assertEquals("kept", FileUtil.readFile(index));

        // the stored files turn out to be of an older version: marked, then fetched again
        CacheStore.put("epth5_info_mp-notice", CacheStore.getValue("epth5_info_mp-notice").replace("mp-notice-v1", "mp-notice-v0"));
        // The cached info now names an older version than the server's, so this open is expected
        // to mark the package for update.
        openAndClose();
        final File pluginJson = new File(index.getParentFile(), "plugin.json");
        // Marking happens in the background: wait until plugin.json beside the index contains
        // needUpdate.
        waitFor(() -> FileUtil.readFile(pluginJson).contains("needUpdate"));
        openAndClose();
        // The next open fetches the package again, so "kept" is replaced by real HTML.
        assertTrue(FileUtil.readFile(index).contains("<html"));
    }

    @Test
    public void aboutPageShowsNameIconAndDescription() throws Exception {
        // Only the detail fields the about page shows are filled; icon points at the server's icon
        // endpoint.
        Epth5Bean bean = new Epth5Bean();
        bean.epthDetail = new EpthDetailBean();
        bean.epthDetail.appguid = "mp-notice";
        bean.epthDetail.name = "通知公告";
        bean.epthDetail.icon = server.baseUrl() + "mpappicon?appguid=mp-notice";

        // go only starts the activity; the test builds it from the recorded intent.
        Epth5AboutActivity.go(host.get(), bean);
        Epth5AboutActivity about = Robolectric.buildActivity(Epth5AboutActivity.class,
                shadowOf(host.get()).getNextStartedActivity()).setup().get();
        final ImageView logo = (ImageView) about.findViewById(R.id.riv_logo);
        final TextView des = (TextView) about.findViewById(R.id.tv_epth5_des);
        // the icon arrives as a bitmap, which the rounded view wraps
        waitFor(() -> des.getText().length() > 0 && logo.getDrawable() instanceof RoundedDrawable);

        // The title comes from the bean, while the description only appears after the wait above,
        // since the bean carries none.
        assertEquals("通知公告", ((TextView) about.findViewById(R.id.tv_epth5_title)).getText().toString());
        assertEquals("单位通知与公告", des.getText().toString());
    }

    @Test
    public void miniProgramTheServerDoesNotKnowShowsTheFailureWithItsText() throws Exception {
        // The fragment is cast to Epth5View to reach its load-fail holder; the server does not
        // know mp-none.
        final Epth5EJSFragment.LoadFailHolder fail = ((Epth5View) open("h5://mp-none").get().fragment).getLoadFailHolder();

        // The failure shows only after the server replies, so the test waits for the holder to
        // become visible.
        waitFor(() -> fail.rootView.getVisibility() == View.VISIBLE);
        // The failure text ends with the requested id.
        assertEquals("小程序不存在：mp-none", fail.errorTip.getText().toString());
    }
}
