/*
 * Supplies a Gallery with one centred, white, 20-size text tab for each label in the list. The
 * position doubles as the item id.
 */
package com.ralmeto.ott.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;

/**
 * The range tabs ("1-10", "11-20", ...) over the pages of set buttons.
 */
public class DetailsKeyTabAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mTabs;

	public DetailsKeyTabAdapter(Context context, List<String> tabs) {
		mContext = context;
		mTabs = tabs;
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Object getItem(int position) {
		return mTabs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled tab when one is given. Every property is set again on each call, so a
		// recycled view keeps nothing from its previous label.
		TextView tab = convertView == null ? new TextView(mContext) : (TextView) convertView;
		// Each tab is 160 pixels wide and as tall as the gallery row.
		tab.setLayoutParams(new Gallery.LayoutParams(160, ViewGroup.LayoutParams.MATCH_PARENT));
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(20);
		tab.setTextColor(Color.WHITE);
		tab.setText(mTabs.get(position));
		return tab;
	}
}
