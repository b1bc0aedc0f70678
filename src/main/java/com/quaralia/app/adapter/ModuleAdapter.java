/*
 * Binds a list of ModuleBean into grid items that show the name, an icon loaded by Glide, and a
 * count badge that is hidden when the count is zero or less. The adapter keeps the caller's list
 * and reads it at bind time, so the caller must notify it after changing that list. Clicks go to
 * the listener from setItemclickListener with the holder's current adapter position.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaralia.app.R;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;

import java.util.List;

/**
 * Module grid items: icon, name and the module's unread count.
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleHolder> {
    private Context context;
    private List<ModuleBean> modules;
    private OnItemClickListener listener;
    /**
     * Stays 0 until setItemWidth is called. It is read only when a view is created, so a new width
     * reaches views inflated afterwards but not views already made.
     */
    private int itemWidth;

    public ModuleAdapter(Context context, List<ModuleBean> modules) {
        this.context = context;
        this.modules = modules;
    }

    public void setItemclickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A fixed item width in px, for a grid that scrolls sideways; 0 keeps the column width.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_module_item, parent, false);
        // Inflating with the parent but without attaching gives the view layout params, so
        // getLayoutParams is not null here. A width of 200 makes every new item 200 px wide,
        // whatever width the layout declares.
        if (itemWidth > 0) {
            view.getLayoutParams().width = itemWidth;
        }
        return new ModuleHolder(view);
    }

    @Override
    public void onBindViewHolder(final ModuleHolder holder, int position) {
        ModuleBean module = modules.get(position);
        holder.tvName.setText(module.modulename);
        Glide.with(context).load(module.iconurl).into(holder.ivIcon);
        holder.tvTips.setVisibility(module.tips > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden, so a recycled holder never keeps a count
        // from its previous item.
        holder.tvTips.setText(String.valueOf(module.tips));
        // Each bind sets a new listener, which replaces the one left from the holder's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not captured from the bind, so items
                    // moved since binding still report where they are now.
                    listener.onItemClick(ModuleAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    static class ModuleHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvTips;

        ModuleHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_module_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_module_name);
            tvTips = (TextView) itemView.findViewById(R.id.tv_module_tips);
        }
    }
}
