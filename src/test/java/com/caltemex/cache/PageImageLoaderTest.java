/*
 * Opens a small file in the document viewer and points a page image loader at a cache directory in
 * a temporary folder. The first display of page 0 returns 1 and sets the drawable later, once a
 * background render has written 0.jpg. A second display finds that file and sets the drawable at
 * once. After clearCache removes the file and stop is called, display returns 0 and leaves the
 * image empty.
 */
package com.caltemex.cache;

import static com.almetix.iapprevision_iwebrevision.RevisionServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;

import com.caltemex.showpdf.DJContentView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Page images are rendered in the background once, then shown from the disk cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageImageLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pageIsRenderedCachedAndShownFromCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File doc = folder.newFile("contract.aip");
        Files.write(doc.toPath(), "contract".getBytes());
        DJContentView viewer = new DJContentView(activity);
        viewer.openFile(doc.getPath());
        File cacheDir = new File(folder.getRoot(), "pages");
        // The cache directory sits under the temporary folder, so files written here are removed
        // after the test.
        PageImageLoader loader = new PageImageLoader(activity, viewer, cacheDir.getPath());

        ImageView first = new ImageView(activity);
        assertEquals(1, loader.display(first, 0, 120, 170, 1f, 0));
        // Pumps the looper until the rendered page is set on the view.
        waitFor(() -> first.getDrawable() != null);
        assertTrue(new File(cacheDir, "0.jpg").exists());

        ImageView second = new ImageView(activity);
        loader.display(second, 0, 120, 170, 1f, 0);
        // No wait here: the drawable must already be set when display returns.
        assertNotNull("shown from the cache at once", second.getDrawable());

        loader.clearCache();
        assertFalse(new File(cacheDir, "0.jpg").exists());
        loader.stop();
        ImageView third = new ImageView(activity);
        // After stop nothing is started, so the return is 0 and the view stays empty.
        assertEquals(0, loader.display(third, 0, 120, 170, 1f, 0));
        assertNull(third.getDrawable());
    }
}
