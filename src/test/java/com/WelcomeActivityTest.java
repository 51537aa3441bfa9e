/*
 * Drives the activation screen against the test server. After the start-up dialog has closed, a
 * test types a code, presses Login and reads the alert that follows. The tests check the shown MAC
 * address and name field, the number of requests to /actcode.php, the messages for a refused,
 * blank or unreachable activation, and that logout empties the saved name and code.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmeto.ott.StandInTestBase;
import com.ralmeto.vod.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WelcomeActivityTest extends StandInTestBase {

	/**
	 * Waits for the dialog shown at start to close before the screen is used.
	 */
	private WelcomeActivity startAfterTimeCheck() throws InterruptedException {
		WelcomeActivity activity = start(WelcomeActivity.class, new Intent());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	private String login(WelcomeActivity activity, String code) throws InterruptedException {
		((EditText) activity.findViewById(R.id.pass)).setText(code);
		((Button) activity.findViewById(R.id.login)).performClick();
		return shadowOf(waitForAlert()).getMessage().toString();
	}

	@Test
	public void activationIsRefusedAndSaysSo() throws Exception {
		WelcomeActivity activity = startAfterTimeCheck();
		assertEquals(Utils.getLocalMacAddressFromIp(activity), ((TextView) activity.findViewById(R.id.mac)).getText().toString());
		assertEquals(20, ((EditText) activity.findViewById(R.id.name)).length());
		int before = requestsContaining("/actcode.php");

		assertEquals("try again, login failed, activation code incorrect or expired, please contact admin.",
				login(activity, "CODE-1234"));
		// Exactly one more request is counted, so the code went to the server once.
		assertEquals(before + 1, requestsContaining("/actcode.php"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void blankCodeIsCaughtBeforeAnyRequest() throws Exception {
		WelcomeActivity activity = startAfterTimeCheck();
		int before = requestsContaining("/actcode.php");

		assertEquals("try again, activation code is blank.", login(activity, ""));
		// The count is unchanged: the blank code is refused before anything is sent.
		assertEquals(before, requestsContaining("/actcode.php"));
	}

	@Test
	public void failedConnectionSaysUnableToConnect() throws Exception {
		// Points activation at port 1 on the loopback address, where the connection fails.
		// prepareDevice sets the address again before each test.
		seHttpUtils.baseurl = "http://127.0.0.1:1/actcode.php";
		WelcomeActivity activity = startAfterTimeCheck();

		assertEquals("unable connect server", login(activity, "CODE-1234"));
	}

	@Test
	public void logoutClearsTheSavedNameAndCode() throws Exception {
		WelcomeActivity activity = startAfterTimeCheck();
		activity.savedate("NAME", "CODE", "0");
		// Finds the logout button as the second child of the layout that holds the login button.
		Button logout = (Button) ((ViewGroup) activity.findViewById(R.id.login).getParent()).getChildAt(1);

		logout.performClick();

		// Reads the preferences file the screen saves to. Its defaults are null here, so "" shows
		// the keys were written empty rather than removed.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("key", 0);
		assertEquals("", prefs.getString("kmname", null));
		assertEquals("", prefs.getString("kmpassword", null));
		assertEquals("", ((EditText) activity.findViewById(R.id.name)).getText().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.pass)).getText().toString());
	}
}
