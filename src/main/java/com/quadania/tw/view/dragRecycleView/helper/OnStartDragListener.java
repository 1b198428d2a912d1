/*
 * Callback asking for a drag to start on a given RecyclerView row.
 */
package com.quadania.tw.view.dragRecycleView.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
