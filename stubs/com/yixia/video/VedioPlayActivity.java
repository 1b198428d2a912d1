/*
 * Stand-in for the yixia video recorder module's player screen (not in the tree): plays the
 * Intent's video URI, or else the newest .mp4 in the video cache folder, in the layout
 * activity_video_play; the back icon closes it.
 */
package com.yixia.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.yixia.camera.AudioFileUtil;
import com.yixia.camera.R;

import java.io.File;

public class VedioPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Uri uri = getIntent().getData();
        if (uri == null) {
            File newest = newestVideo(AudioFileUtil.getVideoCachePath());
            if (newest != null) {
                uri = Uri.fromFile(newest);
            }
        }
        if (uri == null) {
            finish();
            return;
        }
        VideoView videoView = (VideoView) findViewById(R.id.vv_play);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    private static File newestVideo(String folder) {
        File[] files = folder == null ? null : new File(folder).listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".mp4") && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        return newest;
    }
}
