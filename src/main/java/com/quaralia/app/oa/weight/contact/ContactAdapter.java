/*
 * Binds a contact list into rows that show a photo or generated head, the display name, the phone
 * number and an optional letter header. With an empty keyword, a header appears only on the first
 * row of each run of rows whose letters share a first character, and a divider line shows on the
 * other rows. With a keyword, headers are hidden and the first match in name and phone is coloured
 * red through HTML. setData and setKeyword only store values and call no notify method, so rows
 * change only once the adapter is refreshed. Row taps go to the registered listener with the row
 * position.
 */
package com.quaralia.app.oa.weight.contact;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.widget.calendarcontact.bean.ContactData;
import com.quaralia.core.util.view.HeadUtil;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ContactData contactData;

    private OnItemClickListener listener;

    /**
     * Empty by default, which selects the grouped, header-showing branch in onBindViewHolder.
     */
    private String keyword = "";

    public ContactAdapter(ContactData contactData) {
        this.contactData = contactData;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        listener = clickListener;
    }

    public void setData(ContactData contactData) {
        this.contactData = contactData;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Passing no parent to inflate means the root layout params in adapter_sort are not applied to
     * the row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = View.inflate(parent.getContext(), R.layout.adapter_sort, null);
        SortViewHolder faceViewHolder = new SortViewHolder(rootView);
        return faceViewHolder;
    }

    //高亮显示
    private String highlight(String text, String target) {
        // Only the first occurrence is marked. Every piece is HTML-encoded so characters such as <
        // or & in names stay literal text once Html.fromHtml parses the result; e.g. text "Anna"
        // with target "n" gives "A<font color='red'>n</font>na". With no match the whole text is
        // just encoded.
        int textIdx = text.indexOf(target);
        if (textIdx == -1) {
            return TextUtils.htmlEncode(text);
        }
        return TextUtils.htmlEncode(text.substring(0, textIdx)) + "<font color='red'>" + TextUtils.htmlEncode(target) + "</font>" + TextUtils.htmlEncode(text.substring(textIdx + target.length()));
    }

    /**
     * Both branches set the visibility of letterView and lineView because holders are reused, and
     * a header left visible from an earlier row would otherwise show on the wrong one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ContactData.ListBean bean = contactData.getList().get(position);
        SortViewHolder vHolder = (SortViewHolder) holder;

        // 标色显示
        if (!TextUtils.isEmpty(keyword)) {
            String name = highlight(bean.getDisplay_name(), keyword);
            String phoneStr = highlight(bean.getPhone(), keyword);
            // FROM_HTML_MODE_COMPACT exists only from API 24, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                vHolder.name.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_COMPACT));
                vHolder.phoneNum.setText(Html.fromHtml(phoneStr, Html.FROM_HTML_MODE_COMPACT));
            } else {
                vHolder.name.setText(Html.fromHtml(name));
                vHolder.phoneNum.setText(Html.fromHtml(phoneStr));
            }
            vHolder.letterView.setVisibility(View.GONE);
            vHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            vHolder.name.setText(bean.getDisplay_name());
            vHolder.phoneNum.setText(bean.getPhone());

            // Letters [A, A, B] give headers on rows 0 and 2 and a divider line on row 1.
            if (!isSameLetter(position)) {
                vHolder.letterView.setVisibility(View.VISIBLE);
                vHolder.letterView.setText(bean.getLetter());
                vHolder.lineView.setVisibility(View.GONE);
            } else {
                vHolder.letterView.setVisibility(View.GONE);
                vHolder.lineView.setVisibility(View.VISIBLE);
            }
        }
        // A photo hides the text head. Otherwise HeadUtil builds the head from the display
        // name.
        if (bean.getPhoto() != null) {
            vHolder.headView.setVisibility(View.GONE);
            vHolder.image.setImageBitmap(bean.getPhoto());
        } else {
            HeadUtil.loadHead(vHolder.image, vHolder.headView, bean.getDisplay_name(), "");
        }

        // A fresh listener is set on each bind and reports the position captured at bind time;
        // taps do nothing when no listener is registered.
        vHolder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Row 0 always starts a group. Other rows compare the first character of their letter with the
     * previous row's, so only that first character matters.
     */
    public boolean isSameLetter(int position) {

        if (position == 0) {
            return false;
        } else {

            int currentPosition = letterAt(position);
            int preletterPosition = letterAt(position - 1);
            if (currentPosition == preletterPosition) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the first character of the row's letter widened to an int.
     */
    public int letterAt(int position) {

        return contactData.getList().get(position).getLetter().charAt(0);
    }

    @Override
    public int getItemCount() {
        // A null data source yields zero rows, so no binding is requested until data exists.
        return contactData != null ? contactData.getList().size() : 0;
    }

    /**
     * 监听
     **/
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up each row view once by id in adapter_sort so every bind reuses the references.
     */
    class SortViewHolder extends RecyclerView.ViewHolder {

        LinearLayout parent;
        View lineView;
        TextView headView;
        ImageView image;
        TextView name;
        TextView phoneNum;
        TextView letterView;

        public SortViewHolder(View rootView) {
            super(rootView);
            parent = (LinearLayout) rootView.findViewById(R.id.llParent);
            lineView = rootView.findViewById(R.id.line_view);
            headView = (TextView) rootView.findViewById(R.id.tv_head);
            image = (ImageView) rootView.findViewById(R.id.img);
            name = (TextView) rootView.findViewById(R.id.name);
            phoneNum = (TextView) rootView.findViewById(R.id.phoneNum);
            letterView = (TextView) rootView.findViewById(R.id.tv_letter);
        }
    }

}
