/*
 * Shows the device contact list once contact read and write permissions are held. On API 23 and
 * up, onCreate only requests the permissions, and initView runs from the result callback when both
 * are granted; on older versions initView runs at once. initView builds the search bar and starts
 * ContactPresenterImpl, whose data is shown through refreshList, the
 * ContactContract.ContactListView method. The first refreshList builds the list view and adapter;
 * later calls only notify the adapter. The presenter is released and dropped in onDestroy.
 */
package com.quaralia.app.oa.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.oa.contract.ContactContract;
import com.quaralia.app.oa.presenter.ContactPresenterImpl;
import com.quaralia.app.oa.weight.contact.ContactAdapter;
import com.quaralia.app.oa.weight.contact.ContactRecyclerView;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.core.util.permission.PermissionUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.SearchBar;

/**
 * 通讯录
 */
public class OA_ContactActivity extends FrmBaseActivity implements ContactContract.ContactListView {

    /**
     * Container the contact list is added to in refreshList; filled by
     * OA_ContactActivity_ViewBinding.
     */
    @BindView(R.id.parentView)
    RelativeLayout parentView;

    ContactContract.ContactPresenter presenter;

    public SearchBar contactControl;

    private ContactAdapter adapter;

    /**
     * Matched in onRequestPermissionsResult to pick out this page's request.
     */
    private static final int REQUEST_PERMISSION = 0x00C8;// 权限请求代码

    // 所需要的权限
    private String[] permissions = new String[]{Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_oa_contact);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.requestPermissions(OA_ContactActivity.this, permissions, REQUEST_PERMISSION);
        } else {
            initView();
        }

    }

    @Override
    public void initView() {
        contactControl = new SearchBar(pageControl);
        contactControl.init();
        contactControl.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    // The search page receives the contacts through a static field set just before
                    // it opens. The second argument tells it whether the search button itself was
                    // the view clicked.
                    OA_SearchActivity.contactData = presenter.getContactData();
                }
                OA_SearchActivity.go(getActivity(), view == contactControl.searchButton, 0);
            }
        });
        setTitle("手机联系人");

        // refreshList reads presenter.getContactData(), so it depends on this field being set
        // here.
        presenter = new ContactPresenterImpl(pageControl, OA_ContactActivity.this);
        presenter.start();
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, OA_ContactActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void refreshList() {
        // First call only: the recycler view and adapter are both given
        // presenter.getContactData(). Later calls just notify the adapter, so they show changes
        // made to the list it was given.
        if (adapter == null) {
            ContactRecyclerView contactRecyclerView = new ContactRecyclerView(pageControl.getContext(),
                    presenter.getContactData());
            adapter = new ContactAdapter(presenter.getContactData());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(pageControl.getContext());
            contactRecyclerView.getRecycler().setLayoutManager(linearLayoutManager);
            contactRecyclerView.getRecycler().setHasFixedSize(true);
            contactRecyclerView.getRecycler().setAdapter(adapter);
            parentView.addView(contactRecyclerView);

            adapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The tapped position is forwarded as is to the presenter.
                    presenter.showPhoneMenu(position);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only this page's request code, and only on API 23+ where the request was made.
        // The array checked is the one passed back by the system, which shadows the field. If
        // either permission is missing, a toast appears and the page stays empty because initView
        // never runs.
        if (requestCode == REQUEST_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean success = PermissionUtil.hasPermissions(getContext(), permissions);
            if (!success) {
                ToastUtil.show("无法取得必要的授权");
            } else {
                initView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(presenter != null){
            // Released before super.onDestroy and nulled, so the search click handler then skips
            // copying contact data.
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
