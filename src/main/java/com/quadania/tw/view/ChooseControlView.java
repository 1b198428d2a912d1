/*
 * A full-size vertical layout with a translucent dark background and its content pushed to the
 * bottom: one white row per string, then a cancel button. A click on a row reports that row's
 * index. The cancel button and any click on the background itself report cancel. Rows consume
 * their own clicks, so those clicks never reach the background handler.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.tw.R;

/**
 * 底部操作菜单：每项一个图标加文字，下面一个取消；点菜单以外的地方也算取消
 */
public class ChooseControlView extends LinearLayout {

	public interface OnChooseControlListener {
		void onCancle();

		/** choose 为所点项的序号 */
		void onChoose(int choose);
	}

	private OnChooseControlListener mListener;

	public ChooseControlView(Context context, int[] imgs, String[] strings) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);
		// An alpha of 0x66 darkens what lies behind the menu without hiding it.
		setBackgroundColor(0x66000000);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancle();
				}
			}
		});
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < strings.length; i++) {
			final int index = i;
			TextView item = new TextView(context);
			item.setText(strings[i]);
			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.WHITE);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(pad, pad, pad, pad);
			item.setCompoundDrawablePadding(pad);
			// imgs may be null or shorter than strings; rows beyond its end get text only.
			if (imgs != null && i < imgs.length) {
				item.setCompoundDrawablesWithIntrinsicBounds(imgs[i], 0, 0, 0);
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onChoose(index);
					}
				}
			});
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The one-pixel gap lets the dark background show through as a separator line between
			// rows.
			lp.bottomMargin = 1;
			addView(item, lp);
		}
		Button cancel = new Button(context);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancle();
				}
			}
		});
		addView(cancel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnChooseControlListener(OnChooseControlListener listener) {
		mListener = listener;
	}
}
