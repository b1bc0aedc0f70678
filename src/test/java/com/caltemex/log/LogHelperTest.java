/*
 * Checks under Robolectric that LogHelper.createDailyDir makes today's yyyyMMdd folder under
 * dianjulog on external storage, deletes an old date-named folder and keeps a folder whose name is
 * not a date. It then checks that a document snapshot and a file backup put nothing into today's
 * folder.
 */
package com.caltemex.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.caltemex.showpdf.DJContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The viewer log keeps a folder a day, drops folders older than three days, and saves nothing while saving is off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogHelperTest {

    @Test
    public void dailyFolderReplacesOldLogsAndSnapshotsStayOff() {
        File logDir = new File(Environment.getExternalStorageDirectory(), "dianjulog");
        File old = new File(logDir, "20000101");
        File notes = new File(logDir, "notes");
        // Both folders exist before createDailyDir runs, so its cleanup has an out-of-date folder
        // to remove and a non-date name it must leave alone.
        old.mkdirs();
        notes.mkdirs();
        LogHelper.createDailyDir();
        File today = new File(logDir, new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertTrue(today.isDirectory());
        assertFalse(old.exists());
        assertTrue(notes.exists());

        LogHelper.saveDocumentSnapshot(new DJContentView(RuntimeEnvironment.getApplication()));
        LogHelper.backupFile(new File(logDir, "x.aip").getPath(), "zhangsan");
        // An empty array rather than null also shows that today's folder still exists after both
        // saves.
        assertArrayEquals(new String[0], today.list());
    }
}
