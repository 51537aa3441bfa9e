/*
 * Wraps the framework video view to remember the last address it was given and whether that
 * address has been prepared. Its own prepared listener sets the flag, then passes the event on to
 * any listener the caller set.
 */
package com.ralmeto.ott.view.videoviewcompat;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

/**
 * The framework's VideoView that also tells the address it was last given and whether that
 * address has been prepared.
 */
public class VideoView extends android.widget.VideoView {
	private String mUrl;
	private boolean mIsPrepared;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Registered once on the superclass in the constructor every other constructor reaches.
		// This way the flag is kept even when the caller sets no listener.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mIsPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		// Stores the caller's listener instead of replacing the one above, which forwards to it.
		mOnPreparedListener = l;
	}

	@Override
	public void setVideoURI(Uri uri) {
		mUrl = uri.toString();
		// Cleared before the new address loads, so isPrepared stays false until that address is
		// prepared.
		mIsPrepared = false;
		super.setVideoURI(uri);
	}

	@Override
	public void stopPlayback() {
		mIsPrepared = false;
		super.stopPlayback();
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean isPrepared() {
		return mIsPrepared;
	}
}
