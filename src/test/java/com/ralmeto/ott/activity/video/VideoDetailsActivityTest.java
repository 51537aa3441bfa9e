/*
 * Checks the video details screen against server replies for three cases. Id 101 is a series, with
 * its text fields, HD badge, skewed poster and episode grid. Id 16 is an SWF film, with an SD
 * badge, that opens the Flash player. The third case is a server that cannot be reached. Each
 * start goes through startDetails, which waits for the play button to show. A click on an episode,
 * from the grid or from the paged chooser, must start the video player with the episode's address,
 * its zero-based index and the whole list.
 */
package com.ralmeto.ott.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.ott.StandInTestBase;
import com.ralmeto.vod.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideoDetailsActivityTest extends StandInTestBase {

	/**
	 * Supplies the three extras the activity reads: id, picture and price. The picture name is
	 * built from the id, so id 101 gives p101.png.
	 */
	private VideoDetailsActivity startDetails(String id) throws InterruptedException {
		VideoDetailsActivity activity = start(VideoDetailsActivity.class,
				new Intent().putExtra("vod_id", id).putExtra("vod_pic", "p" + id + ".png").putExtra("vod_price", "0"));
		// The play button turns visible only once the details reply has been applied, so later
		// reads see the fields filled in.
		waitFor(() -> activity.findViewById(R.id.video_details_play_button).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static String text(VideoDetailsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id that the sharpness drawable was created from, so it can be compared
	 * with R.drawable constants.
	 */
	private static int badge(VideoDetailsActivity activity) {
		ImageView badge = (ImageView) activity.findViewById(R.id.video_details_sharpness_imageView);
		return shadowOf(badge.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void seriesShowsItsFieldsAndOpensThePlayerOnTheChosenEpisode() throws Exception {
		VideoDetailsActivity activity = startDetails("101");
		assertEquals("Palace Secrets", text(activity, R.id.video_details_name_textView));
		assertEquals("Director:Yu Zheng", text(activity, R.id.video_details_director_textView));
		assertEquals("Countries:Mainland", text(activity, R.id.video_details_playTimes_textView));
		assertEquals("Type:Series", text(activity, R.id.video_details_update_textView));
		assertEquals("2024", text(activity, R.id.video_details_year_textView));
		assertEquals("Palace Secrets, a romance series from Mainland.", text(activity, R.id.video_details_introduce_textView));
		assertEquals(R.drawable.video_details_hd, badge(activity));
		// The spinner is hidden once the reply is handled.
		assertEquals(View.GONE, activity.findViewById(R.id.video_detail_progressBar).getVisibility());

		ImageView poster = (ImageView) activity.findViewById(R.id.video_details_poster_imageView);
		// The poster arrives asynchronously; waiting for a 260 px wide bitmap skips any drawable
		// that was set earlier.
		waitFor(() -> poster.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() == 260);
		Bitmap skewed = ((BitmapDrawable) poster.getDrawable()).getBitmap();
		assertEquals(366, skewed.getHeight());
		// The top byte of the ARGB pixel is alpha: it is 0 near the top-right corner and opaque at
		// the centre, so the corner area was left transparent.
		assertEquals(0, skewed.getPixel(255, 5) >>> 24);
		assertEquals(0xff, skewed.getPixel(130, 183) >>> 24);

		GridView episodes = (GridView) activity.findViewById(R.id.video_details_recommend);
		// The recommend grid holds all 23 episodes.
		assertEquals(23, episodes.getCount());
		// Position 4 is the fifth episode: its file ends in _05 and currentVideo carries 4, so
		// player indexes are zero-based while file numbers are one-based.
		episodes.performItemClick(null, 4, 4);
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://203.0.113.1:8080/upload/series101_05.mp4", player.getStringExtra("vod_url"));
		assertEquals(4, player.getIntExtra("currentVideo", -1));
		// The list of all episodes is passed along so that the player can move between them.
		assertEquals(23, ((ArrayList<?>) player.getSerializableExtra("allVideos")).size());

		// The choose button shows the key panel. Splitting 23 episodes into tens gives three range
		// tabs, 1-10, 11-20 and the short 21-23, with one pager page per tab.
		activity.findViewById(R.id.video_details_choose_button).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.details_key_tv).getVisibility());
		Gallery tabs = (Gallery) activity.findViewById(R.id.details_key_gallery);
		List<Object> labels = new ArrayList<Object>();
		for (int i = 0; i < tabs.getCount(); i++) {
			labels.add(tabs.getItemAtPosition(i));
		}
		assertEquals("[1-10, 11-20, 21-23]", labels.toString());
		ViewPager pages = (ViewPager) activity.findViewById(R.id.details_key_pager);
		assertEquals(3, pages.getAdapter().getCount());

		// ViewPager also keeps neighbouring pages laid out, so the 11-20 page is found by its
		// first label, 11 Sets, not by child index.
		pages.setCurrentItem(1);
		TextView set13 = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pages.getChildAt(i);
			if ("11 Sets".equals(((TextView) page.getChildAt(0)).getText().toString())) {
				// Child 2 of that page is the third button, which is episode 13.
				set13 = (TextView) page.getChildAt(2);
			}
		}
		assertEquals("13 Sets", set13.getText().toString());
		set13.performClick();
		player = shadowOf(activity).getNextStartedActivity();
		// Episode 13 maps to file _13 and index 12, the same shift by one as in the grid.
		assertEquals("http://203.0.113.1:8080/upload/series101_13.mp4", player.getStringExtra("vod_url"));
		assertEquals(12, player.getIntExtra("currentVideo", -1));
	}

	@Test
	public void swfFilmShowsSdAndOpensTheFlashPlayer() throws Exception {
		VideoDetailsActivity activity = startDetails("16");
		assertEquals(R.drawable.video_details_sd, badge(activity));
		// A single film has no episode chooser.
		assertEquals(View.GONE, activity.findViewById(R.id.video_details_choose_button).getVisibility());

		activity.findViewById(R.id.video_details_play_button).performClick();
		Intent flash = shadowOf(activity).getNextStartedActivity();
		assertEquals(FlashPlayerActivity.class.getName(), flash.getComponent().getClassName());
		// With an address ending in .swf, the play button starts the Flash player instead of the
		// video player.
		assertTrue(flash.getStringExtra("vod_url").endsWith("/upload/film16.swf"));
	}

	@Test
	public void failedRequestEndsTheSpinnerWithAMessage() throws Exception {
		// Starts the activity with the server not answering and waits until the spinner is gone.
		VideoDetailsActivity activity = startUnreachable(VideoDetailsActivity.class,
				new Intent().putExtra("vod_id", "1").putExtra("vod_pic", "p1.png").putExtra("vod_price", "0"),
				a -> a.findViewById(R.id.video_detail_progressBar).getVisibility() == View.GONE);
		assertEquals(activity.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
		// The play button stays hidden because no details arrived.
		assertEquals(View.GONE, activity.findViewById(R.id.video_details_play_button).getVisibility());
	}
}
