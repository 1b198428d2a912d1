/*
 * Drives the audio recording screen under Robolectric with a shadowed AudioRecord, then plays its
 * saved file back in the player screen. The test starts recording, lets time pass, finishes, and
 * reads the name and file path from the screen's result intent. It checks that the file carries an
 * MP4 header, registers that file with ShadowMediaPlayer, and follows the player's time label,
 * play icon and seek bar to the end of playback. An AppDriver is created and an account signed in
 * before each test, and the driver is stopped after it.
 */
package com.quadania.tw.activity.square.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.ShadowWholeFrameAudioRecord;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.common.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;

/** Records from the audio screen, as the CRM follow-up screen opens it, and plays the M4A back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWholeFrameAudioRecord.class)
public class AudioM4aTest {
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
		SignedIn.as("13800011021");
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void recordingIsSavedAsM4aAndPlaysBack() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AudioM4aActivity.class).putExtra("title", "录音1");
		AudioM4aActivity screen = Robolectric.buildActivity(AudioM4aActivity.class, open).setup().get();
		AppDriver.click(screen, R.id.btn_go);
		// Thread.sleep passes real wall-clock time, which the looper idle below does not, so the
		// recording spans some real time before btn_finish is clicked.
		Thread.sleep(1500);
		AppDriver.idle(500);
		AppDriver.click(screen, R.id.btn_finish);
		// The screen finishing is the signal that the result intent has been set, so the result is
		// read only after this wait.
		AppDriver.until("the recording saved", screen::isFinishing);
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("录音1", result.getStringExtra("name"));
		File m4a = new File(result.getStringExtra("uri"));
		// An MP4/M4A file begins with a 4-byte box size followed by the 4-byte box type "ftyp", so
		// bytes 4 to 7 are compared; requiring a read of exactly 8 bytes fails a file shorter than
		// that header.
		byte[] head = new byte[8];
		try (FileInputStream in = new FileInputStream(m4a)) {
			assertEquals(8, in.read(head));
		}
		assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));

		Uri url = Uri.fromFile(m4a);
		// ShadowMediaPlayer needs MediaInfo for this exact data source; 2000 ms duration and 0
		// preparation delay are why the time label should end in 00:02.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), url),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		Intent play = new Intent(screen, M4aPlayActivity.class).putExtra("url", url.toString());
		M4aPlayActivity player = Robolectric.buildActivity(M4aPlayActivity.class, play).setup().get();
		AppDriver.idle(1500);
		assertTrue(((TextView) player.findViewById(R.id.tv_time)).getText().toString(), 
				((TextView) player.findViewById(R.id.tv_time)).getText().toString().endsWith("00:02"));

		// played to the end, the seek bar goes back to the start and stays there
		ImageView button = (ImageView) player.findViewById(R.id.iv_play);
		// The play icon, created again from ic_play, marks the end of playback; the idle after it
		// lets any late progress update run before the seek bar is checked.
		AppDriver.until("the playback's end", () -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_play);
		AppDriver.idle(1000);
		assertEquals(0, ((SeekBar) player.findViewById(R.id.seek_bar)).getProgress());
	}
}
