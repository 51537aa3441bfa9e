/*
 * Runs the home screen, which shows three category buttons and a grid of recommended videos, and
 * locks them behind a server-checked serial code. onCreate wires the views, requests storage
 * permission, routes audio to HDMI and sends the saved code with the device's Android ID to the
 * service. A reply whose "res" is "1" sets isiligal, which unlocks the buttons, and loads up to
 * six recommendations into the grid. Any other reply opens a dialog that keeps asking for a code
 * and saves the one that is accepted. onResume registers receivers for update broadcasts and
 * starts an update check now or once connectivity appears; onPause unregisters them.
 */
package com.ralmeto.ott.activity.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.afinal.FinalHttp;
import com.afinal.http.AjaxCallBack;
import com.guodong.utils.UpdateManager;
import com.ralmeto.ott.Global;
import com.ralmeto.ott.activity.video.LiveVideoActivity;
import com.ralmeto.ott.activity.video.VideoDetailsActivity;
import com.ralmeto.ott.activity.video.VideosActivity;
import com.ralmeto.ott.util.Downloadpictures;
import com.ralmeto.ott.util.JSONUtil;
import com.ralmeto.vod.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "com.ralmeto.ott.activity.home.HomeActivity";

    /**
     * Becomes true only when an "updateapp" broadcast arrives; after that, setupUpdate returns at
     * once and connectivity changes start no more checks.
     */
    private boolean mIsAlreadyCheckUpdate;
    private Button mLiveButton;
    private Button mMovieButton;
    private Button mTeleplayButton;
    private GridView mVideosGridView;
    private VideoAdapter mVideoAdapter;

    private UpdateManager mUpdateManager;
     /**
      * Name of the preferences file that keeps the accepted serial code under the key "s_code".
      */
     private String PREFS_NAME = "com.guodong.vod";
    private SharedPreferences sp = null;
    private Downloadpictures mDownloadpictures;

    /**
     * Starts empty, is loaded from preferences in onCreate and is replaced when a dialog code is
     * accepted; the recommendation request also appends it.
     */
    private String s_code = "";

    /**
     * Holds the Android ID with colons replaced by dashes, sent as s_mac in every code check.
     */
    private String mac_code = "";
    /**
     * Stays false until a code check returns "1"; onClick ignores all three buttons until then.
     * Grid clicks need no such check, because only that same success fills the grid.
     */
    public  boolean isiligal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
         sp = getSharedPreferences(PREFS_NAME, 0);

        mLiveButton = (Button) findViewById(R.id.home_live_button);
        mMovieButton = (Button) findViewById(R.id.home_movie_button);
        mTeleplayButton = (Button) findViewById(R.id.home_teleplay_button);

        mLiveButton.setOnClickListener(this);
        mMovieButton.setOnClickListener(this);
        mTeleplayButton.setOnClickListener(this);

        mVideosGridView = (GridView) findViewById(R.id.home_gridView);
        mVideosGridView.setOnItemClickListener(mVideoItemClickListener);
        mVideoAdapter = new VideoAdapter();
        mVideosGridView.setAdapter(mVideoAdapter);

        mDownloadpictures = new Downloadpictures(HomeActivity.this);

        /*runtime permissions*/
        checkPomision();

        // Runs before the code check so the audio route is set whether or not the screen is later
        // unlocked.
        setAudioDevicesOutHDMI();
        initUpdate();

        // mac_code must be set before checkCodes, which reads it when it builds the request URL.
        mac_code=getMacFromWifi(this).replace(":", "-");

        // Defaults to an empty string when no code has been saved; the empty code is still sent,
        // and the server's reply decides whether the dialog appears.
        s_code=sp.getString("s_code","");
        checkCodes();

    }

    //路径权限检测
    void checkPomision() {
        String[] my_per = new String[]{

                //读写权限
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE

        };
        // Only the write permission is checked; when it is not granted, both storage permissions
        // are requested together with request code 1.
        int temp = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (temp != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, my_per, 1);
        }
    }


    /**
     * Sends a type=35 query with s_code and mac_code. If "res" equals "1", it unlocks the screen
     * and loads recommendations; any other value opens the code dialog. If the reply lacks "res"
     * or is not a JSON object, the JSONException is printed and the screen stays locked.
     */
    public void checkCodes() {

        String Url = Global.URL_WITH_81 + "service/Service.do?type=35&s_code="+s_code+"&s_mac="+mac_code;
        FinalHttp finalHttp = new FinalHttp();

        finalHttp.get(Url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // The reply can arrive after the activity has started finishing; returning here
                // avoids loading data into, or opening a dialog on, a closing screen.
                if (isFinishing()) {
                    return;
                }
                try {

                  JSONObject dataObject = new JSONObject(o.toString());

                    String res=dataObject.getString("res");

                    // For example, {"res":"1"} unlocks the screen, while {"res":"0"} or
                    // {"res":"2"} opens the code dialog.
                    if(res.equals("1")){

                        isiligal=true;
                        requestRecommendData();

                    }else{


                        updatescode();


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (isFinishing()) {
                    return;
                }

            }

        });

    }

    /**
     * Shows a dialog with a text field. OK sends the trimmed input with the same type=35 query as
     * checkCodes, and a reply of "1" unlocks the screen and stores the code. Any other reply calls
     * this method again, so the prompt repeats until a code is accepted or the activity finishes.
     */
    public void updatescode() {


        final EditText et = new EditText(this);
        new AlertDialog.Builder(this).setTitle("input the Authorization serial number")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //按下确定键后的事件
                        final String input = et.getText().toString();

                        String Url = Global.URL_WITH_81 + "service/Service.do?type=35&s_code="+input.trim()+"&s_mac="+mac_code;
                        FinalHttp finalHttp = new FinalHttp();

                        finalHttp.get(Url, new AjaxCallBack<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                super.onSuccess(o);
                                if (isFinishing()) {
                                    return;
                                }
                                try {

                                    JSONObject dataObject = new JSONObject(o.toString());

                                    String res=dataObject.getString("res");

                                    if(res.equals("1")){

                                        isiligal=true;

                                       // s_code must be assigned before requestRecommendData,
                                       // because that request builds its URL from this field
                                       // rather than from the input.
                                       s_code=input.trim();
                                        requestRecommendData();
                                        // Persisting the code lets the next onCreate check it
                                        // without prompting; commit writes it synchronously.
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("s_code",input.trim());
                                        editor.commit();

                                    }else{


                                        updatescode();


                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(final Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (isFinishing()) {
                                    return;
                                }

                            }

                        });

                    }
                }).show();
    }

    /**
     * Reads the Settings.Secure "android_id" value; the caller turns any colons into dashes before
     * sending it as s_mac.
     */
    private static String getMacFromWifi(Context paramContext) {
        return Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Runs on every resume until mIsAlreadyCheckUpdate is set, registering again the receivers
        // that onPause removed.
        setupUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Pairs with setupUpdate in onResume, so receivers are only registered while the screen is
        // in the foreground.
        releaseUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Until a code check succeeds, every button click returns here without navigating.
        if(!isiligal){

            return;
        }


        switch (view.getId()) {
            case R.id.home_live_button: // 直播按钮
                enterLiveActivity();
                break;
            case R.id.home_movie_button: // 点播按钮
                enterVideoActivity(1);
                break;
            case R.id.home_teleplay_button: // 电视剧按钮
                enterVideoActivity(2);
                break;
        }
    }

    private void enterLiveActivity() {
        // 跳转到直播界面
        Intent intent = new Intent(this, LiveVideoActivity.class);
        startActivity(intent);
    }

    private void enterVideoActivity(int videoType) {
        // 跳转到视频列表
        Intent intent = new Intent(this, VideosActivity.class);
        // VideosActivity receives 1 from the movie button and 2 from the teleplay button.
        intent.putExtra("videoType", videoType);
        startActivity(intent);
    }

    private void requestRecommendData() {
        // Every filter is fixed to 0 and the language to All, so this asks the service for its
        // unfiltered list, tagged with the current s_code.
        String Url = Global.URL_WITH_81 + "service/Service.do?type=3&classification=0&area=0&defination=0&style=0&year=0&sort=0&id=0&vod_language=All&s_code="+s_code;
        FinalHttp finalHttp = new FinalHttp();

        finalHttp.get(Url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONArray dataArray = new JSONArray(o.toString());
                    // At most six entries are shown; for example, a 10-item array shows its first
                    // 6, and a 3-item array shows all 3.
                    int size = Math.min(dataArray.length(), 6);
                    for (int i = 0; i < size; i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        HashMap<String, String> video = new HashMap<String, String>();
                        // JSONUtil fills absent fields with "", so every map holds all five keys
                        // that the grid and the click listener read.
                        video.put("vod_name", JSONUtil.getString(dataObject, "vod_name", ""));
                        video.put("vod_pic", JSONUtil.getString(dataObject, "vod_pic", ""));
                        video.put("vod_url", JSONUtil.getString(dataObject, "vod_url", ""));
                        video.put("vod_id", JSONUtil.getString(dataObject, "vod_id", ""));
                        video.put("vod_price", JSONUtil.getString(dataObject, "vod_price", ""));
                        // Items are appended to the existing list, not replacing it.
                        mVideoAdapter.videos.add(video);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs even after a parse error, so entries parsed before the error still
                // appear; a bad element at index 4 leaves 4 items.
                mVideoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(final Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (isFinishing()) {
                    return;
                }

            }

        });
    }

    /**
     * Backs the home grid with the list that requestRecommendData fills; item ids are positions,
     * so a click position indexes videos directly.
     */
    public class VideoAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> videos = new ArrayList<HashMap<String, String>>();

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int pos) {
            return videos.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            // Each call inflates a new cell, so every load listener below clears only its own
            // ImageView.
            View newView = getLayoutInflater().inflate(R.layout.item_videos, parent, false);
            final ImageView imageView = (ImageView) newView.findViewById(R.id.item_videos_poster_imageView);

          mDownloadpictures.loadsmallImage(Global.IPTV_APK_URL + "Uploads/" + videos.get(pos).get("vod_pic"),imageView,8, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    // A failed or cancelled load leaves the cell with no image.
                    imageView.setImageDrawable(null);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                    imageView.setImageDrawable(null);
                }
            });
            // Each cell's height is set to the grid's current height.
            newView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mVideosGridView.getHeight()));
            return newView;
        }
    }

    /**
     * Opens the detail screen with VIDEODEAIL set to 1 and the clicked video's five fields as
     * string extras.
     */
    private AdapterView.OnItemClickListener mVideoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(HomeActivity.this, VideoDetailsActivity.class);
            intent.putExtra("VIDEODEAIL", 1);
            HashMap<String, String> video = mVideoAdapter.videos.get(position);
            intent.putExtra("vod_pic",  video.get("vod_pic"));
            intent.putExtra("vod_url",  video.get("vod_url"));
            intent.putExtra("vod_name",  video.get("vod_name"));
            intent.putExtra("vod_id",  video.get("vod_id"));
            intent.putExtra("vod_price",  video.get("vod_price"));
            startActivity(intent);
            // Called right after startActivity so the zoom animations apply to this transition.
            overridePendingTransition(R.anim.zoout, R.anim.zoin);
        }
    };

    private void initUpdate() {
        // Created in onCreate because setupUpdate, called from onResume, uses it.
        mUpdateManager = new UpdateManager(this);
    }

    private void setupUpdate() {
        if (mIsAlreadyCheckUpdate) {
            return;
        }
        // The filter also lists "noupdate", but the receiver takes no action on it, so the flag
        // stays false and the next resume checks again.
        IntentFilter filter = new IntentFilter();
        filter.addAction("setup");
        filter.addAction("noupdate");
        filter.addAction("updateapp");
        filter.addAction("exitapp");
        registerReceiver(mUpdateBroadcastReceiver, filter);

        // With a usable network the check starts now; otherwise a connectivity receiver starts it
        // once a network becomes available.
        if (isNetworkAvaliable()) {
            checkUpdate();
        } else {
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkReceiver, networkFilter);
        }
    }

    private void checkUpdate() {
        // Each call starts a new thread, so the check runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mUpdateManager.checkUpdate();
            }
        }).start();
    }

    private boolean isNetworkAvaliable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and this reports false.
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    private BroadcastReceiver mUpdateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updateapp")) {
                mIsAlreadyCheckUpdate = true;
                mUpdateManager.showNoticeDialog();
            } else if (intent.getAction().equals("setup")) {
                mUpdateManager.installApk();

                finish();
            } else if (intent.getAction().equals("exitapp")) {
                finish();
            }
        }
    };

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Each connectivity change can start another check while the flag is still false,
                // so several checks may run before an "updateapp" broadcast arrives.
                if (!mIsAlreadyCheckUpdate && isNetworkAvaliable()) {
                    checkUpdate();
                }
            }
        }
    };

    /**
     * Either receiver may not be registered: the network receiver is added only when the device
     * was offline at setup, and neither is added once the check has completed. unregisterReceiver
     * throws for a receiver that is not registered, so each call is wrapped in its own try so one
     * failure does not skip the other.
     */
    private void releaseUpdate() {
        try {
            unregisterReceiver(mUpdateBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up setAudioDeviceActive on AudioManager by reflection and asks it to make "AUDIO_HDMI"
     * the active output. Where the method does not exist, getMethod throws, the exception is
     * printed and onCreate continues.
     */
    private void setAudioDevicesOutHDMI() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ArrayList<String> audios = new ArrayList<String>();
        audios.add("AUDIO_HDMI");
        try {
            Method method = AudioManager.class.getMethod("setAudioDeviceActive", ArrayList.class, String.class);
            if (method != null)
                method.invoke(am, audios, "audio_devices_out_active");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
