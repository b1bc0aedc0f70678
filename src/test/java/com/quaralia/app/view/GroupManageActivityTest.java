/*
 * Takes one custom group through its whole life in GroupManageActivity: create, add members
 * through the chooser's result, remove one, rename and delete, with ServerSession as the backend.
 * setUp opens MainActivity, taps bottom tab 2 to reach the contacts fragment, waits for its view,
 * taps the nav bar's left button and builds GroupManageActivity from the intent that started. tree
 * flattens the expandable list into "title:[names]" strings, and awaitTree polls it with await,
 * since each change reaches the list only after a server round trip. tearDown destroys both
 * activities before stopping the session.
 */
package com.quaralia.app.view;

import static com.quaralia.app.ServerSession.await;
import static com.quaralia.app.ServerSession.lastStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.quaralia.app.R;
import com.quaralia.app.ServerSession;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom groups the contacts tab opens, stored by the replacement platform server: create,
 * add members through choose-person, remove one, rename and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManageActivityTest {
    /**
     * One session per test, stopped last in tearDown after both activities are destroyed.
     */
    private ServerSession session;
    private ActivityController<MainActivity> main;
    private ActivityController<GroupManageActivity> groups;
    private GroupManageFragment page;
    private ExpandableListView elv;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.ll_bottom)).getChildAt(2).performClick();
        EpointViewPager pager = main.get().findViewById(R.id.vp);
        MainContactFragment tab = (MainContactFragment) ((MainPagerAdapter) pager.getAdapter()).getItem(2);
        // The contacts fragment's view may not exist right after the tab click, so the test polls
        // until it does before reaching its page control.
        await(() -> tab.getView() != null);
        tab.pageControl.getNbBar().getViewHolder().nbLeft.performClick();
        // lastStarted gives the intent the left button started, so the group screen runs with the
        // extras the contacts tab sends.
        groups = Robolectric.buildActivity(GroupManageActivity.class, lastStarted()).setup();
        page = (GroupManageFragment) groups.get().getSupportFragmentManager().findFragmentById(R.id.fl_content);
        elv = groups.get().findViewById(R.id.elv);
    }

    @After
    public void tearDown() {
        groups.pause().stop().destroy();
        main.pause().stop().destroy();
        session.stop();
    }

    /** Each group as "name:[members]". */
    private List<String> tree() {
        // Groups and rows are maps: a group's "title" and each child's "roomname"; the trailing
        // 添加成员 row is a child too, as the expected strings show.
        ExpandableListAdapter adapter = elv.getExpandableListAdapter();
        List<String> tree = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<Object> rows = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(((java.util.Map<?, ?>) adapter.getChild(g, c)).get("roomname"));
            }
            tree.add(((java.util.Map<?, ?>) adapter.getGroup(g)).get("title") + ":" + rows);
        }
        return tree;
    }

    /** Types text into the input dialog and confirms it. */
    private static void input(String text) {
        // The dialog's EditText is found by walking its decor view depth-first; the first one in
        // child order wins.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = firstEdit(dialog.getWindow().getDecorView());
        edit.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns null when the tree holds no EditText, in which case input fails at setText.
     */
    private static EditText firstEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText edit = firstEdit(((ViewGroup) view).getChildAt(i));
                if (edit != null) return edit;
            }
        }
        return null;
    }

    /**
     * Calls the listener directly with a flat position and a null view: 0 is the group header, 1
     * its first child.
     */
    private void longPress(int flatPosition) {
        elv.getOnItemLongClickListener().onItemLongClick(elv, null, flatPosition, 0);
    }

    private void awaitTree(String expected) throws Exception {
        // Rereads the adapter on every poll and compares the whole list string, for example
        // "[项目组:[添加成员]]".
        await(() -> expected.equals(tree().toString()));
    }

    @Test
    public void aGroupIsCreatedFilledRenamedAndDeletedOnTheServer() throws Exception {
        // onNbRight with a null view and 0 opens the name dialog that input fills and confirms.
        page.onNbRight(null, 0);
        input("项目组");
        awaitTree("[项目组:[添加成员]]");

        // Flat position 1 is the new group's only child, 添加成员, which starts ChoosePersonActivity.
        elv.performItemClick(null, 1, 0);
        Intent choose = lastStarted();
        assertEquals(ChoosePersonActivity.class.getName(), choose.getComponent().getClassName());
        // The chooser is skipped: result code -1 (RESULT_OK) and a resultData array of two
        // userguids are fed straight to the fragment, and the server resolves them to 李四 and 王五,
        // listed before 添加成员.
        page.onActivityResult(0, -1, new Intent().putExtra("resultData", "[{\"userguid\":\"u-0002\"},{\"userguid\":\"u-0003\"}]"));
        awaitTree("[项目组:[李四, 王五, 添加成员]]");

        // Long-pressing flat position 1, now 李四, and confirming removes him.
        longPress(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitTree("[项目组:[王五, 添加成员]]");

        // A header long press opens a list dialog: item 0 renames through the input dialog, item 1
        // deletes after a confirm.
        longPress(0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        input("评审组");
        awaitTree("[评审组:[王五, 添加成员]]");

        longPress(0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitTree("[]");
    }
}
