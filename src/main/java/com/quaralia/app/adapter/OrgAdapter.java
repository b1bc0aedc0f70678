/*
 * Shows a row of unit names, each read from a map under "ouname". The final entry gets the plain
 * text colour and no arrow, and earlier entries get the link colour and an arrow after them.
 * setItems only swaps the list, so the caller must notify the adapter afterwards. Clicks report
 * the holder's current adapter position, which getItem turns back into that entry.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;

import java.util.List;
import java.util.Map;

/**
 * The path of the units opened, in a row: each unit's ouname, the last one (the unit shown)
 * highlighted.
 */
public class OrgAdapter extends RecyclerView.Adapter<OrgAdapter.Holder> {
    private Context context;
    private List<Map<String, String>> items;
    private OnItemClickListener listener;

    public OrgAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemclickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Answers null instead of throwing for a position outside the list, such as -1 from a holder
     * that has no adapter position.
     */
    public Map<String, String> getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<Map<String, String>> getItems() {
        return items;
    }

    public void setItems(List<Map<String, String>> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.wpl_org_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // With three items, only position 2 is last; in a list of one, its only item is last.
        boolean last = position == items.size() - 1;
        holder.tvName.setText(items.get(position).get("ouname"));
        holder.tvName.setTextColor(context.getResources().getColor(last ? R.color.contact_text : R.color.contact_link));
        // The arrow points on to the next unit, so the final entry has none.
        holder.tvArrow.setVisibility(last ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(OrgAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvArrow;

        Holder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_org_name);
            tvArrow = (TextView) itemView.findViewById(R.id.tv_org_arrow);
        }
    }
}
