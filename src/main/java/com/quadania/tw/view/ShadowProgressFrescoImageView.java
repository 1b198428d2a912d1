/*
 * Shows upload progress for the one chat image whose message id is in mProgressEventKey. While the
 * view is attached, EventBus delivers progress events on a background thread. Events whose
 * messageId matches pass through initBaseProgress, which lets through about one update per ten
 * percent. Values that pass are posted to the UI thread, where postProgress refuses to move the
 * bar backwards. resetPregress seeds the bar from the progress SocketHelper already holds for the
 * key.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quadania.tw.model.message.MessageProgressEvent;
import com.quadania.tw.socket.SocketHelper;

import de.greenrobot.event.EventBus;

public class ShadowProgressFrescoImageView extends ProgressFrescoImageView {

	private String mProgressEventKey;
	private int baseProgress;
	public ShadowProgressFrescoImageView(Context context) {
		super(context);
	}

	public ShadowProgressFrescoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadowProgressFrescoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public TextPaint createPaint() {
		return null;
	}

	@Override
	public Paint createShadowPint() {
		return null;
	}
	
	/**
	 * Sets the value directly, bypassing both the threshold and the no-going-back check used on
	 * the event path.
	 */
	public void refreshProgress(int progress) {
		if (!isProgressVisible()) {
			setProgressVisible(true);
		}
		setProgress(progress);
		invalidate();		
	}
	
	public String getProgressEventKey() {
		return mProgressEventKey;
	}

	public void setProgressEventKey(String eventKey) {
		this.mProgressEventKey = eventKey;
	}

	public void resetProgressEventKey() {
		// With no key, equals in the event handler never matches, so every event is ignored.
		mProgressEventKey = null;
	}

	/**
	 * Synchronized with initBaseProgress because the background event handler updates baseProgress
	 * at the same time. Example: stored progress 35 resets the base to 0, then initBaseProgress
	 * moves it to 40, so the next event shown is the first at 40 or more.
	 */
	public synchronized void resetPregress() {
		
		int progress = 0;
		// A null or empty key skips the lookup and starts the bar at 0.
		if (TextUtils.isEmpty(mProgressEventKey)) {
			progress = 0;
		} else {
			progress = SocketHelper.getChatImageUploadProgress(mProgressEventKey);
		}
		this.baseProgress = 0;
		setProgress(progress);
		initBaseProgress(progress);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The isRegistered checks keep repeated attach or detach calls from registering twice or
		// unregistering a view that is not registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	/**
	 * Runs on an EventBus background thread, so it does not touch the view directly; post moves
	 * the drawing onto the UI thread.
	 */
	public void onEventBackgroundThread(MessageProgressEvent event) {
		if (event != null && event.messageId.equals(this.mProgressEventKey)) {

			int progress = event.progress;
			// Deciding here, off the UI thread, means skipped values never queue a runnable.
			boolean result = initBaseProgress(progress);
			if (result) {
				post(new Runnable() {
					@Override
					public void run() {
						postProgress(progress);
					}
				});
			}
		}

	}
	
	/**
	 * Steps threshold: returns true and raises baseProgress to the next multiple of 10 once
	 * progress reaches it. 0–79 step by tens; 80–99 jump to 100, and 100 itself passes once.
	 * Example: base 30, progress 35 gives true and base 40; a later 38 gives false.
	 */
	private synchronized boolean initBaseProgress(int progress) {
		boolean result = false;
		if (progress < 10 && progress >= baseProgress) {
			result = true;
			baseProgress = 10;
		}
		else if (progress < 20 && progress >= baseProgress) {
			result = true;
			baseProgress = 20;
		}
		else if (progress < 30 && progress >= baseProgress) {
			result = true;
			baseProgress = 30;
		}
		else if (progress < 40 && progress >= baseProgress) {
			result = true;
			baseProgress = 40;
		}
		else if (progress < 50 && progress >= baseProgress) {
			result = true;
			baseProgress = 50;
		}
		else if (progress < 60 && progress >= baseProgress) {
			result = true;
			baseProgress = 60;
		}
		else if (progress < 70 && progress >= baseProgress) {
			result = true;
			baseProgress = 70;
		}
		else if (progress < 80 && progress >= baseProgress) {
			result = true;
			baseProgress = 80;
		}
		else if (progress < 100 && progress >= baseProgress) {
			result = true;
			baseProgress = 100;
		}
		else if (progress >= baseProgress) {
			result = true;
			baseProgress = 101;
		}
		return result;
		
	}
	/**
	 * An equal value still redraws; a lower one, such as a late event, is dropped, though the bar
	 * is made visible first.
	 */
	public void postProgress(int progress) {
		if (!isProgressVisible()) {
			setProgressVisible(true);
		}

		if (getProgress() > progress) {
			return;
		}

		setProgress(progress);
		invalidate();
	}

	public void hideProgress() {
		setProgressVisible(false);
		invalidate();
	}
}
