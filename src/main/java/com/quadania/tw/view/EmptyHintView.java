/*
 * Centered vertical layout holding one image and one text view, both hidden at first. setData
 * shows exactly one of them, filled from a resource id. The code-only constructor can also make
 * the view fill its parent before setting the content.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表为空时的提示：类型 0 显示一张图片，类型 1 显示一行文字
 */
public class EmptyHintView extends LinearLayout {

	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_TEXT = 1;

	private ImageView mImage;
	private TextView mText;


	public EmptyHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * @param fillParent 是否占满父视图
	 */
	public EmptyHintView(Context context, int type, int resId, boolean fillParent) {
		super(context);
		init();
		// Without fillParent no layout params are set here, so the parent's defaults apply when
		// the view is added.
		if (fillParent) {
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setData(type, resId);
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mImage = new ImageView(getContext());
		mText = new TextView(getContext());
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mText.setTextColor(Color.GRAY);
		mText.setGravity(Gravity.CENTER);
		addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Both start hidden, so nothing shows until setData picks one.
		mImage.setVisibility(View.GONE);
		mText.setVisibility(View.GONE);
	}

	/**
	 * @param type  TYPE_IMAGE：resId 为图片；TYPE_TEXT：resId 为文字
	 */
	public void setData(int type, int resId) {
		// Any type other than TYPE_IMAGE is treated as text, so resId must then be a string
		// resource.
		if (type == TYPE_IMAGE) {
			mImage.setImageResource(resId);
			mImage.setVisibility(View.VISIBLE);
			mText.setVisibility(View.GONE);
		} else {
			mText.setText(resId);
			mText.setVisibility(View.VISIBLE);
			mImage.setVisibility(View.GONE);
		}
	}
}
