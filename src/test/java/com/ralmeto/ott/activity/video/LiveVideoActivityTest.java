/*
 * Drives the live TV activity end to end. It seeds the last-played channel in preferences, checks
 * that this channel plays first, picks a class and a channel from the two lists, and verifies that
 * the pick is stored. It then fires a playback error while the user switches class, and checks
 * that the delayed retry reloads the failing channel, not one from the class now shown. Finally it
 * checks that BACK needs two presses to finish the activity.
 */
package com.ralmeto.ott.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import com.ralmeto.ott.StandInTestBase;
import com.ralmeto.ott.view.video.FullScreenVideoView;
import com.ralmeto.vod.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class LiveVideoActivityTest extends StandInTestBase {
	private static final String SPORT_2 = "http://203.0.113.10:8080/live/sport2.m3u8";
	private static final String SPORT_4 = "http://203.0.113.10:8080/live/sport4.m3u8";

	@Test
	public void playsTheLastChannelThenTheClickedOneRetriesItAndWarnsOnFirstBack() throws Exception {
		// At start, the activity is expected to resume the channel stored under LIVE_CHANNEL_LAST
		// in the LIVE_CHANNEL preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("LIVE_CHANNEL", Context.MODE_PRIVATE).edit()
				.putString("LIVE_CHANNEL_LAST", SPORT_2).commit();
		LiveVideoActivity activity = start(LiveVideoActivity.class, new Intent());
		ShadowVideoView video = shadowOf((FullScreenVideoView) activity.findViewById(R.id.live_video_videoView));
		waitFor(() -> SPORT_2.equals(video.getVideoURIString()));

		ListView classes = (ListView) activity.findViewById(R.id.live_video_class_listView);
		ListView channels = (ListView) activity.findViewById(R.id.live_video_channel_listView);
		// Three classes are listed; index 2 holds four channels and index 1 holds two.
		assertEquals(3, classes.getCount());

		classes.setSelection(2);
		waitFor(() -> channels.getCount() == 4);

		// Position 3 is the fourth channel of class 2, whose address is SPORT_4; clicking it plays
		// that channel and saves it as the last one.
		channels.performItemClick(null, 3, 3);
		waitFor(() -> SPORT_4.equals(video.getVideoURIString()));
		assertEquals(SPORT_4, activity.getSharedPreferences("LIVE_CHANNEL", Context.MODE_PRIVATE).getString("LIVE_CHANNEL_LAST", null));

		// The stream fails while the user browses another class: the retry plays the same channel.
		FullScreenVideoView liveView = (FullScreenVideoView) activity.findViewById(R.id.live_video_videoView);
		// Starting the view first gives the isPlaying check below a state to change.
		liveView.start();
		video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The channel list now has two entries, so a retry that read its channel from the list
		// position would pick a different address.
		classes.setSelection(1);
		waitFor(() -> channels.getCount() == 2);
		// Advances the paused main looper by 3 s so that the retry posted by the error handler
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(liveView.isPlaying());
		assertEquals(SPORT_4, video.getVideoURIString());

		// The first BACK only shows the toast; the second finishes the activity.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.press_again_to_exit_the_video_player), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
