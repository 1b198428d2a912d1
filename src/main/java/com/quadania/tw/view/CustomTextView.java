/*
 * TextView that, once a feature is turned on, rebuilds the text it is given into an
 * AtStringBuilder. It replaces @ markers, draws emoji and adds links through Linkify. Plain
 * setText calls go through the override and get the same treatment. Two extra entry points add a
 * red remark either in front of the text or inside it. All three use build, which applies the
 * steps in a fixed order: @ markers, then emoji, then links.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quadania.component.at.AtStringBuilder;
import com.quadania.component.at.OnAtStringMatchingListener;
import com.quadania.component.emoji.EmojiManager;

/**
 * 消息文字：@标记换成名字并着色，可显示表情，可按 setSelfLinkMask 给网址、电话等加链接
 */
public class CustomTextView extends TextView {

	private OnAtStringMatchingListener mOnAtStringMatchingListener;
	/**
	 * Zero means no links are added.
	 */
	private int mSelfLinkMask = 0;
	/**
	 * When false, emoji are not converted even if an emoji manager exists.
	 */
	private boolean mEmojiText = false;

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnAtStringMatchingListener(OnAtStringMatchingListener listener) {
		mOnAtStringMatchingListener = listener;
	}

	/** Linkify 的掩码，如 Linkify.ALL；文字设置时生效 */
	public void setSelfLinkMask(int mask) {
		mSelfLinkMask = mask;
	}

	public void setEmojiText(boolean emojiText) {
		mEmojiText = emojiText;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Empty text, or text with no feature turned on, is passed straight through, so the view
		// then acts as a plain TextView.
		if (TextUtils.isEmpty(text) || (mOnAtStringMatchingListener == null && !mEmojiText && mSelfLinkMask == 0)) {
			super.setText(text, type);
			return;
		}
		// The caller's buffer type is replaced by SPANNABLE because the built text carries spans.
		super.setText(build(text), BufferType.SPANNABLE);
	}

	/** 显示 text，前面加上红色的 headRemark（如“[有人@我]”） */
	public void setText(String text, String headRemark) {
		// Null text is shown as empty, so the head remark can still be added.
		AtStringBuilder builder = build(text == null ? "" : text);
		if (!TextUtils.isEmpty(headRemark)) {
			builder.addHeadRemark(headRemark, 0);
		}
		super.setText(builder, BufferType.SPANNABLE);
	}

	/** 显示 text，其中的 remark（如“[语音]”）标成红色 */
	public void setReadText(String text, String remark) {
		if (TextUtils.isEmpty(text)) {
			// Empty text skips building; setText(CharSequence) reaches the override, which passes
			// empty text straight through.
			setText(text);
			return;
		}
		AtStringBuilder builder = build(text);
		// The remark is searched for in the built text, not the input, and is marked only when it
		// is found there.
		int start = builder.toString().indexOf(remark);
		if (start >= 0) {
			builder.addReadRemark(builder.toString(), remark, 0);
		}
		super.setText(builder, BufferType.SPANNABLE);
	}

	private AtStringBuilder build(CharSequence text) {
		AtStringBuilder builder = new AtStringBuilder(text);
		if (mOnAtStringMatchingListener != null) {
			builder.addAtString(mOnAtStringMatchingListener);
		}
		if (mEmojiText && EmojiManager.getInstance() != null) {
			EmojiManager.getInstance().addEmojiText((SpannableStringBuilder) builder, (int) getTextSize());
		}
		if (mSelfLinkMask != 0) {
			Linkify.addLinks(builder, mSelfLinkMask);
		}
		return builder;
	}
}
