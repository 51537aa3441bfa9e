/*
 * Plays a Flash URL passed in the "vod_url" extra. On KitKat and later it checks that the Flash
 * player and Dolphin packages are installed, shows a bundled install page for the first one
 * missing, and otherwise opens Dolphin on a flash.html page that wraps the URL. On earlier
 * versions it loads the URL straight into the WebView under a progress dialog, or shows the Flash
 * install page if Flash is absent. That page reaches the store through AndroidBridge.
 */
package com.ralmeto.ott.activity.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralmeto.vod.R;

import java.util.List;

public class FlashPlayerActivity extends Activity {
	
	private static final String FLASH_PACKAGE = "com.adobe.flashplayer";
	
	private static final String DOLPHIN_PACKAGE = "com.dolphin.browser.express.web";
	
	private WebView mFlashWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_player);

		mFlashWebView = (WebView) findViewById(R.id.flash_player_webView);
		
		initWebView();
		
		try {
			// Blocks the main thread for half a second before loading; an interruption is only
			// logged.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		String url = getIntent().getStringExtra("vod_url");
		// Without the extra, the WebView stays empty.
		if (url != null) {
			doPlayFlash(url);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		mFlashWebView.destroy();
		super.onDestroy();
	}
	
	private void initWebView() {
		WebSettings settings = mFlashWebView.getSettings();
		// JavaScript lets go_market.html call the "android" bridge, and turning plugins on lets
		// doPlayFlashEarly load Flash content in the WebView.
		settings.setJavaScriptEnabled(true);
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(false);
		settings.setPluginState(WebSettings.PluginState.ON);
	}
	
	private void doPlayFlash(String url) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			doPlayFlashInKitkatAndLater(url);
		} else {
			doPlayFlashEarly(url);
		}
	}
	
	// From KitKat on, flash content is opened in the Dolphin browser
	private void doPlayFlashInKitkatAndLater(final String fUrl) {
		boolean isFlashPlayerInstalled = checkInstallFlashPlayer();
		boolean isDolphinInstalled = checkInstallDolphin();
		
		// Flash is checked first, so when both packages are missing only the Flash install page
		// shows.
		if (!isFlashPlayerInstalled) {
			installFlashPlayer();
		} else if (!isDolphinInstalled) {
			installDolphin();
		} else {
			// The new thread only posts back to the main thread, so gotoUrl and startActivity run
			// there.
			new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The video URL is encoded so it survives as the src query value of
							// the wrapper page.
							String url = "http://203.0.113.10/flash.html?src=" + Uri.encode(fUrl);
							PackageManager pm = getPackageManager();
							gotoUrl(DOLPHIN_PACKAGE, url, pm);
						}
					});
				}
			}).start();
		}
	}
	
	private void doPlayFlashEarly(String url) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "Please wait...", "load flash...", true);
		mFlashWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog closes half a second after any page finishes loading, including the
				// install page.
				if (newProgress == 100) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					}, 500);
				}
			}
		});
		
		boolean isFlashPlayerInstalled = checkInstallFlashPlayer();
		if (isFlashPlayerInstalled) {
			mFlashWebView.loadUrl(url);
		} else {
			installFlashPlayer();
		}
	}
	
	private boolean checkInstallFlashPlayer() {
		PackageManager pm = getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_SERVICES);
		// Scans every installed package for an exact name match.
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if(FLASH_PACKAGE.equals(p.packageName)) {
				return true;
			}
		}
		return false;
	}
	
	@SuppressLint("JavascriptInterface")
	private void installFlashPlayer() {
		// The bridge is registered before loading, so the page's script can reach goMarket.
		mFlashWebView.addJavascriptInterface(new AndroidBridge(), "android");
		mFlashWebView.loadUrl("file:///android_asset/go_market.html");
	}
	
	private boolean checkInstallDolphin() {
		PackageManager pm = getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_SERVICES);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if(DOLPHIN_PACKAGE.equals(p.packageName)) {
				return true;
			}
		}
		return false;
	}
	
	private void installDolphin() {
		mFlashWebView.loadUrl("file:///android_asset/download_dolphin.html");
	}
	
	private void gotoUrl(String packageName, String url, PackageManager pm) {
		Intent intent;
		try {
			// The launch intent targets Dolphin, and its action and data are replaced so Dolphin
			// views the URL. getLaunchIntentForPackage returns null for a package with no launcher
			// entry; the resulting exception is caught and logged, and nothing opens.
			intent = pm.getLaunchIntentForPackage(packageName);
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Exposed to the market page as "android"
	private class AndroidBridge {
		@JavascriptInterface
		public void goMarket() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + FLASH_PACKAGE));
					startActivity(intent);
				}
			});
		}
	}
	
}
