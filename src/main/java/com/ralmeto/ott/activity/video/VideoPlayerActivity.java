/*
 * Plays the list of videos passed in the launching intent and, before each one, runs a round of
 * ads fetched from a server. getAd loads the ad queue and playAd takes ads off it one at a time,
 * showing each in either an image view or a second video view. A countdown timer updates the skip
 * tip; skipAllAd then hides the ads and starts or buffers the main video. The main video resumes
 * from a position that VideoTimeUtil saves every five seconds; on completion that position is
 * cleared and the next entry plays, and the activity finishes after the last entry. Ad state lives
 * in view visibility, which isAdPlaying reads, and skipping is allowed only once mAdTimer is null.
 */
package com.ralmeto.ott.activity.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afinal.FinalHttp;
import com.afinal.http.AjaxCallBack;
import com.ralmeto.ott.util.Downloadpictures;
import com.ralmeto.ott.util.VideoTimeUtil;
import com.ralmeto.ott.view.video.FullScreenVideoView;
import com.ralmeto.ott.view.video.VideoSpeedHelper;
import com.ralmeto.ott.view.videoviewcompat.MediaController;
import com.ralmeto.vod.R;

import java.text.DecimalFormat;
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

public class VideoPlayerActivity extends Activity implements VideoSpeedHelper.VideoSpeedListener {
	private static final int AD_PICTURE_SCHEDULE_PERIOD = 1;
	private static final int AD_VIDEO_SCHEDULE_PERIOD = 1;
	/**
	 * Starting value of the picture-ad countdown; showAdText re-reads only the first character of
	 * the tip text, so this works only as a single digit.
	 */
	private static final int AD_TIME = 1;//广告剩余时间
	private static final int AD_IMAGE_SHOW_TIME = 1;
    private VideoSpeedHelper mVideoSpeedHelper;
    private FullScreenVideoView mVideoView;
    private FullScreenVideoView mADVideoView;
    private ImageView mAdImageView;
    private ProgressBar mProgressBar;
    private String mCurrentUrl;
    private MediaController mMediaController;
    /**
     * Each entry's "url" value keys the saved playback position and supplies the URL when
     * advancing to the next video.
     */
    private ArrayList<HashMap<String, String>> mAllVideos;
    private int mCurrentVideoIndex;
    private Timer mSaveTimer;
    /**
     * Ads waiting to play, used first-in first-out; each map has "ad_flv" (full media URL) and
     * "ad_id".
     */
    private List<Map<String, String>> mADs = new ArrayList<Map<String, String>>();
    private TextView mAdTipTextView;
    private FinalHttp mFinalHttp;
    private String mCurrentADId;
	private Downloadpictures mDownloadpictures;
	private View mAdParentView;
	/**
	 * Non-null exactly while a countdown is running; canSkipAd depends on it being reset to null
	 * on cancel.
	 */
	private Timer mAdTimer;
	private Timer mAdPictureTimer;
	/**
	 * Becomes true once the view report for the current ad succeeds, which stops updateView from
	 * reporting it again; playAd and getAd reset it.
	 */
	private boolean mIsAdView = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mVideoSpeedHelper = new VideoSpeedHelper(this);
        mVideoSpeedHelper.setVideoSpeedListener(this);
        mFinalHttp = new FinalHttp();
        mDownloadpictures = new Downloadpictures(this);
        mADVideoView = (FullScreenVideoView) this.findViewById(R.id.video_player_ad_videoView);
        mVideoView = (FullScreenVideoView) this.findViewById(R.id.video_player_videoView);
        mProgressBar = (ProgressBar) this.findViewById(R.id.video_player_progressBar);
        mAdTipTextView = (TextView) this.findViewById(R.id.video_ad_tip_tv);
        mAdImageView = (ImageView) this.findViewById(R.id.ad_iv);
        mAdParentView = this.findViewById(R.id.video_player_ad_videoView_rl);

        mCurrentUrl = this.getIntent().getStringExtra("vod_url");
        mCurrentVideoIndex = this.getIntent().getIntExtra("currentVideo", 0);
        mAllVideos = (ArrayList<HashMap<String, String>>) this.getIntent().getSerializableExtra("allVideos");

        // Without a URL nothing is prepared and no ads are fetched, so the activity only shows the
        // message.
        if (mCurrentUrl == null || mCurrentUrl.equals("")) {
            Toast.makeText(
                    VideoPlayerActivity.this,
                    "Please edit VideoBuffer Activity, and set path"
                            + " variable to your media file URL/path",
                    Toast.LENGTH_LONG).show();
        } else {
            // 设置Video属性
        	initViews();
        	getAd();
        }
      
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoSpeedHelper.hideVideoSpeed();
		//取消保存播放历史记录的定时器
		this.cancelSaveTimer();
		//取消广告相关的定时器
		this.cancelAdTimer();
		this.cancelPictureAdTimer();
		// The main and ad players are suspended after the timers are cancelled, so no scheduled
		// task restarts them.
		mVideoView.suspend();
		mADVideoView.suspend();
	}

	//初始化
	private void initViews() {
	    mMediaController = new MediaController(VideoPlayerActivity.this);
        mMediaController.setPadding(0, 0, 0, 30);
        mVideoView.setMediaController(mMediaController);
        mMediaController.setVisibility(View.VISIBLE);
        // Clicking the tip reports a skip for the current ad every time, but skipAllAd ignores the
        // click while the countdown timer is still set.
        mAdTipTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				skipView(); //计算广告次数
				skipAllAd();
			}
		});
        
        mVideoView.setVisibility(View.VISIBLE);
	}
	
	//设置视频地址及播放回调
    private void playVideo(String videoUrl) {

        //设置视频地址
        mVideoView.setVideoURI(Uri.parse(videoUrl));

        // 该函数在播放或者缓冲后被调用
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                mProgressBar.setVisibility(View.GONE);
                mVideoView.setVideoWidth(mp.getVideoWidth());
                mVideoView.setVideoHeight(mp.getVideoHeight());
                
                // While an ad is visible the prepared video waits; skipAllAd later starts it
                // through its isPrepared check.
                if (!isAdPlaying()) {  // 播放完广告才可以播放视频
                	startPlayVideo();
				}
               
            }
        });

        // 设置播放相关回调
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	mVideoView.setVisibility(View.INVISIBLE);
            	mMediaController.setVisibility(View.GONE);
            	mVideoSpeedHelper.hideVideoSpeed();
            	cancelSaveTimer();//取消保存播放历史记录的定时器
            	//清除当前的播放历史
            	VideoPlayerActivity.this.clearVideoTime();
            	//播放下一个视频
            	VideoPlayerActivity.this.playNextVideo();
            }
        });

        // Sets an optional listener for error handling
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	//隐藏下载速度
            	mVideoSpeedHelper.hideVideoSpeed();
            	//重新播放
            	VideoPlayerActivity.this.playVideo(mCurrentUrl);
                // Returning false leaves error handling to the view after the retry has been
                // queued.
                return false;
            }
        });
    }
    
    //准备播放
    private void prepareVideo()
    {
    	this.playVideo(mCurrentUrl);
    }
    
    private void startPlayVideo()
    {
    	mVideoView.requestFocus();
        // The saved position is looked up by the view's current URL; when no position is stored,
        // the value VideoTimeUtil returns is used as is.
        mVideoView.seekTo((int)this.getVideoTime(mVideoView.getUrl())); //设置当前进度
        mVideoView.start();
        mVideoSpeedHelper.showVideoSpeed();
        //设置保存播放历史记录的定时器
        this.startSaveTimer();
        this.delayShowMediaController();
	}
    
    //播放广告
    private void playAd() {
    	// Takes the next queued ad; if the queue is empty or the ad has no "ad_flv", the whole ad
    	// round ends and the main video starts.
    	Map<String, String> ad = null;
    	String adFlv = null;
    	String adId = null;
		boolean hasAd = this.hasAd();
		if (hasAd && (ad = this.getNextAd()) != null) {
			adFlv = ad.get("ad_flv");
			adId = ad.get("ad_id");
			mCurrentADId = adId;
			// Each new ad gets its own view report.
			mIsAdView = false;
		}
		
		if (adFlv == null) {
			this.skipAllAd();
			return;
		}
		
		if (this.isPictureFile(adFlv)) {
			this.playPictureAd(adFlv, adId);
		} else {
			this.playVideoAd(adFlv, adId);
		}
		mVideoView.setVisibility(View.GONE);
	}
    
    private void playVideoAd(String videoUrl, final String fAdId) {
		
		mAdParentView.setVisibility(View.VISIBLE);
		mADVideoView.setVisibility(View.VISIBLE);
		//设置缓冲进度条
		mProgressBar.setVisibility(View.VISIBLE);
		mADVideoView.setVideoURI(Uri.parse(videoUrl));
		mADVideoView.requestFocus();
		mADVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mProgressBar.setVisibility(View.GONE);
				mADVideoView.setVideoWidth(mp.getVideoWidth());
				mADVideoView.setVideoHeight(mp.getVideoHeight());
				mADVideoView.start();
				updateView(fAdId);
				toggleSkipAdTip(true);
				// Ticks every 500 ms so the remaining-seconds text follows the ad's playback
				// position closely.
				startAdTimer(500);
			}
		});
		mADVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion and error both move on to the next queued ad, so one broken ad file
				// does not block the round.
				VideoPlayerActivity.this.playAd();
			}
		});
		
		mADVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				VideoPlayerActivity.this.playAd();
				return true;
			}
		});
	}

	private void playPictureAd(String url, String fAdId) {
		mAdImageView.setVisibility(View.VISIBLE);
		mDownloadpictures.loadsmallImage(url, mAdImageView, 0);
		updateView(fAdId);
		toggleSkipAdTip(true);
		// The picture countdown ticks once a second; the separate ten-second timer hides the
		// picture if it is still showing.
		startAdTimer(1000);
		this.startPictureAdTimer();
	}

	// 监听到下载速度变化时调用
	@Override
    public void onUpdateVideoSpeed(long grab) {
		// Values strictly between 1000 and 1,000,000 are divided by 1000 and shown with two
		// decimals, e.g. 2500 becomes "2.50mb/s"; anything else, including 1000 itself, is shown
		// raw with "kb/s".
		if (grab > 1000 && grab < 1000*1000) {
			double speed = grab;
			speed /= 1000;
			DecimalFormat format = new DecimalFormat("0.00");
			mMediaController.setDownloadRate(format.format(speed) + "mb/s");
		} else {
			mMediaController.setDownloadRate(grab + "kb/s");
		}
	}
    
    //保存当前的播放进度
    private void saveVideoTime()
    {
    	// Only saves while playing, so a paused or buffering video keeps its last saved position.
    	if (mVideoView.isPlaying()) {
    		VideoTimeUtil.saveVideoTime(this, mAllVideos.get(mCurrentVideoIndex).get("url"), mVideoView.getCurrentPosition());
		}
    }
    
    private void startSaveTimer()
    {
    	//先取消之前可能还存在的
    	this.cancelSaveTimer();
    	mSaveTimer = new Timer();
    	TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				VideoPlayerActivity.this.saveVideoTime();
			}
		};
		//5S保存一次进度
    	mSaveTimer.schedule(timerTask, 5 * 1000, 5 * 1000);
    }
    
    private void cancelSaveTimer()
    {
    	if (mSaveTimer != null) {
    		// mSaveTimer is not nulled; a cancelled Timer cannot be rescheduled, which is why
    		// startSaveTimer always creates a new one.
    		mSaveTimer.cancel();
		}
    }
    
    private void clearVideoTime()
    {
    	VideoTimeUtil.removeVideoTime(this, mAllVideos.get(mCurrentVideoIndex).get("url"));
    }
    
    //播放下一个视频
    private void playNextVideo()
    {
    	// Moving past the last entry finishes the activity; otherwise the ad round runs again
    	// before the new URL plays.
    	mCurrentVideoIndex ++;
    	if (mCurrentVideoIndex < mAllVideos.size()) {
    		mCurrentUrl = mAllVideos.get(mCurrentVideoIndex).get("url");
    		getAd();
		} else {
			finish();
		}
    }

    private long getVideoTime(String videoPath)
    {
    	return VideoTimeUtil.getVideoTime(this, videoPath);
    }
	@Override
	public void onBackPressed() {
		try {
			mVideoSpeedHelper.hideVideoSpeed();
			mADVideoView.suspend();
			mVideoView.suspend();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cleanup in onDestroy runs here too, so the timers stop even before the system
		// destroys the activity.
		this.onDestroy();
		super.onBackPressed();
	}

	
	//获取广告列表
	private void getAd(){
		// Earlier ads are dropped so each video starts with a fresh list from the server.
		mADs.clear();
		mIsAdView = false;//重置向后台发送的标记
		String strUrl = "http://203.0.113.10:8080/service/Service.do?type=39";
		mFinalHttp.get(strUrl, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (VideoPlayerActivity.this.isFinishing()) {
					return;
				}
				JSONArray dataList = null;
				try {
					dataList = new JSONArray(t.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An unparsable or empty response counts as no ads and goes straight to the main
				// video.
				if (dataList != null && dataList.length() > 0) {
					for (int i = 0; i < dataList.length(); i++) {
						JSONObject item = dataList.optJSONObject(i);
						Map<String, String> ad = new HashMap<String, String>();
						// Each returned file name is turned into a full URL under the server's
						// upload path.
						ad.put("ad_flv", "http://203.0.113.10:8080/upload/" + item.optString("ad_flv"));
						ad.put("ad_id", item.optString("ad_id"));
						mADs.add(ad);
					}
					VideoPlayerActivity.this.playAd();
				}else {
					//如果没有广告直接播放视频
        			VideoPlayerActivity.this.skipAllAd();
				}
				
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (VideoPlayerActivity.this.isFinishing()) {
					return;
				}
				VideoPlayerActivity.this.skipAllAd();//如果获取广告失败直接播放视频
			}
		});
	}

	private void updateView(String ad_id) {
		if (mIsAdView) {//如果已经向后台发送了请求，则不再向后台发送请求
			return;
		}
		// Viewer identity is the device's ANDROID_ID followed by the hardware serial, URL-encoded
		// in the query.
		String login_user = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID) + Build.SERIAL;
		String strUrl = "http://203.0.113.10:8080/service/Service.do?type=40&ad_id="+Uri.encode(ad_id)+"&username="+Uri.encode(login_user);
		mFinalHttp.get(strUrl, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Only a successful report sets the flag, so a failed one is retried the next time
				// updateView runs for the same ad.
				mIsAdView = true;
			}
		
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void skipView() {
		String login_user = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID) + Build.SERIAL;
		// Reports a skip for the ad most recently taken by playAd.
		String strUrl = "http://203.0.113.10:8080/service/Service.do?type=41&ad_id="+Uri.encode(mCurrentADId)+"&username="+Uri.encode(login_user);
		mFinalHttp.get(strUrl, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private Map<String, String> getNextAd() {
		Map<String, String> ad = null;
		if (this.hasAd()) {
			// Removing from the head keeps the server's order.
			ad = mADs.get(0);
			mADs.remove(0);
		}
		return ad;
	}

	private boolean hasAd() {
		return mADs.size() > 0;
	}

	private void toggleSkipAdTip(boolean isShow) {
		mAdTipTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (!isShow) {
			// The text is emptied so the next picture countdown starts again from AD_TIME.
			mAdTipTextView.setText("");
		}
	}

	//跳过所有广告
	private void skipAllAd() {
		// While the countdown timer exists this does nothing, so a skip made too early is ignored.
		if (canSkipAd()) {//只有达到跳过条件的时候才可以跳过
			mADs.clear();
			this.cancelAdTimer();//取消广告消息调度
			this.cancelPictureAdTimer();
			this.toggleSkipAdTip(false);
			//停止广告播放
			if (mADVideoView.isPlaying()) {
				mADVideoView.stopPlayback();
			}
		    //隐藏广告
			mAdImageView.setVisibility(View.GONE);
			mAdParentView.setVisibility(View.GONE);
			mADVideoView.setVisibility(View.GONE);
			
			//播放视频
			mVideoView.setVisibility(View.VISIBLE);
			//还没有设置当前视频的地址时先准备视频
			if (!mCurrentUrl.equals(mVideoView.getUrl())) {
				this.prepareVideo();
			}
			//如果已经缓冲完毕则直接播放
			if (!mVideoView.isPlaying() && mVideoView.isPrepared()) {
				this.startPlayVideo();
			} else {//重新开始缓冲
				// When the video is not yet prepared, its onPrepared listener starts it once
				// buffering ends because the ads are hidden by then.
				mProgressBar.setVisibility(View.VISIBLE);
			}
		
		 
		}
	}

	private boolean isAdPlaying() {
		// A picture ad counts as playing through its image view, and a video ad through its parent
		// container.
		return mAdParentView.getVisibility() == View.VISIBLE || mAdImageView.getVisibility() == View.VISIBLE;
	}
	//是否可以跳过
	private boolean canSkipAd() {
		return this.mAdTimer == null;
	}
	
	//开始广告消息调度
	private void startAdTimer(int timer)
	{
		this.cancelAdTimer();
		mAdTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				VideoPlayerActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						VideoPlayerActivity.this.showAdText();
					}
				});
			}
		};
		// The first tick runs at once, then once per period, and always hands off to the UI thread
		// because showAdText changes views.
		mAdTimer.schedule(timerTask, 0, timer);
	}
	//取消广告消息调度
	private void cancelAdTimer()
	{
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;//清除定时器
		}
	}
	
	private void startPictureAdTimer()
	{
		this.cancelPictureAdTimer();
		mAdPictureTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				VideoPlayerActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mAdImageView.getVisibility() == View.VISIBLE) {
							VideoPlayerActivity.this.skipAllAd();
						}
					}
				});
			}
		};
		// Unlike the countdown, this timer only hides a picture ad after ten seconds and does not
		// wait for a skip.
		mAdPictureTimer.schedule(timerTask, 10 * 1000, 10 * 1000);
	}
	//取消图片广告计时器
	private void cancelPictureAdTimer()
	{
		if (mAdPictureTimer != null) {
			mAdPictureTimer.cancel();
			mAdPictureTimer = null;
		}
	}
	//广告消息调度
	private void showAdText() {
			// Picture branch: with AD_TIME 1, the first tick shows "1s" and the next reads "1",
			// drops it to 0, shows the skip tip and cancels the timer, which makes skipping
			// allowed.
			if (mAdImageView.getVisibility() == View.VISIBLE) {//图片广告处理
				String strText = mAdTipTextView.getText().toString();
				int time = 0;
				if (strText.length() == 0) {
					time = AD_TIME;
				} else {
					strText = strText.substring(0, 1);
					try {
						time = Integer.valueOf(strText);
						time --;
					} catch (Exception e) {
					}
				}
				if (time == 0) {
					mAdTipTextView.setText(R.string.skip_ad_tip);
					//提前准备视频
					this.prepareVideo();
					this.cancelAdTimer();
				} else {
					mAdTipTextView.setText(time + "s");
				}
			} else {
				// Adding 999 before dividing by 1000 rounds the remaining time up, e.g. duration
				// 15000 and position 12300 give 3699, shown as "3s".
				int time = mADVideoView.getDuration() - mADVideoView.getCurrentPosition() + 999;
				if (time > 1000) {
					mAdTipTextView.setText(time/1000 + "s");
				} else {
					// When at most 1 ms is left, the main video is prepared and the ads are ended
					// here rather than waiting for the ad's completion callback.
					mAdTipTextView.setText(R.string.skip_ad_tip);
					//提前准备视频
					this.prepareVideo();
					this.cancelAdTimer();
					this.skipAllAd();
				}
			}
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Center or Enter skips only a video ad, and only after its countdown; the key is still
		// passed on to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && mADVideoView.getVisibility() == View.VISIBLE) {//只有在有视频广告的时候确认键才跳过广告
			this.skipAllAd();
		}
		return super.onKeyDown(keyCode, event);
	}
		private boolean isPictureFile(String adFlv) {
			boolean isPictureFile = false;
			String[] types = {"jpg", "jpeg", "png"};
			if (adFlv != null) {
				// The extension is everything after the last dot and is matched case-sensitively,
				// so "a.PNG" is treated as a video; a name with no dot is compared whole.
				String type = adFlv.substring(adFlv.lastIndexOf(".") + 1);
				if (Arrays.asList(types).contains(type)) {
					isPictureFile = true;
				}
			}
			return isPictureFile;
		}
		
		//延迟显示MediaController
		private void delayShowMediaController()
		{
			// The Handler is created on the calling UI thread, so the check runs there three
			// seconds later and shows controls only if the main video is still playing with no ad
			// on screen.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (VideoPlayerActivity.this.isFinishing()) {
						return;
					}
					//当前还在播放并且没有播放广告的话就显示
					if (mVideoView.isPlaying() && !isAdPlaying()) {
						mMediaController.setVisibility(View.VISIBLE);
					}
				}
			}, 3000);
		}
	}
