/*
 * MVP contract for the contact list. The presenter holds ContactData and handles phone actions,
 * the list view only redraws, and the fetch callback supplies raw JSON for the presenter to parse.
 */
package com.quaralia.app.oa.contract;

import com.quaralia.app.widget.calendarcontact.bean.ContactData;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

public interface ContactContract {

    interface ContactPresenter extends BasePresenter {

        ContactData getContactData();

        void showPhoneMenu(int position);

        void setContactData(ContactData contactData);

        void release();
    }

    interface ContactListView extends PageControl {

        void refreshList();
    }

    interface ContactFetchCallback {

        /**
         * The result is delivered through the callback rather than returned.
         */
        void fetchContacts(ResponseCallback<JsonObject> callback);
    }

}
