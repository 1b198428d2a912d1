/*
 * Displays upload progress for the image of the message whose id is in mProgressEventKey, on top
 * of ProgressImageView. The view subscribes to EventBus on attach and unsubscribes on detach, so
 * only attached views receive MessageProgressEvents. Matching events arrive off the UI thread and
 * are thinned by initBaseProgress to threshold crossings. They are then posted to the UI thread,
 * where postProgress applies them only if they do not lower the shown value. resetPregress
 * realigns the value and threshold with what SocketHelper has recorded.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quadania.component.widget.progressimage.ProgressImageView;
import com.quadania.tw.model.message.MessageProgressEvent;
import com.quadania.tw.socket.SocketHelper;

import de.greenrobot.event.EventBus;

public class ShadowProgressImageView extends ProgressImageView {

    private String   mProgressEventKey;
    private int      baseProgress;

    public ShadowProgressImageView(Context context) {
        super(context);
    }

    public ShadowProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowProgressImageView(Context context, AttributeSet attrs, int defStyle) {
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
     * Direct set with no threshold or backward check, unlike the event path.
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
        mProgressEventKey = null;
    }

    /**
     * Reads the progress SocketHelper already recorded for the key, zeroes baseProgress and reruns
     * initBaseProgress so the threshold sits just above that value; for 72, the base becomes 80.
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
        // Stops events from reaching a detached view; the next attach registers it again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    public void onEventBackgroundThread(MessageProgressEvent event) {
        // A null event, or a key that differs, including a null key, leaves the view untouched.
        if (event != null && event.messageId.equals(this.mProgressEventKey)) {

            int progress = event.progress;
            // Called off the UI thread; both this method and resetPregress are synchronized, so
            // they share one consistent baseProgress.
            boolean result = initBaseProgress(progress);
            if (result) {
                // post hands the update to the UI thread, because this handler runs on a
                // background thread.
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
     * Returns true only when progress reaches the current threshold, then moves baseProgress to
     * the next multiple of 10, or to 100 from 80 on, and past 100 once 100 itself is reached.
     * Example: base 50, progress 57 gives true and base 60; a base above 100 rejects everything.
     */
    private synchronized boolean initBaseProgress(int progress) {
        boolean result = false;
        if (progress < 10 && progress >= baseProgress) {
            result = true;
            baseProgress = 10;
        } else if (progress < 20 && progress >= baseProgress) {
            result = true;
            baseProgress = 20;
        } else if (progress < 30 && progress >= baseProgress) {
            result = true;
            baseProgress = 30;
        } else if (progress < 40 && progress >= baseProgress) {
            result = true;
            baseProgress = 40;
        } else if (progress < 50 && progress >= baseProgress) {
            result = true;
            baseProgress = 50;
        } else if (progress < 60 && progress >= baseProgress) {
            result = true;
            baseProgress = 60;
        } else if (progress < 70 && progress >= baseProgress) {
            result = true;
            baseProgress = 70;
        } else if (progress < 80 && progress >= baseProgress) {
            result = true;
            baseProgress = 80;
        } else if (progress < 100 && progress >= baseProgress) {
            result = true;
            baseProgress = 100;
        } else if (progress >= baseProgress) {
            result = true;
            baseProgress = 101;
        }
        return result;

    }

    /**
     * Keeps the displayed progress from decreasing: a late, lower event is dropped, though the bar
     * is still made visible first.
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

    /**
     * Hidden until the next refreshProgress or postProgress, both of which make it visible again.
     */
    public void hideProgress() {
        setProgressVisible(false);
        invalidate();
    }
}
