/*
 * Horizontal scroller with no scroll bar whose single child is a horizontal LinearLayout.
 * initDatas fills that row with one view per adapter item.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的一排头像：initDatas 时按适配器生成全部子视图
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private final LinearLayout mContainer;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// HorizontalScrollView takes a single child, so every item view goes into this container.
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void initDatas(Adapter adapter) {
		// Old views are removed first, so each call shows only the current adapter's items.
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// No convert view is passed, so each item gets a fresh view on every call.
			mContainer.addView(adapter.getView(i, null, mContainer));
		}
	}
}
