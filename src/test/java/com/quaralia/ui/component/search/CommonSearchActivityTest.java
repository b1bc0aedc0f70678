/*
 * Checks that keywords submitted from the search bar are kept across activity instances and shown
 * as records, with a repeated keyword collapsed and the latest first. It also checks that tapping
 * a record puts its text back in the bar and makes it the keyword. The subclass places only a
 * SearchRecordView in baseContent, so the second activity can only learn the earlier searches from
 * what the base class stored.
 */
package com.quaralia.ui.component.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class CommonSearchActivityTest {

    /** A search page whose layout holds only the record view, as SearchActivity's does. */
    public static class RecordSearchActivity extends CommonSearchActivity {
        @Override
        public void initView() {
            // The record view is built in code rather than from a layout, so the page holds the
            // record list alone.
            searchRecordView = new SearchRecordView(this);
            ((ViewGroup) findViewById(R.id.baseContent)).addView(searchRecordView);
            // The activity must be the listener, or the click on a record at the end of the test
            // would not reach its keyword handling.
            searchRecordView.setSearchRecordListener(this);
        }
    }

    private static EditText box(CommonSearchActivity activity) {
        return (EditText) activity.findViewById(R.id.frm_searchbar_edit);
    }

    /**
     * Index 0 is the first record, which is child 1 because the title comes first.
     */
    private static String record(SearchRecordView view, int index) {
        // child 0 is the title
        return ((TextView) view.getChildAt(index + 1)).getText().toString();
    }

    @Test
    public void searchIsRememberedAndShownAgain() {
        RecordSearchActivity first = Robolectric.buildActivity(RecordSearchActivity.class).setup().get();
        box(first).setText("alice");
        // The search editor action is what submits the keyword; the assertion right after checks
        // that it took effect.
        box(first).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("alice", first.keyword);
        box(first).setText("bob");
        box(first).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first keyword is searched again after the second, which tests how a duplicate is
        // handled.
        box(first).setText("alice");
        box(first).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecordSearchActivity second = Robolectric.buildActivity(RecordSearchActivity.class).setup().get();
        // Three children are the title plus two distinct records, so the repeated keyword replaced
        // its older entry and moved to the front.
        assertEquals(3, second.searchRecordView.getChildCount());
        assertEquals("alice", record(second.searchRecordView, 0));
        assertEquals("bob", record(second.searchRecordView, 1));
        // Child 2 is the second record, the older keyword; clicking it must fill the box and set
        // keyword to its text.
        second.searchRecordView.getChildAt(2).performClick();
        assertEquals("bob", box(second).getText().toString());
        assertEquals("bob", second.keyword);
    }
}
