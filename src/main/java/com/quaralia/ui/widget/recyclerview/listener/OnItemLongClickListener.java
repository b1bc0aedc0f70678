/*
 * Reports a long press on a list item with its adapter, view and position.
 */
package com.quaralia.ui.widget.recyclerview.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(RecyclerView.Adapter adapter, View view, int position);
}
