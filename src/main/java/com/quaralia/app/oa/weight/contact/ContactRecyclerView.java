/*
 * Hosts a contact list with a floating title that shows the letter of the first visible row, plus
 * a side bar of letters for jumping. The scroll listener pushes the title up as the next group's
 * header row reaches it and updates its letter when the first visible row changes. Side bar
 * touches show the touched letter and scroll to the first row carrying it. currentPosition,
 * topTitleHeight and layoutManager are shared by the listener, setLetter and updateTopLetter, and
 * layoutManager is read from the recycler only in onScrolled, which needs a LinearLayoutManager.
 */
package com.quaralia.app.oa.weight.contact;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.widget.calendarcontact.bean.ContactData;
import com.quaralia.core.util.pinyin.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactRecyclerView extends FrameLayout implements SideBarView.onLetterTouchListener {

    RecyclerView recyclerView;
    TextView letterShow;
    SideBarView sideBar;

    LinearLayout topTitle = null;
    TextView letterView = null;

    /**
     * Stays 0 until a scroll state change or a side bar jump reads the title's measured height.
     */
    int topTitleHeight = 0;

    /**
     * Adapter position of the first visible row at the last title update, or -1 if no layout
     * manager was cached.
     */
    int currentPosition = 0;
    private ContactData data;
    LinearLayoutManager layoutManager = null;

    public ContactRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public ContactRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContactRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * setData runs before initView here, so its title update finds no views, while initView can
     * then build the side bar index from this data.
     */
    public ContactRecyclerView(Context context, ContactData contactData) {
        super(context);
        setData(contactData);
        initView(context);
    }

    public void initView(Context context) {
        //inflate view

        LayoutInflater.from(context).inflate(R.layout.contact_list_layout, this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        letterShow = (TextView) findViewById(R.id.tv_letter_show);
        topTitle = (LinearLayout) findViewById(R.id.ll_top_title);
        letterView = (TextView) findViewById(R.id.tv_letter);
        sideBar = (SideBarView) findViewById(R.id.view_sidebar);
        sideBar.setLetterTouchListener(this);

        // Collects each letter that differs from the one before it, so letters A, A, B, C, C give
        // [A, B, C]. With no data yet the side bar gets an empty array.
        String tempChar = "";
        List<String> indexStr = new ArrayList<>();
        if (data != null) {
            for (ContactData.ListBean bean : data.getList()) {
                if (!tempChar.equals(bean.getLetter())) {
                    tempChar = bean.getLetter();
                    indexStr.add(tempChar);
                }
            }
        }
        sideBar.setIndexStr(indexStr.toArray(new String[0]));
        //滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // getHeight returns 0 before layout, so the height is read again on each state
                // change.
                topTitleHeight = topTitle.getHeight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Only the row after the first visible one can push the title.
                View v = layoutManager.findViewByPosition(currentPosition + 1);

                // If that row starts a group and its top has moved into the title, the title
                // shifts up by the overlap; e.g. title height 40 and row top 25 give setY(-15).
                if (v != null && v.getTop() <= topTitleHeight && v.findViewById(R.id.tv_letter).getVisibility() == View.VISIBLE) {
                    topTitle.setY(-(topTitleHeight - v.getTop()));
                } else {
                    topTitle.setY(0);
                }
                // Once a new row is first visible, the title returns to 0 and takes that row's
                // letter.
                if (currentPosition != layoutManager.findFirstVisibleItemPosition()) {
                    topTitle.setY(0);
                    updateTopLetter();
                }
            }
        });
    }

    public RecyclerView getRecycler() {
        return recyclerView;
    }

    @Override
    public void setLetterVisibility(int visibility) {
        letterShow.setVisibility(visibility);
    }

    @Override
    public void setLetter(String letter) {
        if (TextUtils.isEmpty(letter)) {
            return;
        }

        letterShow.setText(letter);
        // Nothing scrolls when no row carries the letter; otherwise the title letter is refreshed
        // from the current first row and the target row is placed at the top.
        int position = findLetterPosition(letter.charAt(0));
        if (position != -1) {
            updateTopLetter();
            topTitleHeight = topTitle.getHeight();
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    public void updateTopLetter() {
        // Falls back to -1 with no cached layout manager, which the bounds check below turns into
        // no change.
        currentPosition = -1;
        if (layoutManager != null) {
            currentPosition = layoutManager.findFirstVisibleItemPosition();
        }

        // letterView is null when setData runs before initView, as in the data constructor.
        if (data != null && data.getList().size() > 0 && currentPosition > -1 && currentPosition < data.getList().size() && letterView != null) {
            letterView.setText(data.getList().get(currentPosition).getLetter());
        }
    }

    /**
     * A null or empty input gives an empty list.
     */
    public List<ContactItem> buildContactItems(List<String> listStr) {

        List<ContactItem> listTemp = new ArrayList<>();

        if (listStr != null && listStr.size() > 0) {

            for (int i = 0; i < listStr.size(); i++) {

                ContactItem contactItem = new ContactItem();
                contactItem.setValue(listStr.get(i));

                String pingyin = PinyinUtil.getPinyin(listStr.get(i));

                // A to Z become the letter and anything else, such as a digit, becomes "#"; this
                // method never assigns "@".
                String subString = pingyin.substring(0, 1).toUpperCase();

                if (subString.matches("[A-Z]")) { // 如果是英文字母
                    contactItem.setLetter(subString);
                } else {
                    contactItem.setLetter("#");
                }

                listTemp.add(contactItem);
            }

            Collections.sort(listTemp, new ContactComparator());

        }

        return listTemp;
    }

    /**
     * 设置数据
     */
    public void setData(ContactData contactData) {
        // Only the title letter is refreshed; the side bar index is built in initView and not
        // rebuilt here.
        this.data = contactData;

        //刷新滑动字母
        updateTopLetter();
    }

    /**
     * Returns the first row whose uppercased first letter character equals the given code, or -1
     * for no data or no match; e.g. letters [a, B, B] with 'B' return 1.
     */
    public int findLetterPosition(int letter) {

        int position = 0;
        if (data == null || data.getList().size() == 0) {
            return -1;
        } else {
            for (ContactData.ListBean bean : data.getList()) {

                if (bean.getLetter().toUpperCase().charAt(0) == letter) {
                    return position;
                }
                position += 1;
            }
            return -1;
        }
    }
}
