/*
 * Contact search screen: each query filters the contact list held in the static contactData
 * against the typed text and shows the matches in a RecyclerView, where an item click opens the
 * presenter's phone menu. contactData must be set before searching; while it is null or empty,
 * searches do nothing. The presenter receives each filtered list, and clicks pass it the row
 * position.
 */
package com.quaralia.app.oa.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.oa.contract.ContactContract;
import com.quaralia.app.oa.presenter.ContactPresenterImpl;
import com.quaralia.app.oa.weight.contact.ContactAdapter;
import com.quaralia.app.widget.calendarcontact.bean.ContactData;
import com.quaralia.core.util.pinyin.PinyinUtil;
import com.quaralia.ui.component.search.CommonSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class OA_SearchActivity extends CommonSearchActivity {

    /**
     * Shared by all instances and set elsewhere; it is read only in onNbSearch.
     */
    public static ContactData contactData;
    RecyclerView rvList;
    ContactContract.ContactPresenter presenter;
    ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_oa_search);
        rvList = (RecyclerView) findViewById(R.id.rvList);
        presenter = new ContactPresenterImpl(pageControl);
    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        rvList.setVisibility(View.GONE);
    }

    @Override
    public void onNbSearch(String text) {
        super.onNbSearch(text);
        if (contactData == null || contactData.getList() == null || contactData.getList().size() == 0) {
            return;
        }
        // Hidden first so a no-result status from an earlier search does not stay over new
        // results.
        pageControl.getStatusPage().hide();
        ContactData conData = new ContactData();
        List<ContactData.ListBean> nameList = new ArrayList<>();
        for (ContactData.ListBean item : contactData.getList()) {
            String name = item.getDisplay_name();
            String pinyin = PinyinUtil.getPinyin(name);
            // A contact matches if the text is a substring of its display name, of the pinyin form
            // of that name, or of its phone number, case-sensitively. With text 138, only contacts
            // whose phone or name contains 138 are kept; empty text matches every contact, because
            // contains of an empty string is true.
            if (name.contains(text) || pinyin.contains(text) || item.getPhone().contains(text)) {
                nameList.add(item);
            }
        }
        conData.setList(nameList);
        if (presenter != null) {
            presenter.setContactData(conData);
        }

        // The adapter and layout manager are created on the first search that gets this far; later
        // searches swap new data into the same adapter.
        if (adapter == null) {
            adapter = new ContactAdapter(conData);
            adapter.setKeyword(text);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(pageControl.getContext());
            rvList.setLayoutManager(linearLayoutManager);
            rvList.setHasFixedSize(true);
            rvList.setAdapter(adapter);
            adapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (presenter != null) {
                        presenter.showPhoneMenu(position);
                    }
                }
            });
            rvList.setVisibility(View.VISIBLE);
        } else {
            adapter.setKeyword(text);
            adapter.setData(conData);
            adapter.notifyDataSetChanged();
            rvList.setVisibility(View.VISIBLE);
        }
        // An empty result leaves the list visible but empty and shows the no-result status.
        if (conData.getList() == null || conData.getList().size() == 0) {
            pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, pageControl.getContext().getString(R.string.search_no_result));
        }
        // Empty text matched everything above, so the list is hidden again here.
        if (TextUtils.isEmpty(text)) {
            rvList.setVisibility(View.GONE);
        }
    }

    public static void go(final Context context, boolean isNetWork) {
        go(context, isNetWork, -1);
    }

    /**
     * tag travels as the TAG extra; the two-argument form passes -1.
     */
    public static void go(final Context context, boolean isNetWork, int tag) {
        Intent intent = CommonSearchActivity.getIntent("", isNetWork);
        intent.setClass(context, OA_SearchActivity.class);
        intent.putExtra("TAG", tag);
        context.startActivity(intent);
    }
}
