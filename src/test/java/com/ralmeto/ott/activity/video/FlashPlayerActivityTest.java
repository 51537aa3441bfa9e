/*
 * Runs the Flash player activity under Robolectric in two cases. With no Flash package installed,
 * it loads a bundled market page whose JavaScript bridge launches a market intent for Flash. With
 * Flash and the Dolphin browser installed, it hands the film address to Dolphin, wrapped in a page
 * URL. The package manager is set up before startFlash because the activity's choice depends on
 * what is installed when it starts.
 */
package com.ralmeto.ott.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralmeto.ott.StandInTestBase;
import com.ralmeto.vod.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class FlashPlayerActivityTest extends StandInTestBase {
	/**
	 * The film address both tests pass in; the second test appends a query to it.
	 */
	private static final String SWF = "http://203.0.113.1:8080/upload/film16.swf";

	/**
	 * Passes the address under the vod_url extra, the key the activity reads its film from.
	 */
	private FlashPlayerActivity startFlash(String url) {
		return start(FlashPlayerActivity.class, new Intent().putExtra("vod_url", url));
	}

	@Test
	public void withoutFlashTheMarketPageCanOpenTheMarket() throws Exception {
		FlashPlayerActivity activity = startFlash(SWF);
		WebView web = (WebView) activity.findViewById(R.id.flash_player_webView);
		// No packages are installed in the shadow package manager, so the web view loads the
		// bundled asset page instead of the film.
		assertEquals("file:///android_asset/go_market.html", shadowOf(web).getLastLoadedUrl());

		// Page script reaches Java through the object registered under the name android, so the
		// test fetches it and calls goMarket by reflection, as the page would.
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		Method goMarket = bridge.getClass().getMethod("goMarket");
		// From API 17 on, page script can only call methods carrying @JavascriptInterface, so this
		// check guards that the page can reach goMarket at all.
		assertEquals(true, goMarket.isAnnotationPresent(JavascriptInterface.class));
		// The bridge's class may not be public, and invoking through it would then throw
		// IllegalAccessException without this.
		goMarket.setAccessible(true);
		goMarket.invoke(bridge);
		// getNextStartedActivity pops the intent that goMarket started; its data must be the
		// market details URI for the Flash package.
		assertEquals("market://details?id=com.adobe.flashplayer", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void withFlashAndDolphinTheAddressGoesToDolphin() throws Exception {
		// Registers both packages so that the activity sees Flash as installed and finds Dolphin.
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String name : new String[] { "com.adobe.flashplayer", "com.dolphin.browser.express.web" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			packages.installPackage(info);
		}
		// Dolphin also needs an activity with a MAIN/LAUNCHER filter, and the started intent must
		// target exactly this component.
		ComponentName dolphin = new ComponentName("com.dolphin.browser.express.web", "com.dolphin.browser.Main");
		packages.addActivityIfNotPresent(dolphin);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(dolphin, launcher);

		// The & and = in the query check that the whole address is escaped into src:
		// getQueryParameter decodes it back equal to swf instead of splitting the outer query.
		String swf = SWF + "?part=1&quality=hd";
		FlashPlayerActivity activity = startFlash(swf);
		// The hand-off comes after startup, so the test waits for a started activity before
		// popping it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(dolphin, started.getComponent());
		assertTrue(started.getDataString().startsWith("http://203.0.113.10/flash.html?src="));
		assertEquals(swf, started.getData().getQueryParameter("src"));
	}
}
