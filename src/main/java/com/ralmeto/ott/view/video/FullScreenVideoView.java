/*
 * Measures the view so the video keeps its aspect ratio inside the space the parent offers, using
 * a video width and height that callers supply through the setters. Until both values are
 * positive, it takes the plain default size from the measure specs.
 */
package com.ralmeto.ott.view.video;

import android.content.Context;
import android.util.AttributeSet;

import com.ralmeto.ott.view.videoviewcompat.VideoView;

public class FullScreenVideoView extends VideoView{
	private int mVideoWidth;
	private int mVideoHeight;
	
    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares the two ratios without integer division; with video
            // 1920x1080 in 1000x1000, 1920000 > 1080000, so height becomes 1000*1080/1920 = 562.
            if ( mVideoWidth * height  > mVideoHeight * width ) {
                height = width * mVideoHeight / mVideoWidth;// 缩放视屏的高到正确的比例
            } else if ( mVideoWidth * height  < mVideoHeight * width ) {
                width = height * mVideoWidth / mVideoHeight;// 缩放视屏的宽到正确的比例
            }
        }
        setMeasuredDimension(width, height);
    }

	public int getVideoWidth() {
		return mVideoWidth;
	}

	/**
	 * Only stores the value and requests no layout, so the new size is used at the next measure
	 * pass.
	 */
	public void setVideoWidth(int videoWidth) {
		this.mVideoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.mVideoHeight = videoHeight;
	}
    
    
}
