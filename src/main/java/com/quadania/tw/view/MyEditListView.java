/*
 * ListView that measures at the full height of its content and requests a new layout each time it
 * is attached to a window.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：放在 ScrollView 或列表项中时显示全部行
 */
public class MyEditListView extends ListView {

	public MyEditListView(Context context) {
		super(context);
	}

	public MyEditListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size, kept within the 30 bits a measure spec has for size, lets the
		// list measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/** 重新挂到窗口时 ListView 记下数据已变，布好之前不接受点击；放回时未必重新布局（如 RecyclerView 的头部），这里要求布局 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestLayout();
	}
}
