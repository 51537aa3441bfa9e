/*
 * Covers the video list screen for movies and teleplays. It tests the first page of twelve, paging
 * to the rest on selection, language filters, the MENU filter popup, the search button and
 * recovery after a failed request. Request URLs are checked through requestsContaining, so the
 * order and values of the query parameters are part of what is tested. startMovies waits for the
 * first page before any step, because each action works on the loaded grid.
 */
package com.ralmeto.ott.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmeto.ott.StandInTestBase;
import com.ralmeto.vod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VideosActivityTest extends StandInTestBase {

	private VideosActivity startMovies() throws InterruptedException {
		VideosActivity activity = start(VideosActivity.class, new Intent().putExtra("videoType", VideoType.MOVIE_TYPE));
		waitFor(() -> grid(activity).getCount() == 12);
		return activity;
	}

	private static GridView grid(VideosActivity activity) {
		return (GridView) activity.findViewById(R.id.videos_gridView);
	}

	private static String text(VideosActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static List<String> names(VideosActivity activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid(activity).getCount(); i++) {
			names.add(((Map<String, String>) grid(activity).getItemAtPosition(i)).get("vod_name"));
		}
		return names;
	}

	@Test
	public void pagesFilterAndSearch() throws Exception {
		VideosActivity activity = startMovies();
		// The total reads 17 while only the first page of 12 is shown.
		assertEquals("17", text(activity, R.id.videos_number_textView));
		assertEquals(View.GONE, activity.findViewById(R.id.videos_progressBar).getVisibility());

		// Selecting item 6 of the twelve loads the next page, and exactly one request with this
		// query must be sent.
		grid(activity).getOnItemSelectedListener().onItemSelected(grid(activity), null, 6, 6);
		waitFor(() -> grid(activity).getCount() == 17);
		assertEquals(1, requestsContaining("type=3&id=12&vod_language=All&area=0&defination=0&style=0&year=0&sort=0&classification=1&s_code="));

		// The English filter replaces the grid with its five matches and sets the filter title.
		activity.findViewById(R.id.videos_english_filster_textView).performClick();
		waitFor(() -> grid(activity).getCount() == 5);
		assertEquals("English", text(activity, R.id.videos_filter_title_textView));
		assertEquals("[Night Train, Steel Horizon, Laugh Factory, Mars Colony, Funny Bones 2]", names(activity).toString());

		activity.findViewById(R.id.videos_search_textView).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoSearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen receives the same videoType, so it searches the same catalogue.
		assertEquals(VideoType.MOVIE_TYPE, search.getIntExtra("videoType", 0));
	}

	/** Opens the filter popup with MENU and picks an entry of one of its lists. */
	private static void choose(VideosActivity activity, int listId, int position) throws InterruptedException {
		// MENU opens the popup. The latest popup is fetched from the application shadow and the
		// list entry is clicked directly. The reload counts as done once the spinner hides.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(listId)).performItemClick(null, position, position);
		waitFor(() -> activity.findViewById(R.id.videos_progressBar).getVisibility() == View.GONE);
	}

	/** Area sends its index, style its value from video_filter_style_value, year its label. */
	@Test
	public void filterPopupChoicesGoIntoTheRequest() throws Exception {
		VideosActivity activity = startMovies();
		// Choices accumulate: the third request still carries area=4 and the style from the
		// earlier picks, and the result narrows to one film.
		choose(activity, R.id.listView2, 4);
		choose(activity, R.id.listView4, 5);
		choose(activity, R.id.listView5, 2);
		assertEquals(1, requestsContaining("type=3&classification=1&area=4&defination=0&style=scifi&year=2023&sort=0&id=0&vod_language=All&s_code="));
		assertEquals("[Mars Colony]", names(activity).toString());
		assertEquals("1", text(activity, R.id.videos_number_textView));
	}

	@Test
	public void aLanguageAfterAFilterPagesWithoutThatFilter() throws Exception {
		VideosActivity activity = startMovies();
		choose(activity, R.id.listView2, 4);
		// Area 4 alone gives four movies.
		assertEquals(4, grid(activity).getCount());

		// All languages resets to the first twelve. Paging must then reach the full 17, so the
		// earlier area filter is left out of the page request.
		activity.findViewById(R.id.videos_all_filster_textView).performClick();
		waitFor(() -> grid(activity).getCount() == 12);
		grid(activity).getOnItemSelectedListener().onItemSelected(grid(activity), null, 6, 6);
		waitFor(() -> grid(activity).getCount() == 17);
	}

	@Test
	public void failedRequestHidesTheSpinnerAndAllowsTheNext() throws Exception {
		// The first teleplay request fails. The spinner must still hide and the grid stays empty,
		// and a later filter click must still send its request and show the reply.
		VideosActivity activity = startUnreachable(VideosActivity.class, new Intent().putExtra("videoType", VideoType.TELEPLAY_TYPE),
				a -> a.findViewById(R.id.videos_progressBar).getVisibility() == View.GONE);
		assertEquals(0, grid(activity).getCount());

		activity.findViewById(R.id.videos_melayu_filster_textView).performClick();
		waitFor(() -> grid(activity).getCount() == 2);
		assertEquals("[Island Days, Kampung Tales]", names(activity).toString());
	}
}
