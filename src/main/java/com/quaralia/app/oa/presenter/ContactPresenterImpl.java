/*
 * Presenter that loads contacts once through a ContactFetcher and parses the JSON into
 * ContactData. It then assigns each entry an index letter, sorts the list and asks the view to
 * refresh. showPhoneMenu offers call or copy for one entry's phone number, and requests phone
 * permissions first when they are missing. ActivityControl supplies the context and hides the
 * loading indicator after each fetch result. release clears the data, view and data source
 * references.
 */
package com.quaralia.app.oa.presenter;

import android.support.annotation.Nullable;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.oa.contract.ContactContract;
import com.quaralia.app.oa.model.ContactFetcher;
import com.quaralia.app.widget.calendarcontact.bean.ContactData;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.pinyin.PinyinUtil;
import com.quaralia.core.util.permission.PermissionUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.component.phone.PhoneUtil;
import com.quaralia.ui.widget.popup.ActionPopup;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;

public class ContactPresenterImpl implements ContactContract.ContactPresenter {

    private ContactData contactData;

    private ContactContract.ContactListView view;

    private ContactContract.ContactFetchCallback dataSource;

    private ActivityControl control;

    private ActionPopup actionSheet;

    /**
     * This constructor leaves view and dataSource null, so start must not be called on an instance
     * built with it. It suits callers that supply data through setContactData and use only
     * showPhoneMenu.
     */
    public ContactPresenterImpl(ActivityControl control) {
        this.control = control;
        actionSheet = new ActionPopup(control.getActivity());
    }

    public ContactPresenterImpl(ActivityControl control, ContactContract.ContactListView view) {
        this.control = control;
        this.view = view;
        dataSource = new ContactFetcher(control);
        actionSheet = new ActionPopup(control.getActivity());
    }

    @Override
    public void start() {
        loadContacts();
    }

    @Override
    public ContactData getContactData() {
        return contactData;
    }

    @Override
    public void setContactData(ContactData contactData) {
        this.contactData = contactData;
    }

    @Override
    public void showPhoneMenu(final int position) {
        if (PermissionUtil.hasPermissions(control.getContext(), PermissionUtil.PHONE_PERMISSIONS)) {
            // position must be a valid index into the current contact list, and contactData must
            // already be loaded or set.
            actionSheet.setTitle(contactData.getList().get(position).getPhone());
            // The click handler relies on this item order: index 0 dials the number and index 1
            // copies it.
            actionSheet.setItems("", "");
            actionSheet.setOnItemClickListener(new ActionPopup.ItemClickListener() {
                @Override
                public void onItemClick(int which, View v) {
                    switch (which) {
                        case 0:
                            if (control != null) {
                                PhoneUtil.call(control.getContext(), contactData.getList().get(position).getPhone());
                            }
                            break;
                        case 1:
                            ClipboardUtil.copy(control.getContext(), contactData.getList().get(position).getPhone());
                            control.toast(control.getContext().getString(R.string.copy_success));
                            break;
                    }
                }
            });
            actionSheet.show();
        } else {
            PermissionUtil.requestPermissions(control.getContext(), PermissionUtil.PHONE_PERMISSIONS,
                    PermissionUtil.REQUEST_CODE_PHONE);
        }

    }

    private void loadContacts() {
        // Skips the fetch when a non-empty list is already held, so start after a successful load
        // or after setContactData does not fetch again. This path does not call hideLoading.
        if (contactData != null && contactData.getList() != null && contactData.getList().size() > 0) {
            return;
        }

        dataSource.fetchContacts(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject response) {
                if (response == null) {
                    ToastUtils2.show(control.getContext(), "");
                } else {
                    contactData = new Gson().fromJson(response.toString(), ContactData.class);

                    // Each letter is converted with PinyinUtil and its first character is
                    // upper-cased. The result is kept only when it matches the pattern; otherwise,
                    // or when conversion throws, a fallback letter is set. getLetter must be
                    // non-null here.
                    for (ContactData.ListBean bean : contactData.getList()) {
                        String letter = bean.getLetter();
                        if (!letter.matches("")) {
                            try {
                                // substring(0, 1) throws on an empty pinyin result, and the catch
                                // below then applies the fallback letter.
                                String head = PinyinUtil.getPinyin(letter).substring(0, 1).toUpperCase();
                                if (head.matches("")) {
                                    bean.setLetter(head);
                                } else {
                                    bean.setLetter("");
                                }
                            } catch (Exception e) {
                                bean.setLetter("");
                            }
                        }
                    }

                    // 排序
                    Collections.sort(contactData.getList(), new Comparator<ContactData.ListBean>() {
                        @Override
                        public int compare(ContactData.ListBean o1, ContactData.ListBean o2) {
                            // When either letter equals the literal, the comparison returns -1.
                            // Otherwise letters are ordered by String.compareTo, so "B" sorts
                            // before "W".
                            if (o1.getLetter().equals("") || o2.getLetter().equals("")) return -1;
                            if (o1.getLetter().equals("") || o2.getLetter().equals("")) return 1;
                            return o1.getLetter().compareTo(o2.getLetter());
                        }
                    });

                    // view is null when the single-argument constructor was used or after release.
                    if (view != null) {
                        view.refreshList();
                    }
                }
                // hideLoading runs on both the null branch and the parsed branch.
                control.hideLoading();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject url) {
                // Clearing contactData lets the next start try the fetch again.
                contactData = null;
                ToastUtils2.show(control.getContext(), "" + errorMsg);
                control.hideLoading();
            }
        });
    }

    @Override
    public void release() {
        // After release, dataSource is null, so this instance can no longer fetch.
        if (contactData != null)
            contactData = null;
        if (view != null)
            view = null;
        if (dataSource != null)
            dataSource = null;
    }
}
