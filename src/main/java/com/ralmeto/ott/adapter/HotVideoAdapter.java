/*
 * Fills the episode grid with one item per VideoInfo. It inflates item_hot_video, sets the title,
 * and hands the image address to Downloadpictures, which loads the poster into the item's image
 * view.
 */
package com.ralmeto.ott.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.ott.model.VideoInfo;
import com.ralmeto.ott.util.Downloadpictures;
import com.ralmeto.vod.R;

import java.util.ArrayList;

/**
 * The details screen's episode grid: one poster and title an episode.
 */
public class HotVideoAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<VideoInfo> mVideos;
	private Downloadpictures mDownloadpictures;

	public HotVideoAdapter(Context context, ArrayList<VideoInfo> videos) {
		mContext = context;
		mVideos = videos;
		// A single loader serves every item for the adapter's whole life.
		mDownloadpictures = new Downloadpictures(context);
	}

	@Override
	public int getCount() {
		return mVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no view is recycled. A recycled item gets its title and poster
			// request set again below, so it shows the entry at this position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_video, parent, false);
		}
		VideoInfo video = mVideos.get(position);
		((TextView) convertView.findViewById(R.id.item_hot_video_title_textView)).setText(video.title);
		mDownloadpictures.loadsmallImage(video.img,
				(ImageView) convertView.findViewById(R.id.item_hot_video_poster_imageView), 0);
		return convertView;
	}
}
