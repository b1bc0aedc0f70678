/*
 * Binds a list of ButtonDataBean entries to RecyclerView rows, each inflated from adapter_button
 * and holding one Button labelled with the entry's text. Clicking a row's button reports its
 * position through the onItemClick callback set with setOnItemClickListener; if no callback is
 * set, the click does nothing.
 */
package com.quaralia.signature.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaralia.signature.R;
import com.quaralia.signature.bean.ButtonDataBean;

import java.util.List;

public class ButtonListAdapter extends RecyclerView.Adapter<ButtonListAdapter.MyHolder> {
    private List<ButtonDataBean> list;

    private onItemClick onItemClickListener;

    public ButtonListAdapter.onItemClick getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ButtonListAdapter.onItemClick onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ButtonListAdapter(List<ButtonDataBean> list) {
        this.list = list;
    }

    @Override
    public ButtonListAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_button,parent,false);
        return new ButtonListAdapter.MyHolder(view);
    }

    @Override
    public void onBindViewHolder(ButtonListAdapter.MyHolder holder, final int position) {
        // The margins are written into the button's existing layout params. Every bind sets the
        // left margin to 10, but the right margin is set only when binding the last position; for
        // example, with 3 items only position 2 gets rightMargin 10.
        ViewGroup.MarginLayoutParams llParams = (ViewGroup.MarginLayoutParams) holder.btnNext.getLayoutParams();
        llParams.leftMargin = 10;
        if (position == list.size() - 1) {
            llParams.rightMargin = 10;
        }
        holder.btnNext.setText(list.get(position).getText());
        // The click handler captures the position passed to this bind. The listener field is read
        // only when the click happens, so a listener set after binding still receives clicks.
        holder.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.itemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before data arrives.
        // onBindViewHolder still reads the list directly.
        return list != null ? list.size() : 0;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        Button btnNext;
        public MyHolder(View view) {
            super(view);
            btnNext = (Button) view.findViewById(R.id.btnDoNext);
        }
    }

    public interface onItemClick {
        void itemClick(int position);
    }
}
