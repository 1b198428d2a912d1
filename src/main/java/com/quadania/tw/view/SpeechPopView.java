/*
 * Shows a centered, non-focusable recording popup with a microphone image and a hint line. Callers
 * feed volume levels through setSpeechVolume and switch the hint with setFingerHint as the finger
 * moves. The mShowAnim flag links the two: once the finger is reported outside, volume updates
 * show a fixed image instead of level frames. dismiss hides the window and restores the initial
 * hint, image and flag for the next recording.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.quadania.tw.R;

public class SpeechPopView {
	private final Context mContext;
	private PopupWindow mPopWindow;
	private int mWidth;
	private int mHeight;
	private View mView;
	private ImageView mSpeechImg;
	private TextView mSpeechText;
	/**
	 * True while volume frames are shown; cleared by setFingerHint(false) and restored by
	 * setFingerHint(true) or dismiss.
	 */
	private boolean mShowAnim = true;
	private SendMorePopView.OnSendMoreItemClickListener onSendMoreItemClickListener;
	/**
	 * Frames are indexed by volume level, so valid levels are 0 to 6.
	 */
	private final int[] mSpeechPopImages = new int[] { R.drawable.record_animate_01, R.drawable.record_animate_02,
			R.drawable.record_animate_03, R.drawable.record_animate_04, R.drawable.record_animate_05,
			R.drawable.record_animate_06, R.drawable.record_animate_07 };

	private void initView(int width, int height) {
		mWidth = width;
		mHeight = height;
		mView = View.inflate(mContext, R.layout.view_pop_speech, null);
		mSpeechImg = (ImageView) mView.findViewById(R.id.mic_image);
		mSpeechText = (TextView) mView.findViewById(R.id.recording_hint);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		mView.setLayoutParams(lp);

		mPopWindow = new PopupWindow(mView, mWidth, mHeight, false);
		mPopWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tw_null));
	}

	public SpeechPopView(Context context) {
		mContext = context;
		// Both sizes are WRAP_CONTENT, so the popup takes the size of the inflated layout.
		initView(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public SpeechPopView(Context context, int width, int height) {
		mContext = context;
		initView(width, height);
	}

	public void setSpeechVolume(int level) {
		// Out-of-range levels such as 7 or -1 are ignored and the current image stays; level 3
		// shows record_animate_04.
		if (level >= 0 && level <= mSpeechPopImages.length - 1) {
			if (mShowAnim) {
				mSpeechImg.setImageResource(mSpeechPopImages[level]);
			} else {
				mSpeechImg.setImageResource(R.drawable.record_call_back);
			}
		}
	}

	/**
	 * With in true, the move-up hint shows in light gray with no background; with false, the
	 * release hint shows on red and the static image appears at once, without waiting for the next
	 * volume update.
	 */
	public void setFingerHint(boolean in) {
		if (in) {
			mSpeechText.setTextColor(mContext.getResources().getColor(R.color.tw_light_gray));
			mSpeechText.setText(R.string.move_up_to_cancel);
			mSpeechText.setBackgroundResource(R.drawable.tw_null);
		} else {
			mSpeechText.setText(R.string.release_to_cancel);
			mSpeechText.setBackgroundResource(R.drawable.tw_red_99);
			mSpeechImg.setImageResource(R.drawable.record_call_back);
		}

		mShowAnim = in;
	}

	public void setHeight(int height) {
		this.mPopWindow.setHeight(height);
	}

	public int getHeight() {
		return this.mPopWindow.getHeight();
	}

	public void setBackgroundDrawable(Drawable background) {
		mPopWindow.setBackgroundDrawable(background);
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mPopWindow.setOnDismissListener(listener);
	}

	public boolean isShowing() {
		return mPopWindow.isShowing();
	}

	public void dismiss() {
		mPopWindow.dismiss();
		// Resets to white text, not the light gray used by setFingerHint(true), along with the
		// first frame and animation on, so the next show starts from the same state.
		mSpeechText.setTextColor(Color.WHITE);
		mSpeechText.setText(R.string.move_up_to_cancel);
		mSpeechText.setBackgroundResource(R.drawable.tw_null);
		mSpeechImg.setImageResource(mSpeechPopImages[0]);
		mShowAnim = true;
	}

	public SendMorePopView.OnSendMoreItemClickListener getOnSendMoreItemClickListener() {
		return onSendMoreItemClickListener;
	}

	public void setOnSendMoreItemClickListener(SendMorePopView.OnSendMoreItemClickListener onSendMoreItemClickListener) {
		this.onSendMoreItemClickListener = onSendMoreItemClickListener;
	}

	public void showAtLocation(View parent) {
		mPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
