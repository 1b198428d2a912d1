/*
 * Grid that lays out every row and, while drag mode is on, takes every touch itself to reorder
 * cells through a DragGridBaseAdapter. A press records the cell under the finger. Each move onto
 * another cell asks the adapter to reorder from the recorded position to the new one, hides the
 * item at the new position and refreshes. A release with no move that lands inside a visible
 * delete button passes that button to OnDragClickListener. Release or cancel then unhides the item
 * if a move happened and resets the drag state.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.quadania.tw.R;
import com.quadania.tw.adapter.DragGridBaseAdapter;

/**
 * 可拖动排序的网格（显示全部行）：编辑状态下按住一格移动即换位，轻点格子上的删除按钮交给 OnDragClickListener
 */
public class DragGridView extends GridView {

	public interface OnDragClickListener {
		void onDragClick(View view);
	}

	/**
	 * When true, every touch is intercepted from the children and handled by onTouchEvent.
	 */
	private boolean isDrag = false;
	/**
	 * Cell currently being dragged. It is INVALID_POSITION between gestures or when the press
	 * missed every cell.
	 */
	private int mDragPosition = INVALID_POSITION;
	/**
	 * Set once a reorder happens in the current gesture. It suppresses the delete tap and makes
	 * the release unhide the item.
	 */
	private boolean mMoved = false;
	private OnDragClickListener mOnDragClickListener;

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrag(boolean drag) {
		isDrag = drag;
	}

	public void setmOnDragClickListener(OnDragClickListener listener) {
		mOnDragClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A large AT_MOST height makes the grid measure all of its rows, so it never scrolls by
		// itself.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// In drag mode the children never get the gesture, so cells do not react to presses
		// themselves.
		return isDrag || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX(), y = (int) ev.getY();
		int position = pointToPosition(x, y);
		ListAdapter adapter = getAdapter();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragPosition = position;
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The item follows the finger one cell at a time. Dragging from cell 2 onto 3 and then
			// onto 4 reorders 2 to 3, then 3 to 4.
			if (mDragPosition != INVALID_POSITION && position != INVALID_POSITION && position != mDragPosition
					&& adapter instanceof DragGridBaseAdapter) {
				((DragGridBaseAdapter) adapter).reorderItems(mDragPosition, position);
				((DragGridBaseAdapter) adapter).setHideItem(position);
				((BaseAdapter) adapter).notifyDataSetChanged();
				// Tracking the new position keeps the next move relative to where the item now
				// sits.
				mDragPosition = position;
				mMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved && position != INVALID_POSITION && mOnDragClickListener != null) {
				// getChildAt takes an index among the visible children, so the adapter position is
				// offset by the first visible position.
				View child = getChildAt(position - getFirstVisiblePosition());
				View delete = child == null ? null : child.findViewById(R.id.btnDelete);
				if (delete != null && delete.getVisibility() == VISIBLE) {
					Rect rect = new Rect();
					delete.getHitRect(rect);
					// The hit rect is in the cell's coordinates, so the touch point is shifted by
					// the cell's left and top.
					if (rect.contains(x - child.getLeft(), y - child.getTop())) {
						mOnDragClickListener.onDragClick(delete);
					}
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// The hidden item is restored only when a reorder hid it.
			if (mMoved && adapter instanceof DragGridBaseAdapter) {
				((DragGridBaseAdapter) adapter).setHideItem(INVALID_POSITION);
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
			mDragPosition = INVALID_POSITION;
			mMoved = false;
			break;
		default:
			break;
		}
		// Drag mode consumes every event, so the rest of the gesture keeps arriving here.
		return true;
	}
}
