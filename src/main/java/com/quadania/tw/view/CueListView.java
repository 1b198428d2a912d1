/*
 * Reports every change in the list's height after its first layout to a listener, so the chat
 * screen can scroll to the last message when the soft keyboard opens or closes.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天列表：高度变化（软键盘弹出或收起）时通知，以便滚到最后一条
 */
public class CueListView extends ListView {

	public interface OnPositionChangeListener {
		void onChange();
	}

	private OnPositionChangeListener mOnPositionChangeListener;

	public CueListView(Context context) {
		super(context);
	}

	public CueListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CueListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		mOnPositionChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first size pass, which is skipped; changes to width alone are ignored
		// too.
		if (oldh != 0 && h != oldh && mOnPositionChangeListener != null) {
			mOnPositionChangeListener.onChange();
		}
	}
}
