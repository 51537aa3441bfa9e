package com.ralmeto.ott;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralmeto.standin.StandInServer;
import com.seHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens against the stand-in server, started once on a free loopback port with
 * the JVM's HTTP proxy pointed at it, on a TV-sized device that has an Android id.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public abstract class StandInTestBase {
	/**
	 * Static, so a single server serves every test class in the JVM.
	 */
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Later classes find the server already running and reuse it.
		if (server == null) {
			server = new StandInServer(new File("stubs/data")).start();
		}
	}

	@Before
	public void prepareDevice() {
		// A fixed Android id, so anything the app derives from it is the same on every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5e7a1c0ffee0babe");
		// Reset before each test, so an address one test changes does not carry over to the next.
		seHttpUtils.baseurl = server.activationUrl();
		// A TV box is driven by its remote, never in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
	}

	/**
	 * Every controller started here is ended in destroyScreens.
	 */
	private final List<ActivityController<?>> mStarted = new ArrayList<ActivityController<?>>();

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// Makes the intent target the requested class, whatever it named before.
		intent.setClass(RuntimeEnvironment.getApplication(), activityClass);
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
		mStarted.add(controller);
		return controller.setup().get();
	}

	/** Starts the screen while the server cannot be reached, until the condition holds. */
	protected <T extends Activity> T startUnreachable(Class<T> activityClass, Intent intent, Predicate<T> until)
			throws InterruptedException {
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes requests through the proxy fail. The finally block restores the port even
		// when the wait times out.
		System.setProperty("http.proxyPort", "1");
		try {
			T activity = start(activityClass, intent);
			// The wait runs while the proxy is still broken, so requests made during startup fail.
			waitFor(() -> until.test(activity));
			return activity;
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Ends each screen as the device would, so that none of its timers outlives the test. */
	@After
	public void destroyScreens() {
		for (ActivityController<?> controller : mStarted) {
			// Lifecycle order, so onPause and onStop run before onDestroy.
			controller.pause().stop().destroy();
		}
	}

	/** The alert shown last, once it is up and is not a progress dialog. */
	protected static AlertDialog waitForAlert() throws InterruptedException {
		// ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static int requestsContaining(String part) {
		// Counts every matching request since the server started, so callers compare against a
		// count taken earlier.
		return (int) server.requests().stream().filter(r -> r.contains(part)).count();
	}

	/** Runs the main looper, as the device would, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// idle runs posted main-thread work. The sleep gives background threads time to
			// finish.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle lets work posted just before the condition came true run. After 10 s the
		// test fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
