/*
 * Registers ContactsProviderFake under the contacts authority before each test, then drives the
 * contact actions with call(PATH, ...) using the methods add, select, update and delete, reading
 * each result as JSON with a list array. The first test follows one contact from creation to
 * deletion and finally checks the raw contacts table through the content resolver. The second
 * grants the contacts permissions, hands the screen its permission result, waits for the added
 * number to appear, and then searches from the screen's search button. shown() lays a list out at
 * 720×1280 before looking for text in it.
 */
package com.quaralia.app.widget.calendarcontact;

import static com.quaralia.app.ServerSession.await;
import static com.quaralia.app.ServerSession.call;
import static com.quaralia.app.ServerSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.oa.view.OA_ContactActivity;
import com.quaralia.app.oa.view.OA_SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Phone contacts over the contacts provider: the calendarcontact plug-in's actions, called through
 * the plug-in bridge as a web page's call reaches them, and the phone contacts screen with its
 * search.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActionTest {
    /**
     * Plug-in path that every bridge call in this class goes through.
     */
    private static final String PATH = "calendarcontact.provider.ContactAction";

    @Before
    public void setUp() {
        // Registered again for each test under the authority the ContactsContract URIs use.
        Robolectric.setupContentProvider(ContactsProviderFake.class, "com.android.contacts");
    }

    /**
     * Returns the action's JSON for a keyword; an empty keyword must list every contact, as the
     * count of two below shows.
     */
    private static JsonObject select(String keywords) throws Exception {
        return call(PATH, "method", "select", "keywords", keywords);
    }

    @Test
    public void aContactIsAddedFoundEditedAndDeleted() throws Exception {
        call(PATH, "method", "add", "userName", "李雷", "phoneNum", "13900000001", "email", "lilei@example.com");
        call(PATH, "method", "add", "userName", "韩梅梅", "phoneNum", "13900000002", "email", "");
        // The keyword 0001 matches only the first number, 13900000001, since the second ends in
        // 0002.
        JsonObject found = select("0001").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(1, select("0001").getAsJsonArray("list").size());
        assertEquals("李雷", found.get("display_name").getAsString());
        assertEquals("lilei@example.com", found.get("email").getAsString());
        assertEquals(2, select("").getAsJsonArray("list").size());

        String id = found.get("contact_id").getAsString();
        // The update takes the contact_id returned by select; searching by the new name must then
        // return the new phone number.
        call(PATH, "method", "update", "id", id, "userName", "李磊", "phoneNum", "13900000003");
        JsonObject edited = select("李磊").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("13900000003", edited.get("phone").getAsString());

        call(PATH, "method", "delete", "id", id);
        assertEquals("[韩梅梅]", names(select("")));
        // the deleted contact's raw contact goes too
        try (Cursor raw = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                null, null, null, null)) {
            assertEquals(1, raw.getCount());
        }
    }

    @Test
    public void thePhoneContactsScreenListsThemAndItsSearchFindsThem() throws Exception {
        call(PATH, "method", "add", "userName", "李雷", "phoneNum", "13900000001", "email", "");
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        // Granting on the shadow application makes the screen's later permission checks succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ActivityController<OA_ContactActivity> screen = Robolectric.buildActivity(OA_ContactActivity.class).setup();
        // the user allows the contacts permissions the screen asks for
        screen.get().onRequestPermissionsResult(0x00C8, permissions, new int[]{0, 0});
        View root = screen.get().getWindow().getDecorView();
        // The list fills after a load, so shown() is polled and lays the list out on every round.
        await(() -> shown(root.findViewById(R.id.recycler_view), "13900000001"));

        screen.get().contactControl.searchButton.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OA_SearchActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OA_SearchActivity> search = Robolectric.buildActivity(OA_SearchActivity.class, intent).setup();
        // The result is checked with no wait, so the search must have filled its list by the time
        // onNbSearch returns.
        search.get().onNbSearch("0001");
        assertTrue(shown(search.get().findViewById(R.id.rvList), "李雷"));
        search.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    /** Whether the list, laid out, shows text. */
    private static boolean shown(View list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return !find(list, text).isEmpty();
    }

    /**
     * Joins each entry's display_name as "[a, b]"; a length above 1 means something already
     * follows the opening bracket, so a separator goes first.
     */
    private static String names(JsonObject data) {
        StringBuilder names = new StringBuilder("[");
        data.getAsJsonArray("list").forEach(e -> names.append(names.length() > 1 ? ", " : "")
                .append(e.getAsJsonObject().get("display_name").getAsString()));
        return names.append("]").toString();
    }
}
