package com.quadania.tw.activity.common;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.utils.StringUtils;

import java.io.File;

/**
 * 视频播放："model" 为 VideoFileModel，本地文件存在时播本地，否则播网络地址
 */
public class VideoPreviewActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview);
		VideoFileModel model = getIntent().getParcelableExtra("model");
		String uri = null;
		if (model != null) {
			setTitle(TextUtils.isEmpty(model.getFileName()) ? "" : model.getFileName());
			if (!TextUtils.isEmpty(model.getUrl()) && new File(model.getUrl()).exists()) {
				uri = Uri.fromFile(new File(model.getUrl())).toString();
			} else if (!TextUtils.isEmpty(model.getHttpUrl())) {
				uri = StringUtils.getFormatUrl(model.getHttpUrl());
			} else {
				uri = model.getUrl();
			}
		}
		if (TextUtils.isEmpty(uri)) {
			Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(uri));
		videoView.start();
	}
}
