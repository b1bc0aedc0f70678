/*
 * Shows two lists in one RecyclerView: first every message type, then every recent chat, with
 * positions past the types mapped into chats. All rows share one layout; the two kinds read
 * different keys for name and content and the same keys for time, unread count, no-disturb and pin
 * state. Taps and long presses report the holder's current adapter position, which callers turn
 * back into an item with getItem.
 */
package com.quaralia.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.view.HeadUtil;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.OnItemLongClickListener;

import java.util.List;
import java.util.Map;

/**
 * Rows of the messages tab: the message types (name, latest title, send time, unread count), then
 * the IM channel's recent chats. Pinned rows are shaded; a no-disturb row shows its mark and its
 * unread count in grey.
 */
public class MessageTypeAdapter extends RecyclerView.Adapter<MessageTypeAdapter.Holder> {

    private final List<Map<String, Object>> types;
    private final List<Map<String, Object>> chats;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public MessageTypeAdapter(List<Map<String, Object>> types, List<Map<String, Object>> chats) {
        this.types = types;
        this.chats = chats;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * The type at position, or past the types the chat at position - types.size().
     */
    public Map<String, Object> getItem(int position) {
        // No bounds check: a position at or past getItemCount throws. E.g. with 4 types, position
        // 5 is chats.get(1).
        return position < types.size() ? types.get(position) : chats.get(position - types.size());
    }

    @Override
    public int getItemCount() {
        return types.size() + chats.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wpl_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Map<String, Object> item = getItem(position);
        // The same split as getItem decides which keys this row reads.
        boolean isType = position < types.size();
        String name = text(item, isType ? "typename" : "name");
        holder.tvName.setText(name);
        holder.tvContent.setText(text(item, isType ? "title" : "content"));
        holder.tvTime.setText(text(item, "sendtime"));
        // a chat's photo comes from the session's photo map, filled by the model's requestEdit
        HeadUtil.loadHead(holder.ivHead, holder.tvHead, name,
                isType ? "" : UserSession.getInstance().getUserPhotoMap().get(text(item, "chatid")));
        // The badge hides at 0 or less, shows the number from 1 to 99, and shows "99+" above that.
        int tips = NumberUtil.parseInt(item.get("tips"));
        // A row counts as no-disturb only when isenable parses to 0; such a row shows the mark and
        // a grey badge instead of red.
        boolean quiet = NumberUtil.parseInt(item.get("isenable"), 1) == 0;
        holder.tvTips.setVisibility(tips > 0 ? View.VISIBLE : View.GONE);
        holder.tvTips.setText(tips > 99 ? "99+" : String.valueOf(tips));
        holder.tvTips.setBackgroundResource(quiet ? R.color.text_gray : R.color.red_warning);
        holder.ivQuiet.setVisibility(quiet ? View.VISIBLE : View.GONE);
        // Pin shade (istop 1) and badge state are set on every bind, so a recycled row never keeps
        // the previous row's look.
        holder.itemView.setBackgroundResource(NumberUtil.parseInt(item.get("istop")) == 1 ? R.color.tabmsg_top_bg : R.color.white);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(MessageTypeAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(MessageTypeAdapter.this, v, holder.getAdapterPosition());
                }
                // Returns true even with no listener, so a long press is always consumed and never
                // handed on as a tap.
                return true;
            }
        });
    }

    private static String text(Map<String, Object> item, String key) {
        // Null values and missing keys both give ""; any other value is shown through toString.
        return item.get(key) == null ? "" : item.get(key).toString();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvHead;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        ImageView ivQuiet;
        TextView tvTips;

        Holder(View view) {
            super(view);
            ivHead = (ImageView) view.findViewById(R.id.iv_head);
            tvHead = (TextView) view.findViewById(R.id.tv_head);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            ivQuiet = (ImageView) view.findViewById(R.id.iv_nodisturb);
            tvTips = (TextView) view.findViewById(R.id.tv_tips);
        }
    }
}
