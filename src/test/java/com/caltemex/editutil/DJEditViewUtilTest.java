/*
 * Checks the edit dialogs of DJEditViewUtil, which write the user's input into the viewer node
 * named by currNodeName. Each test opens a small file in a viewer with a note field1 inserted and
 * selected, builds a calendar or number edit view and shows it in a dialog. It then finds the
 * child views by walking the view tree and drives them directly. The value written is read back
 * from field1 with getValueEx: a yyyyMMdd date for the calendar, the viewer's amount-in-words text
 * for a valid number, and an empty value when the input is rejected.
 */
package com.caltemex.editutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The viewer's edit dialogs write into the picked form node. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DJEditViewUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    private DJContentView viewer;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File doc = folder.newFile("form.aip");
        Files.write(doc.toPath(), "form".getBytes());
        viewer = new DJContentView(activity);
        viewer.openFile(doc.getPath());
        viewer.insertNote("field1", 14, 0, 10, 10, 100, 30);
        // currNodeName is the node the dialogs write into, so it must name the inserted note.
        viewer.currNodeName = "field1";
    }

    /**
     * A depth-first walk that collects every view of the type, root first, so list order follows
     * child order.
     */
    private static <T extends View> void collect(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, found);
        }
    }

    @Test
    public void calendarPutsThePickedDayIntoTheDateNode() {
        viewer.setValue("field1", ":PROP:TYPE:DATE");
        DJEditViewUtil util = new DJEditViewUtil(activity);
        // The start date fixes the month shown; the header below reads August 2016.
        View calendar = util.createCalendarView("2016-08-05", viewer);
        AlertDialog dialog = util.showDialog(calendar);
        // Idles so the dialog's posted work runs before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView head = (TextView) ((ViewGroup) calendar).getChildAt(0);
        assertEquals("2016年8月", head.getText().toString());

        List<CalendarCard> cards = new ArrayList<>();
        collect(calendar, CalendarCard.class, cards);
        CalendarCard card = cards.get(0);
        // Sliding right moves to the next month and updates the header; sliding left returns to
        // August before the tap.
        card.rightSlide();
        assertEquals("2016年9月", head.getText().toString());
        card.leftSlide();
        // Laid out at 700x600 so the touch coordinates land in a day cell.
        card.layout(0, 0, 700, 600);
        // August 2016 starts on a Monday: the 20th is the Saturday of the third week
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 650, 250, 0));
        // The picked day is written as yyyyMMdd, the day getter returns 20, and the dialog closes.
        assertEquals("20160820", viewer.getValueEx("field1", 2, "", 0, ""));
        assertEquals(20, util.getDay());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void amountEditWritesTheViewersAmountInWordsForANumberOnly() {
        DJEditViewUtil util = new DJEditViewUtil(activity);
        View edit = util.createEditView("", viewer, 7, 4);
        util.showDialog(edit);
        List<EditText> texts = new ArrayList<>();
        collect(edit, EditText.class, texts);
        List<Button> buttons = new ArrayList<>();
        collect(edit, Button.class, buttons);
        texts.get(0).setText("12a");
        // The second button found is the one that writes the value; "12a" is rejected and the node
        // stays empty.
        buttons.get(1).performClick();
        assertEquals("not a number: nothing written", "", viewer.getValueEx("field1", 2, "", 0, ""));
        texts.get(0).setText("1024.5");
        buttons.get(1).performClick();
        // A valid number is written as whatever the viewer's amountInWord returns for it.
        assertEquals(viewer.amountInWord("1024.5"), viewer.getValueEx("field1", 2, "", 0, ""));
    }

    @Test
    public void roundEditWritesNothingForTwoDecimalPoints() {
        DJEditViewUtil util = new DJEditViewUtil(activity);
        View edit = util.createEditView("", viewer, 7, 3);
        util.showDialog(edit);
        List<EditText> texts = new ArrayList<>();
        collect(edit, EditText.class, texts);
        List<Button> buttons = new ArrayList<>();
        collect(edit, Button.class, buttons);
        // Two decimal points make the input invalid, so nothing is written.
        texts.get(0).setText("2.5.1");
        buttons.get(1).performClick();
        assertEquals("", viewer.getValueEx("field1", 2, "", 0, ""));
    }
}
