/*
 * Reports an approximate download speed once a second while shown. A Timer task reads a
 * received-traffic count in kilobytes, subtracts the previous reading and posts the difference to
 * a Handler, which passes it to the listener. showVideoSpeed cancels any running task, resets the
 * baseline and schedules a new task; hideVideoSpeed only cancels the task. The Handler is built
 * without a Looper argument, so it binds to the thread that constructs the helper, and the
 * listener runs on that thread.
 */
package com.ralmeto.ott.view.video;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description : 播放时显示网速工具类，依据网络流量计算
 */
public class VideoSpeedHelper {
    private Context mContext;
    private Timer mRxTimer;

    /**
     * Previous reading in kilobytes; 0 means no baseline yet, so the next run reports 0.
     */
    private long mOldSecKb;

    private RxTimerTask mRxTimerTask;

    private VideoSpeedListener mVideoSpeedListener;

    private static final int SPEED_UPDATE_DURATION = 1000;
    private static final int SPEED_UPDATE_DELAY_DURATION = 1000;

    private static final int MSG_UPDATE_SPEED = 1;

    public VideoSpeedHelper(Context context) {
        mContext = context;
        // One Timer serves every show and hide cycle; cancelling a task leaves the timer thread
        // running.
        mRxTimer = new Timer();
    }

    /**
     * 获取应用流量
     */
    private long getUidRxBytes() {
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo("com.ralmeto.vod",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Gives 0 when the per-UID counter for that package is unsupported, otherwise the
        // device-wide received total in kilobytes, for example 3145728 bytes gives 3072.
        return (TrafficStats.getUidRxBytes(applicationInfo.uid) == TrafficStats.UNSUPPORTED ?
                0 : (TrafficStats.getTotalRxBytes() / 1024));
    }

    /**
     * 显示网速
     */
    public void showVideoSpeed() {
        hideVideoSpeed();
        // The first run after showing takes a new baseline, so traffic while hidden is not
        // counted as one second's speed.
        mOldSecKb = 0;

        mRxTimerTask = new RxTimerTask();
        // The first run comes after 1000 ms and then every 1000 ms, so each difference is roughly
        // one second of traffic.
        mRxTimer.schedule(mRxTimerTask, SPEED_UPDATE_DELAY_DURATION, SPEED_UPDATE_DURATION);
    }

    /**
     * 隐藏网速
     */
    public void hideVideoSpeed() {
        if (mRxTimerTask != null) {
            mRxTimerTask.cancel();
            mRxTimerTask = null;
        }
    }

    public void setVideoSpeedListener(VideoSpeedListener videoSpeedListener) {
        mVideoSpeedListener = videoSpeedListener;
    }

    class RxTimerTask extends TimerTask {
        @Override
        public void run() {
            long nowUpUseKb = getUidRxBytes();

            //第一次运行时
            if (mOldSecKb == 0) {
                mOldSecKb = nowUpUseKb;
            }
            // Readings of 5000 then 5120 give a speed of 120 KB for that second.
            long speed = nowUpUseKb - mOldSecKb;
            mOldSecKb = nowUpUseKb;

            Message msg = new Message();
            msg.what = MSG_UPDATE_SPEED;
            // The speed is boxed as a Long here and unboxed in handleMessage.
            msg.obj = speed;
            mHandler.sendMessage(msg);
        }
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_SPEED) {
                long value = (Long) msg.obj;

                if (mVideoSpeedListener != null) {
                    mVideoSpeedListener.onUpdateVideoSpeed(value);
                }
            }
        }
    };

    /**
     * 网速改变监听器
     */
    public interface VideoSpeedListener {
        /**
         * kSpeed is the kilobyte difference between two timer runs about one second apart.
         */
        void onUpdateVideoSpeed(long kSpeed);
    }
}
