/*
 * Shows a queue of server-supplied picture or video ads, then opens HomeActivity. getAd fetches
 * the list, and playAd pops entries one at a time and passes each to playPictureAd or playVideoAd.
 * Each of those reports a view, shows the skip tip and starts a one-second countdown timer that
 * drives showAdText. While that timer exists, skipAllAd does nothing, so the tip click, the Enter
 * key and the picture timeout can only leave once the countdown ends.
 */
package com.ralmeto.ott.activity.launcher;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.FinalHttp;
import com.afinal.http.AjaxCallBack;
import com.ralmeto.ott.activity.home.HomeActivity;
import com.ralmeto.ott.util.Downloadpictures;
import com.ralmeto.ott.view.video.FullScreenVideoView;
import com.ralmeto.vod.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity {
	
	private static final int AD_PICTURE_SCHEDULE_PERIOD = 0;
	
	private static final int AD_VIDEO_SCHEDULE_PERIOD = 0;
	
	/**
	 * Starting count for picture ads in showAdText; at 0 the first tick shows the skip text and
	 * ends the countdown at once.
	 */
	private static final int AD_IMAGE_SHOW_TIME = 0;
	
	private static final int AD_TIME = 0;
	
	private FullScreenVideoView mADVideoView;
	
	private TextView mAdTipTextView;
	
	/**
	 * Pending ads in server order; each map holds the full media URL under "ad_flv" and the id
	 * under "ad_id", and getNextAd removes entries from the front.
	 */
	private List<Map<String, String>> mADs = new ArrayList<Map<String, String>>();
	
	/**
	 * Ticks showAdText once a second; showAdText cancels it and sets it to null when the count
	 * runs out.
	 */
	private Timer mAdTimer;
	
	private Timer mAdPictureTimer;
	
	private FinalHttp mFinalHttp;
	
	private ImageView mAdImageView;
	
	private Downloadpictures mDownloadpictures;
	
	/**
	 * Becomes true once the view report for the current ad succeeds; playAd resets it for each new
	 * ad.
	 */
	private boolean mIsAdView = false;
	
	private String mCurrentADId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);

		mFinalHttp = new FinalHttp();
		mDownloadpictures = new Downloadpictures(this);
		
		initViews();
		
		getAd();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are stopped so they schedule no further ticks after destruction.
		cancelAdTimer();
		cancelPictureAdTimer();
		mADVideoView.suspend();
	}
	
	private void initViews() {
		mADVideoView = (FullScreenVideoView) findViewById(R.id.video_player_ad_videoView);
		mAdTipTextView = (TextView) findViewById(R.id.video_ad_tip_tv);
		mAdImageView = (ImageView) findViewById(R.id.ad_iv);
		mAdTipTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skipView();
				skipAllAd();
			}
		});
	}
	
	/**
	 * Advances to the next ad, and also runs when a video ends or fails. When the queue is empty,
	 * url stays null and the activity leaves for home.
	 */
	private void playAd() {
		String url = null;
		String fAdId = null;
		if (hasAd()) {
			Map<String, String> ad = getNextAd();
			if (ad != null) {
				url = ad.get("ad_flv");
				fAdId = ad.get("ad_id");
				mCurrentADId = fAdId;
				mIsAdView = false;
			}
		}

		if (url == null) {
			// The countdown timer is dropped first because skipAllAd returns early while it
			// exists.
			cancelAdTimer();
			skipAllAd();
			return;
		}
		
		// Chosen by file extension: ".../a.png" takes the picture path and ".../a.mp4" the video
		// path.
		if (isPictureFile(url)) {
			playPictureAd(url, fAdId);
		} else {
			playVideoAd(url, fAdId);
		}
	}
	
	private void playVideoAd(String url, final String fAdId) {
		mADVideoView.setVisibility(View.VISIBLE);
		mADVideoView.setVideoURI(Uri.parse(url));
		mADVideoView.requestFocus();
		mADVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {

				mADVideoView.setVideoWidth(player.getVideoWidth());
				mADVideoView.setVideoHeight(player.getVideoHeight());
				mADVideoView.start();

				updateView(fAdId);

				toggleSkipAdTip(true);
				startAdTimer(1000);
			}
		});
		mADVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				playAd();
			}
		});
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener and playAd runs once.
		mADVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				playAd();
				return true;
			}
		});
	}
	
	private void playPictureAd(String url, String fAdId) {
		mAdImageView.setVisibility(View.VISIBLE);
		mDownloadpictures.loadsmallImage(url, mAdImageView, 0);
		
		updateView(fAdId);
		
		toggleSkipAdTip(true);
		startAdTimer(1000);
		// Picture ads never call playAd. Instead the ten-second timer leaves for home and drops
		// any ads still in the queue.
		startPictureAdTimer();
	}
	
	private void getAd() {
		mADs.clear();
		mIsAdView = false;
		mFinalHttp.get("http://203.0.113.10:8080/service/Service.do?type=39", new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				if (isFinishing()) {
					return;
				}
				
				JSONArray jsonArray = null;
				try {
					// A body that is not a JSON array leaves jsonArray null and is handled like an
					// empty list.
					jsonArray = new JSONArray(response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (jsonArray == null || jsonArray.length() <= 0) {
					skipAllAd();
					return;
				}
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					Map<String, String> adMap = new HashMap<String, String>();
					// The server sends only a file name, which is prefixed with the upload
					// directory to form the media URL.
					adMap.put("ad_flv", "http://203.0.113.10:8080/upload/" + jsonObject.optString("ad_flv"));
					adMap.put("ad_id", jsonObject.optString("ad_id"));
					mADs.add(adMap);
				}
				
				playAd();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isFinishing()) {
					return;
				}
				skipAllAd();
			}
			
		});
	}

	private void updateView(final String fAdId) {
		if (mIsAdView) {
			return;
		}
		// The user name sent is the ANDROID_ID string followed by the device serial.
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
		String url = "http://203.0.113.10:8080/service/Service.do?type=40&ad_id=" + fAdId + "&username=" + androidId;
		mFinalHttp.get(url, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				mIsAdView = true;
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
	
	/**
	 * Reports a skip of mCurrentADId and ignores the result. The click handler then calls
	 * skipAllAd, which still refuses while the countdown runs.
	 */
	private void skipView() {
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
		String url = "http://203.0.113.10:8080/service/Service.do?type=41&ad_id=" + mCurrentADId + "&username=" + androidId;
		mFinalHttp.get(url, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
	
	private Map<String, String> getNextAd() {
		Map<String, String> ad = null;
		if (hasAd()) {
			ad = mADs.get(0);
			mADs.remove(0);
		}
		return ad;
	}
	
	private boolean hasAd() {
		return mADs.size() > 0;
	}
	
	private void toggleSkipAdTip(boolean show) {
		mAdTipTextView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			mAdTipTextView.setText("");
		}
	}
	
	private void skipAllAd() {
		// Does nothing while the countdown timer exists; callers that must leave anyway cancel it
		// first, as playAd does.
		if (!canSkipAd()) {
			return;
		}
		mADs.clear();
		cancelAdTimer();
		cancelPictureAdTimer();
		toggleSkipAdTip(false);
		if (mADVideoView.isPlaying()) {
			mADVideoView.stopPlayback();
		}
		
		enterHomeActivity();
	}
	
	// Skipping is only allowed once the countdown timer has finished
	private boolean canSkipAd() {
		return mAdTimer == null;
	}
	
	private void startAdTimer(int time) {
		cancelAdTimer();
		mAdTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAdText();
					}
				});
			}
		};
		// The first tick runs at once and then every time ms. The task runs on the Timer thread,
		// so the UI update is posted to the main thread.
		mAdTimer.schedule(timerTask, 0, time);
	}
	
	private void cancelAdTimer() {
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
	}
	
	private void startPictureAdTimer() {
		cancelPictureAdTimer();
		mAdPictureTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mAdImageView.getVisibility() == View.VISIBLE) {
							skipAllAd();
						}
					}
				});
			}
		};
		// Fires first at ten seconds and then every ten seconds. Each firing leaves only if the
		// image is visible and the countdown has ended; otherwise it tries again ten seconds
		// later.
		mAdPictureTimer.schedule(timerTask, 10000L, 10000L);
	}
	
	private void cancelPictureAdTimer() {
		if (mAdPictureTimer != null) {
			mAdPictureTimer.cancel();
			mAdPictureTimer = null;
		}
	}
	
	// Updates the countdown on the skip tip, switching to the skip text when it runs out
	private void showAdText() {
		// Picture ads count down using the tip text itself, while video ads count from the
		// playback position.
		if (mAdImageView.getVisibility() == View.VISIBLE) {
			String text = mAdTipTextView.getText().toString();
			int time = 0;
			if (text.length() == 0) {
				time = AD_IMAGE_SHOW_TIME;
			} else {
				// Only the first character is read as the seconds left, so "3s" becomes 2. Text
				// such as the skip tip fails to parse and falls back to AD_IMAGE_SHOW_TIME.
				text = text.substring(0, 1);
				try {
					time = Integer.valueOf(text);
					time--;
				} catch (Exception e) {
					time = AD_IMAGE_SHOW_TIME;
				}
			}
			
			if (time == 0) {
				mAdTipTextView.setText(R.string.skip_ad_tip);
				cancelAdTimer();
			} else {
				mAdTipTextView.setText(time + "s");
			}
		} else {
			// Rounds the time left in a five-second window up to whole seconds. At 0 ms diff is
			// 5999 and shows "5s"; at 4100 ms it is 1899 and shows "1s"; from 4999 ms on it is at
			// most 1000, so the skip text replaces the count.
			int diff = 5000 - mADVideoView.getCurrentPosition() + 999;
			if (diff > 1000) {
				mAdTipTextView.setText((diff / 1000) + "s");
			} else {
				mAdTipTextView.setText(R.string.skip_ad_tip);
				cancelAdTimer();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			// Enter and D-pad centre try to skip, but result stays false, so the key still goes on
			// to the default handling.
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				skipAllAd();
				break;
		}
		return result | super.onKeyDown(keyCode, event);
	}
	
	private boolean isPictureFile(String url) {
		String[] picMimeType = {"jpg", "jpeg", "png"};
		if (url != null) {
			// Takes the text after the last dot; without a dot, lastIndexOf gives -1 and the whole
			// URL is compared. The match is case-sensitive, so "JPG" is not treated as a picture.
			int index = url.lastIndexOf(".");
			String imgType = url.substring(index + 1);

			if (Arrays.asList(picMimeType).contains(imgType)) {
				return true;
			}
		}
		return false;
	}
	
	public void enterHomeActivity() {
    	Intent intent = new Intent(this, HomeActivity.class);
    	startActivity(intent);
    	finish();
    }
	
}
