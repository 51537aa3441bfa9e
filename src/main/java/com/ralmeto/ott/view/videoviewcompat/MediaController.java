package com.ralmeto.ott.view.videoviewcompat;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The framework's MediaController with the download speed shown in its top right corner.
 */
public class MediaController extends android.widget.MediaController {
	private TextView mDownloadRateView;

	public MediaController(Context context) {
		super(context);
		// Created once here, so text set before setAnchorView is kept on the view that gets
		// re-added.
		mDownloadRateView = new TextView(context);
		mDownloadRateView.setTextColor(Color.WHITE);
	}

	@Override
	public void setAnchorView(View view) {
		// The framework rebuilds the controller's views here, dropping the speed view; add it back.
		super.setAnchorView(view);
		// android.widget.MediaController is a FrameLayout, so these params and this gravity apply.
		// The speed view goes in last, on top.
		addView(mDownloadRateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setDownloadRate(String rate) {
		mDownloadRateView.setText(rate);
	}
}
