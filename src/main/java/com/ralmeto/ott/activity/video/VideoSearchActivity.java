/*
 * Shows a grid of videos of one type that the user pages through, or filters by letters typed on a
 * search keyboard. The first request fetches from id 0. requestMore then builds mUrl from the last
 * item's vod_id and calls requestVideos, which appends each parsed item to the adapter's list.
 * Paging is triggered either by selecting an item past the list's midpoint or by scrolling to rest
 * on the last item. A typed search replaces the list with search results instead. mIsRequesting is
 * set before every request and cleared in its callback, so at most one request runs at a time.
 */
package com.ralmeto.ott.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.afinal.FinalHttp;
import com.afinal.http.AjaxCallBack;
import com.ralmeto.ott.util.Downloadpictures;
import com.ralmeto.ott.util.JSONUtil;
import com.ralmeto.ott.view.PageScrollGridView;
import com.ralmeto.vod.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnotec.SearchKeyboardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSearchActivity extends Activity implements SearchKeyboardView.onSearchKeyboardListener,AbsListView.OnScrollListener{
	
	/**
	 * Used in onScrollStateChanged to tell a full last page from a short one.
	 */
	public static final int DEFAULT_PAGE_SIZE = VideosActivity.DEFAULT_PAGE_SIZE;
	
	private FinalHttp			mFinalHttp;
	private Downloadpictures	mDownloadpictures;
	
	/**
	 * True from the moment a request is issued until its callback runs. The keyboard handler, the
	 * selection listener and the scroll handler all check it before starting another request.
	 */
	private boolean				mIsRequesting = false;
	/**
	 * Index of the last visible grid item, kept current by onScroll.
	 */
	private int					mLastItem;
	
	/**
	 * requestVideos fetches this URL. It is rewritten before each call: in onCreate, in
	 * requestMore, and when the search text becomes empty.
	 */
	private String				mUrl 			= "http://203.0.113.10:8080/service/Service.do?type=3&classification=0&area=0&defination=0&style=0&year=0&sort=0&id=0&vod_language=All";
	
	private PageScrollGridView	mVideoSearchGridView;
	private VideoSearchAdapter	mVideoSearchAdapter;
	
	private SearchKeyboardView mSearchKeyboardView;
	
	/**
	 * Query suffix that follows the id parameter on paging URLs. onCreate sets its classification
	 * to the current video type.
	 */
	private String mFilterParam = "&classification=0&area=0&defination=0&style=0&year=0&sort=0&vod_language=All";
	private int mVideoType = VideoType.MOVIE_TYPE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_search);
		
		mFinalHttp = new FinalHttp();
		mDownloadpictures = new Downloadpictures(this);
		mVideoSearchGridView = (PageScrollGridView) findViewById(R.id.video_search_gridView);
		// Three rows per page, which matches getView sizing each item to a third of the grid's
		// height.
		mVideoSearchGridView.setPageRowNumber(3);
		mVideoSearchAdapter = new VideoSearchAdapter();
		mVideoSearchGridView.setAdapter(mVideoSearchAdapter);
		mVideoSearchGridView.setOnItemClickListener(mVideoItemClickListener);
		mVideoSearchGridView.setOnItemSelectedListener(mTVItemSelectedListener);
		mVideoSearchGridView.setOnScrollListener(this);
		
		// Defaults to MOVIE_TYPE (1) and becomes the classification parameter in both URLs.
		mVideoType = getIntent().getIntExtra("videoType", VideoType.MOVIE_TYPE);
		
		mUrl = "http://203.0.113.10:8080/service/Service.do?type=3&area=0&defination=0&style=0&year=0&sort=0&id=0&vod_language=All&classification="+mVideoType;
		mFilterParam = "&area=0&defination=0&style=0&year=0&sort=0&vod_language=All&classification="+mVideoType;
		// Keystrokes are ignored until this first page arrives.
		mIsRequesting = true;
		requestVideos();
		
		mSearchKeyboardView = (SearchKeyboardView) findViewById(R.id.video_search_selveRia);
		mSearchKeyboardView.setSearchKeyboardListener(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Keyboard focus is restored each time the window regains focus, for example on
			// returning from the details screen.
			mSearchKeyboardView.requestSearchKeyboardFocus();
		}
	}
	
	/**
	 * Parses the response as a JSON array and appends one map per item. Callers wanting a fresh
	 * list must clear it first. If the activity is finishing, both callbacks return without
	 * touching the flag.
	 */
	private void requestVideos() {
		mFinalHttp.get(mUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (isFinishing()) {
					return;
				}
				try {
					// On a parse error, items added before the bad entry stay, and the adapter is
					// still notified and the flag cleared.
					JSONArray items = new JSONArray(t.toString());
					for (int i = 0, count = items.length(); i < count; i++) {
						JSONObject obj = items.getJSONObject(i);
						// Objects carrying a "sum" key are not listed.
						if (obj.has("sum")) {
							continue;
						}
						HashMap<String, String> video = new HashMap<String, String>();
						video.put("vod_name", JSONUtil.getString(obj, "vod_name", ""));
						video.put("vod_pic", JSONUtil.getString(obj, "vod_pic", ""));
						video.put("vod_url", JSONUtil.getString(obj, "vod_url", ""));
						video.put("vod_id", JSONUtil.getString(obj, "vod_id", ""));
						video.put("vod_price", JSONUtil.getString(obj, "vod_price", ""));
						mVideoSearchAdapter.videos.add(video);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mVideoSearchAdapter.notifyDataSetChanged();
				mIsRequesting = false;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isFinishing()) {
					return;
				}
				mIsRequesting = false;
			}
		});
	}
	
	//下拉翻页
	private void requestMore() {
		// With an empty list nothing is sent and the flag stays as it was. If the last vod_id is
		// "57" and the type is 1, the URL ends "&id=57&area=0...&classification=1".
		if (mVideoSearchAdapter.getCount()>0) {
			mUrl = "http://203.0.113.10:8080/service/Service.do?type=3&id="
					+ mVideoSearchAdapter.videos.get(mVideoSearchAdapter.getCount() - 1).get("vod_id")
					+mFilterParam;
			mIsRequesting = true;
			requestVideos();
		}
	}
	
	/**
	 * Sends the letters as a type=19 query.
	 */
	private void searchVideos(String letters) {
		String url = "http://203.0.113.10:8080/service/Service.do?type=19&letters=" + letters;
		mFinalHttp.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (isFinishing()) {
					return;
				}
				try {
					JSONArray items = new JSONArray(t.toString());
					// The list is replaced only when results arrived. An empty result leaves the
					// list as it was.
					if (items.length()>0) {
						mVideoSearchAdapter.videos.clear();
					}
					for (int i = 0, count = items.length(); i < count; i++) {
						JSONObject obj = items.getJSONObject(i);
						// Search results store no vod_price, so the click handler's containsKey
						// check leaves the price extra out for them.
						HashMap<String, String> video = new HashMap<String, String>();
						video.put("vod_name", JSONUtil.getString(obj, "vod_name", ""));
						video.put("vod_pic", JSONUtil.getString(obj, "vod_pic", ""));
						video.put("vod_url", JSONUtil.getString(obj, "vod_url", ""));
						video.put("vod_id", JSONUtil.getString(obj, "vod_id", ""));
						mVideoSearchAdapter.videos.add(video);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mVideoSearchAdapter.notifyDataSetChanged();
				mIsRequesting = false;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isFinishing()) {
					return;
				}
				
				mIsRequesting = false;
			}
		});
	}
	
	@Override
	public void onSearchKeyboardText(View v, String text) {
		// Text that arrives while a request is outstanding is dropped, not queued.
		if (mIsRequesting) {
			return;
		}
		// Clearing the search text restarts browsing from id 0 with the current filter.
		if(text.length()==0){
			mVideoSearchAdapter.videos.clear();
			mVideoSearchAdapter.notifyDataSetChanged();
			mUrl = "http://203.0.113.10:8080/service/Service.do?type=3&id=0" + mFilterParam;
			mIsRequesting = true;
			requestVideos();
		}else{
			// Clearing first means old results disappear while the search is in flight.
			mVideoSearchAdapter.videos.clear();
			mVideoSearchAdapter.notifyDataSetChanged();
			mIsRequesting = true;
			searchVideos(text);
		}
		
	}
	
	private AdapterView.OnItemClickListener mVideoItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(VideoSearchActivity.this, VideoDetailsActivity.class);
			intent.putExtra("VIDEODEAIL", 1);
			// Position indexes the adapter's list directly, since getItemId returns the position.
			HashMap<String, String> currentVideo = mVideoSearchAdapter.videos.get(position);
			intent.putExtra("vod_pic", currentVideo.get("vod_pic"));
			intent.putExtra("vod_url", currentVideo.get("vod_url"));
			intent.putExtra("vod_name", currentVideo.get("vod_name"));
			intent.putExtra("vod_id",currentVideo.get("vod_id"));
			// Only entries loaded by requestVideos carry a price.
			if (currentVideo.containsKey("vod_price")) {
				intent.putExtra("vod_price", currentVideo.get("vod_price"));
			}
			startActivity(intent);

			overridePendingTransition(R.anim.zoout, R.anim.zoin);
			mVideoSearchGridView.resetScrollState();
		}
	};
	
	private AdapterView.OnItemSelectedListener mTVItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (mSearchKeyboardView.getSearchText().length() == 0) {
				// Paging on selection is active only while no search text is entered. With 24
				// items, selecting position 12 or later requests more.
				if (position >= mVideoSearchAdapter.getCount() / 2 && !mIsRequesting) {
					requestMore();
				}
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	/**
	 * Its list is shared with the activity: the request callbacks mutate it directly and then call
	 * notifyDataSetChanged.
	 */
	class VideoSearchAdapter extends BaseAdapter{
		List<HashMap<String, String>> videos = new ArrayList<HashMap<String,String>>();
		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new item view and starts loading its poster.
			View view = getLayoutInflater().inflate(R.layout.item_videos, parent, false);
			final ImageView imageView = (ImageView) view.findViewById(R.id.item_videos_poster_imageView);
			// vod_pic holds a path relative to the Uploads directory. A failed or cancelled load
			// clears the image.
			mDownloadpictures.loadsmallImage("http://203.0.113.10/Uploads/" + videos.get(position).get("vod_pic"), imageView, 8, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					imageView.setImageDrawable(null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					imageView.setImageDrawable(null);
				}
			});
			
			// Each item gets a third of the grid's current height, giving three rows per page.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mVideoSearchGridView.getHeight() / 3));
			return view;
		}

	}

	
	//翻页加载更多
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when the last visible item is the last item in the list and scrolling has come
		// to rest.
		if (mLastItem == mVideoSearchAdapter.getCount() - 1) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				
				// A size that is not a multiple of the page size, for example 23, means the last
				// page was short, so there is nothing more to fetch.
				if (mVideoSearchAdapter.videos.size() % DEFAULT_PAGE_SIZE != 0) {
					return;
				}
				// Posted to the UI thread, so the flag is checked again when the runnable actually
				// runs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						if (mIsRequesting) {
							return;
						}
						
						requestMore();
					}
				});
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// For example, with first visible 6 and 6 visible, the last visible index is 11.
		mLastItem = firstVisibleItem + visibleItemCount - 1;
		
	}

}
