/*
 * Callbacks telling a view holder when dragging selects or releases it.
 */
package com.quadania.tw.view.dragRecycleView.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
