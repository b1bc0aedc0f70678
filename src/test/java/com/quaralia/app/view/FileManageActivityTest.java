/*
 * Drives the file manager screen under Robolectric against real files written into the app's
 * storage folder. It checks the type pages, the ordering, select-and-delete, long-press delete,
 * picking a file through search, and the save offer for a shared file. setUp clears the Send To
 * singleton, then writes five files with modification times from 1000 to 5000 ms and a Crash
 * folder before each test. open builds the activity and idles the main looper; list gives a page's
 * RecyclerView a fixed layout so names can read the row texts; confirm presses the latest alert
 * dialog's positive button.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.widget.sendto.SendToUtil;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.PathUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * My files: the storage folder's files by type, delete, order, select mode, search and a file
 * saved from Send To.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class FileManageActivityTest {
    /**
     * The storage folder from PathUtil, set in setUp; file() writes into it and the tests check
     * the disk through it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // A sendFileUrl left set by an earlier test would otherwise make the activity offer its
        // save dialog on open, as the last test shows it does.
        SendToUtil.getInstance().clear();
        dir = new File(PathUtil.getStoragePath());
        // plan.pdf at 2000 is newer than report.docx at 1000, so a newest-first first page reads
        // plan.pdf, report.docx; each of the other three files lands alone on its own page.
        file("report.docx", 1000);
        file("plan.pdf", 2000);
        file("photo.jpg", 3000);
        file("pack.zip", 4000);
        file("notes.xyz", 5000);
        // The Crash folder sits among the files, yet none of the expected lists holds an entry for
        // it.
        new File(dir, "Crash").mkdirs();
    }

    /**
     * Writes the file's own name as its content, so its size equals the name length: "photo.jpg"
     * gives 9 bytes, the size the search test expects. The time is set after close so the write
     * itself cannot move it.
     */
    private File file(String name, long time) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes());
        out.close();
        file.setLastModified(time);
        return file;
    }

    /**
     * setup() runs the activity through create, start and resume; idling the main looper then runs
     * whatever it posted, so views are filled before the test reads them.
     */
    private static FileManageActivity open(Intent intent) {
        FileManageActivity activity = Robolectric.buildActivity(FileManageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static FileManageActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), FileManageActivity.class));
    }

    /** The rows of a page (ViewPager children are added in page order), laid out anew. */
    private static RecyclerView list(FileManageActivity activity, int page) {
        RecyclerView rv = activity.vp.getChildAt(page).findViewById(R.id.rv_file);
        // A RecyclerView creates child rows only in a layout pass, so without this measure and
        // layout getChildCount would be 0; 720x1280 is tall enough for the two rows a page holds
        // here at most.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv;
    }

    /**
     * Rows are read in display order, so comparing the list's string checks the order as well as
     * the names.
     */
    private static List<String> names(FileManageActivity activity, int page) {
        RecyclerView rv = list(activity, page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void confirm() {
        // The idle after the click lets the work the positive button posts finish before the
        // caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsStorageFilesByTypeNewestFirst() {
        FileManageActivity activity = open();
        // Page 0 holds the two documents, newest first; pages 1, 2 and 3 each hold one file.
        assertEquals("[plan.pdf, report.docx]", names(activity, 0).toString());
        assertEquals("[photo.jpg]", names(activity, 1).toString());
        assertEquals("[pack.zip]", names(activity, 2).toString());
        assertEquals("[notes.xyz]", names(activity, 3).toString());
        // The counter shows the current page: two files on page 0, then one after tvMedia switches
        // the pager to page 1.
        assertEquals("共2个文件", activity.tvCount.getText().toString());

        activity.tvMedia.performClick();
        assertEquals(1, activity.vp.getCurrentItem());
        assertEquals("共1个文件", activity.tvCount.getText().toString());
    }

    @Test
    public void orderButtonTurnsTheListsRound() {
        FileManageActivity activity = open();
        // One click flips the order to oldest first and relabels the button 正序, so page 0 becomes
        // report.docx (1000) then plan.pdf (2000).
        activity.tvOrder.performClick();
        assertEquals("正序", activity.tvOrder.getText().toString());
        assertEquals("[report.docx, plan.pdf]", names(activity, 0).toString());
    }

    @Test
    public void deletingASelectedFileRemovesItFromListAndDisk() {
        FileManageActivity activity = open();
        // tvDelete enters select mode, so tapping the first row, plan.pdf, checks it rather than
        // opening it.
        activity.tvDelete.performClick();
        list(activity, 0).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选择1个", activity.tvSelectedCount.getText().toString());

        // After the delete is confirmed, the file is gone from disk and from the list, the action
        // bar rlAction is hidden and the selection counter is back to 0.
        activity.deleteBtn.performClick();
        confirm();
        assertFalse(new File(dir, "plan.pdf").exists());
        assertEquals("[report.docx]", names(activity, 0).toString());
        assertEquals(View.GONE, activity.rlAction.getVisibility());
        assertEquals("已选择0个", activity.tvSelectedCount.getText().toString());
    }

    @Test
    public void selectAllCountsThePageAndUncheckingOneClearsIt() {
        FileManageActivity activity = open();
        activity.tvDelete.performClick();
        // tvSelect checks every row of the current page: 2 on page 0.
        activity.tvSelect.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选择2个", activity.tvSelectedCount.getText().toString());

        // Unchecking row 1 (report.docx) drops the count to 1 and sets tvSelect's tag to 0, since
        // the page is no longer fully checked.
        list(activity, 0).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选择1个", activity.tvSelectedCount.getText().toString());
        assertEquals(0, activity.tvSelect.getTag());

        // Back in select mode only leaves the mode, clearing the count, and does not finish the
        // activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选择0个", activity.tvSelectedCount.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void longPressDeleteRemovesTheFile() {
        FileManageActivity activity = open();
        // tvOther switches to page 3, whose only row is notes.xyz; the long press opens a list
        // dialog whose item at index 1 deletes.
        activity.tvOther.performClick();
        list(activity, 3).getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(new File(dir, "notes.xyz").exists());
        assertTrue(names(activity, 3).isEmpty());
        // With the page empty, its fl_status view becomes visible.
        assertEquals(View.VISIBLE, activity.vp.getChildAt(3).findViewById(R.id.fl_status).getVisibility());
    }

    @Test
    public void searchInSelectModeReturnsThePickedFile() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // go() starts the screen from caller with 7; the started intent is captured from the
        // caller and used to build the activity.
        FileManageActivity.go(caller, 7);
        FileManageActivity activity = open(shadowOf(caller).getNextStartedActivity());

        // The first right image of the nav bar starts the search screen for a result; its intent
        // is taken from the shadow to build that screen.
        activity.getNbViewHolder().nbRightImages[0].performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        FileManageSearchActivity searchActivity = Robolectric.buildActivity(FileManageSearchActivity.class, search).setup().get();
        // "PHO" matches only photo.jpg although the name is lower case; the item click puts its
        // absolute path in resultData.
        searchActivity.onNbSearch("PHO");
        RecyclerView rv = (RecyclerView) searchActivity.findViewById(R.id.rv_result);
        assertEquals(1, rv.getAdapter().getItemCount());
        searchActivity.onItemClick(rv.getAdapter(), null, 0);
        Intent picked = shadowOf(searchActivity).getResultIntent();
        assertEquals(new File(dir, "photo.jpg").getAbsolutePath(), picked.getStringExtra("resultData"));

        // Handing the search result back makes the activity finish with JSON holding the path and
        // size 9, the byte length file() wrote for "photo.jpg".
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, picked);
        JSONObject result = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("resultData"));
        assertEquals(new File(dir, "photo.jpg").getAbsolutePath(), result.getString("path"));
        assertEquals(9, result.getLong("size"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileFromSendToIsSavedAndItsTabShown() throws Exception {
        // An empty shared.mp4 in the cache dir, outside the storage folder, is set as the Send To
        // path before open, so the save dialog is up at start.
        File outside = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.mp4");
        new FileOutputStream(outside).close();
        SendToUtil.getInstance().sendFileUrl = outside.getAbsolutePath();
        FileManageActivity activity = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming copies it into the storage folder and switches the pager to page 1, where it
        // is listed with photo.jpg.
        confirm();
        assertTrue(new File(dir, "shared.mp4").exists());
        assertEquals(1, activity.vp.getCurrentItem());
        assertTrue(names(activity, 1).contains("shared.mp4"));
    }
}
