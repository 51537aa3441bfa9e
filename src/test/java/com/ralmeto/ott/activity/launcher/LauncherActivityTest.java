/*
 * Tests the start-up ad screen against the test server. The first ad is a video, whose preparation
 * and completion are triggered through the shadow's listeners, and the next is a picture. The
 * tests follow the countdown tip down to "Press OK to skip", the ad views and skips the server
 * counts, and when the home screen starts.
 */
package com.ralmeto.ott.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralmeto.ott.StandInTestBase;
import com.ralmeto.ott.activity.home.HomeActivity;
import com.ralmeto.ott.view.video.FullScreenVideoView;
import com.ralmeto.standin.StandInServer;
import com.ralmeto.vod.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowVideoView;

public class LauncherActivityTest extends StandInTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts the screen and plays its first ad, the stand-in's video, as far as the countdown. */
	private LauncherActivity startVideoAd() throws InterruptedException {
		LauncherActivity activity = start(LauncherActivity.class, new Intent());
		FullScreenVideoView video = (FullScreenVideoView) activity.findViewById(R.id.video_player_ad_videoView);
		ShadowVideoView shadowVideo = shadowOf(video);
		waitFor(() -> shadowVideo.getVideoURIString() != null);
		assertEquals("http://203.0.113.10:8080/upload/ad_video.mp4", shadowVideo.getVideoURIString());

		int views = server.adViews("1");
		// Robolectric prepares no media itself, so the test calls the prepared listener. That must
		// count one view of ad 1 and start the countdown at 5s.
		shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
		waitFor(() -> server.adViews("1") == views + 1 && "5s".equals(tip(activity).getText().toString()));
		return activity;
	}

	private static TextView tip(LauncherActivity activity) {
		return (TextView) activity.findViewById(R.id.video_ad_tip_tv);
	}

	@Test
	public void adsPlayInTurnThenTheHomeScreenOpens() throws Exception {
		LauncherActivity activity = startVideoAd();
		FullScreenVideoView video = (FullScreenVideoView) activity.findViewById(R.id.video_player_ad_videoView);

		// Seeking to 5 s runs the countdown out, so the tip changes to the skip prompt.
		video.seekTo(5000);
		waitFor(() -> "Press OK to skip".equals(tip(activity).getText().toString()));

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_iv).getVisibility());
		waitFor(() -> requestsContaining(":8080/upload/ad_picture.jpg") > 0);
		// The picture stays for its ten seconds unless skipped.
		Thread.sleep(1000);
		waitFor(() -> "Press OK to skip".equals(tip(activity).getText().toString()));
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_iv).getVisibility());

		// OK on the remote skips the picture, opens the home screen and finishes this one.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void skippingWaitsForTheCountdownAndIsCounted() throws Exception {
		LauncherActivity activity = startVideoAd();
		int skips = server.adSkips("1");

		// Pressed before the countdown ends, the tip only records a skip, and no screen starts.
		tip(activity).performClick();
		waitFor(() -> server.adSkips("1") == skips + 1);
		assertNull(shadowOf(activity).getNextStartedActivity());

		((FullScreenVideoView) activity.findViewById(R.id.video_player_ad_videoView)).seekTo(5000);
		waitFor(() -> "Press OK to skip".equals(tip(activity).getText().toString()));
		tip(activity).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLastVideoAdEndingBeforeTheCountdownStillOpensTheHomeScreen() throws Exception {
		File data = folder.newFolder();
		// A data folder with a single video ad, so the video's end is the end of all ads.
		Files.write(new File(data, "ads.json").toPath(), "[{\"ad_id\": \"1\", \"ad_flv\": \"ad_video.mp4\"}]".getBytes());
		StandInServer shared = server;
		// Put in the static field that startVideoAd and the base class read. The finally restores
		// the shared server and its proxy port, because starting a server points the JVM's proxy
		// at it.
		server = new StandInServer(data).start();
		try {
			LauncherActivity activity = startVideoAd();
			// Even when the last ad ends before the countdown reaches the skip prompt, the home
			// screen opens.
			shadowOf((FullScreenVideoView) activity.findViewById(R.id.video_player_ad_videoView)).getOnCompletionListener().onCompletion(null);
			assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.stop();
			server = shared;
			System.setProperty("http.proxyPort", String.valueOf(shared.port()));
		}
	}
}
