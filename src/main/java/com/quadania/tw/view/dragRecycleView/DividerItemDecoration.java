/*
 * Item decoration that reserves a strip after each item and paints a solid rectangle into it. The
 * strip is below each row for VERTICAL_LIST and to the right of each item otherwise. The offset
 * step and the drawing step must agree on which items get a strip; both go through hasDivider.
 */
package com.quadania.tw.view.dragRecycleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 的分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	/** 竖排列表，行与行之间画横线 */
	public static final int VERTICAL_LIST = 0;

	private final int mOrientation;
	private final int mDividerHeight;
	private final boolean mSkipFirst;
	private final Paint mPaint = new Paint();

	/**
	 * @param orientation   VERTICAL_LIST 画横线，否则画竖线
	 * @param dividerHeight 线宽（像素）
	 * @param skipFirst     第一项（列表头）下不画线
	 */
	public DividerItemDecoration(Context context, int orientation, int dividerHeight, int color, boolean skipFirst) {
		mOrientation = orientation;
		mDividerHeight = dividerHeight;
		mSkipFirst = skipFirst;
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
	}

	private boolean hasDivider(View child, RecyclerView parent) {
		// Only adapter position 0 is exempt, and only when skipFirst is set. Every other item
		// always gets a divider, including the last one.
		return !(mSkipFirst && parent.getChildAdapterPosition(child) == 0);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// The space reserved here has the same thickness that onDraw paints. If the two disagree,
		// the line would overlap the item or leave a gap.
		if (!hasDivider(view, parent)) {
			outRect.set(0, 0, 0, 0);
		} else if (mOrientation == VERTICAL_LIST) {
			outRect.set(0, 0, 0, mDividerHeight);
		} else {
			outRect.set(0, 0, mDividerHeight, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (!hasDivider(child, parent)) {
				continue;
			}
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == VERTICAL_LIST) {
				// The line starts just past the child's bottom margin. For example, a child bottom
				// of 200, a margin of 4 and a height of 2 fill rows 204 to 206 across the parent's
				// padded width.
				int top = child.getBottom() + lp.bottomMargin;
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
						top + mDividerHeight, mPaint);
			} else {
				// In this orientation the line spans the parent's padded height, starting right
				// after the child's right margin.
				int left = child.getRight() + lp.rightMargin;
				c.drawRect(left, parent.getPaddingTop(), left + mDividerHeight,
						parent.getHeight() - parent.getPaddingBottom(), mPaint);
			}
		}
	}
}
