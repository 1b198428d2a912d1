package com.quadania.tw.adapter;

/**
 * For grid adapters whose items can be reordered by dragging.
 */
public interface DragGridBaseAdapter {
	/**
	 * reorder items according to the drag move.
	 */
	public void reorderItems(int oldPosition, int newPosition);

	/**
	 * set hide item after drag item.
	 */
	public void setHideItem(int hidePosition);
}
