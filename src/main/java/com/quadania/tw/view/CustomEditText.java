/*
 * Edit box that inserts text at the cursor after turning @ markers and emoji into spans, and
 * watches its own vertical position on screen. insertText builds an AtStringBuilder from the text
 * and lets the at-string listener and the emoji manager decorate it. It then splices the result in
 * and moves the cursor past it. onLayout compares the view's screen Y with the value from the
 * previous layout and reports a move up or down to OnPositionChangesListener.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quadania.component.at.AtStringBuilder;
import com.quadania.component.at.OnAtStringMatchingListener;
import com.quadania.component.emoji.EmojiManager;

/**
 * 发送框：插入的 @标记保留原文、显示成名字，表情显示成图；输入框在屏幕上被顶起/落下时通知
 */
public class CustomEditText extends EditText {

	/** 输入框位置变化（软键盘弹出时上移，收起时下移） */
	public interface OnPositionChangesListener {
		void onUpChange();

		void onDownChange();
	}

	private OnAtStringMatchingListener mOnAtStringMatchingListener;
	private OnPositionChangesListener mOnPositionChangesListener;
	/**
	 * Reused buffer for getLocationOnScreen, holding x then y.
	 */
	private final int[] mLocation = new int[2];
	/**
	 * Screen Y from the last layout. It is -1 until the first layout, so that first layout reports
	 * nothing.
	 */
	private int mLastY = -1;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnAtStringMatchingListener(OnAtStringMatchingListener listener) {
		mOnAtStringMatchingListener = listener;
	}

	public void setOnPositionChangeListener(OnPositionChangesListener listener) {
		mOnPositionChangesListener = listener;
	}

	/** 在光标处插入文字（@标记、草稿） */
	public void insertText(CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		AtStringBuilder builder = new AtStringBuilder(text);
		// @ markers are turned into spans, sized to the current text size, only when a matching
		// listener is set.
		if (mOnAtStringMatchingListener != null) {
			builder.setSelfSpace(true);
			builder.addAtSpannable(mOnAtStringMatchingListener, (int) getTextSize(), 0);
		}
		if (EmojiManager.getInstance() != null) {
			EmojiManager.getInstance().addEmojiText(builder, (int) getTextSize());
		}
		Editable editable = getEditableText();
		// getSelectionStart is -1 when there is no selection, so it is clamped to 0 and the text
		// goes to the start.
		int start = Math.max(getSelectionStart(), 0);
		editable.insert(start, builder);
		// The cursor lands right after the inserted text, capped at the new length. Inserting 5
		// characters at 3 in a 10-character text puts it at 8.
		setSelection(Math.min(start + builder.length(), editable.length()));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		getLocationOnScreen(mLocation);
		// Nothing is reported on the first layout or when Y is unchanged. A smaller Y means the
		// box moved up, as when a soft keyboard pushes it.
		if (mLastY >= 0 && mOnPositionChangesListener != null && mLocation[1] != mLastY) {
			if (mLocation[1] < mLastY) {
				mOnPositionChangesListener.onUpChange();
			} else {
				mOnPositionChangesListener.onDownChange();
			}
		}
		mLastY = mLocation[1];
	}
}
