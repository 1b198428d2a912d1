/*
 * Audio player for the "url" extra. prepareAsync readies a MediaPlayer; onPrepared sets the seek
 * bar range to the duration and starts playback; a runnable then polls the position every 500 ms
 * while playing. The play button and the seek bar act only after preparation. onPause pauses
 * playback, and onDestroy stops polling and releases the player.
 */
package com.quadania.tw.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;

/**
 * 录音播放：播放 "url" 指向的 m4a 音频（本地文件或网络地址），可暂停、拖动进度
 */
public class M4aPlayActivity extends BaseActionBarActivity implements View.OnClickListener {
	private MediaPlayer mPlayer;
	private ImageView mPlayBtn;
	private SeekBar mSeekBar;
	private TextView mTime;
	/**
	 * Set only in onPrepared. seekTo, the play and pause toggle, and the position reads all check
	 * it first.
	 */
	private boolean mPrepared;
	private final Handler mHandler = new Handler();

	/**
	 * Posts itself again only while the player is playing. Pausing or completion ends the loop,
	 * and start() posts it again.
	 */
	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
				mSeekBar.setProgress(mPlayer.getCurrentPosition());
				mTime.setText(format(mPlayer.getCurrentPosition()) + "/" + format(mPlayer.getDuration()));
				mHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m4a_play);
		setTitle(R.string.audio_play);
		mPlayBtn = (ImageView) findViewById(R.id.iv_play);
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mTime = (TextView) findViewById(R.id.tv_time);
		mPlayBtn.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && mPrepared) {
					mPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		String url = getIntent().getStringExtra("url");
		// A missing url closes the screen before any player exists; mPlayer then stays null, which
		// onPause and onDestroy check.
		if (url == null) {
			finish();
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mContext, Uri.parse(url));
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPrepared = true;
					mSeekBar.setMax(mp.getDuration());
					start();
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Resets the icon and the bar. A later tap calls start(), which plays again
					// from the beginning after completion.
					mPlayBtn.setImageResource(R.drawable.ic_play);
					mSeekBar.setProgress(0);
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Toast.makeText(mContext, R.string.audio_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void start() {
		mPlayer.start();
		mPlayBtn.setImageResource(R.drawable.ic_pause);
		mHandler.post(mProgress);
	}

	private static String format(int ms) {
		int s = ms / 1000;
		// Milliseconds to mm:ss: 125400 ms is 125 s, shown as 02:05. Minutes are not wrapped into
		// hours.
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	@Override
	public void onClick(View v) {
		if (!mPrepared) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mPlayBtn.setImageResource(R.drawable.ic_play);
		} else {
			start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPlayBtn.setImageResource(R.drawable.ic_play);
		}
	}

	@Override
	protected void onDestroy() {
		// Callbacks are removed before release, so the polling runnable cannot reach a released
		// player.
		mHandler.removeCallbacks(mProgress);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
