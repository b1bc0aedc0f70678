/*
 * Lists TemplateDataBean values in an AdapterView. Each row sits inside a SwipeMenuLayout that
 * holds a delete button. setSelectedPosition marks one row with a distinct text colour. Tapping a
 * row or its delete button first closes that row's swipe menu instantly, then calls OnItemClick or
 * DeleteItem on the DeleteItemListener with the row position. Exceptions on the delete path are
 * shown in a toast.
 */
package com.quaralia.signature.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.signature.R;
import com.quaralia.signature.bean.TemplateDataBean;
import com.quaralia.signature.swipemenu.SwipeMenuLayout;
import com.quaralia.ui.widget.toast.ToastUtils2;

import java.util.List;

public class TemplateAdapter extends BaseAdapter {
    Context context;
    private List<TemplateDataBean> list;
    LayoutInflater inflater;
    /**
     * -1 means no row is selected, because positions start at 0. setSelectedPosition does not
     * redraw anything, so the caller must notify the adapter afterwards.
     */
    private int selectedPosition = -1;

    public TemplateAdapter(Context context, List<TemplateDataBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public List<TemplateDataBean> getList() {
        return list;
    }

    public void setList(List<TemplateDataBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows. getItem and getView still read the list directly.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvValue =  convertView.findViewById(R.id.tvValue);
            viewHolder.btnDel =  convertView.findViewById(R.id.btnDelete);
            viewHolder.swipeMenuLayout =  convertView.findViewById(R.id.swip);
            viewHolder.linearLayout = convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The text colour is written in both branches, so a recycled row does not keep the
        // selected colour of the row it showed before.
        if (selectedPosition == position) {
            viewHolder.tvValue.setTextColor(Color.parseColor(""));
        }
        else {
            viewHolder.tvValue.setTextColor(Color.parseColor(""));
        }

        viewHolder.tvValue.setText(list.get(position).getValue());

        // The click handlers are anonymous classes, so they need a final local. viewHolder is
        // assigned in two branches, so it cannot be captured directly.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalViewHolder.swipeMenuLayout.quickClose();
                // Unlike the delete handler, this path has no try/catch, so the listener must be
                // set before the first row tap.
                listener.OnItemClick(position);
            }
        });
        viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The catch covers failures both in closing the menu and in DeleteItem, including
                // a listener that was never set, and shows the exception text in a toast.
                try {
                    finalViewHolder.swipeMenuLayout.quickClose();
                    listener.DeleteItem(position);
                } catch (Exception e) {
                    ToastUtils2.show(context, "" + e.toString());
                }
            }
        });

        return convertView;
    }

    /**
     * One holder is created per inflated row view and kept in its tag for reuse.
     */
    public class ViewHolder {
        TextView tvValue;
        Button btnDel;
        SwipeMenuLayout swipeMenuLayout;
        LinearLayout linearLayout;
    }

    public interface DeleteItemListener {
        void DeleteItem(int position);
        void OnItemClick(int position);
    }

    private DeleteItemListener listener;

    public void setListener(DeleteItemListener listener) {
        this.listener = listener;
    }

    public DeleteItemListener getListener() {
        return listener;
    }
}
