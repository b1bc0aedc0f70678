/*
 * Shows search results that mix users and units in one RecyclerView, each item a string map.
 * getItemViewType picks the layout from whether "userguid" is empty, and onBindViewHolder fills
 * the row and wires tap and long press to the listeners, passing the holder's current adapter
 * position. A keyword given to setKeyword is coloured in user names by highlight. The adapter
 * keeps the caller's list reference, so it reads whatever that list holds at bind time.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.OnItemLongClickListener;

import java.util.List;
import java.util.Map;

/**
 * A list of users and units: an item with a userguid is a user (view type 1: name with the keyword
 * highlighted, unit and mobile), any other a unit (view type 0: its ouname).
 */
public class ContactResultAdapter extends RecyclerView.Adapter<ContactResultAdapter.Holder> {
    private Context context;
    private List<Map<String, String>> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Null or empty turns highlighting off; setKeyword refreshes no rows, so a new keyword shows
     * only as rows are bound again.
     */
    private String keyword;

    public ContactResultAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Bounds-checked, unlike getItemViewType and onBindViewHolder: a position out of range, such
     * as -1 from a tap on a row being removed, gives null instead of an exception.
     */
    public Map<String, String> getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Null and empty "userguid" both count as a unit (0).
        return TextUtils.isEmpty(items.get(position).get("userguid")) ? 0 : 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.wpl_contact_user_item : R.layout.wpl_contact_ou_item;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Map<String, String> item = items.get(position);
        if (getItemViewType(position) == 1) {
            String name = item.get("displayname") == null ? "" : item.get("displayname");
            // The head shows the last two characters of the name, e.g. "Zhang San" gives "an";
            // names of two or fewer characters are shown whole, and a missing name gives an empty
            // head.
            holder.tvHead.setText(name.length() > 2 ? name.substring(name.length() - 2) : name);
            holder.tvName.setText(highlight(name));
            // Without a mobile the info line is the unit alone; with one the unit and mobile are
            // joined by two spaces.
            holder.tvInfo.setText(TextUtils.isEmpty(item.get("mobile")) ? item.get("ouname") : item.get("ouname") + "  " + item.get("mobile"));
        } else {
            holder.tvName.setText(item.get("ouname"));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // stays right after rows move.
                    clickListener.onItemClick(ContactResultAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener == null) {
                    // Returning false leaves an unhandled long press to the view's default
                    // behaviour; true consumes it.
                    return false;
                }
                longClickListener.onItemLongClick(ContactResultAdapter.this, v, holder.getAdapterPosition());
                return true;
            }
        });
    }

    private CharSequence highlight(String text) {
        // Only the first occurrence is coloured, and the match is case-sensitive; e.g. keyword
        // "an" in "Zhang San" is found at 2, so characters 2 to 4 (end exclusive) are coloured.
        int start = TextUtils.isEmpty(keyword) ? -1 : text.indexOf(keyword);
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.contact_link)), start,
                start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Unit rows use only tvName; tvHead and tvInfo are set only for user rows.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView tvHead;
        TextView tvName;
        TextView tvInfo;

        Holder(View itemView) {
            super(itemView);
            tvHead = (TextView) itemView.findViewById(R.id.tv_contact_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_contact_name);
            tvInfo = (TextView) itemView.findViewById(R.id.tv_contact_info);
        }
    }
}
