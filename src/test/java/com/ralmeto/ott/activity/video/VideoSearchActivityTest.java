/*
 * Tests the search screen's on-screen keyboard. Each key press, delete or clear sends a request
 * built from the typed text, and the results grid shows the reply. The helpers count the requests
 * recorded by the shared server, so each step waits until a new matching request has gone out and
 * the grid is filled. The second test holds the server's lock to keep the first catalogue reply
 * pending. It then checks that a key pressed before that reply arrives sends no search.
 */
package com.ralmeto.ott.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.ralmeto.ott.StandInTestBase;
import com.ralmeto.vod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class VideoSearchActivityTest extends StandInTestBase {
	/**
	 * Each test sets this before the helpers run, because they read views through it.
	 */
	private VideoSearchActivity activity;

	private GridView results() {
		return (GridView) activity.findViewById(R.id.video_search_gridView);
	}

	@SuppressWarnings("unchecked")
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < results().getCount(); i++) {
			names.add(((Map<String, String>) results().getItemAtPosition(i)).get("vod_name"));
		}
		return names;
	}

	/**
	 * Counts recorded requests whose URL ends with the given query; comparing the count before and
	 * after a step shows whether that step sent one.
	 */
	private static long requestsEndingWith(String request) {
		return server.requests().stream().filter(r -> r.endsWith(request)).count();
	}

	/** Presses a key of the on-screen keyboard and waits for the request it makes. */
	private void press(int position, String request) throws InterruptedException {
		long before = requestsEndingWith(request);
		GridView keys = (GridView) activity.findViewById(com.selveria.R.id.searchKeyboardGridView);
		keys.performItemClick(null, position, position);
		// The count proves a new request went out even when the text repeats an earlier query, and
		// the grid check waits until results are present.
		waitFor(() -> requestsEndingWith(request) > before && results().getCount() > 0);
	}

	private void click(int buttonId, String request) throws InterruptedException {
		long before = requestsEndingWith(request);
		activity.findViewById(buttonId).performClick();
		waitFor(() -> requestsEndingWith(request) > before && results().getCount() > 0);
	}

	@Test
	public void typedLettersAndDigitsGiveTheMatches() throws Exception {
		activity = start(VideoSearchActivity.class, new Intent().putExtra("videoType", VideoType.MOVIE_TYPE));
		// Twelve items form the first page; selecting position 6 loads the rest, for 17 in all.
		waitFor(() -> results().getCount() == 12);
		results().getOnItemSelectedListener().onItemSelected(results(), null, 6, 6);
		waitFor(() -> results().getCount() == 17);

		// Key 12 types M, giving letters=M and five matches; key 0 then adds A, and letters=MA
		// narrows the list to one match.
		press(12, "type=19&letters=M");
		assertEquals("[Monsoon Love, Mars Colony, Paper Moon Kids, Flash Memories, Kampung Tales]", names().toString());
		press(0, "type=19&letters=MA");
		assertEquals("[Mars Colony]", names().toString());

		results().performItemClick(null, 0, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Clicking a result opens the details screen with that video's id as vod_id.
		assertEquals("10", details.getStringExtra("vod_id"));

		// Delete removes the last letter, which takes the query back to letters=M and five
		// results. Clear drops all text and returns to the unfiltered catalogue request.
		click(com.selveria.R.id.searchKeyboardDeleteButton, "type=19&letters=M");
		assertEquals(5, results().getCount());
		click(com.selveria.R.id.searchKeyboardClearButton, "vod_language=All&classification=1");
		assertEquals(12, results().getCount());

		// The switch button changes to the digit layout, where key 2 types 2. Deleting that single
		// character empties the text, which, like clear, requests the catalogue.
		activity.findViewById(com.selveria.R.id.searchKeyboardSwitchButton).performClick();
		press(2, "type=19&letters=2");
		assertEquals("[Funny Bones 2]", names().toString());
		click(com.selveria.R.id.searchKeyboardDeleteButton, "vod_language=All&classification=1");
		assertEquals(12, results().getCount());
	}

	@Test
	public void keysTypedBeforeTheCatalogueArrivesSearchNothing() throws Exception {
		// The baseline means only searches made during this test are counted, since the server log
		// is shared.
		long searches = requestsEndingWith("type=19&letters=M");
		// The stand-in answers under its own lock, so holding it keeps the catalogue pending.
		synchronized (server) {
			activity = start(VideoSearchActivity.class, new Intent().putExtra("videoType", VideoType.MOVIE_TYPE));
			((GridView) activity.findViewById(com.selveria.R.id.searchKeyboardGridView)).performItemClick(null, 12, 12);
		}
		// Once the lock is released, the catalogue arrives; the sleep and second wait give any
		// late search time to be sent before the count is compared.
		waitFor(() -> results().getCount() == 12);
		Thread.sleep(500);
		waitFor(() -> results().getCount() == 12);
		assertEquals(searches, requestsEndingWith("type=19&letters=M"));
	}
}
