/*
 * Shows a video's preview frame with a VideoCtrLayout overlay, and downloads the video on tap when
 * VideoHelper reports it is not valid locally. setVideoUri triggers updateView, which picks the
 * overlay state and whether the view reacts to clicks. A tap or downLoadVideo hands the URI and
 * mProgressEventKey to VideoHelper.postDownLoadVideo. While the view is attached, progress events
 * with the same key arrive through EventBus and are forwarded to the overlay on the UI thread.
 * When a finish callback with a matching tag arrives, the state is re-checked and the
 * OnDownLoadListener is told.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadania.component.widget.progressimage.VideoCtrLayout;
import com.quadania.tw.R;
import com.quadania.tw.helper.VideoHelper;
import com.quadania.tw.model.message.MessageFileDownLoadProgressEvent;

import de.greenrobot.event.EventBus;

/**
 * 视频预览view
 */
public class VideoPreView extends FrameLayout implements View.OnClickListener {
    /**
     * Callback for callers who need to know when a download started here has finished and the view
     * has refreshed its state.
     */
    public interface OnDownLoadListener {
        public void onFinish();
    }

    private View mContentView;
    private ImageView mVideoFrame;
    private VideoCtrLayout mVideoCtrLayout;
    private String mVideoUri;
    private String mPreviewImageUri;
    /**
     * Ties this view to one download: progress events and finish callbacks are ignored unless
     * their id or tag equals this key, so set it before a download starts.
     */
    private String mProgressEventKey;
    private int baseProgress;
    private OnDownLoadListener onDownLoadListener;

    public VideoPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VideoPreView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mContentView = inflate(getContext(), R.layout.layout_video_preview, this);
        mVideoFrame = (ImageView) mContentView.findViewById(R.id.video_frame);
        mVideoCtrLayout = (VideoCtrLayout) mContentView.findViewById(R.id.master_layout);
        // With the overlay not clickable, taps fall through to this FrameLayout, whose own
        // listener starts the download.
        mVideoCtrLayout.setClickable(false);
        setOnClickListener(this);

    }

    public void setProgressEventKey(String progressEventKey) {
        this.mProgressEventKey = progressEventKey;
    }

    public String getVideoUri() {
        return mVideoUri;
    }

    public void resetPregress() {
        mVideoCtrLayout.reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registration is paired with attach and detach so the bus stops delivering progress to,
        // and holding, a view that is off screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    public void setVideoUri(String videoUri) {
        // Empty or unchanged URIs are ignored, so passing the same URI again does not re-run the
        // validity check.
        if (!TextUtils.isEmpty(videoUri) && !videoUri.equals(mVideoUri)) {
            this.mVideoUri = videoUri;
            updateView();
        }
    }

    public String getPreviewImageUri() {
        return mPreviewImageUri;
    }

    public void setPreviewImageUri(String previewImageUri) {
        if (!TextUtils.isEmpty(previewImageUri) && !previewImageUri.equals(mPreviewImageUri)) {
            this.mPreviewImageUri = previewImageUri;
        }
    }

    public ImageView getVideoFrame() {
        return mVideoFrame;
    }

    public VideoCtrLayout getMasterLayout() {
        return mVideoCtrLayout;
    }

    /**
     * EventBus calls this on a background thread for every progress event. Only events whose
     * messageId equals the key pass, and View.post moves the update onto the UI thread, where the
     * overlay can be touched.
     */
    public void onEventBackgroundThread(MessageFileDownLoadProgressEvent event) {
        if (event != null) {
            if (mProgressEventKey != null && mProgressEventKey.equals(event.messageId)) {
                final int progress = event.progress;
                post(new Runnable() {
                    @Override
                    public void run() {
                        postProgress(progress);
                    }
                });
            }
        }
    }

    public void postProgress(int progress) {
        mVideoCtrLayout.postProgress(progress);
    }

    private void updateView() {
        boolean exist = VideoHelper.checkVideoValid(mVideoUri);
        // A valid local video makes the view unclickable, so taps no longer start a download;
        // otherwise it stays clickable.
        setClickable(!exist);
        if (exist) {
            mVideoCtrLayout.setActionState(2);
        } else {
            mVideoCtrLayout.setActionState(0);
        }
    }

    @Override
    public void onClick(View v) {
        VideoHelper.postDownLoadVideo(getContext(), mVideoUri, mProgressEventKey, new VideoHelper.OnVideoDownLoadListener() {
            @Override
            public void onFinish(String tag, String videoPath) {
                // Callbacks for other downloads are skipped; TextUtils.equals also treats a null
                // key and a null tag as a match.
                if (TextUtils.equals(mProgressEventKey, tag)) {
                    updateView();
                    if (onDownLoadListener != null) {
                        onDownLoadListener.onFinish();
                    }
                }
            }
        });
    }

    /**
     * Starts the same download as a tap, for callers that trigger it without user input.
     */
    public void downLoadVideo() {
        VideoHelper.postDownLoadVideo(getContext(), mVideoUri, mProgressEventKey, new VideoHelper.OnVideoDownLoadListener() {
            @Override
            public void onFinish(String tag, String videoPath) {
                if (TextUtils.equals(mProgressEventKey, tag)) {
                    updateView();
                    if (onDownLoadListener != null) {
                        onDownLoadListener.onFinish();
                    }
                }
            }
        });
    }

    public OnDownLoadListener getOnDownLoadListener() {
        return onDownLoadListener;
    }

    public void setOnDownLoadListener(OnDownLoadListener onDownLoadListener) {
        this.onDownLoadListener = onDownLoadListener;
    }
}
