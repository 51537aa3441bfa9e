/*
 * Tests the home screen against the test server, whose serial check always refuses. One test
 * follows that refusal and the serial prompt it brings up. The others reach the screen's content
 * by setting isiligal and calling the private recommendation request through reflection. They then
 * check the recommendation grid, the screens the buttons open, and the update download handed to
 * the installer.
 */
package com.ralmeto.ott.activity.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.ralmeto.ott.StandInTestBase;
import com.ralmeto.ott.activity.video.LiveVideoActivity;
import com.ralmeto.ott.activity.video.VideoDetailsActivity;
import com.ralmeto.ott.activity.video.VideosActivity;
import com.ralmeto.vod.R;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends StandInTestBase {

	/** The serial check always refuses: the test begins behind it, as a passing check would. */
	private HomeActivity startBehindSerialCheck() throws Exception {
		HomeActivity activity = start(HomeActivity.class, new Intent());
		// Waits until the first serial check has reached the server before the flag is set. That
		// check carries an empty code and, as s_mac, the Android id set by the base class.
		waitFor(() -> requestsContaining("type=35&s_code=&s_mac=5e7a1c0ffee0babe") > 0);
		activity.isiligal = true;
		// Reflection with setAccessible is needed because requestRecommendData is private.
		Method requestRecommendData = HomeActivity.class.getDeclaredMethod("requestRecommendData");
		requestRecommendData.setAccessible(true);
		requestRecommendData.invoke(activity);
		return activity;
	}

	/** The newest dialog with that title, once it shows. */
	private static AlertDialog alertTitled(String title) throws InterruptedException {
		// The one-slot array lets the lambda hand back what it finds. The loop keeps the last
		// showing match in getShownDialogs' order.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
					found[0] = (AlertDialog) dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void serialCheckIsRefusedAndAsksForASerial() throws Exception {
		HomeActivity activity = start(HomeActivity.class, new Intent());
		AlertDialog dialog = alertTitled("input the Authorization serial number");

		((EditText) shadowOf(dialog).getView()).setText(" SERIAL-1 ");
		// The spaces around the serial are trimmed: the request below carries SERIAL-1.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> requestsContaining("type=35&s_code=SERIAL-1&s_mac=5e7a1c0ffee0babe") > 0);
		// A refused serial brings up a new prompt rather than the same dialog again.
		assertTrue(alertTitled("input the Authorization serial number") != dialog);

		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.home_movie_button).performClick();
		// While the check is refused, the movie button starts nothing and the grid stays empty.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, ((GridView) activity.findViewById(R.id.home_gridView)).getCount());
	}

	@Test
	public void recommendationsAndButtonsOpenTheirScreens() throws Exception {
		HomeActivity activity = startBehindSerialCheck();
		GridView grid = (GridView) activity.findViewById(R.id.home_gridView);
		waitFor(() -> grid.getCount() > 0);
		assertEquals(6, grid.getCount());

		// Clicks position 2, the third item. The server's data gives it id 3 and picture p3.png.
		grid.performItemClick(null, 2, 2);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("vod_id"));
		assertEquals("p3.png", details.getStringExtra("vod_pic"));

		activity.findViewById(R.id.home_live_button).performClick();
		assertEquals(LiveVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.home_movie_button).performClick();
		Intent movies = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideosActivity.class.getName(), movies.getComponent().getClassName());
		// Movies open the list with videoType 1, and teleplays with 2.
		assertEquals(1, movies.getIntExtra("videoType", 0));
		activity.findViewById(R.id.home_teleplay_button).performClick();
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("videoType", 0));
	}

	@Test
	public void updateIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		HomeActivity activity = startBehindSerialCheck();
		AlertDialog notice = alertTitled("Software update");
		assertEquals("Version 2 is available. Update now?", shadowOf(notice).getMessage().toString());

		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs on a worker thread, so the test waits until an activity start is
		// recorded.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		assertEquals("vod.apk", apk.getName());
		// The saved file must match the server's vod.apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/vod.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertTrue(activity.isFinishing());
	}
}
