package com.quadania.tw.activity.common;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.SharedHelper;

/**
 * 字体大小：0 小、1 标准、2 大、3 特大，保存后由 MyApplication.getResources 换算 fontScale
 */
public class TextSizeSetActivity extends BaseActionBarActivity {
	private static final int MAX_SCALE = 3;

	private TextView mPreview;
	private float mBaseSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_size_set);
		setTitle(R.string.activity_mine_settings_relTextSize);
		mPreview = (TextView) findViewById(R.id.tv_preview);
		mBaseSize = 16;
		SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar);
		seekBar.setMax(MAX_SCALE);
		int scale = Math.max(0, Math.min(MAX_SCALE, SharedHelper.getMustTextSize(mContext)));
		seekBar.setProgress(scale);
		showPreview(scale);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				SharedHelper.setMustTextSize(mContext, progress);
				showPreview(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	private void showPreview(int scale) {
		float fontScale = scale == 1 ? 1F : 0.9F + scale * 0.1F;
		mPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBaseSize * fontScale);
	}
}
