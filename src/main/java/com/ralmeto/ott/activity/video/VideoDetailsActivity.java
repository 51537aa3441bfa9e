/*
 * Shows the details of one video title and starts its playback. onCreate seeds a VideoDetailInfo
 * from the intent extras, then requestVideoDetail fetches the detail JSON with FinalHttp. initData
 * parses that JSON on a worker thread into the shared mVideoDetailInfo and mChooseJsonArray, then
 * posts MSG_INIT so showDetailInfo can fill the views on the main thread. The per-episode "files"
 * array feeds the tile grid, the paged episode buttons built by CreateTvLayout, and the URL list
 * that doPlayVideo hands to the player. mCurrentVideoIndex records the chosen episode and is sent
 * along with the play intent.
 */
package com.ralmeto.ott.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afinal.FinalHttp;
import com.afinal.http.AjaxCallBack;
import com.ralmeto.ott.adapter.AllPagesAdapter;
import com.ralmeto.ott.adapter.DetailsKeyTabAdapter;
import com.ralmeto.ott.adapter.HotVideoAdapter;
import com.ralmeto.ott.model.VideoDetailInfo;
import com.ralmeto.ott.model.VideoInfo;
import com.ralmeto.ott.model.VideoSet;
import com.ralmeto.ott.util.Downloadpictures;
import com.ralmeto.ott.util.StringUtil;
import com.ralmeto.vod.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsActivity extends Activity implements OnKeyListener{

	/**
	 * Sent by the worker thread in initData once parsing is done, telling the handler to render
	 * the details.
	 */
	private static final int MSG_INIT = 1;

	private Button mPlayButton;
	private Button mChooseButton;
	private ImageView mPosterImageView;
	private ImageView mSharpnessImageView;
	private TextView  mVideoNameTextView;
	private TextView  mPointTextView;
	private TextView mEditorsTextView;
	private TextView mAreaTextView;
	private TextView mActorTextView;
	private TextView mTypeTextView;
	private TextView mYearTextView;
	private TextView mIntroduceTextView;
	private GridView mHotGridView;
	private HotVideoAdapter mHotVideoAdapter;
	private ProgressBar mProgressBar;
	private LinearLayout mKeyLayoutT;

	/**
	 * One JSON object per episode, each with a FilePathRemote path. It is null until a response
	 * with a "files" key has been parsed.
	 */
	private JSONArray mChooseJsonArray;
	private Downloadpictures mDownloadpictures;
	private FinalHttp mFinalHttp;
	private VideoDetailInfo mVideoDetailInfo;
	
	/**
	 * Zero-based episode index, starting at 0, so initData builds the first episode's URL. Grid
	 * and episode-button clicks update it before doPlayVideo sends it on.
	 */
	private int mCurrentVideoIndex;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views. It ignores the message's object and reads the shared field instead.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_INIT) {
				showDetailInfo();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_details);
		mDownloadpictures = new Downloadpictures(this);
		mFinalHttp = new FinalHttp();
		mVideoDetailInfo = new VideoDetailInfo();

		// On Android a negative value is a more favourable priority, so this raises the calling
		// thread above the default.
		Process.setThreadPriority(Process.myTid(), -3);
		Intent intent = getIntent();
		mVideoDetailInfo.img = "http://203.0.113.1/Uploads/" + intent.getStringExtra("vod_pic");
		mVideoDetailInfo.id = intent.getStringExtra("vod_id");
		mVideoDetailInfo.price = intent.getStringExtra("vod_price");

		// Views must be looked up before listeners attach, and both must exist before the
		// request's callbacks can render into them.
		initView();
		initListener();

		requestVideoDetail();
	}

	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.video_detail_progressBar);
		mPosterImageView = (ImageView) findViewById(R.id.video_details_poster_imageView);
		mSharpnessImageView = (ImageView) findViewById(R.id.video_details_sharpness_imageView);
		mVideoNameTextView = (TextView) findViewById(R.id.video_details_name_textView);
		mPointTextView = (TextView) findViewById(R.id.video_details_rate_textView);
		mEditorsTextView = (TextView) findViewById(R.id.video_details_director_textView);
		mAreaTextView = (TextView) findViewById(R.id.video_details_playTimes_textView);
		mActorTextView = (TextView) findViewById(R.id.video_details_actors_textView);
		mTypeTextView = (TextView) findViewById(R.id.video_details_update_textView);
		mYearTextView = (TextView) findViewById(R.id.video_details_year_textView);
		mIntroduceTextView = (TextView) findViewById(R.id.video_details_introduce_textView);
		mPlayButton = (Button) findViewById(R.id.video_details_play_button);
		// Play and episode buttons stay hidden until showDetailInfo has data they can act on.
		mPlayButton.setVisibility(View.GONE);
		mChooseButton = (Button) findViewById(R.id.video_details_choose_button);
		mChooseButton.setVisibility(View.GONE);
		mHotGridView = (GridView) findViewById(R.id.video_details_recommend);
		mKeyLayoutT=(LinearLayout) findViewById(R.id.details_key_tv);
	}

	private void initListener() {
		mPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPlayVideo();
			}
		});
		mChooseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the episode picker and the tile grid. Each time the picker
				// opens, it is rebuilt from the current episode count.
				if(mKeyLayoutT.getVisibility()==View.VISIBLE){
					mKeyLayoutT.setVisibility(View.GONE);
					mHotGridView.setVisibility(View.VISIBLE);
				}else{
					ArrayList<VideoSet> mVideoSetlist=new ArrayList<VideoSet>();
					// Makes one placeholder VideoSet per episode. Only the list's size is read
					// later, by countStrArr and addViewToPager.
					if (mChooseJsonArray != null && mChooseJsonArray.length() >= 0) {
						int setLength = mChooseJsonArray.length();
						for (int i = 0; i < setLength; i++) {
							VideoSet mVideoSet=new VideoSet();
							mVideoSet.setName = "name";
							mVideoSetlist.add(mVideoSet);
						}
					}
					CreateTvLayout(mVideoSetlist);
					mHotGridView.setVisibility(View.GONE);
					mKeyLayoutT.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void requestVideoDetail() {
		if (mVideoDetailInfo != null) {
			String brand = Build.BRAND + "-" + Build.PRODUCT;
			String url = "http://203.0.113.1:8080/service/Service.do?type=5&vod_id=" + mVideoDetailInfo.id + "&brand=" + brand;
			mFinalHttp.get(url, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Callbacks can arrive after the user has left. Returning while finishing
					// keeps them from updating a closing activity.
					if (isFinishing()) {
						return;
					}
					// A body that is not valid JSON leaves object null. Nothing further happens on
					// that path, and the progress bar stays visible.
					JSONObject object = null;
					try {
						object = new JSONObject(t.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (object != null) {
						initData(object);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (isFinishing()) {
						return;
					}
					progressDismiss();
					Toast.makeText(VideoDetailsActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	private void initData(final JSONObject jsonObject) {

		// Parsing runs off the main thread. The main thread reads the fields written here only
		// after MSG_INIT arrives.
		new Thread() {

			public void run() {

				Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
				try {
					// getString throws on a missing key, which skips the rest of this block.
					// Fields set earlier keep their values, and the episode loop below still runs.
					mVideoDetailInfo.title = jsonObject.getString("vod_name");
					mVideoDetailInfo.year = jsonObject.getString("vod_year");
					mVideoDetailInfo.area = jsonObject.getString("vod_area");
					mVideoDetailInfo.director = jsonObject.getString("vod_director");
					mVideoDetailInfo.actor = jsonObject.getString("vod_actor");
					mVideoDetailInfo.info = jsonObject.getString("vod_content");
					// optString yields an empty string for a missing key, so any value other than
					// "1", absence included, gives "SD".
					if ("1".equals(jsonObject.optString("defination"))) {
						mVideoDetailInfo.banben = "HD";
					} else {
						mVideoDetailInfo.banben = "SD";
					}
					mVideoDetailInfo.cate = jsonObject.getString("list_name");
					if(jsonObject.has("files")){
						mChooseJsonArray = jsonObject.getJSONArray("files");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mVideoDetailInfo.recommends = new ArrayList<VideoInfo>();

				// Builds one tile per episode, titled with the show name plus its 1-based number,
				// so the third episode of "Show" becomes "Show3". Every tile shares the poster,
				// and the entry at mCurrentVideoIndex supplies the play URL.
				int length = mChooseJsonArray != null ? mChooseJsonArray.length() : 0;
				for (int i = 0; i < length; i++) {
					VideoInfo videoInfo = new VideoInfo();
					videoInfo.title = mVideoDetailInfo.title + (i+1);
					videoInfo.img = mVideoDetailInfo.img;
					mVideoDetailInfo.recommends.add(videoInfo);
					if(i==mCurrentVideoIndex){
						try {
							mVideoDetailInfo.url = "http://203.0.113.1:8080/upload/" + mChooseJsonArray.getJSONObject(i).getString("FilePathRemote");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				handler.sendMessage(handler.obtainMessage(MSG_INIT, mVideoDetailInfo));
			}

		}.start();
	}

	private void showDetailInfo() {
		if (mVideoDetailInfo != null) {
			mPlayButton.setText("Play");
			mPlayButton.setVisibility(View.VISIBLE);
			createHotLayout(mVideoDetailInfo.recommends);
			// The episode button appears only for two or more episodes. With zero or one, the Play
			// button alone starts playback.
			if(mChooseJsonArray!=null&&mChooseJsonArray.length()>1){
				mChooseButton.setVisibility(View.VISIBLE);
			}
			mVideoNameTextView.setText(mVideoDetailInfo.title);
			mEditorsTextView.setText("Director:"+mVideoDetailInfo.director);
			mActorTextView.setText("Actor:   "+mVideoDetailInfo.actor);
			mIntroduceTextView.setText(mVideoDetailInfo.info);
			mAreaTextView.setText("Countries:"+mVideoDetailInfo.area);
			mTypeTextView.setText("Type:"+mVideoDetailInfo.cate);
			mYearTextView.setText(mVideoDetailInfo.year);
			mDownloadpictures.loadAvatarImage(mVideoDetailInfo.img, mPosterImageView, 0);
		}
		setSharpNessLog(mVideoDetailInfo.banben);
		progressDismiss();
		// requestFocusFromTouch leaves touch mode before focusing, so remote-control users start
		// on Play.
		mPlayButton.requestFocus();
		mPlayButton.requestFocusFromTouch();
	}

	/**
	 * Maps the quality label to a badge. Null or empty leaves the image unchanged, and any label
	 * without "HD" gets the SD badge.
	 */
	private void setSharpNessLog(String mImageBanben) {
		if (mImageBanben == null || mImageBanben.equals("")) {
			return;
		} else {
			if (mImageBanben.contains("HD")) {
				mSharpnessImageView.setImageResource(R.drawable.video_details_hd);
			} else if (mImageBanben.contains("SD")) {
				mSharpnessImageView.setImageResource(R.drawable.video_details_sd);
			}else{
				mSharpnessImageView.setImageResource(R.drawable.video_details_sd);
			}
		}
	}

	protected void createHotLayout(ArrayList<VideoInfo> recommends) {
		// A transparent selector removes the grid's default selection highlight.
		mHotGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mHotVideoAdapter = new HotVideoAdapter(this, recommends);
		mHotGridView.setAdapter(mHotVideoAdapter);
		mHotGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Tiles were built from the same array, so a tile's position is its episode
					// index. If the array is null, playback still starts with the current URL and
					// index.
					if (mChooseJsonArray != null && position < mChooseJsonArray.length()) {
						mCurrentVideoIndex = position;
						mVideoDetailInfo.url = "http://203.0.113.1:8080/upload/" + mChooseJsonArray.getJSONObject(position).getString("FilePathRemote");
						mVideoDetailInfo.title+=" "+(position+1);
					}
					doPlayVideo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	protected void CreateTvLayout(ArrayList<VideoSet> mVideoSets) {
		// The Gallery shows range tabs from countStrArr and the ViewPager shows pages of buttons
		// from addViewToPager. Both group episodes in tens, so tab i matches page i, and the two
		// listeners keep them in step.
		final Gallery mTvKey=(Gallery) findViewById(R.id.details_key_gallery);
		final ViewPager mTvPager=(ViewPager) findViewById(R.id.details_key_pager);
		// A banben containing "update" lists episodes newest first, in both the tabs and the
		// pages.
		mTvKey.setAdapter(new DetailsKeyTabAdapter(VideoDetailsActivity.this, countStrArr(mVideoSets,mVideoDetailInfo.banben.contains("update"))));
		mTvPager.setAdapter(new AllPagesAdapter(addViewToPager(mVideoSets,mVideoDetailInfo.banben.contains("update"))));
		mTvKey.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mTvPager.setCurrentItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mTvPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mTvKey.setSelection(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Key events on the pager go to onKey, which closes the screen on Back.
		mTvPager.setOnKeyListener(this);
	}
	

	/**
	 * Groups episode buttons into rows of ten, one row per pager page. For 23 episodes this gives
	 * rows 1–10, 11–20 and 21–23, or in reverse order 23–14, 13–4 and 3–1.
	 */
	private ArrayList<View> addViewToPager(ArrayList<VideoSet> mVideoSets,boolean isUpdate) {
		int videoCount=mVideoSets.size();
		LinearLayout flGridView=new LinearLayout(this);
		ArrayList<View> flViews=new ArrayList<View>();
		ViewGroup.LayoutParams parmes=new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 50);
		flGridView.setLeft(40);
		flGridView.setLayoutParams(parmes);
		if(!isUpdate){
			for(int i=1;i<=videoCount;i++){
				flGridView.addView(createSetBTN(i));
				// A row closes after every tenth button, and the else branch adds the final
				// partial row. When the count is a multiple of ten, the tenth button closes the
				// last row and no empty row is added.
				if(i%10==0){
					flViews.add(flGridView);
					flGridView=new LinearLayout(this);
					flGridView.setLayoutParams(parmes);
					flGridView.setLeft(40);
				}else if(i==videoCount){
					flViews.add(flGridView);
				}
			}
		}else{
			
			for(int i=videoCount,j=1;i>=1;i--,j++){
				flGridView.addView(createSetBTN(i));
				if(j%10==0){
					flViews.add(flGridView);
					flGridView=new LinearLayout(this);
					flGridView.setLayoutParams(parmes);
					flGridView.setLeft(40);
				}else if(i==1){
					flViews.add(flGridView);
				}
			}
		}
		
		return flViews;
	}
	
	/**
	 * The label shows the 1-based number i. The tag stores i-1, the zero-based index into
	 * mChooseJsonArray.
	 */
	private Button createSetBTN(int i) {
		final Button b=new Button(this);
		b.setWidth(120);
		b.setHeight(55);
		b.setText(i
				+ " Sets");
		b.setTextSize(18);
		b.setTag(i-1);
		b.setBackgroundResource(R.drawable.video_details_btn_selector);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any failure, such as a missing array or an index out of range, is caught,
					// and playback does not start.
					mCurrentVideoIndex = (Integer) b.getTag();
					mVideoDetailInfo.url = "http://203.0.113.1:8080/upload/"+ mChooseJsonArray.getJSONObject(mCurrentVideoIndex).getString("FilePathRemote");
					mVideoDetailInfo.title+=" "+(mCurrentVideoIndex+1);
					doPlayVideo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				 
			}
		});
		b.setOnKeyListener(this);
		b.setTextColor(Color.LTGRAY);
		return b;
	}

	/**
	 * Builds the tab labels matching addViewToPager's rows. For 23 episodes in order: "1-10",
	 * "11-20", "21-23". In reverse: "23-14", "13-4", "3-1".
	 */
	private List<String> countStrArr(ArrayList<VideoSet> mVideoSets,boolean isUpdate) {
		int videoCount=mVideoSets.size();
		List<String> arr=new ArrayList<String>();
		StringBuilder sb;
		if(!isUpdate){
			sb=new StringBuilder();
			for(int i=1;i<=videoCount;i++){
				if((i%10)==1){
					sb.append(i).append('-');
				}else if((i%10)==0){
					arr.add(sb.append(i).toString());
					sb=new StringBuilder();
				}
				if(i==videoCount&&i%10!=0){
					arr.add(sb.append(i).toString());
				}
			}
		}else{
			 sb=new StringBuilder();
			for(int i=videoCount,j=1;i>=1;i--,j++){
				if((j%10)==1){
					sb.append(i).append('-');
				}else if((j%10)==0){
					arr.add(sb.append(i).toString());
					sb=new StringBuilder();
				}
				if(i==1){
					arr.add(sb.append(i).toString());
				}
			}
		}
		return arr;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events are handled. Back closes the screen with a zoom transition, other
		// keys fall through to onKeyDown, and key-up events return false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					break;
			}
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	/**
	 * Collects each episode's full URL, in array order, as a map with a single "url" key. A parse
	 * failure stops the loop and returns the entries built so far.
	 */
	private ArrayList<HashMap<String, String>> getAllVideos() {
		ArrayList<HashMap<String, String>> urls = new ArrayList<HashMap<String, String>>();
		try {
			for (int i = 0; mChooseJsonArray != null && i < mChooseJsonArray.length(); i++) {
				JSONObject obj = mChooseJsonArray.getJSONObject(i);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("url", "http://203.0.113.1:8080/upload/" + obj.getString("FilePathRemote"));
				urls.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return urls;
	}

	/**
	 * Picks the player by file extension: "swf" goes to FlashPlayerActivity and anything else to
	 * VideoPlayerActivity. The player receives the id, the current URL, all episode URLs and the
	 * chosen index.
	 */
	private void doPlayVideo() {
		if (mVideoDetailInfo != null) {
			Intent intent;
			String ext=StringUtil.getExtName(mVideoDetailInfo.url);
			if("swf".equals(ext)){
				intent = new Intent(this, FlashPlayerActivity.class);
			}else{
				intent = new Intent(this, VideoPlayerActivity.class);
			}
			intent.putExtra("id", mVideoDetailInfo.id);
			intent.putExtra("vod_url", mVideoDetailInfo.url);
			intent.putExtra("allVideos", getAllVideos());
			intent.putExtra("currentVideo", mCurrentVideoIndex);
			startActivity(intent);
		}
	}

	public void progressShow() {
		// Only a GONE bar is shown. An INVISIBLE bar is left as it is, and progressDismiss
		// likewise acts only on a VISIBLE bar.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void progressDismiss() {
		if (mProgressBar.getVisibility() == View.VISIBLE) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
}
