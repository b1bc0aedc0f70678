/*
 * Tests file picking with FileChoose2Activity on Robolectric's external storage. setUp grants
 * READ_EXTERNAL_STORAGE and creates docs/ with b.txt, a.txt and .hidden. open() starts the picker
 * through go() from a plain caller, checks the request code and builds the activity from the exact
 * intent go() produced. click() clicks the row of a listed file by name. The chosen paths come
 * back as a JSON array string in the resultData extra.
 */
package com.quaralia.ui.component.filechoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.quaralia.core.application.FrmApplication;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class FileChoose2ActivityTest {
    private File docs;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        new File(docs, "b.txt").createNewFile();
        new File(docs, "a.txt").createNewFile();
        new File(docs, ".hidden").createNewFile();
    }

    private FileChoose2Activity open(int multi) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The second argument is the multi-pick mode, 0 in one test and 1 in the other. 7 is the
        // request code that open() checks.
        FileChoose2Activity.go(caller, multi, false, 7);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        return Robolectric.buildActivity(FileChoose2Activity.class, started.intent).setup().get();
    }

    private void click(FileChoose2Activity activity, String name) {
        // Row positions match indexes in activity.files, so index i is clicked as both position
        // and id. A name that is not listed fails the test.
        for (int i = 0; i < activity.files.size(); i++) {
            if (activity.files.get(i).getName().equals(name)) {
                activity.listView.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void pickOneFileReturnsItsPath() throws Exception {
        FileChoose2Activity activity = open(0);
        click(activity, "docs");
        // Opening docs lists 2 entries, so .hidden is not shown among its three files.
        assertEquals(2, activity.files.size());
        click(activity, "a.txt");
        // In single mode, one click on a file finishes at once with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray paths = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("resultData"));
        assertEquals(new File(docs, "a.txt").getAbsolutePath(), paths.getString(0));
    }

    @Test
    public void multiPickKeepsChoicesAcrossFolders() throws Exception {
        FileChoose2Activity activity = open(1);
        click(activity, "docs");
        // Clicking a, then b, then a again unselects a, leaving only b. Nothing finishes until
        // confirm.
        click(activity, "a.txt");
        click(activity, "b.txt");
        click(activity, "a.txt");
        assertFalse(activity.isFinishing());
        // Back goes up to the storage root, as pathView shows, and the choices made in docs are
        // still returned by confirm.
        activity.onBackPressed();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), activity.pathView.getText().toString());
        activity.confirmButton.performClick();
        JSONArray paths = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("resultData"));
        assertEquals(1, paths.length());
        assertEquals(new File(docs, "b.txt").getAbsolutePath(), paths.getString(0));
    }
}
