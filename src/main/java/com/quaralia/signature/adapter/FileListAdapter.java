/*
 * Shows a FileDataBean list in a RecyclerView. Each row gets a type icon from mapExtAndIcon, which
 * is looked up by the file's lowercased extension. The row whose file name equals currentFileName
 * shows btnCurrent. The current file can be set by name with setCurrentFileName, which also finds
 * its index, or set directly by index. Tapping a row's content area stores that position as
 * currentFileIndex before calling the onItemClick callback. During binding, the first row's
 * description may be rewritten with a size string from Constant, and only the last row shows
 * llLast.
 */
package com.quaralia.signature.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.signature.R;
import com.quaralia.signature.bean.FileDataBean;
import com.quaralia.signature.tools.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.MyHolder> {
    private List<FileDataBean> list;
    /**
     * listExts and listIcons are parallel arrays of 15 entries each. The constructor pairs them by
     * index, so both arrays must keep the same order and length.
     */
    String[] listExts = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    Integer[] listIcons = new Integer[]{R.mipmap.doc, R.mipmap.doc, R.mipmap.xls, R.mipmap.xls, R.mipmap.jpg, R.mipmap.jpg, R.mipmap.png
    , R.mipmap.aip, R.mipmap.aip, R.mipmap.pdf, R.mipmap.rar, R.mipmap.zip, R.mipmap.ppt, R.mipmap.ppt, R.mipmap.aip};

    Map<String, Integer> mapExtAndIcon = new HashMap<>();

    public List<FileDataBean> getList() {
        return list;
    }

    public void setList(List<FileDataBean> list) {
        this.list = list;
    }

    public FileListAdapter(List<FileDataBean> list) {
        this.list = list;
        // The loop runs over listExts.length, so listIcons must be at least as long. Otherwise the
        // constructor throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < listExts.length; i++) {
            mapExtAndIcon.put(listExts[i], listIcons[i]);
        }
    }

    private String currentFileName = "";

    public String getCurrentFileName() {
        return currentFileName;
    }

    /**
     * Linear scan over the list by file name. If several names match, the last matching index
     * wins. If none matches, currentFileIndex keeps its previous value. The list and every file
     * name must be non-null. Already-bound rows change their btnCurrent state only after the
     * caller notifies the adapter.
     */
    public void setCurrentFileName(String currentFileName) {
        this.currentFileName = currentFileName;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFileName().equals(currentFileName)) {
                currentFileIndex = i;
            }
        }
    }

    private int currentFileIndex = 0;

    public int getCurrentFileIndex() {
        return currentFileIndex;
    }

    public void setCurrentFileIndex(int currentFileIndex) {
        this.currentFileIndex = currentFileIndex;
    }

    private onItemClick onItemClickListener;

    public onItemClick getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(onItemClick onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filelist_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        // Only position 0 gets its description refreshed. When the index check passes, the text
        // before the first '|' is kept, and "| " plus Constant's formatted length of the file
        // named by getFileName is appended. For example, "A|old" becomes "A| " plus the size
        // string. Any exception leaves the description unchanged.
        if (position == 0) {
            try {
                String sourceID = list.get(position).getFileName();
                String dispID = list.get(position).getFileDesc().split("\\|")[0];
                int idx = list.get(position).getFileName().indexOf("");
                if (idx > 0) {
                    String dispDesc = dispID + "| " +
                            Constant.getInstance().byteToString(Constant.getInstance().getFileLength(sourceID));
                    list.get(position).setFileDesc(dispDesc);
                }
            } catch (Exception ignored) {}
        }
        // Visibility is set in both branches, so a recycled row never keeps the marker of the row
        // it showed before.
        if (list.get(position).getFileName().equals(currentFileName)) {
            holder.btnCurrent.setVisibility(View.VISIBLE);
        } else {
            holder.btnCurrent.setVisibility(View.GONE);
        }

        try {
            // An extension missing from the map gives a null Integer. Unboxing that null for
            // setImageResource throws NullPointerException, which sends control to the catch block
            // and its fallback-key lookup.
            String fileExt = Constant.getInstance().getFileExtensionName(list.get(position).getFileName()).replace("\\.", "").toLowerCase();
            holder.ivThumbs.setImageResource(mapExtAndIcon.get(fileExt));
        } catch (Exception e) {
            holder.ivThumbs.setImageResource(mapExtAndIcon.get(""));
        }
        holder.tvContent.setText(list.get(position).getFileName());
        holder.tvDesc.setText(list.get(position).getFileDesc());
        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // currentFileIndex is updated only when a listener is set, so taps without a
                    // callback leave the stored index alone.
                    currentFileIndex = position;
                    onItemClickListener.itemClick(position);
                }
            }
        });

        // The llLast block appears only on the final position and is hidden on every other bind,
        // which resets recycled views.
        if (position == list.size() - 1) {
            holder.llLast.setVisibility(View.VISIBLE);
        } else {
            holder.llLast.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Unlike ButtonListAdapter, there is no null guard here, so the list must be set before
        // the RecyclerView asks for a count.
        return list.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout llLast;
        LinearLayout llContent;
        TextView tvContent;
        TextView tvDesc;
        Button btnCurrent;
        ImageView ivThumbs;
        public MyHolder(View view) {
            super(view);
            llLast = view.findViewById(R.id.ll_last);
            llContent = view.findViewById(R.id.ll_content);
            tvContent = view.findViewById(R.id.tv_content);
            tvDesc = view.findViewById(R.id.tv_desc);
            btnCurrent = view.findViewById(R.id.btnCurrent);
            ivThumbs = view.findViewById(R.id.ivThumbs);
        }
    }

    public interface onItemClick {
        void itemClick(int position);
    }
}
