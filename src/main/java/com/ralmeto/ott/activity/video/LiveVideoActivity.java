/*
 * Plays live TV streams in a full-screen video view, with an overlay panel that lists channel
 * categories beside the channels of the browsed category. On creation it fetches a JSON channel
 * catalogue over HTTP, builds category and channel items, restores the last played channel from
 * shared preferences, shows the panel and posts a play message. Every playback start goes through
 * mHandler's LIVE_PLAY message, which stops the current stream and plays the URL at the played
 * category and channel indices. The two adapters share state: the channel adapter's list is
 * refilled from whichever category is browsed, and each adapter keeps a selected index apart from
 * a played index, which only a click or the catalogue load moves. Key and touch events show the
 * panel and restart its auto-hide countdown, and back either hides the panel or needs a second
 * press within two seconds to exit.
 */
package com.ralmeto.ott.activity.video;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afinal.FinalHttp;
import com.afinal.http.AjaxCallBack;
import com.ralmeto.ott.view.video.FullScreenVideoView;
import com.ralmeto.ott.view.video.VideoSpeedHelper;
import com.ralmeto.vod.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveVideoActivity extends Activity implements VideoSpeedHelper.VideoSpeedListener {

    /** View对象 */
    private FullScreenVideoView mVideoView;
    /**
     * Holds both list views; show and hide toggle it as a whole, and it starts GONE until the
     * catalogue arrives.
     */
    private LinearLayout mChannelLayout;
    private ListView mChannelClassListView;
    private ListView mChannelListView;
    private ProgressBar mProgressBar;
    private TextView mSpeedTextView;
    /** Adapter */
    private ChannelClassAdapter mChannelClassAdapter;
    private ChannelAdapter mChannelAdapter;
    /** 标志位 */
    private boolean mShowing;
    /** 时间记录 */
    private long mBackClickTime;
    /**
     * Milliseconds the panel stays up after the last key or touch before a FADE_OUT message hides
     * it.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Window for the second back press: exit compares the wall-clock gap since the first press
     * against it.
     */
    private static final int sBackTimeout = 2000;
    /**
     * Delay before the error listener re-posts LIVE_PLAY for the same channel.
     */
    private static final int sPlayErrorTimeInterval = 3000;
    /** 缓存 */
    private static final String LIVE_CHANNEL_PREFS = "LIVE_CHANNEL";
    /**
     * The stored value is the stream URL, not indices, so restoring it means searching the freshly
     * loaded catalogue for a matching URL.
     */
    private static final String LIVE_CHANNEL_LAST_KEY = "LIVE_CHANNEL_LAST";
    /** 网络速度 */
    private VideoSpeedHelper mVideoSpeedHelper;

    /** 频道分类下拉框 选择 监听器 */
    private AdapterView.OnItemSelectedListener mChannelClassItemSelectedListener
            = new AdapterView.OnItemSelectedListener() {
        // Browsing categories refills the channel list and moves the selection to the first
        // channel, with false so the played indices and the running stream stay as they are.
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            setCurrentChannel(position, 0, false);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /** 频道列表 点击 监听器 */
    private AdapterView.OnItemClickListener mChannelClickListener
            = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Passing true records this category and position as the played pair that
            // playLiveVideo reads.
            setCurrentChannel(mChannelClassAdapter.channelClassIndex, position, true);
            // Posting with zero delay runs stop and play on the handler after the click callback
            // returns.
            Message msg = mHandler.obtainMessage(LIVE_PLAY);
            mHandler.sendMessageDelayed(msg, 0);
        }
    };

    /** 频道列表 选择 监听器 */
    private AdapterView.OnItemSelectedListener mChannelItemSelectedListener
            = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Moving the selection only changes highlighting; playback continues until a click.
            setCurrentChannel(mChannelClassAdapter.channelClassIndex, position, false);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /** 频道分类下拉框 获得/失去焦点 监听器 */
    private View.OnFocusChangeListener mChannelClassFocusChangeListener
            = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            // Runs on both gain and loss of focus, resetting to the first channel of the browsed
            // category and redrawing, since the channel colours depend on whether the channel list
            // is focused.
            setCurrentChannel(mChannelClassAdapter.channelClassIndex, 0, false);
        }
    };

    /**
     * Message codes for mHandler; FADE_OUT is removed and re-posted by show to restart the
     * countdown.
     */
    private static final int FADE_OUT = 1;
    private static final int LIVE_PLAY = 2;
    private static final int LIVE_PLAY_REPEAT = 3;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case LIVE_PLAY:
                    // Stopping first hides the speed display and ends the old stream before the
                    // new URI is set.
                    stopLiveVideo();
                    playLiveVideo();
                    break;
                case LIVE_PLAY_REPEAT:
                    stopLiveVideo();
                    playLiveVideo();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video);

        mChannelLayout = (LinearLayout) findViewById(R.id.live_video_channel_layout);
        mChannelLayout.setVisibility(View.GONE);
        mVideoView = (FullScreenVideoView) findViewById(R.id.live_video_videoView);
        mChannelClassListView = (ListView) findViewById(R.id.live_video_class_listView);
        mChannelListView = (ListView) findViewById(R.id.live_video_channel_listView);
        mProgressBar = (ProgressBar) findViewById(R.id.live_video_progressBar);
        mChannelClassAdapter = new ChannelClassAdapter();
        mChannelClassListView.setAdapter(mChannelClassAdapter);
        // Category selection, channel selection and channel click all route through
        // setCurrentChannel, so the adapters' indices stay in step with the views.
        mChannelClassListView.setOnItemSelectedListener(mChannelClassItemSelectedListener);
        mChannelAdapter = new ChannelAdapter();
        mChannelListView.setAdapter(mChannelAdapter);
        mChannelListView.setOnItemClickListener(mChannelClickListener);
        mChannelListView.setOnItemSelectedListener(mChannelItemSelectedListener);
        mChannelClassListView.setOnFocusChangeListener(mChannelClassFocusChangeListener);
        mSpeedTextView = (TextView) findViewById(R.id.live_video_speed_textView);

        // Must run before any LIVE_PLAY is handled, because stopLiveVideo uses the speed helper
        // created here.
        initVideoView();
        requestLiveData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void requestLiveData() {
        final String liveUrl = "http://203.0.113.10:81/Services/Service.do?type=1";

        FinalHttp fh = new FinalHttp();
        // The response arrives as an Object whose text is parsed as a JSON array.
        fh.get(liveUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The activity may have been closed while the request was pending; then the result
                // is dropped.
                if (isFinishing()) {
                    return;
                }
                try {
                    // Items are collected in a local list and handed to the adapter only after the
                    // whole array parses, so a JSON error leaves the panel empty.
                    List<ChannelClassItem> classItemList = new ArrayList<ChannelClassItem>();
                    JSONArray jsonArray = new JSONArray(t.toString());
                    int classCount = jsonArray.length();
                    /** 获取频道列表 */
                    for (int i = 0; i < classCount; i++) {
                        JSONObject classObj = jsonArray.getJSONObject(i);
                        // Each category needs list_id, list_name and a list array whose objects
                        // carry vod_name and vod_url; any missing key throws JSONException.
                        JSONArray channelArray = classObj.getJSONArray("list");
                        ChannelClassItem classItem = new ChannelClassItem();
                        classItem.id = classObj.getString("list_id");
                        classItem.name = classObj.getString("list_name");
                        classItem.channels = new ArrayList<ChannelItem>();
                        int channelCount = channelArray.length();
                        for (int j = 0; j < channelCount; j++) {
                            JSONObject channelObj = channelArray.getJSONObject(j);
                            ChannelItem channelItem = new ChannelItem();
                            channelItem.name = channelObj.getString("vod_name");
                            channelItem.url = channelObj.getString("vod_url");
                            classItem.channels.add(channelItem);
                        }
                        classItemList.add(classItem);
                    }
                    /** 设置列表 */
                    mChannelClassAdapter.channelClassList.addAll(classItemList);
                    // Yields {0, 0} when no saved URL matches, so the first channel of the first
                    // category plays.
                    int[] channelIndex = getLastLiveClassAndChannel(mChannelClassAdapter.channelClassList);
                    // True makes the restored pair the played pair, which setChannelFocus and
                    // playLiveVideo both read next.
                    setCurrentChannel(channelIndex[0], channelIndex[1], true);
                    show(sDefaultTimeout);
                    /** 设置焦点 */
                    setChannelFocus();
                    /** 播放 */
                    Message msg = mHandler.obtainMessage(LIVE_PLAY);
                    mHandler.sendMessageDelayed(msg, 0);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // On a parse failure the panel stays hidden and nothing plays; only the toast
                    // reports it.
                    Toast.makeText(LiveVideoActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network failure is reported the same way, with no retry.
                Toast.makeText(LiveVideoActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置选择的频道
     *
     * @param channelClassIndex   选择的频道分类
     * @param channelIndex        选择的频道
     * @param needChangeByChannel 是否要改变当前播放的频道分类
     */
    private void setCurrentChannel(int channelClassIndex, int channelIndex, boolean needChangeByChannel) {
        /** 没有频道分类时不处理 */
        if (mChannelClassAdapter.channelClassList.isEmpty()) {
            return;
        }
        // Clamps into the category range, e.g. with 3 categories an index of 5 becomes min(2, 5) =
        // 2 and -1 becomes 0.
        channelClassIndex = Math.max(0, Math.min(
                mChannelClassListView.getAdapter().getCount() - 1, channelClassIndex));
        // The channel list is refilled before the channel index is clamped, because the clamp
        // reads the count of the channel list view's adapter, which is mChannelAdapter.
        mChannelAdapter.channelItemList.clear();
        mChannelAdapter.channelItemList.addAll(mChannelClassAdapter.channelClassList
                .get(channelClassIndex).channels);
        // For a category with no channels, count - 1 is -1, so the index settles at 0 over an
        // empty list.
        channelIndex = Math.max(0, Math.min(
                mChannelListView.getAdapter().getCount() - 1, channelIndex));

        mChannelClassAdapter.channelClassIndex = channelClassIndex;
        mChannelAdapter.channelIndex = channelIndex;
        // Only clicks and the initial load pass true; browsing leaves the played pair pointing at
        // the stream that is running.
        if (needChangeByChannel) {
            mChannelClassAdapter.channelClassPlayedIndex = channelClassIndex;
            mChannelAdapter.channelPlayedIndex = channelIndex;
        }
        // Both adapters are redrawn because their highlight colours compare positions against
        // these indices.
        mChannelClassAdapter.notifyDataSetChanged();
        mChannelAdapter.notifyDataSetChanged();
    }

    /**
     * 设置焦点
     */
    private void setChannelFocus() {
        // Scrolls both lists to the played pair so the opened panel shows what is on screen.
        mChannelClassListView.setSelection(mChannelClassAdapter.channelClassPlayedIndex);
        mChannelListView.requestFocus();
        // Taking focus from touch as well lets the channel list gain focus even while the device
        // is in touch mode.
        mChannelListView.requestFocusFromTouch();
        mChannelListView.setSelection(mChannelAdapter.channelPlayedIndex);
        mChannelListView.setSelected(true);
    }

    /**
     * 初始化VideoView
     */
    private void initVideoView() {
        /** 设置监听 */
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // The stream's size is handed to the view before start so it can lay out the
                // picture.
                mVideoView.setVideoWidth(mp.getVideoWidth());
                mVideoView.setVideoHeight(mp.getVideoHeight());
                mVideoView.start();
                mProgressBar.setVisibility(View.GONE);
                // The buffering bar is hidden and the speed readout starts only once the stream is
                // prepared.
                mVideoSpeedHelper.showVideoSpeed();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // A live stream that reports completion closes the player.
                finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // A failed stream is retried on the same channel after sPlayErrorTimeInterval
                // milliseconds, until the activity is finishing. Returning true keeps MediaPlayer
                // from also calling the completion listener, which ends the activity.
                if (!isFinishing()) {
                    Message msg = mHandler.obtainMessage(LIVE_PLAY);
                    mHandler.sendMessageDelayed(msg, sPlayErrorTimeInterval);
                }
                return true;
            }
        });

        // The helper reports throughput back through onUpdateVideoSpeed on this activity.
        mVideoSpeedHelper = new VideoSpeedHelper(this);
        mVideoSpeedHelper.setVideoSpeedListener(this);
    }

    /**
     * 播放直播
     */
    private void playLiveVideo() {
        // The check looks at the browsed channel list, while the URL below comes from the played
        // category.
        if (mChannelAdapter.channelItemList.size() == 0) {
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);
        // The played index is read in the played class, which the user may have browsed away
        // from by the time a delayed retry runs.
        String videoUrl = mChannelClassAdapter.channelClassList.get(mChannelClassAdapter.channelClassPlayedIndex)
                .channels.get(mChannelAdapter.channelPlayedIndex).url;
        // Setting a new URI starts asynchronous preparation; onPrepared later starts playback.
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        /** 保存最近一次播放记录 */
        saveLastLiveChannel(videoUrl);
    }

    /**
     * 停止播放直播
     */
    private void stopLiveVideo() {
        // Playback is only stopped if the view reports it is playing; the speed readout is hidden
        // either way.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        mVideoSpeedHelper.hideVideoSpeed();
    }

    /**
     * 显示
     */
    public void show(int timeout) {
        // Visibility changes only on the first call; later calls just restart the countdown.
        if (!mShowing) {
            mChannelLayout.setVisibility(View.VISIBLE);
            mShowing = true;
        }
        Message msg = mHandler.obtainMessage(FADE_OUT);
        // Any pending fade is removed, so each call restarts the countdown. A zero timeout keeps
        // the panel open with no fade, as while a finger is down.
        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        // Only removes the panel; the running stream is untouched.
        if (mShowing) {
            mChannelLayout.setVisibility(View.GONE);
            mShowing = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // True only for the first down event of a press, so a held back key or its up event does
        // not close the panel again.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /** 隐藏面板 */
            if (uniqueDown && mShowing) {
                hide();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            /** 显示面板状态下不操作 */
            if (!mShowing) {
                show(sDefaultTimeout);
                setChannelFocus();
                return true;
            }
        }
        // Any other key while the panel is open, such as D-pad moves, restarts the auto-hide
        // countdown.
        if (mShowing) {
            show(sDefaultTimeout);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger held down keeps the panel open with no countdown, lifting it starts the
        // countdown, and a cancelled gesture hides it; every touch event is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                show(0);
                break;
            case MotionEvent.ACTION_UP:
                show(sDefaultTimeout);
                break;
            //收起面板
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
        }
        return true;
    }

    /**
     * 返回键退出
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // The first press, or one after more than sBackTimeout ms, only shows a hint and records
        // the time; a second press inside the window suspends the view and finishes.
        if (System.currentTimeMillis() - mBackClickTime > sBackTimeout) {
            Toast.makeText(this, R.string.press_again_to_exit_the_video_player, Toast.LENGTH_SHORT).show();
            mBackClickTime = System.currentTimeMillis();
        } else {
            mVideoView.suspend();
            finish();
        }
    }

    @Override
    public void onUpdateVideoSpeed(long speed) {
        // Values strictly between 1000 and 1000000 are divided by 1000 and shown with two
        // decimals, e.g. 1500 gives "1.50mb/s"; 1000 itself or 999 are shown raw, as "1000kb/s"
        // and "999kb/s".
        if (speed > 1000 && speed < 1000000) {
            double currentSpeed = speed / 1000.0;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            mSpeedTextView.setText(decimalFormat.format(currentSpeed) + "mb/s");
        } else {
            mSpeedTextView.setText(speed + "kb/s");
        }
    }

    /**
     * 保存最近一次播放记录
     */
    public void saveLastLiveChannel(String urlPath) {
        SharedPreferences preferences = getSharedPreferences(LIVE_CHANNEL_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LIVE_CHANNEL_LAST_KEY, urlPath);
        // commit writes to storage before returning; its boolean result is not checked.
        editor.commit();
    }

    /**
     * 读取最近一次播放记录的Index
     */
    public int[] getLastLiveClassAndChannel(List<ChannelClassItem> mChannelClassItems) {
        SharedPreferences preferences = getSharedPreferences(LIVE_CHANNEL_PREFS, MODE_PRIVATE);
        String urlPath = preferences.getString(LIVE_CHANNEL_LAST_KEY, "");
        // Stays {0, 0} when no channel URL matches the saved one.
        int[] classAndChannelIndex = {0, 0};
        if (mChannelClassItems != null) {
            for (int i = 0; i < mChannelClassItems.size(); i++) {
                ChannelClassItem channelClassItem = mChannelClassItems.get(i);
                for (int j = 0; j < channelClassItem.channels.size(); j++) {
                    // The loops do not break, so if several channels share the saved URL the last
                    // one found wins.
                    if (urlPath.equals(channelClassItem.channels.get(j).url)) {
                        classAndChannelIndex[0] = i;
                        classAndChannelIndex[1] = j;
                    }
                }
            }
        }
        return classAndChannelIndex;
    }

    /**
     * One category from the catalogue: its id, display name and channels in response order.
     */
    class ChannelClassItem {
        String id;
        String name;
        List<ChannelItem> channels;
    }

    /**
     * One channel: display name and the stream URL passed to the video view.
     */
    class ChannelItem {
        String name;
        String url;
    }

    /**
     * getItem and getItemId return placeholders; callers read channelClassList directly by
     * position.
     */
    class ChannelClassAdapter extends BaseAdapter {

        List<ChannelClassItem> channelClassList = new ArrayList<ChannelClassItem>();
        /** 当前选择的 */
        int channelClassIndex;
        /** 当前播放的 */
        int channelClassPlayedIndex;

        @Override
        public int getCount() {
            return channelClassList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_channel_class, parent, false);
                vh = new ViewHolder();
                vh.nameTextView = (TextView) convertView.findViewById(R.id.item_channel_class_name_textView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            ChannelClassItem item = channelClassList.get(position);
            vh.nameTextView.setText(item.name);
            // The browsed category is drawn white and the rest light grey; the played category
            // gets no mark of its own.
            if (channelClassIndex == position) {
                vh.nameTextView.setTextColor(Color.WHITE);
            } else {
                vh.nameTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameTextView;
        }
    }

    /**
     * Its list is replaced by setCurrentChannel each time the browsed category changes.
     */
    class ChannelAdapter extends BaseAdapter {

        List<ChannelItem> channelItemList = new ArrayList<ChannelItem>();
        /** 当前选择的 */
        int channelIndex;
        /** 当前播放的 */
        int channelPlayedIndex;

        @Override
        public int getCount() {
            return channelItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_channel, parent, false);
                vh = new ViewHolder();
                vh.nameTextView = (TextView) convertView.findViewById(R.id.item_channel_name_textView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            ChannelItem item = channelItemList.get(position);
            vh.nameTextView.setText(item.name);
            // Blue marks the played channel, but only while the browsed category is the played
            // one; with the list focused it needs the selection elsewhere, e.g. played 2 and
            // selected 2 while focused falls through to white, while unfocused the played channel
            // is always blue.
            if (((channelPlayedIndex == position && channelPlayedIndex != channelIndex
                    && mChannelListView.isFocused())
                    || (!mChannelListView.isFocused() && channelPlayedIndex == position))
                    && mChannelClassAdapter.channelClassIndex == mChannelClassAdapter.channelClassPlayedIndex) {
                vh.nameTextView.setTextColor(Color.BLUE);
            } else if (channelIndex == position && mChannelListView.isFocused()) {
                vh.nameTextView.setTextColor(Color.WHITE);
            } else {
                vh.nameTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameTextView;
        }
    }

}
