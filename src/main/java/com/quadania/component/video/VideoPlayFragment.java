/*
 * Shows a looping video preview with two buttons and reports which one was pressed. A caller sets
 * the URL with setUrl before the fragment resumes; onResume then loads and starts it, onPause
 * pauses it and onDestroy stops playback, so the VideoView found in onCreateView must exist for
 * all three. The two buttons carry Boolean tags, and a click hands that tag to the registered
 * OnVideoSureListener, if any.
 */
package com.quadania.component.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.VideoView;

import com.quadania.component.R;

public class VideoPlayFragment extends Fragment implements View.OnClickListener {

    private VideoView videoView;
    private String url;
    private Button btn_false;
    private Button btn_true;
    private OnVideoSureListener onVideoSureListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_play, container, false);
        loadViews(view);
        return view;
    }

    private void loadViews(View view) {
        btn_false = (Button) view.findViewById(R.id.btn_false);
        btn_true = (Button) view.findViewById(R.id.btn_true);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        // Once the media is prepared the player is set to loop and started, so the clip restarts
        // by itself until it is paused or stopped.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
        btn_false.setOnClickListener(this);
        btn_true.setOnClickListener(this);
        // onClick reads these tags, so each button's answer comes from its tag rather than its id.
        btn_false.setTag(false);
        btn_true.setTag(true);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected void play() {
        // Only file URLs are loaded, and any other scheme leaves the view idle. Because onResume
        // calls this each time, returning to the fragment sets the URI again.
        if (URLUtil.isFileUrl(url)){
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    protected void pause() {
        // stop play your video
        if (videoView.isPlaying()){
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        play();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    // destroy your video view
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    public OnVideoSureListener getOnVideoSureListener() {
        return onVideoSureListener;
    }

    public void setOnVideoSureListener(OnVideoSureListener onVideoSureListener) {
        this.onVideoSureListener = onVideoSureListener;
    }

    @Override
    public void onClick(View view) {
        // The cast relies on the Boolean tag set in loadViews; without a listener the click is
        // ignored.
        boolean isSure = (boolean) view.getTag();
        if (onVideoSureListener != null) {
            onVideoSureListener.onResult(isSure);
        }
    }

    public interface OnVideoSureListener{
        void onResult(boolean isSure);
    }
}
