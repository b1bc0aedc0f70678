/*
 * Serves contact requests from the plugin bridge against the Android contacts provider. invoke
 * reads the "method" parameter and dispatches to add, select, update or delete, and each reports
 * its outcome through the callback saved in callBack. Add, update and delete each build a list of
 * ContentProviderOperations, run them in one applyBatch and answer before returning. Select runs
 * in two asynchronous stages: a phone query (token 1) fills contactMap keyed by contact id, and
 * its completion starts an email query (token 2) that attaches emails and sends the collected
 * beans as JSON. The fields context, contentResolver, uri, callBack, contactMap and
 * asyncQueryHandler are shared across calls, so a new invoke replaces the callback and state that
 * a pending select will later use.
 */
package com.quaralia.app.widget.calendarcontact;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.quaralia.app.widget.calendarcontact.bean.ContactData;
import com.quaralia.app.widget.calendarcontact.bean.ContactData.ListBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人功能接口类
 */
public class ContactAction extends PluginAction {

    private Context context;

    private ContentResolver contentResolver;

    /**
     * Working URI that each operation sets before it is used; the phone-stage callback of select
     * switches it to the email URI.
     */
    private Uri uri;

    /**
     * Data-table MIMETYPE values: add writes them into new rows, and update uses them to pick
     * which of a contact's data rows to change. The name, phone and email strings equal the
     * platform's CONTENT_ITEM_TYPE constants for those kinds.
     */
    private String mimeTypePhone = "vnd.android.cursor.item/phone_v2";

    private String mimeTypeName = "vnd.android.cursor.item/name";

    private String mimeTypeEmail = "vnd.android.cursor.item/email_v2";

    private String mimeTypeAddress = "vnd.android.cursor.item/postal-address_v2";

    private String mimeTypeOrganization = "vnd.android.cursor.item/organization";

    private String mimeTypePhoto = "vnd.android.cursor.item/photo";

    private static final String TAG = "ContactAction";

    private static final int QUERY_PHONE = 1;

    private static final int QUERY_EMAIL = 2;

    /**
     * Last search text passed to select; an empty or null value means every phone row is returned.
     */
    private String keywords = "";

    /**
     * Built fresh by the token-1 callback and keyed by contact id. The token-2 callback looks up
     * beans here to attach emails and then turns its values into the response.
     */
    private Map<String, ListBean> contactMap;

    /**
     * Callback of the most recent invoke; the select callbacks read it when the query finishes,
     * not when the query starts.
     */
    private ResponseCallback<JsonObject> callBack;

    @Override
    public void invoke(Context context, Map<String, String> params,
                       ResponseCallback<JsonObject> callback) {

        this.context = context;
        // Context and callback are stored before the null check, so they are kept even when the
        // request is rejected.
        this.callBack = callback;

        if (checkNotNull(params, callback)) {

            uri = ContactsContract.Contacts.CONTENT_URI;

            contentResolver = context.getContentResolver();
            String method = params.get("method");
            // A switch on a null method throws NullPointerException. A method that matches no case
            // does nothing, so the callback is not called.
            switch (method) {
                case "add": // 新增联系人
                    String userName = params.get("userName");
                    String phoneNum = params.get("phoneNum");
                    String email = params.get("email");
                    // Only name and phone are required; email may be empty or null and is still
                    // written as its own data row.
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(phoneNum)) {
                        addContactData(userName, phoneNum, email);
                    } else {
                        callback.onFailure(0, "联系人姓名和电话不能为空", null);
                    }
                    break;
                case "select": // 查询联系人
                    // The keywords are kept in the field as well as passed on; select only reads
                    // its parameter.
                    keywords = params.get("keywords");// 查询关键字
                    selectContactData(keywords);
                    break;
                case "update": // 更新联系人
                    updateContactData(params);
                    break;
                case "delete": // 删除联系人
                    String id = params.get("id");
                    if (TextUtils.isEmpty(id)) {
                        callback.onFailure(0, "联系人ID不能为空", null);
                    } else {
                        deleteContactData(id);
                    }
                    break;
            }
        }
    }

    /**
     * Removes a contact by contact id in one batch. The first operation deletes its rows in
     * raw_contacts and the second deletes its rows in the data table. Success is reported as
     * onResponse(null).
     */
    private void deleteContactData(String id) {
        uri = ContactsContract.RawContacts.CONTENT_URI;
        // A non-numeric id throws NumberFormatException here, and nothing catches it. Once it
        // parses, it selects the contact's raw contacts and its data rows below.
        long Id = Long.parseLong(id);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // 创建操作，删除表raw_contacts中属于该联系人的数据，参数为联系人Id
        ContentProviderOperation op1 = ContentProviderOperation.newDelete(uri)
                .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(Id)})
                .withYieldAllowed(true).build();
        // 创建操作，删除表data中的数据，参数为联系人id
        ContentProviderOperation op2 = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection("contact_id = " + id, null).build();
        operations.add(op1);
        operations.add(op2);
        try {
            // "com.android.contacts" is the value of ContactsContract.AUTHORITY, the authority
            // that update and add use.
            contentResolver.applyBatch("com.android.contacts", operations);
            callBack.onResponse(null);
        } catch (RemoteException e) {
            callBack.onFailure(0, "删除联系人失败 RemoteException", null);
        } catch (OperationApplicationException e) {
            callBack.onFailure(0, "删除联系人失败 OperationApplicationException", null);
        }

    }

    /**
     * Builds one update for each non-empty field among userName, phoneNum and email, and leaves
     * the other fields as they are. If all three are empty, no batch runs and neither onResponse
     * nor onFailure is called.
     */
    private void updateContactData(Map<String, String> params) {
        uri = ContactsContract.Data.CONTENT_URI;
        String id = params.get("id");
        String userName = params.get("userName");
        String phoneNum = params.get("phoneNum");
        String email = params.get("email");

        // Each update matches the contact's data rows of one mimetype; id is the contact id that
        // select gives.
        StringBuffer where = new StringBuffer(ContactsContract.Data.CONTACT_ID + "=? " + " AND "
                + ContactsContract.Data.MIMETYPE + "=? ");
        ContentProviderOperation op_name = null;
        ContentProviderOperation op_phone = null;
        ContentProviderOperation op_email = null;
        if (!TextUtils.isEmpty(userName)) {
            List<String> params_name = new ArrayList<>();
            params_name.add(id);
            params_name.add(mimeTypeName);
            // The name update writes DISPLAY_NAME on the contact's StructuredName rows.
            op_name = ContentProviderOperation
                    .newUpdate(uri)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            userName)
                    .withSelection(
                            where.toString(),
                            params_name.toArray(new String[0]))
                    .build();
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            List<String> params_phone = new ArrayList<>();
            params_phone.add(id);
            params_phone.add(mimeTypePhone);
            // The selection matches every phone row of the contact, so a contact with two numbers
            // has both set to phoneNum.
            op_phone = ContentProviderOperation
                    .newUpdate(uri)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            phoneNum)
                    .withSelection(
                            where.toString(),
                            params_phone.toArray(new String[0]))
                    .build();
        }

        if (!TextUtils.isEmpty(email)) {
            List<String> params_email = new ArrayList<>();
            params_email.add(id);
            params_email.add(mimeTypeEmail);
            // Email.DATA1 is the column that holds the address, and it is the same column select
            // reads back.
            op_email = ContentProviderOperation
                    .newUpdate(uri)
                    .withValue(
                            ContactsContract.CommonDataKinds.Email.DATA1, email)
                    .withSelection(
                            where.toString(),
                            params_email.toArray(new String[0]))
                    .build();
        }

        // Operations go in name, phone, email order. Each one is independent, because none uses a
        // back reference.
        final ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();

        if (op_name != null) {
            opList.add(op_name);
        }
        if (op_phone != null) {
            opList.add(op_phone);
        }
        if (op_email != null) {
            opList.add(op_email);
        }

        if (opList.size() > 0) {
            try {
                contentResolver.applyBatch(ContactsContract.AUTHORITY, opList);
                callBack.onResponse(null);
            } catch (OperationApplicationException e) {
                callBack.onFailure(0, "更新联系人失败 OperationApplicationException", null);
            } catch (RemoteException e) {
                callBack.onFailure(0, "更新联系人失败 RemoteException", null);
            }
        }

    }

    /**
     * Inserts one raw contact plus name, phone and email data rows in one batch. Each data insert
     * takes RAW_CONTACT_ID from result 0 by back reference, so the raw-contact insert must stay
     * first in the list.
     */
    private void addContactData(String name, String phoneNum, String email) {
        uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        // With aggregation disabled, the provider does not merge this raw contact with existing
        // contacts that have a similar name or number.
        values.put(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
        // ACCOUNT_NAME is null, so the raw contact belongs to no account.
        ContentProviderOperation operation = ContentProviderOperation.newInsert(uri)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withValues(values)
                .build();


        // 写入联系人的名字
        uri = Uri.parse("content://com.android.contacts/data");
        // Phone.RAW_CONTACT_ID and StructuredName.MIMETYPE name the same Data-table columns for
        // every kind, so these keys also fit the name row.
        ContentProviderOperation operation2 = ContentProviderOperation.newInsert(uri)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, mimeTypeName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name)
                .build();

        // 写入联系人的手机号
        ContentProviderOperation operation3 = ContentProviderOperation.newInsert(uri)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, mimeTypePhone)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNum)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "2")
                .build();

        // 写入联系人的邮箱
        ContentProviderOperation operation4 = ContentProviderOperation.newInsert(uri)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.CommonDataKinds.Email.MIMETYPE, mimeTypeEmail)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA1, email)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, "2")
                .build();


        operations.add(operation);
        operations.add(operation2);
        operations.add(operation3);
        operations.add(operation4);

        // 批量向联系人添加信息
        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            callBack.onResponse(null);
        } catch (OperationApplicationException e) {
            callBack.onFailure(0, "添加联系人失败 OperationApplicationException", null);
        } catch (RemoteException e) {
            callBack.onFailure(0, "添加联系人失败 RemoteException", null);
        }
    }

    /**
     * Created for each select and set to null when the email stage finishes. The phone-stage
     * callback recreates it if it finds it null.
     */
    private AsyncQueryHandler asyncQueryHandler;

    /**
     * Starts the phone stage of a search. The query is asynchronous, so the result reaches
     * callBack only through callBackCursor. With keywords "li" the selection is "1=1 AND
     * (display_name like? OR data1 like?)" and both arguments are "%li%", matching names or
     * numbers that contain "li". A % or _ in keywords acts as a LIKE wildcard.
     */
    private void selectContactData(String keywords) {
        uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // SORT_KEY_ALTERNATIVE is fetched only to derive each bean's index letter.
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract
                .CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract
                .CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE,};
        // The handler is given callBackCursor, so completions for tokens 1 and 2 both arrive in
        // retCursor.
        asyncQueryHandler = new MyAsyncQueryHandler(contentResolver, callBackCursor);
        StringBuffer where = new StringBuffer("1=1");
        List<String> param = new ArrayList<>();
        if (!TextUtils.isEmpty(keywords)) {
            where.append(" AND (" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like?");
            where.append(" OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " like?)");
            param.add("%" + keywords + "%");
            param.add("%" + keywords + "%");
        }
        // Token 1 marks the phone stage. No cookie and no sort order are passed, so rows come back
        // in the provider's order.
        asyncQueryHandler.startQuery(1, null, uri, projection, where.toString(), param.toArray(new String[0]), null);
    }

    /**
     * Receives both stages of select. Token 1 builds the beans and starts token 2, and token 2
     * finishes the beans and sends the response.
     */
    private MyAsyncQueryHandler.CallBackCursor callBackCursor = new MyAsyncQueryHandler.CallBackCursor() {
        @Override
        public void retCursor(int token, Cursor cursor) {
            if (token == 1) {
                // When no phone rows match, the response is null and the email stage is never
                // started.
                if (cursor == null || cursor.getCount() == 0) {
                    callBack.onResponse(null);
                    return;
                }
                contactMap = new HashMap<>(16);

                List<String> contactIdList = new ArrayList<>();

                // Each row is one phone number, so a contact with several numbers yields several
                // rows. For example, if contact 7 has two numbers, contactMap keeps only the bean
                // from the later row, while contactIdList holds "7" twice.
                while (cursor.moveToNext()) {
                    ListBean bean = new ListBean();
                    String contactId = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String Id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    bean.setId(Id);
                    bean.setContact_id(contactId);

                    bean.setDisplay_name(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                            .DISPLAY_NAME)));
                    bean.setPhone(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                            .NUMBER)));
                    // The index letter is the first character of the alternative sort key in upper
                    // case; for a sort key "zhang san" it is "Z".
                    bean.setLetter(cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE)).substring(0,
                            1).toUpperCase());

                    // The photo is read through the aggregate contact's URI and decoded into a
                    // Bitmap for each row, so this work is repeated for every phone number of a
                    // contact.
                    Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long
                            .parseLong(contactId));
                    InputStream photoInputStream = ContactsContract.Contacts
                            .openContactPhotoInputStream(contentResolver, photoUri);
                    Bitmap photo = BitmapFactory.decodeStream(photoInputStream);
                    bean.setPhoto(photo);

                    contactMap.put(contactId, bean);

                    contactIdList.add(contactId);

                }


                // 查询邮件
                uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                String[] projection = {
                        ContactsContract.CommonDataKinds.Email.DATA1, ContactsContract.CommonDataKinds.Email
                        .CONTACT_ID
                };
                // The IN clause is always appended here, because the non-empty cursor put at least
                // one id in the list. For ids 3 and 7 it reads " 1=1  AND contact_id in
                // ('3','7')"; a repeated id simply repeats in the list.
                StringBuffer where = new StringBuffer(" 1=1 ");
                if (contactIdList.size() > 0) {
                    where.append(
                            " AND " + ContactsContract.CommonDataKinds.Email.CONTACT_ID + " in ('" + TextUtils.join
                                    ("','", contactIdList) + "')");
                }
                // An earlier select's email step may have cleared the shared handler meanwhile.
                if (asyncQueryHandler == null) {
                    asyncQueryHandler = new MyAsyncQueryHandler(contentResolver, callBackCursor);
                }
                // Token 2 marks the email stage. Its completion comes back to the same
                // callBackCursor.
                asyncQueryHandler.startQuery(2, null, uri, projection, where.toString(), null, null);
            }

            if (token == 2) {
                // Clearing the handler lets the next select's phone stage start with a fresh one.
                asyncQueryHandler = null;
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String contactId = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                        // Emails are matched to beans by contact id. If a contact has several
                        // emails, the last row read is the one kept.
                        ListBean bean = contactMap.get(contactId);
                        String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email
                                .DATA1));
                        bean.setEmail(email);
                    }
                }

                // An empty list is still sent when contactMap is null or empty. The list follows
                // HashMap iteration order, not name or letter order.
                ContactData contactData = new ContactData();
                List<ContactData.ListBean> list = new ArrayList<>();
                if (contactMap != null && contactMap.size() > 0) {
                    Collection<ListBean> values = contactMap.values();
                    for (ListBean listBean : values) {
                        list.add(listBean);
                    }
                }
                contactData.setList(list);
                // Gson serializes the bean list to a JSON string, which is then parsed back into a
                // JsonObject because the callback expects that type.
                String jsonList = new Gson().toJson(contactData, ContactData.class);
                JsonObject asJsonObject = new JsonParser().parse(jsonList).getAsJsonObject();
                callBack.onResponse(asJsonObject);
            }
        }
    };


}
