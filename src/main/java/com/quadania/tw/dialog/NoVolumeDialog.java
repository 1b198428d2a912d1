/*
 * Shows the popup_novolume layout in a non-focusable PopupWindow centred over a given view, fading
 * it in and, three seconds later, out before closing it. The constructor builds the window once at
 * wrap-content size. showPopupWindow places it, starts a 300 ms fade-in on lin and posts
 * endAnimation after 3000 ms. The fade-out's listener dismisses the window when the animation
 * ends.
 */
package com.quadania.tw.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quadania.tw.R;

public class NoVolumeDialog {
	Context context;
	PopupWindow dialog;
	View mView;
	LinearLayout lin;
	
	int mWidth;
	int mHeight;

	public NoVolumeDialog(Context context) {
		this.context = context;
		initView(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	private void initView(int width, int height) {
		mWidth = width;
		mHeight = height;

		mView = View.inflate(context, R.layout.popup_novolume, null);
		lin = (LinearLayout) mView.findViewById(R.id.lin);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		mView.setLayoutParams(lp);

		// The final false makes the window non-focusable, so it does not take input focus from the
		// screen behind it.
		dialog = new PopupWindow(mView, mWidth, mHeight, false);
		dialog.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tw_null));
	}

	public void showPopupWindow(View focusView) {
		dialog.showAtLocation(focusView, Gravity.CENTER, 0, 0);
		startAnimation();
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				endAnimation();
			}
		}, 3000);
	}

	private void startAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(300);
		// Fill-after keeps lin at full opacity once the fade-in ends instead of snapping back.
		alphaAnimation.setFillAfter(true);
		lin.startAnimation(alphaAnimation);
	}

	private void endAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The isShowing check skips dismissing a window that was already closed before the
				// fade-out finished.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		lin.startAnimation(alphaAnimation);

	}

}
