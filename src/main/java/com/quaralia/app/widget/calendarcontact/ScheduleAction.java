/*
 * Bridges plugin calls to the Android calendar provider. invoke reads the userName and method
 * parameters, points the static calendar-account fields at that user, makes sure a local calendar
 * exists for the user, and then adds, searches, deletes or updates events. Every outcome goes
 * through the ResponseCallback held in callBack: onFailure with a message, or onResponse with null
 * or, for searches, a JSON object. Adds, updates and deletes write synchronously through the
 * ContentResolver, while searches run on an AsyncQueryHandler whose callBackCursor lambda builds
 * the answer later. The static fields are shared by every instance and are rewritten on each call.
 */
package com.quaralia.app.widget.calendarcontact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.quaralia.app.widget.calendarcontact.bean.ScheduleData;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

//日历事件
public class ScheduleAction extends PluginAction {
    private static final String TAG = "ScheduleAction";

    //获取日历数据
    private static String CALENDER_URL = "content://com.android.calendar/calendars";

    //提醒事件
    private static String CALENDER_EVENT_URL = "content://com.android.calendar/events";

    //提醒时间
    private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * Set in invoke before any operation runs; updateCalendarEvent and selectCalendarData use it,
     * while delete and add fetch the resolver from the context again.
     */
    private ContentResolver contentResolver;

    private Context context;
    /**
     * Kept as a field so the asynchronous query result can be delivered after selectCalendarData
     * has returned; the lambda reads this field when the query finishes, so it answers whichever
     * callback the latest invoke stored.
     */
    private ResponseCallback<JsonObject> callBack;
    /**
     * Static, so the value from the latest invoke is seen by every instance; checkCalendarAccount
     * finds the user's calendar by matching its NAME against this value.
     */
    private static String userName = "";

    //用户ID
    private static int userId = -1;

    /**
     * Appended to userName to form the calendar's account name and owner account.
     */
    private static String email = "@vendor.example";

    /**
     * These initializers run once, at class load, while userName is still empty; invoke reassigns
     * all four from the current user before they are used.
     */
    private static String CALENDARS_NAME = userName;
    private static String CALENDARS_ACCOUNT_NAME = userName + email;
    private static String CALENDARS_ACCOUNT_TYPE = userName;
    private static String CALENDARS_DISPLAY_NAME = userName;

    /**
     * Rejects a call without userName before the resolver is touched. The method parameter selects
     * add, select, delete or update; any other value falls through the switch without calling the
     * callback. userId is refreshed with the user's calendar id on every call that passes
     * checkNotNull, even for select and delete, which do not use it.
     */
    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callBack) {
        this.context = context;
        this.callBack = callBack;
        userName = params.get("userName");

        if (TextUtils.isEmpty(userName)) {
            callBack.onFailure(0, "参数缺少用户名", null);
            return;
        }

        this.contentResolver = context.getContentResolver();

        // For userName "alice", name, type and display name become "alice" and the account name
        // becomes "alice" followed by the email suffix.
        CALENDARS_NAME = userName;
        CALENDARS_ACCOUNT_NAME = userName + email;
        CALENDARS_ACCOUNT_TYPE = userName;
        CALENDARS_DISPLAY_NAME = userName;

        String method = params.get("method");
        if (checkNotNull(params, callBack)) {
            // Holds -1 when no calendar could be found or created; addCalendarEvent tries again in
            // that case.
            userId = checkAndAddCalendarAccount(context);
            switch (method) {
                case "add":
                    String title = params.get("title");
                    String content = params.get("description");
                    String remindertime = params.get("remindertime");
                    long tips;
                    // An empty reminder time means "now". A non-numeric value is reported as a
                    // failure.
                    if (TextUtils.isEmpty(remindertime)) {
                        tips = System.currentTimeMillis();
                    } else {
                        try {
                            tips = Long.parseLong(remindertime);
                        } catch (NumberFormatException e) {
                            callBack.onFailure(0, "add参数不正确", null);
                            return;
                        }
                    }
                    addCalendarEvent(title, content, tips);
                    break;
                case "select":
                    // A null or empty value returns every event on the user's account.
                    String keywords = params.get("keywords");
                    selectCalendarData(keywords);
                    break;
                case "delete":
                    String id = params.get("id");
                    delCalendarData(id);
                    break;
                case "update":
                    updateCalendarEvent(params);
                    break;
            }
        }
    }

    /**
     * Changes only the title, description and start time of an existing event; the stored end time
     * is left untouched. A missing id becomes 0 and is then rejected with the same message as a
     * malformed id, so id, title and description are all required. An empty reminder time again
     * means now.
     */
    private void updateCalendarEvent(Map<String, String> params) {
        long eventID;
        if (TextUtils.isEmpty(params.get("id"))) {
            eventID = 0;
        } else {
            try {
                eventID = Long.parseLong(params.get("id"));
            } catch (NumberFormatException e) {
                callBack.onFailure(0, "update参数不正确", null);
                return;
            }
        }

        String title = params.get("title");
        String content = params.get("description");
        String remindertime = params.get("remindertime");
        long tips;
        if (TextUtils.isEmpty(remindertime)) {
            tips = System.currentTimeMillis();
        } else {
            try {
                tips = Long.parseLong(remindertime);
            } catch (NumberFormatException e) {
                callBack.onFailure(0, "update参数不正确", null);
                return;
            }
        }

        // Checked after parsing, so a malformed reminder time is reported before a missing title
        // or description.
        if (eventID == 0 || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            callBack.onFailure(0, "update参数不正确", null);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);//日程标题
        values.put(CalendarContract.Events.DESCRIPTION, content);//日程内容
        values.put(CalendarContract.Events.DTSTART, tips);//开始时间

        //根据id更新日历
        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        // The returned count is the number of rows changed; 0 is reported to the caller as a
        // failure.
        int row = contentResolver.update(updateUri, values, null, null);
        //判断是否更新成功
        if (row > 0) {
            callBack.onResponse(null);
        } else {
            callBack.onFailure(0, "upodate日程失败", null);
        }
    }


    //根据id删除日历数据，
    //id不能为""或者null
    private void delCalendarData(String eventID) {
        // Any exception from parsing or from delete is reported under one message, so a
        // non-numeric id such as "12a" and a delete that throws look alike to the caller.
        long id;
        if (TextUtils.isEmpty(eventID)) {
            callBack.onFailure(0, "系统日程ID不能为空", null);
            return;
        }
        try {
            id = Long.parseLong(eventID);
            // The event is addressed by its id in the URI rather than by a selection, so only the
            // row with that _ID can be removed.
            int row = context.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                    id), null, null);
            //返回大于0代表删除了几条  等于0代表删除失败
            if (row > 0) {
                callBack.onResponse(null);
            } else {
                callBack.onFailure(0, "系统日程删除失败", null);
            }
        } catch (Exception e) {
            callBack.onFailure(0, "系统日程ID异常", null);
        }
    }

    //查询日历数据
    private AsyncQueryHandler asyncQueryHandler;

    /**
     * Builds a parameterised selection and starts an asynchronous query; the result reaches the
     * caller only later, through callBackCursor. The handler is created once per instance and then
     * reused, keeping the resolver it was built with.
     */
    private void selectCalendarData(String keywords) {
        if (asyncQueryHandler == null) {
            asyncQueryHandler = new MyAsyncQueryHandler(contentResolver, callBackCursor);
        }

        //开始查询
        Uri uri = Uri.parse(CALENDER_EVENT_URL);
        StringBuilder mSeleteApp = new StringBuilder();
        // The constant true term lets every following condition begin with AND.
        mSeleteApp.append("1=1");
        List<String> param = new ArrayList<>();

        // Limits results to events whose account name is this user's calendar account.
        mSeleteApp.append(" AND ").append(CalendarContract.Calendars.ACCOUNT_NAME + " =?");
        param.add(CALENDARS_ACCOUNT_NAME);

        // The keyword is matched as a substring of title, description or location. For keywords
        // "gym", three arguments "%gym%" are added, one for each placeholder in order. The OR
        // terms sit inside parentheses so the account filter still applies to all of them.
        if (!TextUtils.isEmpty(keywords)) {
            mSeleteApp.append(" AND ").append("(" + CalendarContract.Events.TITLE + " like?");
            mSeleteApp.append(" OR ").append(CalendarContract.Events.DESCRIPTION + " like?");
            mSeleteApp.append(" OR ").append(CalendarContract.Events.EVENT_LOCATION + " like?" + ")");

            param.add("%" + keywords + "%");
            param.add("%" + keywords + "%");
            param.add("%" + keywords + "%");
        }

        // Token 1 and a null cookie are passed; all columns are requested and no sort order is
        // given.
        asyncQueryHandler.startQuery(1, null, uri, null, mSeleteApp.toString(), param.toArray(new String[0]), null);

    }


    //添加日阴历数据
    private void addCalendarEvent(String title, String content, long tips) {
        //插入账户
        int callId;
        // Reuses the cached calendar id when it is positive. Otherwise it tries once more to find
        // or create the calendar, caches a non-negative result and fails on -1.
        if (userId > 0) {
            callId = userId;
        } else {
            callId = checkAndAddCalendarAccount(context);
            if (callId < 0) {
                callBack.onFailure(0, "失败 because callId < 0", null);
                return;
            } else {
                userId = callId;
            }
        }

        //新建事件
        Calendar calendar = Calendar.getInstance();//获取日历
        // The start is the given time and the end is ten minutes later: a start of 1,000,000 ms
        // gives an end of 1,600,000 ms.
        calendar.setTimeInMillis(tips);//设置开始时间
        //开始事件
        long start = calendar.getTime().getTime();

        calendar.setTimeInMillis(calendar.getTimeInMillis() + 10 * 60 * 1000);//比开始时间晚十分钟
        long end = calendar.getTime().getTime();//结束事件

        ContentValues event = new ContentValues();
        event.put("title", title);
        event.put("description", content);

        event.put("calendar_id", callId); //插入账户的id
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);
        event.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒
        // DTSTART and DTEND stay in UTC milliseconds. This fixed zone name is stored with the
        // event, whereas addCalendarAccount gives the calendar the device's default zone.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");//这个是时区，必须有，

        //添加事件
        Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), event);

        // The URI returned by the insert carries the new event's id, which the reminder row needs.
        if (newEvent == null) { //添加日历事件失败直接返回
            callBack.onFailure(0, "失败 because newEvent = null", null);
            return;
        }


        //事件提醒的设定
        ContentValues values = new ContentValues();
        // parseId reads the last path segment of the returned URI as the event id.
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        //提醒时间
        values.put(CalendarContract.Reminders.MINUTES, 1);    //提前多少提醒
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);//提醒的方式
        //插入事件提醒
        Uri uri = context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);

        // If this insert fails, the event row added above stays in place while the caller is told
        // that the add failed.
        if (uri == null) {
            callBack.onFailure(0, "失败 because uri = null", null);
        } else {
            callBack.onResponse(null);
        }
    }

    /**
     * 检查是否已经添加了日历账户，如果没有添加先添加一个日历账户再查询
     *
     * @return 获取日历账户的id
     * 返回-1，表示日历账户添加失败，重新获取当前日历账户id
     */
    private int checkAndAddCalendarAccount(Context context) {
        // Looks the calendar up first and creates it only when it is absent. It then looks up
        // again, so the id returned is the one the name query finds, not the insert result.
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查是否存在日历账户
     */
    private int checkCalendarAccount(Context context) {
        // Matches calendars whose NAME equals the current userName; when several match, the _ID of
        // the first row is returned.
        StringBuilder mSeleteApp = new StringBuilder();
        mSeleteApp.append("1=1");
        List<String> param = new ArrayList<>();
        StringBuilder section = mSeleteApp.append(" AND ").append(CalendarContract.Calendars.NAME + " =?");
        param.add(userName);


        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), null, section.toString(), param.toArray(new String[0]), null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }

        try {
            int count = cursor.getCount();
            while (cursor.moveToNext()) {
            }
            if (count > 0) {
                //取第一个账户
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 添加日历账户，账户不同步就看不到
     *
     * @return 返回-1表示创建账户失败
     */
    private long addCalendarAccount(Context context) {
        // Creates a local calendar owned by the user's account. It is visible, synced, blue, has
        // owner access, and uses the device's default time zone.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDER_URL);
        // The provider accepts new calendars only from a sync adapter, so the URI carries
        // CALLER_IS_SYNCADAPTER along with the account name and type, which match the row's
        // values.
        calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME).appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE).build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // Returns the new row id, or -1 when insert returned null.
        return result == null ? -1 : ContentUris.parseId(result);
    }


    /**
     * Turns the finished query into a ScheduleData list with one ListBean per row, every field
     * read as a string. Gson serialises the list and the text is parsed back into the JsonObject
     * the callback expects. A null or empty cursor is answered with null, the same as a search
     * with no matches.
     */
    private MyAsyncQueryHandler.CallBackCursor callBackCursor = (token, cursor) -> {
        if (cursor != null && cursor.getCount() != 0) {
            ScheduleData scheduleData = new ScheduleData();
            List<ScheduleData.ListBean> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                ScheduleData.ListBean calendar = new ScheduleData.ListBean();
                calendar.setId(cursor.getString(cursor.getColumnIndex(CalendarContract.Events._ID)));
                calendar.setTitle(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)));
                calendar.setDescription(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)));
                calendar.setDtstart(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTSTART)));
                calendar.setDtend(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTEND)));
                calendar.setRrule(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.RRULE)));
                calendar.setRdate(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.RDATE)));
                calendar.setAllDay(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY)));
                calendar.setLocation(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION)));
                calendar.setDuration(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DURATION)));

                list.add(calendar);
            }
            cursor.close();
            scheduleData.setList(list);

            String json = new Gson().toJson(scheduleData, ScheduleData.class);

            //通过Gson的parser解析json，得到jSon
            JsonElement jsonElement = new JsonParser().parse(json);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            callBack.onResponse(jsonObject);

        } else {
            if (cursor != null) {
                cursor.close();
            }

            callBack.onResponse(null);

        }
    };
}
