/*
 * Contract for an adapter that reorders or removes items on drag and swipe.
 */
package com.quadania.tw.view.dragRecycleView.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
