/*
 * Tests the video player's ad-then-film flow. The activity first plays a video ad with a countdown
 * and then the film. The film resumes from a position that VideoTimeUtil saved for its address,
 * and new positions are saved while it plays. On completion the saved time is cleared and playback
 * moves on to the next entry of allVideos, again behind an ad. Two further tests cover a failed ad
 * request, which plays the film at once, and a start with no address, which only shows a toast.
 * Prepared and completion callbacks are fired by hand because the shadow video view plays no
 * media.
 */
package com.ralmeto.ott.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.ralmeto.ott.StandInTestBase;
import com.ralmeto.ott.util.VideoTimeUtil;
import com.ralmeto.ott.view.video.FullScreenVideoView;
import com.ralmeto.vod.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayerActivityTest extends StandInTestBase {
	private static final String EPISODE_1 = "http://203.0.113.1:8080/upload/series104_01.mp4";
	private static final String EPISODE_2 = "http://203.0.113.1:8080/upload/series104_02.mp4";

	/**
	 * Builds the intent for the first of two episodes; allVideos is a list of maps keyed by url,
	 * and currentVideo 0 indexes into it.
	 */
	private static Intent episodeOne() {
		ArrayList<HashMap<String, String>> all = new ArrayList<HashMap<String, String>>();
		for (String url : new String[] { EPISODE_1, EPISODE_2 }) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("url", url);
			all.add(item);
		}
		return new Intent().putExtra("vod_url", EPISODE_1).putExtra("allVideos", all).putExtra("currentVideo", 0);
	}

	private static FullScreenVideoView filmView(VideoPlayerActivity activity) {
		return (FullScreenVideoView) activity.findViewById(R.id.video_player_videoView);
	}

	private static ShadowVideoView film(VideoPlayerActivity activity) {
		return shadowOf(filmView(activity));
	}

	/** Waits for the stand-in's 10 s video ad, plays it to its end, and waits for the film it gives way to. */
	private static void playAdThen(VideoPlayerActivity activity, String filmUrl) throws InterruptedException {
		FullScreenVideoView adView = (FullScreenVideoView) activity.findViewById(R.id.video_player_ad_videoView);
		ShadowVideoView ad = shadowOf(adView);
		waitFor(() -> activity.findViewById(R.id.video_player_ad_videoView_rl).getVisibility() == View.VISIBLE);
		assertEquals("http://203.0.113.10:8080/upload/ad_video.mp4", ad.getVideoURIString());
		// With the duration set to 10000 ms at position 0, the countdown reads (10000 - 0) / 1000
		// = 10s.
		ad.setDuration(10000);
		adView.seekTo(0); // the shadow keeps its position across addresses; a new video starts at 0
		// Firing onPrepared by hand starts the ad, since the shadow never prepares media itself.
		ad.getOnPreparedListener().onPrepared(new MediaPlayer());
		TextView tip = (TextView) activity.findViewById(R.id.video_ad_tip_tv);
		waitFor(() -> "10s".equals(tip.getText().toString()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_player_ad_videoView_rl).getVisibility());

		// Seeking to the full duration ends the ad; the film address is then set and the ad panel
		// is hidden.
		adView.seekTo(10000);
		waitFor(() -> filmUrl.equals(film(activity).getVideoURIString()));
		assertEquals(View.GONE, activity.findViewById(R.id.video_player_ad_videoView_rl).getVisibility());
	}

	@Test
	public void adThenFilmFromItsSavedPositionThenTheNextEpisode() throws Exception {
		// A saved time of 12000 ms for EPISODE_1 must become the film's starting position after
		// the ad.
		VideoTimeUtil.saveVideoTime(RuntimeEnvironment.getApplication(), EPISODE_1, 12000);
		VideoPlayerActivity activity = start(VideoPlayerActivity.class, episodeOne());
		playAdThen(activity, EPISODE_1);

		film(activity).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertTrue(filmView(activity).isPlaying());
		assertEquals(12000, filmView(activity).getCurrentPosition());
		assertEquals(View.GONE, activity.findViewById(R.id.video_player_progressBar).getVisibility());

		// The new position must be stored while the film plays, within the polling wait.
		filmView(activity).seekTo(30000);
		waitFor(() -> VideoTimeUtil.getVideoTime(activity, EPISODE_1) == 30000);

		// Completion removes the saved time, so getVideoTime gives -1, and advances to index 1,
		// EPISODE_2, behind a new ad.
		film(activity).getOnCompletionListener().onCompletion(null);
		assertEquals(-1, VideoTimeUtil.getVideoTime(activity, EPISODE_1));
		playAdThen(activity, EPISODE_2);
	}

	@Test
	public void failedAdRequestPlaysTheFilmAtOnce() throws Exception {
		// With the ad request failing, the film address is set directly, and the spinner stays
		// visible until onPrepared.
		VideoPlayerActivity activity = startUnreachable(VideoPlayerActivity.class, episodeOne(),
				a -> EPISODE_1.equals(film(a).getVideoURIString()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_player_progressBar).getVisibility());

		film(activity).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertTrue(filmView(activity).isPlaying());
	}

	@Test
	public void noAddressGivesTheToast() {
		VideoPlayerActivity activity = start(VideoPlayerActivity.class, new Intent());
		// Without vod_url the activity shows a toast and never sets a video address.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please edit VideoBuffer Activity"));
		assertEquals(null, film(activity).getVideoURIString());
	}
}
