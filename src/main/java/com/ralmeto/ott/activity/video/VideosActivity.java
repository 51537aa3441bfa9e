/*
 * Shows a paged grid of video posters loaded from a JSON web service, with a language bar and a
 * six-list filter popup opened by the menu key. Every load goes through requestVideos, which
 * fetches the URL last stored in mUrl and appends the parsed items to VideoAdapter.videos. An
 * element carrying "sum" sets the total-count label instead. The next page is requested when the
 * selection passes half the loaded items, when the grid rests with its last item visible, or when
 * the mouse wheel scrolls down. A filter or language change clears the list and rebuilds mUrl
 * first. mIsRequesting is set before each request and cleared in its callbacks, so only one
 * request runs at a time.
 */
package com.ralmeto.ott.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afinal.FinalHttp;
import com.afinal.http.AjaxCallBack;
import com.bumptech.glide.Glide;
import com.ralmeto.ott.util.Downloadpictures;
import com.ralmeto.ott.util.JSONUtil;
import com.ralmeto.ott.view.PageScrollGridView;
import com.ralmeto.vod.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosActivity extends Activity implements AbsListView.OnScrollListener,View.OnClickListener {
	private PageScrollGridView mVideosGridView;

	private VideoAdapter mVideoAdapter;
	private Downloadpictures mDownloadpictures;
	/**
	 * Index of the last visible grid item, updated in onScroll; requestAtLast pages only when it
	 * equals the index of the last loaded item.
	 */
	private int mLastItem;
	private ProgressBar mProgressBar;
	private TextView mLanguageFilterTextView;
	/**
	 * Holds the server's "sum" total; the selection listener parses this text with
	 * Integer.valueOf, so it must contain an integer once selection can trigger paging.
	 */
	private TextView mNumberTextView;

	private FinalHttp mFinalHttp;
	/**
	 * requestAtLast treats a loaded count that is a multiple of this as a full last page: 24 items
	 * allow another request, 30 items mean the server ran out.
	 */
	public static final int DEFAULT_PAGE_SIZE=12;//服务端默认返回的数据数量

	/**
	 * Parallel arrays indexed 0 classification, 1 area, 2 definition, 3 style, 4 year, 5 time
	 * sort, matching the order set up in initFilterViews.
	 */
	private ListView[] mFilterLists=new ListView[6];
	private FilterListAdapter[] mFilterAdapter=new FilterListAdapter[6];
	private PopupWindow mFilterPopupWindow;

	/**
	 * URL of the next request; onCreate, requestMoreVideos, doFilter and filterLanguage each
	 * rewrite it before calling requestVideos.
	 */
	private String mUrl="http://203.0.113.10:8080/service/Service.do?type=3&classification=0"
			+ "&area=0&defination=0&style=0&year=0&sort=0&id=0&vod_language=All";
	private String mFilterUrl="http://203.0.113.10:8080/service/Service.do?type=3";
	/**
	 * Current filter query fragment, reused by requestMoreVideos so later pages keep the same
	 * filters.
	 */
	private String mFilterParam="&classification=0&area=0&defination=0&style=0&year=0&sort=0";
	private int mVideoType=1;//电影类型
	/**
	 * Set true just before each requestVideos call and cleared in both callbacks; every paging and
	 * filter entry point returns early while it is true.
	 */
	private boolean mIsRequesting=false;

	private String PREFS_NAME="com.guodong.vod";
	private SharedPreferences sp=null;
	/**
	 * Read from the shared preferences in onCreate and appended as s_code to every request URL.
	 */
	private String s_code="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videos);

		sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		mNumberTextView=(TextView) findViewById(R.id.videos_number_textView);
		mLanguageFilterTextView=(TextView) findViewById(R.id.videos_filter_title_textView);
		mProgressBar=(ProgressBar) findViewById(R.id.videos_progressBar);
		findViewById(R.id.videos_search_textView).setOnClickListener(this);//搜索
		findViewById(R.id.videos_chinese_filster_textView).setOnClickListener(this);//中文
		findViewById(R.id.videos_english_filster_textView).setOnClickListener(this);//英文
		findViewById(R.id.videos_melayu_filster_textView).setOnClickListener(this);//马来语
		findViewById(R.id.videos_other_filster_textView).setOnClickListener(this);//其他
		findViewById(R.id.videos_all_filster_textView).setOnClickListener(this);//全部

		initGridView();
		initFilterViews();

		s_code=sp.getString("s_code", "");

		mDownloadpictures=new Downloadpictures(this);
		mFinalHttp=new FinalHttp();
		//获取前一个activity传过来的电影类型
		mVideoType=getIntent().getIntExtra("videoType", 1);
		// Initial state: all filters 0, id=0 for the first page and vod_language=All, with
		// classification taken from the caller's videoType extra (default 1).
		mFilterParam =
				"&area=0&defination=0&style=0&year=0&sort=0&classification="+mVideoType;
		mUrl="http://203.0.113.10:8080/service/Service.do?type=3&area=0"
				+ "&defination=0&style=0&year=0&sort=0&id=0&vod_language=All&classification="+mVideoType+"&s_code="+s_code;
		// Must be set before requestVideos, because only its callbacks clear it; without it, a
		// scroll during the first load could start a second request.
		mIsRequesting=true;
		requestVideos();
	}

	/**
	 * 初始化PageScrollGridView
	 */
	private void initGridView(){
		mVideosGridView=(PageScrollGridView) findViewById(R.id.videos_gridView);
		// Two rows per page; VideoAdapter.getView sizes each item to half the grid height to
		// match.
		mVideosGridView.setPageRowNumber(2);//初始化每页行数
		mVideoAdapter=new VideoAdapter();
		mVideosGridView.setAdapter(mVideoAdapter);
		mVideosGridView.setOnScrollListener(this);
		mVideosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(VideosActivity.this,VideoDetailsActivity.class);
				intent.putExtra("VIDEODEAIL", 1);//标识电影详情界面
				// The grid position indexes videos directly, and the five fields copied here are
				// the ones requestVideos stored for each item.
				HashMap<String, String> map=mVideoAdapter.videos.get(position);
				intent.putExtra("vod_pic", map.get("vod_pic"));
				intent.putExtra("vod_url", map.get("vod_url"));
				intent.putExtra("vod_name", map.get("vod_name"));
				intent.putExtra("vod_id", map.get("vod_id"));
				intent.putExtra("vod_price", map.get("vod_price"));
				startActivity(intent);
				overridePendingTransition(R.anim.zoout, R.anim.zoin);
				mVideosGridView.resetScrollState();
			}
		});

		mVideosGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//选中位置超过已加载数量的一半时，开始请求下一页数据
				if(position>=mVideoAdapter.getCount()/2&&!mIsRequesting&&
						mVideoAdapter.getCount()<Integer.valueOf(mNumberTextView.getText().toString())){
					requestMoreVideos();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 初始化filter视图
	 */
	private void initFilterViews() {
		View v=getLayoutInflater().inflate(R.layout.popup_videos_filter, null);
		mFilterPopupWindow=new PopupWindow(v);
		mFilterPopupWindow.setFocusable(true);
		mFilterPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mFilterPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Semi-transparent black (alpha 0xC0) behind the filter lists.
		mFilterPopupWindow.setBackgroundDrawable(new ColorDrawable(0xC0000000));

		mFilterLists[0]=(ListView) v.findViewById(R.id.listView1);
		mFilterLists[1]=(ListView) v.findViewById(R.id.listView2);
		mFilterLists[2]=(ListView) v.findViewById(R.id.listView3);
		mFilterLists[3]=(ListView) v.findViewById(R.id.listView4);
		mFilterLists[4]=(ListView) v.findViewById(R.id.listView5);
		mFilterLists[5]=(ListView) v.findViewById(R.id.listView6);

		//设置分类
		final List<String> list1=new ArrayList<String>();
		list1.addAll(Arrays.asList(getResources().getStringArray(R.array.video_filter_classify)));
		mFilterAdapter[0]=new FilterListAdapter(list1);
		mFilterLists[0].setAdapter(mFilterAdapter[0]);
		mFilterLists[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Makes the list single-choice: only the clicked row is marked checked, then
				// doFilter applies the new selection at once.
				List<Boolean> l=mFilterAdapter[0].getCheckedList();
				for(int i=0;i<l.size();i++){
					if(i!=position){
						l.set(i, false);
					}else {
						l.set(i, true);
					}
				}
				mFilterAdapter[0].notifyDataSetChanged();
				doFilter();
			}
		});

		//设置地区
		final List<String> list2=new ArrayList<String>();
		list2.addAll(Arrays.asList(getResources().getStringArray(R.array.video_filter_area)));
		mFilterAdapter[1]=new FilterListAdapter(list2);
		mFilterLists[1].setAdapter(mFilterAdapter[1]);
		mFilterLists[1].setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<Boolean> l=mFilterAdapter[1].getCheckedList();
				for(int i=0;i<l.size();i++){
					if(i!=position){
						l.set(i, false);
					}else {
						l.set(i, true);
					}
				}
				mFilterAdapter[1].notifyDataSetChanged();
				doFilter();
			}
		});

		//设置清晰度
		final List<String> list3=new ArrayList<String>();
		list3.addAll(Arrays.asList(getResources().getStringArray(R.array.video_filter_definition)));
		mFilterAdapter[2]=new FilterListAdapter(list3);
		mFilterLists[2].setAdapter(mFilterAdapter[2]);
		mFilterLists[2].setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<Boolean> l=mFilterAdapter[2].getCheckedList();
				for(int i=0;i<l.size();i++){
					if(i!=position){
						l.set(i, false);
					}else {
						l.set(i, true);
					}
				}
				mFilterAdapter[2].notifyDataSetChanged();
				doFilter();
			}
		});

		//设置类型
		final List<String> list4=new ArrayList<String>();
		list4.addAll(Arrays.asList(getResources().getStringArray(R.array.video_filter_style)));
		mFilterAdapter[3]=new FilterListAdapter(list4);
		mFilterLists[3].setAdapter(mFilterAdapter[3]);
		mFilterLists[3].setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<Boolean> l=mFilterAdapter[3].getCheckedList();
				for(int i=0;i<l.size();i++){
					if(i!=position){
						l.set(i, false);
					}else {
						l.set(i, true);
					}
				}
				mFilterAdapter[3].notifyDataSetChanged();
				doFilter();
			}
		});

		//设置年份
		final List<String> list5=new ArrayList<String>();
		list5.addAll(Arrays.asList(getResources().getStringArray(R.array.video_filter_year)));
		mFilterAdapter[4]=new FilterListAdapter(list5);
		mFilterLists[4].setAdapter(mFilterAdapter[4]);
		mFilterLists[4].setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<Boolean> l=mFilterAdapter[4].getCheckedList();
				for(int i=0;i<l.size();i++){
					if(i!=position){
						l.set(i, false);
					}else {
						l.set(i, true);
					}
				}
				mFilterAdapter[4].notifyDataSetChanged();
				doFilter();
			}
		});

		//设置时间排序
		final List<String> list6=new ArrayList<String>();
		list6.addAll(Arrays.asList(getResources().getStringArray(R.array.video_filter_time_sort)));
		mFilterAdapter[5]=new FilterListAdapter(list6);
		mFilterLists[5].setAdapter(mFilterAdapter[5]);
		mFilterLists[5].setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<Boolean> l=mFilterAdapter[5].getCheckedList();
				for(int i=0;i<l.size();i++){
					if(i!=position){
						l.set(i, false);
					}else {
						l.set(i, true);
					}
				}
				mFilterAdapter[5].notifyDataSetChanged();
				doFilter();
			}
		});
	}

	/**
	 * 请求server接口获取所有视频数据
	 */
	private void requestVideos() {
		// Appends to mVideoAdapter.videos rather than replacing it, so callers that start a new
		// result set must clear the list first.
		mFinalHttp.get(mUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Once the activity is finishing, the response is dropped and no views are
				// touched.
				if(isFinishing()){
					return;
				}
				try {
					// The response is expected to be an array whose elements are either the
					// {"sum": ...} total or a video object; missing video fields are stored as "".
					JSONArray array=new JSONArray(t.toString());//将返回数据转换为JSONArray对象，以便获取数组元素
					int length=array.length();
					for(int i=0;i<length;i++){
						JSONObject mJSONObject=array.getJSONObject(i);
						if (mJSONObject.has("sum")) {//获取电影总数
							mNumberTextView.setText(mJSONObject.getString("sum"));
						}else {
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("vod_name", JSONUtil.getString(mJSONObject, "vod_name", ""));
							map.put("vod_pic", JSONUtil.getString(mJSONObject, "vod_pic", ""));
							map.put("vod_url", JSONUtil.getString(mJSONObject, "vod_url", ""));
							map.put("vod_id", JSONUtil.getString(mJSONObject, "vod_id", ""));
							map.put("vod_price", JSONUtil.getString(mJSONObject, "vod_price", ""));
							mVideoAdapter.videos.add(map);
						}
					}
				} catch (JSONException e) {
					// On a parse error, items added before the bad element stay in the list, and
					// the steps below still run, so the flag is cleared and the progress bar
					// hidden.
					e.printStackTrace();
				}
				mVideoAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.GONE);
				mIsRequesting=false;
				//请求数据后将焦点设回gridView
				mVideosGridView.requestFocus();
				mVideosGridView.requestFocusFromTouch();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(isFinishing()){
					return;
				}
				// On failure the list is left unchanged and the flag cleared, so the next scroll
				// or selection can retry the same mUrl.
				mProgressBar.setVisibility(View.GONE);
				mIsRequesting=false;
			}
		});
	}

	/**
	 * 请求下一页数据
	 */
	private void requestMoreVideos(){
		// Needs at least one item, because the page URL sends the last loaded vod_id as id; the
		// language comes from the label so paging keeps the active language filter.
		if(mVideoAdapter.getCount()>0){//判断是否有初始数据
			mUrl="http://203.0.113.10:8080/service/Service.do?"
					+ "type=3&id="+mVideoAdapter.videos.get(mVideoAdapter.getCount()-1).get("vod_id")+"&vod_language="+mLanguageFilterTextView.getText().toString()
					+mFilterParam+"&s_code="+s_code;
			mIsRequesting=true;
			requestVideos();
		}

	}

	/**
	 * 根据设置的过滤条件进行筛选服务器数据
	 * 注意：默认选项为第一个选项（即 _0_ ）
	 */
	private void doFilter() {
		// The popup is closed even when a request is in flight; the early return then skips the
		// request, but the click's new check state stays in the adapter for the next doFilter.
		mFilterPopupWindow.dismiss();
		if(mIsRequesting){
			return;
		}
		//电影类型
		int classification=mVideoType;

		//国家或地区
		int area=getCheckedPosition(mFilterAdapter[1]);
		//清晰度
		int defination=getCheckedPosition(mFilterAdapter[2]);
		//风格或剧情
		int styleIndex=getCheckedPosition(mFilterAdapter[3]);
		// Style is sent as the value at the same index in video_filter_style_value, so that array
		// needs at least as many entries as video_filter_style.
		String[] arrayStyle=getResources().getStringArray(R.array.video_filter_style_value);
		String style=arrayStyle[styleIndex];
		//发布年份
		String year="0";
		int yearIndex=getCheckedPosition(mFilterAdapter[4]);
		// Year index 0 sends "0"; any other row sends its own label text, e.g. a row reading 2010
		// sends year=2010.
		if(yearIndex!=0){//默认选项为 _0_
			year=mFilterAdapter[4].filterList.get(yearIndex);
		}
		//时间排序
		int sort=getCheckedPosition(mFilterAdapter[5]);

		//filter参数
		mFilterParam="&classification="+classification+"&area="+area
				+ "&defination="+defination+"&style="+style+"&year="+year+"&sort="+sort;
		// id=0 and vod_language=All start a fresh first page; resetLanguage below keeps the label
		// consistent with that.
		mUrl=mFilterUrl+"&classification="+classification+"&area="+area
				+ "&defination="+defination+"&style="+style+"&year="+year+"&sort="+sort+"&id=0&vod_language=All&s_code="+s_code;

		// Cleared here because requestVideos only appends; otherwise filtered results would follow
		// the old ones.
		mVideoAdapter.videos.clear();
		mVideoAdapter.notifyDataSetChanged();
		// requestMoreVideos reads the label as the language, so it must go back to All to match
		// the URL just built.
		resetLanguage();
		mIsRequesting=true;
		requestVideos();
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取FilterList实际选择的item position
	 * @param adapter
	 * @return
	 */
	private int getCheckedPosition(FilterListAdapter adapter){
		List<Boolean> l=adapter.getCheckedList();
		int index=0;//item默认位置
		// Returns the first checked row, or 0 when none is checked, which can happen after a
		// checkbox is unchecked directly.
		for(int i=0;i<l.size();i++){
			if(l.get(i)){
				index=i;
				break;
			}
		}
		return index;
	}

	/**
	 * 根据选择的语言进行筛选数据
	 * 注意：初始语言为All
	 * @param languageValue
	 */
	private void filterLanguage(String languageValue){
		if(mIsRequesting){
			return;
		}
		// Clears before requesting because requestVideos appends; the filter popup's check states
		// are left as they are even though the URL resets them to 0.
		mVideoAdapter.videos.clear();
		mVideoAdapter.notifyDataSetChanged();
		// The label doubles as state: requestMoreVideos reads it back as the vod_language for
		// later pages.
		mLanguageFilterTextView.setText(languageValue);
		// The language filter rebuilds the URL with every other filter at 0 and mVideoType as the
		// classification, and resets mFilterParam to match for the later pages.
		mFilterParam="&area=0&defination=0&style=0&year=0&sort=0&classification="+mVideoType;
		mUrl="http://203.0.113.10:8080/service/Service.do?type=3"
				+ "&id=0&classification="+mVideoType+"&area=0&defination=0&style=0&year=0&sort=0&vod_language="+languageValue+"&s_code="+s_code;
		mIsRequesting=true;
		requestVideos();
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 重置语言为初始状态
	 */
	private void resetLanguage(){
		mLanguageFilterTextView.setText("All");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the filter popup docked to the bottom of the window instead of being
		// passed on.
		if(event.getKeyCode()==KeyEvent.KEYCODE_MENU){
			mFilterPopupWindow.showAtLocation(mVideosGridView, Gravity.BOTTOM, 0, 0);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		requestAtLast(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible item 4 with 8 visible gives mLastItem 11, which equals count-1
		// when 12 items are loaded.
		mLastItem=firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Mouse-wheel handling: a negative vertical axis value means scrolling down and is treated
		// like the grid coming to rest, so paging can start even when the grid itself does not
		// scroll.
		if ((event.getSource()&InputDevice.SOURCE_CLASS_POINTER)!=0){
			if (event.getAction()==MotionEvent.ACTION_SCROLL){
				if (event.getAxisValue(MotionEvent.AXIS_VSCROLL)<0.0f){
					Log.i("fortest::onGenericMotionEvent", "down");
					requestAtLast(SCROLL_STATE_IDLE);
				}else{
					Log.i("fortest::onGenericMotionEvent", "up");
				}
				return true;
			}
		}
		return super.onGenericMotionEvent(event);
	}

	/**
	 * 处理最后一个item可见时自动请求下一页数据
	 * @param scrollState
	 */
	private void requestAtLast(int scrollState){
		// Pages only when the grid is idle and its last loaded item is the last visible one.
		if(mLastItem!=mVideoAdapter.getCount()-1||scrollState!=SCROLL_STATE_IDLE){
			return;
		}
		if(mVideoAdapter.videos.size()%DEFAULT_PAGE_SIZE!=0){
			return;
		}
		// mIsRequesting is checked inside the posted runnable, on the UI thread, where the request
		// callbacks also update it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mIsRequesting){
					return;
				}
				requestMoreVideos();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videos_search_textView://搜索
			enterVideoSearch();
			break;
		case R.id.videos_chinese_filster_textView://中文
			// The button's visible text is sent as the vod_language value, so each label must
			// match the value the server expects.
			filterLanguage(((TextView)v).getText().toString());
			break;
		case R.id.videos_english_filster_textView://英文
			filterLanguage(((TextView)v).getText().toString());
			break;
		case R.id.videos_melayu_filster_textView://马来文
			filterLanguage(((TextView)v).getText().toString());
			break;
		case R.id.videos_other_filster_textView://其他
			filterLanguage(((TextView)v).getText().toString());
			break;
		case R.id.videos_all_filster_textView://全部
			filterLanguage(((TextView)v).getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 进入videoSearchActivity
	 */
	private void enterVideoSearch() {
		Intent i=new Intent(this, VideoSearchActivity.class);
		// Passes the current video type on so the search screen searches the same classification.
		i.putExtra("videoType", mVideoType);
		startActivity(i);
	}
	/**
	 * Grid adapter whose videos list the activity reads and appends to directly, one map of vod_*
	 * fields per poster.
	 */
	public class VideoAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> videos=new ArrayList<HashMap<String,String>>();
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
		public View getView(int position, final View convertView, ViewGroup parent) {
			// A new item view is inflated on every call and convertView is not reused; the poster
			// is loaded by Glide from the upload path plus vod_pic.
			View view=getLayoutInflater().inflate(R.layout.item_videos, parent,false);
			ImageView imageView=(ImageView) view.findViewById(R.id.item_videos_poster_imageView);
			Glide.with(VideosActivity.this).load("http://203.0.113.10/Uploads/" + videos.get(position).get("vod_pic")).into(imageView);

			//设置GridView的item height
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mVideosGridView.getHeight() / 2));
			return view;
		}
	}

	/**
	 * 更多过滤条件
	 */
	class FilterListAdapter extends BaseAdapter{
		/**
		 * Caches one view per position and ignores convertView, so each row keeps its own view and
		 * checkbox listener for the adapter's lifetime.
		 */
		Map<Integer, View> map=new HashMap<Integer, View>();//存放convertView
		List<Boolean> checkList=new ArrayList<Boolean>();//存放CheckBox的checked状态
		List<String> filterList=new ArrayList<String>();//存放FilterList的内容数据

		/**
		 * checkList gets one entry per label, with only index 0 true, so getCheckedPosition
		 * returns 0 until the user picks another row.
		 */
		public FilterListAdapter(List<String> cList) {
			this.filterList.addAll(cList);
			for(int i=0;i<cList.size();i++){
				checkList.add(i==0);//默认选中第一项
			}
		}

		/**
		 * CheckBox的状态集合(checked or not checked)
		 * @return
		 */
		public List<Boolean> getCheckedList(){
			// Returns the live list; callers change it in place and then call notifyDataSetChanged
			// to redraw the checkboxes.
			return checkList;
		}

		@Override
		public int getCount() {
			return filterList.size();
		}

		@Override
		public Object getItem(int position) {
			return filterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int fPosition, View convertView, ViewGroup parent) {
			View view;
			ViewHolder vHolder;
			if(map.get(fPosition)==null){
				view=getLayoutInflater().inflate(R.layout.item_video_filter, null);
				vHolder=new ViewHolder();
				vHolder.filterCheckBox=(CheckBox) view.findViewById(R.id.item_video_filter_checkbox);
				map.put(fPosition, view);
				vHolder.filterCheckBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox c=(CheckBox) v;
						// A direct checkbox tap writes its state without clearing the other rows,
						// so several or no rows can end up checked.
						checkList.set(fPosition, c.isChecked());
					}
				});
				view.setTag(vHolder);
			}else {
				view=map.get(fPosition);
				vHolder=(ViewHolder) view.getTag();
			}
			// State is re-applied on every bind, so a notifyDataSetChanged after changing
			// checkList updates the cached views.
			vHolder.filterCheckBox.setChecked(checkList.get(fPosition));
			vHolder.filterCheckBox.setText(filterList.get(fPosition));
			return view;
		}
		class ViewHolder{
			CheckBox filterCheckBox;
		}
	}
}
