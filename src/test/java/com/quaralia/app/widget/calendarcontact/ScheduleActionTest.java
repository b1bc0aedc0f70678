/*
 * Runs the schedule action's add, select, update and delete through ServerSession.call, as a
 * page's bridge call would, against a calendar provider registered anew before each test. Two
 * users add events whose titles share a keyword prefix, and the checks show that a select returns
 * only the calling user's matches, that the end time is derived from the reminder time, and that
 * an update or delete by id is seen by the next select.
 */
package com.quaralia.app.widget.calendarcontact;

import static com.quaralia.app.ServerSession.call;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The calendarcontact plug-in's calendar events, called through the plug-in bridge as a web page's
 * call reaches it, over the calendar provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActionTest {
    private static final String PATH = "calendarcontact.provider.ScheduleAction";

    @Before
    public void setUp() {
        // Registered under the com.android.calendar authority, so the action's calendar queries
        // reach CalendarProviderFake.
        Robolectric.setupContentProvider(CalendarProviderFake.class, "com.android.calendar");
    }

    private static JsonObject select(String keywords) throws Exception {
        // Every select runs as the same user, which is what keeps the second user's event out of
        // the results.
        return call(PATH, "method", "select", "userName", "zhangsan", "keywords", keywords);
    }

    @Test
    public void anAddedEventIsFoundUpdatedAndDeletedInTheUsersCalendar() throws Exception {
        call(PATH, "method", "add", "userName", "zhangsan", "title", "项目评审", "description", "三楼会议室",
                "remindertime", "1800000000000");
        // Same keyword prefix as the first title but another user and an empty reminder time; the
        // count of 1 below shows it is not returned.
        call(PATH, "method", "add", "userName", "lisi", "title", "项目例会", "description", "", "remindertime", "");
        JsonObject found = select("项目").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(1, select("项目").getAsJsonArray("list").size());
        assertEquals("三楼会议室", found.get("description").getAsString());
        assertEquals("1800000000000", found.get("dtstart").getAsString());
        // The end is ten minutes after the start: 1800000000000 + 600000 = 1800000600000.
        assertEquals("1800000600000", found.get("dtend").getAsString());

        String id = found.get("id").getAsString();
        call(PATH, "method", "update", "userName", "zhangsan", "id", id, "title", "方案评审", "description", "五楼",
                "remindertime", "1800000000000");
        // With no match the answer is an empty object with no list key, not an empty list.
        assertEquals("{}", select("项目").toString());
        assertEquals("五楼", select("方案").getAsJsonArray("list").get(0).getAsJsonObject().get("description").getAsString());

        call(PATH, "method", "delete", "userName", "zhangsan", "id", id);
        // An empty keyword after the delete matches nothing for this user, though the other user's
        // event is still stored.
        assertEquals("{}", select("").toString());
    }
}
