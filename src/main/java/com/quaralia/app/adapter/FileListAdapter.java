/*
 * Lists files for the file manager and keeps a selection over them. The selected list survives
 * leaving select mode and is cleared or filled only by taps in select mode and by setAllSelected.
 * setSelectMode and setAllSelected rebind every row so check marks follow; a single tap rebinds
 * just its row. The handler is used only from sendChange, and only while select mode is on.
 */
package com.quaralia.app.adapter;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.widget.recyclerview.listener.OnItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.OnItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of files: name, size and time. In select mode a tap checks or unchecks a row instead of
 * going to the click listener, and every change of the selected count is sent to the handler as
 * a message whose arg1 is the difference.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder> {

    private final List<File> files;
    private final Handler handler;
    /**
     * Files are matched with File.equals, which compares paths. getSelectedFiles hands out this
     * same list, so a caller changing it changes the adapter's selection.
     */
    private final List<File> selected = new ArrayList<>();
    private boolean selectMode;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * @param handler gets the selected-count changes; may be null where select mode is not used
     */
    public FileListAdapter(List<File> files, Handler handler) {
        this.files = files;
        this.handler = handler;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Rebinds all rows so the check marks appear or hide; the selection itself is kept.
        notifyDataSetChanged();
    }

    public List<File> getSelectedFiles() {
        return selected;
    }

    /**
     * True when the list has files and every one is selected.
     */
    public boolean isAllSelected() {
        // Compares counts only; the tap toggle and setAllSelected keep selected a subset of files
        // without duplicates, so equal counts mean every file is selected.
        return !files.isEmpty() && selected.size() == files.size();
    }

    public void setAllSelected(boolean allSelected) {
        // Delta example: with 3 of 10 selected, setAllSelected(true) sends +7; from 10 selected,
        // setAllSelected(false) sends -10.
        int before = selected.size();
        selected.clear();
        if (allSelected) {
            selected.addAll(files);
        }
        sendChange(selected.size() - before);
        notifyDataSetChanged();
    }

    private void sendChange(int delta) {
        // Outside select mode, or when the count is unchanged, nothing is sent, so a null handler
        // is only reached if select mode is switched on.
        if (selectMode && delta != 0) {
            // The message carries what 0, arg1 the delta and arg2 0, delivered to the handler's
            // thread.
            handler.obtainMessage(0, delta, 0).sendToTarget();
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wpl_file_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final File file = files.get(position);
        holder.tvName.setText(file.getName());
        holder.tvInfo.setText(FileUtil.formatSize(file.length()) + "  "
                + DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
        holder.ivCheck.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The mark is read from selected at every bind, so notifyItemChanged after a toggle is
        // enough to redraw it.
        holder.ivCheck.setImageResource(selected.contains(file) ? R.mipmap.img_checked_btn : R.mipmap.img_unchecked_btn);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // remove returns true when the file was selected, so checked is the new state:
                    // a selected file is removed, an unselected one added.
                    boolean checked = !selected.remove(file);
                    if (checked) {
                        selected.add(file);
                    }
                    sendChange(checked ? 1 : -1);
                    notifyItemChanged(holder.getAdapterPosition());
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(FileListAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In select mode long presses return false and never reach the listener.
                if (selectMode || itemLongClickListener == null) {
                    return false;
                }
                itemLongClickListener.onItemLongClick(FileListAdapter.this, v, holder.getAdapterPosition());
                return true;
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivCheck;
        final TextView tvName;
        final TextView tvInfo;

        Holder(View itemView) {
            super(itemView);
            ivCheck = (ImageView) itemView.findViewById(R.id.iv_check);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvInfo = (TextView) itemView.findViewById(R.id.tv_info);
        }
    }
}
