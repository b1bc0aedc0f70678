/*
 * Starts the person picker through its Builder from a plain host activity, takes the intent the
 * host recorded and builds the picker from it, then drives it by tapping rows and boxes in
 * ll_choose_list. Units and users load from a PlatformServer started and logged into before each
 * test, so every step that changes the list polls the main looper and real time until the expected
 * names show. The tests check unit navigation and the path line, rows disabled through the unable
 * list, the running count, the maximum in unit-only mode, search in single mode, and the JSON
 * handed back as resultData.
 */
package com.quaralia.app.widget.chooseperson.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.contact.plugin.ContactProviderTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

/**
 * The person picker started from a page with a Builder, as its callers start it, over the contact
 * plug-in's organisation on the replacement platform server, under the manifest's application,
 * logged in as zhangsan.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePersonActivityTest {
    private PlatformServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Stopped in tearDown, so each test logs into its own server.
        server = PlatformServer.start(0);
        ContactProviderTest.login(server);
        // Only a starter: its shadow records the intent that builder.go launches.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unitsOpenAndTheChosenUsersGoBackButUnableOnesCannotBeChosen() throws Exception {
        // as the group manager adds members: members already in the group cannot be chosen
        ChoosePersonActivity picker = open(ChoosePersonActivity.Builder.newInstance(host).setSingle(false)
                .setSelectedUserguidsJson("").setUnableUsersJson("[\"u-0003\"]"));
        // The top units, in the order the server returns them.
        assertEquals("[办公室, 财务处, 信息中心]", names(picker));

        enter(picker, "信息中心");
        assertEquals("组织架构 > 信息中心", text(picker, R.id.tv_choose_path));
        assertEquals("[运维科, 王五]", names(picker));
        // u-0003 was passed as unable, so this row is disabled and the tap below leaves the count
        // at 0.
        assertFalse(row(picker, "王五").isEnabled());
        row(picker, "王五").performClick();
        assertEquals("已选择：0", text(picker, R.id.tv_choose_count));

        // Back returns to the top level, whose units load again, hence the wait.
        picker.onBackPressed();
        await(picker, "[办公室, 财务处, 信息中心]");
        enter(picker, "办公室");
        row(picker, "张三").performClick();
        row(picker, "赵六").performClick();
        // A second tap on the same row clears its choice, so only the first person counts.
        row(picker, "赵六").performClick();
        assertEquals("已选择：1", text(picker, R.id.tv_choose_count));
        picker.findViewById(R.id.btn_choose_ok).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen person comes back with an empty sequenceid.
        assertEquals("[{\"userguid\":\"u-0001\",\"displayname\":\"张三\",\"sequenceid\":\"\"}]",
                shadowOf(picker).getResultIntent().getStringExtra("resultData"));
    }

    @Test
    public void aUnitPickerChoosesUnitsByTheirBoxUpToTheMaximumAndListsNoUsers() throws Exception {
        ChoosePersonActivity picker = open(ChoosePersonActivity.Builder.newInstance(host).setOuOnly(true)
                .setMaxChooseCount("1").setSelectedOuguidsJson("[\"ou-02\"]"));
        // ou-02 is already chosen and the maximum is 1, so another box is refused with a toast.
        box(picker, "办公室").performClick();
        assertEquals("最多选择1项", ShadowToast.getTextOfLatestToast());
        // The result holds only ou-01, so this tap must clear the preselected ou-02 and free the
        // one slot for the next tap.
        box(picker, "财务处").performClick();
        box(picker, "办公室").performClick();
        enter(picker, "信息中心");
        // In unit-only mode a unit lists its sub-units and none of its users.
        assertEquals("[运维科]", names(picker));
        picker.findViewById(R.id.btn_choose_ok).performClick();

        assertEquals("[{\"ouguid\":\"ou-01\",\"ouname\":\"办公室\",\"parentouguid\":\"\"}]",
                shadowOf(picker).getResultIntent().getStringExtra("resultData"));
    }

    @Test
    public void aSearchListsTheUsersFoundAndInSingleModeATapCompletesThePicker() throws Exception {
        ChoosePersonActivity picker = open(ChoosePersonActivity.Builder.newInstance(host).setSingle(true));
        // Single mode hides the bottom bar with the count and OK button; a tap on a user ends the
        // pick instead.
        assertEquals(View.GONE, picker.findViewById(R.id.ll_choose_bottom).getVisibility());
        ((EditText) picker.findViewById(R.id.frm_searchbar_edit)).setText("王");
        picker.findViewById(R.id.frm_searchbar_button).performClick();
        await(picker, "[王五]");
        assertEquals("搜索结果", text(picker, R.id.tv_choose_path));
        row(picker, "王五").performClick();

        assertTrue(picker.isFinishing());
        assertTrue(shadowOf(picker).getResultIntent().getStringExtra("resultData").contains("\"userguid\":\"u-0003\""));
    }

    /** Starts the picker as builder.go does from the host page, and waits for the top units. */
    private ChoosePersonActivity open(ChoosePersonActivity.Builder builder) throws Exception {
        // Robolectric records the launch instead of starting the picker, so the next line fetches
        // the intent and builds the activity by hand.
        builder.go(7);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ChoosePersonActivity picker = Robolectric.buildActivity(ChoosePersonActivity.class, intent).setup().get();
        await(picker, "[办公室, 财务处, 信息中心]");
        return picker;
    }

    /** Opens the unit of that name and waits for its list; the old rows are cleared while it loads. */
    private static void enter(ChoosePersonActivity picker, String name) throws Exception {
        String before = names(picker);
        row(picker, name).performClick();
        // Waits until the list differs from before and is not empty, up to 500 rounds; unlike
        // await it asserts nothing, so a timeout only shows in later checks.
        for (int i = 0; i < 500 && (before.equals(names(picker)) || "[]".equals(names(picker))); i++) {
            idle();
        }
    }

    private static void await(ChoosePersonActivity picker, String names) throws Exception {
        for (int i = 0; i < 500 && !names.equals(names(picker)); i++) {
            idle();
        }
        // Fails with both lists shown if the names never matched within the 500 rounds.
        assertEquals(names, names(picker));
    }

    private static void idle() throws InterruptedException {
        // Moves the paused main looper 20 ms ahead, running what falls due, and the sleep gives
        // other threads real time to deliver server answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(10);
    }

    private static View row(ChoosePersonActivity picker, String name) {
        LinearLayout list = picker.findViewById(R.id.ll_choose_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are found by the exact text of their tv_choose_name.
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_choose_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View box(ChoosePersonActivity picker, String name) {
        // The row's checkbox: tapping it chooses a unit, while tapping the row opens it.
        return row(picker, name).findViewById(R.id.cb_choose);
    }

    private static String names(ChoosePersonActivity picker) {
        LinearLayout list = picker.findViewById(R.id.ll_choose_list);
        List<String> names = new ArrayList<>();
        // The null check lets names return "[]" before the list view exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_choose_name)).getText().toString());
        }
        // List.toString gives the "[a, b]" form that the expected strings use.
        return names.toString();
    }

    private static String text(ChoosePersonActivity picker, int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }
}
